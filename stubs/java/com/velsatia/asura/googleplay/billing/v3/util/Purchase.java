// Stand-in for the Google Play billing helper's Purchase: the product a purchase is for.
package com.velsatia.asura.googleplay.billing.v3.util;

public class Purchase
{
	private final String m_xSku;

	Purchase(String xSku)
	{
		m_xSku = xSku;
	}

	public String getSku()
	{
		return m_xSku;
	}
}
