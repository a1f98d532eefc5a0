// Stand-in for the Facebook SDK 3 Response: the outcome of a stand-in Request.
package com.facebook;

public class Response
{
	private final Request				m_xRequest;
	private final FacebookRequestError	m_xError;

	Response( Request xRequest, FacebookRequestError xError )
	{
		m_xRequest = xRequest;
		m_xError = xError;
	}

	/**
	 * Null when the request succeeded.
	 */
	public FacebookRequestError getError()
	{
		return m_xError;
	}

	@Override
	public String toString()
	{
		return "Response to " + m_xRequest + ( m_xError == null ? ": ok" : ": " + m_xError );
	}
}
