// Stand-in for the Facebook SDK 3 OpenGraphAction: an action's type and properties, in memory.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class OpenGraphAction
{
	public static class Factory
	{
		public static OpenGraphAction createForPost()
		{
			return new OpenGraphAction();
		}
	}

	private String						m_xType;
	private final Map<String, Object>	m_xProperties = new HashMap<String, Object>();

	public String getType()
	{
		return m_xType;
	}

	public void setType( String xType )
	{
		m_xType = xType;
	}

	public Object getProperty( String xName )
	{
		return m_xProperties.get( xName );
	}

	public void setProperty( String xName, Object xValue )
	{
		m_xProperties.put( xName, xValue );
	}

	@Override
	public String toString()
	{
		return m_xType + " " + m_xProperties;
	}
}
