/*
 * Exercises AsuraGooglePlayBilling_V3 against a stub IabHelper and the stub Engine, initialising
 * billing before each test and destroying it after. buy() plays the engine's part in a purchase:
 * it opens the store screen if there is one and routes the result both to the activity and to
 * handleActivityResult. The tests cover paid, owned, refused and cancelled purchases, consumption
 * of the test product, and restoring product data and owned items in batches with retries.
 */
package com.velsatia.asura.googleplay.billing.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsatia.asura.AsuraActivity;
import com.velsatia.asura.AsuraIAPSystem;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.googleplay.billing.v3.util.IabHelper;

import enginestub.Engine;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsuraGooglePlayBilling_V3Test
{
	/**
	 * Google Play's static test product ID; these tests expect it to be consumed so that it can be
	 * bought again.
	 */
	private static final String xTEST = "android.test.purchased";
	private Activity m_xActivity;

	@Before
	public void start()
	{
		m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup().get();
		Engine.clear();
		AsuraGooglePlayBilling_V3.initialise();
	}

	@After
	public void end()
	{
		AsuraGooglePlayBilling_V3.onDestroy();
	}

	/** makePurchase as the engine calls it; the store screen, if opened, answers iResult, routed as the engine routes it. */
	private IntentForResult buy(String xProductID, int iResult)
	{
		AsuraGooglePlayBilling_V3.makePurchase(xProductID);
		IntentForResult xStarted = shadowOf(m_xActivity).getNextStartedActivityForResult();
		if (xStarted != null)
		{
			shadowOf(m_xActivity).receiveResult(xStarted.intent, iResult, new Intent());
			AsuraGooglePlayBilling_V3.handleActivityResult(iResult);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Null when makePurchase opened no store screen, as happens for an item already owned.
		return xStarted;
	}

	private List<Object[]> calls(String xName)
	{
		return Engine.calls("AsuraGooglePlayBilling_V3." + xName);
	}

	@Test
	public void paidPurchaseIsStoredAndOnlyTheTestProductConsumed()
	{
		assertEquals(1, calls("onConnected").size());
		IabHelper.setPaid("gem");
		// The ID is passed in upper case, and the store intent carries it in lower case.
		IntentForResult xStarted = buy("GEM", Activity.RESULT_OK);
		assertEquals("gem", xStarted.intent.getStringExtra("sku"));
		// The activity also forwarded the result to the engine's AsuraLib.processActivityResult
		// along with the request code.
		assertArrayEquals(new Object[] { xStarted.requestCode, Activity.RESULT_OK }, Engine.calls("AsuraLib.processActivityResult").get(0));
		assertFalse(AsuraGooglePlayBilling_V3.isPurchaseInProgress());
		AsuraIAPSystem.checkForNewPurchases();
		assertArrayEquals(new Object[] { AsuraLib.getHashID("gem") }, Engine.calls("AsuraIAPSystem.processItemPurchased").get(0));
		// Not consumable: still owned, so the store refuses it at once
		assertNull(buy("gem", Activity.RESULT_OK));
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("already owned"));
		// The test product is consumed, so it can be bought again
		IabHelper.setPaid(xTEST);
		buy(xTEST, Activity.RESULT_OK);
		IabHelper.setPaid(xTEST);
		assertNotNull(buy(xTEST, Activity.RESULT_OK));
		// After onDestroy billing can be set up again
		AsuraGooglePlayBilling_V3.onDestroy();
		AsuraGooglePlayBilling_V3.initialise();
		assertEquals(2, calls("onConnected").size());
	}

	@Test
	public void refusedPurchaseShowsToastUnlessCancelled()
	{
		int iToasts = ShadowToast.shownToastCount();
		// A cancelled screen shows no toast. An OK answer for an unpaid product is refused with
		// one toast and records no purchase.
		buy("coin", Activity.RESULT_CANCELED);
		assertEquals(iToasts, ShadowToast.shownToastCount());
		buy("coin", Activity.RESULT_OK);
		assertEquals(iToasts + 1, ShadowToast.shownToastCount());
		AsuraIAPSystem.checkForNewPurchases();
		assertTrue(Engine.calls("AsuraIAPSystem.processItemPurchased").isEmpty());
	}

	@Test
	public void restoreRunsInBatchesOfTwentyRetryingResponse6TenTimes()
	{
		String[] axIDs = new String[45];
		// 45 IDs make batches of 20, 20 and 5. The IDs are upper case here, while the products are
		// keyed in lower case.
		for (int i = 0; i < axIDs.length; i++)
		{
			axIDs[i] = "P" + i;
			IabHelper.setProduct("p" + i, "T" + i, "D" + i, i + ".00");
		}
		IabHelper.setOwned("p3");
		IabHelper.setOwned("p30");
		IabHelper.setOwned(xTEST);
		// All ten failures with response 6 are retried, so every batch finishes. That gives 45
		// product reports, p3 and p30 restored, and the owned test product consumed rather than
		// restored, as the later buy shows.
		IabHelper.failQueries(10, 6);
		AsuraGooglePlayBilling_V3.restoreTransactions(true, axIDs);
		shadowOf(Looper.getMainLooper()).idle();
		List<Object[]> xData = calls("onProductDataReceived");
		assertEquals(45, xData.size());
		assertArrayEquals(new Object[] { "p44", "T44", "D44", "44.00" }, xData.get(44));
		assertEquals(2, calls("onPurchaseRestored").size());
		assertArrayEquals(new Object[] { AsuraLib.getHashID("p30") }, calls("onPurchaseRestored").get(1));
		assertEquals(1, calls("onTransactionsRestored").size());
		IabHelper.setPaid(xTEST);
		assertNotNull(buy(xTEST, Activity.RESULT_OK));

		// An 11th failure gives up the first batch; later batches still run, and restore the purchases
		Engine.clear();
		IabHelper.failQueries(11, 6);
		AsuraGooglePlayBilling_V3.restoreTransactions(true, axIDs);
		shadowOf(Looper.getMainLooper()).idle();
		// The failed first batch held p0 to p19, so only the 25 products from p20 on are reported.
		assertEquals(25, calls("onProductDataReceived").size());
		assertEquals("p20", calls("onProductDataReceived").get(0)[0]);
		assertEquals(2, calls("onPurchaseRestored").size());
		assertEquals(1, calls("onTransactionsRestored").size());
	}
}
