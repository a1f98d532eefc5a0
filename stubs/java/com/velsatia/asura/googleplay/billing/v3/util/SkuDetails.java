// Stand-in for the Google Play billing helper's SkuDetails: a product's store listing.
package com.velsatia.asura.googleplay.billing.v3.util;

public class SkuDetails
{
	private final String m_xTitle;
	private final String m_xDescription;
	private final String m_xPrice;

	SkuDetails(String xTitle, String xDescription, String xPrice)
	{
		m_xTitle = xTitle;
		m_xDescription = xDescription;
		m_xPrice = xPrice;
	}

	public String getTitle()
	{
		return m_xTitle;
	}

	public String getDescription()
	{
		return m_xDescription;
	}

	public String getPrice()
	{
		return m_xPrice;
	}
}
