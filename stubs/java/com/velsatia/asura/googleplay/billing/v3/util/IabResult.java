// Stand-in for the Google Play billing helper's IabResult: a response code and its message.
package com.velsatia.asura.googleplay.billing.v3.util;

public class IabResult
{
	private final int		m_iResponse;
	private final String	m_xMessage;

	public IabResult(int iResponse, String xMessage)
	{
		m_iResponse = iResponse;
		m_xMessage = xMessage;
	}

	public boolean isSuccess()
	{
		return m_iResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public int getResponse()
	{
		return m_iResponse;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_xMessage + " (response: " + m_iResponse + ")";
	}
}
