// Stand-in for the Google Play billing helper's Inventory: what a query found owned and listed.
package com.velsatia.asura.googleplay.billing.v3.util;

import java.util.HashMap;

public class Inventory
{
	final HashMap<String, Purchase>		m_xPurchases = new HashMap<String, Purchase>();
	final HashMap<String, SkuDetails>	m_xDetails = new HashMap<String, SkuDetails>();

	/**
	 * Null when the product is not owned.
	 */
	public Purchase getPurchase(String xSku)
	{
		return m_xPurchases.get(xSku);
	}

	/**
	 * Null when the product was not asked for or the store lists nothing for it.
	 */
	public SkuDetails getSkuDetails(String xSku)
	{
		return m_xDetails.get(xSku);
	}
}
