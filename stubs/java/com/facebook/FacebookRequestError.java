// Stand-in for the Facebook SDK 3 FacebookRequestError: why a stand-in Request failed.
package com.facebook;

public class FacebookRequestError
{
	private final String	m_xMessage;

	FacebookRequestError( String xMessage )
	{
		m_xMessage = xMessage;
	}

	/**
	 * The stand-in has no message resources of its own, so no error names one.
	 */
	public int getUserActionMessageId()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return m_xMessage;
	}
}
