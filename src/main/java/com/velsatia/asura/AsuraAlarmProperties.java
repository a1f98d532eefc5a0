package com.velsatia.asura;

import java.io.Serializable;

/**
 * Allows Java to pass some alarm data to native code.
 * This Object can be passed as a Serializable object to the
 * alarm receiver so that this data can be accessed in native code.
 *
 */

public class AsuraAlarmProperties implements Serializable
{
	
	/**
	 * Instances travel serialized inside alarm Intents. Changing this value stops alarms scheduled
	 * under the old value from deserializing.
	 */
	private static final long serialVersionUID = 9110398446949378914L;
	/**
	 * Used as the notification's content text; it is null until setText is called.
	 */
	private String m_xText;
	
	public AsuraAlarmProperties()
	{
	}
	
	public String getText()
	{
		return (m_xText);
	}
	
	public void setText(String xString)
	{
		m_xText = xString;
	}
}
