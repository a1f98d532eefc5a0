// Stand-in for the Google Play billing helper (IabHelper): a store kept in memory that answers
// unpaid. Setup succeeds; a purchase opens the store screen for result and ends unpaid, and an
// inventory owns nothing, unless a test's own call (setPaid / setOwned) says otherwise; consuming
// removes ownership; products the store was told nothing about (setProduct) have no details.
package com.velsatia.asura.googleplay.billing.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** Action of the intent that opens the store's purchase screen; its extra "sku" names the product. */
	public static final String xACTION_PURCHASE = "com.velsatia.asura.googleplay.billing.v3.util.PURCHASE";

	// The store, shared by every helper
	private static final HashMap<String, SkuDetails>	s_xProducts = new HashMap<String, SkuDetails>();
	private static final HashSet<String>				s_xPaid = new HashSet<String>();
	private static final HashSet<String>				s_xOwned = new HashSet<String>();
	private static int	s_iFailingQueries = 0;
	private static int	s_iQueryFailure = BILLING_RESPONSE_RESULT_OK;

	private final Handler	m_xHandler = new Handler(Looper.getMainLooper());
	private boolean			m_bDisposed = false;
	private String			m_xPurchaseSku = null;
	private int				m_iPurchaseRequestCode = 0;
	private OnIabPurchaseFinishedListener m_xPurchaseListener = null;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult xResult);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult xResult, Purchase xInfo);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult xResult, Inventory xInventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase xPurchase, IabResult xResult);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> xPurchases, List<IabResult> xResults);
	}

	//-------------------------------------------------------------
	// Test-only calls: the project's code never calls these
	//-------------------------------------------------------------

	public static synchronized void setProduct(String xSku, String xTitle, String xDescription, String xPrice)
	{
		s_xProducts.put(xSku, new SkuDetails(xTitle, xDescription, xPrice));
	}

	/** The next purchase of this product is paid. */
	public static synchronized void setPaid(String xSku)
	{
		s_xPaid.add(xSku);
	}

	public static synchronized void setOwned(String xSku)
	{
		s_xOwned.add(xSku);
	}

	/** The next iCount inventory queries fail with iResponse. */
	public static synchronized void failQueries(int iCount, int iResponse)
	{
		s_iFailingQueries = iCount;
		s_iQueryFailure = iResponse;
	}

	//-------------------------------------------------------------

	public IabHelper(Context xContext, String xPublicKey)
	{
		// The stand-in store checks no signatures, so the key is not kept.
	}

	public void startSetup(OnIabSetupFinishedListener xListener)
	{
		xListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose()
	{
		m_bDisposed = true;
		m_xPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity xActivity, String xSku, int iRequestCode, OnIabPurchaseFinishedListener xListener)
	{
		synchronized (IabHelper.class)
		{
			if (s_xOwned.contains(xSku))
			{
				xListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
				return;
			}
		}
		m_xPurchaseSku = xSku;
		m_iPurchaseRequestCode = iRequestCode;
		m_xPurchaseListener = xListener;
		xActivity.startActivityForResult(new Intent(xACTION_PURCHASE).putExtra("sku", xSku), iRequestCode);
	}

	/**
	 * Ends the pending purchase when the result is for its request code.
	 */
	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		if (m_xPurchaseListener == null || iRequestCode != m_iPurchaseRequestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener xListener = m_xPurchaseListener;
		m_xPurchaseListener = null;

		if (iResultCode != Activity.RESULT_OK)
		{
			xListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		boolean bPaid;
		synchronized (IabHelper.class)
		{
			bPaid = s_xPaid.remove(m_xPurchaseSku);
			if (bPaid)
			{
				s_xOwned.add(m_xPurchaseSku);
			}
		}
		if (bPaid)
		{
			xListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(m_xPurchaseSku));
		}
		else
		{
			xListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment not made"), null);
		}
		return true;
	}

	/**
	 * Answers on the main thread: every owned product, and the details of those asked for.
	 */
	public void queryInventoryAsync(final boolean bQuerySkuDetails, List<String> xMoreSkus, final QueryInventoryFinishedListener xListener)
	{
		final List<String> xSkus = new ArrayList<String>(xMoreSkus);
		post(new Runnable()
		{
			public void run()
			{
				Inventory xInventory = new Inventory();
				int iResponse = BILLING_RESPONSE_RESULT_OK;
				synchronized (IabHelper.class)
				{
					if (s_iFailingQueries > 0)
					{
						s_iFailingQueries--;
						iResponse = s_iQueryFailure;
					}
					for (String xSku : s_xOwned)
					{
						xInventory.m_xPurchases.put(xSku, new Purchase(xSku));
					}
					for (String xSku : xSkus)
					{
						if (bQuerySkuDetails && s_xProducts.containsKey(xSku))
						{
							xInventory.m_xDetails.put(xSku, s_xProducts.get(xSku));
						}
					}
				}
				if (iResponse == BILLING_RESPONSE_RESULT_OK)
				{
					xListener.onQueryInventoryFinished(new IabResult(iResponse, "Inventory refresh successful."), xInventory);
				}
				else
				{
					xListener.onQueryInventoryFinished(new IabResult(iResponse, "Error refreshing inventory"), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase xPurchase, final OnConsumeFinishedListener xListener)
	{
		post(new Runnable()
		{
			public void run()
			{
				xListener.onConsumeFinished(xPurchase, consume(xPurchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> xPurchases, final OnConsumeMultiFinishedListener xListener)
	{
		post(new Runnable()
		{
			public void run()
			{
				List<IabResult> xResults = new ArrayList<IabResult>();
				for (Purchase xPurchase : xPurchases)
				{
					xResults.add(consume(xPurchase));
				}
				xListener.onConsumeMultiFinished(xPurchases, xResults);
			}
		});
	}

	private static synchronized IabResult consume(Purchase xPurchase)
	{
		if (s_xOwned.remove(xPurchase.getSku()))
		{
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + xPurchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + xPurchase.getSku());
	}

	private void post(final Runnable xAnswer)
	{
		m_xHandler.post(new Runnable()
		{
			public void run()
			{
				// A disposed helper answers nothing more
				if (!m_bDisposed)
				{
					xAnswer.run();
				}
			}
		});
	}
}
