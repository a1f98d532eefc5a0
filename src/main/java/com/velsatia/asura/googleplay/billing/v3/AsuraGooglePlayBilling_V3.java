/*
 * Static bridge between native code and Google Play in-app billing through IabHelper. initialise
 * sets up the helper and reports onConnected to native code, and makePurchase launches the
 * purchase flow on the UI thread. restoreTransactions queries inventory in batches of 20 SKUs,
 * reports owned products and product details to native code, and consumes consumables at the end.
 * All state is static and shared, and the listeners chain one another: each inventory result
 * either posts the next batch or finishes the restore. The host must forward the purchase
 * activity's result through handleActivityResult, and onDestroy disposes the helper.
 */
package com.velsatia.asura.googleplay.billing.v3;

import android.content.Intent;

import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivityWrapper;
import com.velsatia.asura.AsuraIAPSystem;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.googleplay.AsuraGooglePlayAPI;
import com.velsatia.asura.googleplay.billing.v3.util.IabHelper;
import com.velsatia.asura.googleplay.billing.v3.util.IabResult;
import com.velsatia.asura.googleplay.billing.v3.util.Inventory;
import com.velsatia.asura.googleplay.billing.v3.util.Purchase;
import com.velsatia.asura.googleplay.billing.v3.util.SkuDetails;

import java.util.LinkedList;
import java.util.List;

public class AsuraGooglePlayBilling_V3
{
	private static boolean 	s_bIsConnected = false;
	private static IabHelper s_xIABHelper = null;
	
	/**
	 * Google's static test SKU; it is consumed after purchase and after restore so it can be
	 * bought again.
	 */
	private static final String xTEST_PURCHASE = "android.test.purchased";
	static LinkedList<String> s_xSKUList = new LinkedList<String>();
	/**
	 * Number of SKUs sent per inventory query; s_iOffset advances by this after each batch is
	 * posted.
	 */
	private static final int	iIAP_OFFSET_INCREMENT	= 20;
	private static boolean		s_bIsPurchaseInProgress = false;
	private static boolean		s_bIsRestoringTransactions = false;
	private static int			s_iOffset				= 0;
	private static int			s_iRestoreRetryAttempt  = 0;	
	private static boolean		s_bPurchasesRestored	= false;
	/**
	 * Filled across all batches of one restore and consumed in a single consumeAsync call at the
	 * end.
	 */
	private static List<Purchase> s_xPurchasesToConsume = null;
	
	
	//-------------------------------------------------------------
	// Native
	//-------------------------------------------------------------
    private static native void onConnected();
    public  static native void onProductDataReceived(String xProductID, String xTitle, String xDescription, String xPrice);
    public  static native void onPurchaseRestored(int iProductHashID);
    private static native void onTransactionsRestored();
    /**
     * The API id serves as the purchase request code and as the key for the stored result intent.
     */
    private static native int getAPIID();
	
    
	//-------------------------------------------------------------
	// Public
	//-------------------------------------------------------------
    
	public static void initialise()
	{
		// A repeated call only logs and keeps the existing helper.
		if (s_bIsConnected == true)
		{
			Asura.OutputToDebugger.error(" Already connected to Google Billing.");
		}
		else
		{
			// Stays false until the setup listener reports success, so makePurchase and
			// restoreTransactions refuse to run before then.
			s_bIsConnected = false;
			
			s_xIABHelper = new IabHelper(Asura.getMainActivity(), AsuraGooglePlayAPI.getPublicKey());
			
			s_xIABHelper.startSetup
			(
				new IabHelper.OnIabSetupFinishedListener()
				{
					public void onIabSetupFinished(IabResult xResult)
					{
						if (!xResult.isSuccess())
						{
							Asura.OutputToDebugger.error("  Failed to setup in-app Billing: " + xResult);
						}
						else
						{
							s_bIsConnected = true;
							onConnected();
						}
					}
				}
			);
		}
	}
		
	//-------------------------------------------------------------
	
	public static void handleActivityResult(int iResultCode)
	{
		// Uses the same API id that launchPurchaseFlow used as its request code, so IabHelper can
		// match the result to its pending purchase.
		Intent xResultIntent = AsuraActivityWrapper.retrieveIntentForAPI(getAPIID());
		
		if (s_xIABHelper != null) 
		{
			s_xIABHelper.handleActivityResult(getAPIID(), iResultCode, xResultIntent);
		}
	}
	
	//-------------------------------------------------------------

	private static String fixSKUName(String xSKU)
	{
		// All SKUs are lower-cased so that ids compare and hash the same way everywhere; for
		// example "Coins_100" becomes "coins_100".
		return xSKU.toLowerCase();
	}
	
	//-------------------------------------------------------------
	
	public static boolean isConnected()
	{
		return s_bIsConnected;
	}
	
	//-------------------------------------------------------------
	
	public static boolean isPurchaseInProgress()
	{
		return s_bIsPurchaseInProgress;
	}
	
	//-------------------------------------------------------------
	
	public static boolean isRestoringTransactions()
	{
		return s_bIsRestoringTransactions;
	}
	
	//-------------------------------------------------------------
	
	public static void onDestroy()
	{
        if (s_xIABHelper != null) 
        {
        	s_xIABHelper.dispose();
        }
        
        // With the helper cleared, later calls report "not been initialised", results are ignored,
        // and initialise may build a new helper.
        s_xIABHelper = null;
        s_bIsConnected = false;
	}
	
	//-------------------------------------------------------------
	
	public static void makePurchase(String xProductID)	
	{
		final String xSKU = AsuraGooglePlayBilling_V3.fixSKUName(xProductID);
		Asura.OutputToDebugger.info(" Starting Purchase Sequence for: " + xSKU);
		
		// Either a missing helper or an unfinished setup blocks the purchase, and the message
		// names which one.
		if (s_xIABHelper == null | s_bIsConnected == false)
		{
			Asura.OutputToDebugger.error("IAP system has not " + (s_xIABHelper == null ? "been initialised" : "connected!"));
		}
		else if (s_bIsPurchaseInProgress)
		{
			Asura.OutputToDebugger.error("  Purchase already in progress");
		}
		else
		{
			// Set before posting so a second call is rejected; only s_xPurchaseFinishedListener
			// clears it, whatever the outcome.
			s_bIsPurchaseInProgress = true;

			// Launch the purchase UI flow.
			Runnable xPurchaseAction = new Runnable()
			{
				public void run()
				{
					s_xIABHelper.launchPurchaseFlow
				        (
							Asura.getMainActivity(),
				            xSKU,
				            getAPIID(),
				            s_xPurchaseFinishedListener
				        );
				}
			};
			// launchPurchaseFlow starts an activity, so it is run on the UI thread.
			Asura.getMainActivity().runOnUiThread(xPurchaseAction);
	    }
	}
		
	//-------------------------------------------------------------

	public static void restoreTransactions(boolean bUserRequest, String[] axProductIDs)
	{
		if (s_xIABHelper == null | s_bIsConnected == false)
		{
			Asura.OutputToDebugger.error("IAP system has not " + (s_xIABHelper == null ? "been initialised" : "connected!"));
		}
		else if (s_bIsRestoringTransactions)
		{
			Asura.OutputToDebugger.error("Already restoring Transactions!");
		}
		else
		{
			s_bIsRestoringTransactions = true;
			Asura.OutputToDebugger.info("Starting Restore Sequence");
	
		    // Fresh lists for each restore. Example: 45 ids are queried as [0,20), [20,40) and
		    // [40,45).
		    s_xSKUList = new LinkedList<String>();
		    s_xPurchasesToConsume = new LinkedList<Purchase>();
		    for(String xSKU : axProductIDs)
			{
				s_xSKUList.add(AsuraGooglePlayBilling_V3.fixSKUName(xSKU));
		    }
		    
		    s_iOffset = 0;
		    s_iRestoreRetryAttempt = 0;
		    s_bPurchasesRestored = false;
		    
			batchRestoreTransactions();
		}
	}
	

	//-------------------------------------------------------------
	private static void batchRestoreTransactions()
	{
		final Runnable xQueryInventoryAction = new Runnable()
		{
			@Override
			public void run()
			{
				// With 45 SKUs at offset 40, min(5,20) gives iEnd 45. An empty list queries an
				// empty sublist once, and the restore then finishes.
				int iEnd = s_iOffset + Math.min(s_xSKUList.size() - s_iOffset, iIAP_OFFSET_INCREMENT);
				List<String> xSubList = s_xSKUList.subList(s_iOffset, iEnd);
		        s_xIABHelper.queryInventoryAsync(true, xSubList, s_xGotInventoryListener);
		        
		        // The offset always advances by a full batch, reaching 60 in the example, which is
		        // at least the list size and so ends the loop; the listener rolls it back to
		        // retry.
		        s_iOffset += iIAP_OFFSET_INCREMENT;
			}
			
		};
		Asura.getMainActivity().runOnUiThread(xQueryInventoryAction);
	}
	
	//-------------------------------------------------------------
	
	
	//-------------------------------------------------------------
	// Listeners
	//-------------------------------------------------------------

	private static IabHelper.QueryInventoryFinishedListener	s_xGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
	    public void onQueryInventoryFinished(IabResult xResult, Inventory xInventory)
	    {
		     if (xResult.isSuccess()) 
		     {		    	 
		    	 // Loop through all the items requested
		    	 for (String xSKU : s_xSKUList)
		    	 {
		    		 // Already lower-case, so this only yields the same id that is hashed for
		    		 // native code and checked for consumability.
		    		 String xAsuraProductID = AsuraGooglePlayBilling_V3.fixSKUName(xSKU);

		    		 // Every batch lists all owned purchases, so they are restored from the first batch
		    		 // that succeeds
		    		 if (!s_bPurchasesRestored)
		    		 {
		    			 // Consumable purchases are reported and also queued so they can be bought
		    			 // again after the restore.
		    			 Purchase xPurchase = xInventory.getPurchase(xSKU);
			    		 if (xPurchase != null)
			    		 {
			    			 Asura.OutputToDebugger.info("  Restoring Purchase: " + xSKU);
			    			 onPurchaseRestored(AsuraLib.getHashID(xAsuraProductID));
			    			 
			    			 if (AsuraIAPSystem.isPurchaseConsumable(xAsuraProductID))
			    			 {
			    				 s_xPurchasesToConsume.add(xPurchase);	
			    			 }
			    		 }
		    		 }

		    		 // Fetch all the product data
			    	 SkuDetails xDetails = xInventory.getSkuDetails(xSKU);
			    	 // Only SKUs for which the inventory returned details are reported.
			    	 if (xDetails != null)
			    	 {
			    		 onProductDataReceived(xAsuraProductID, xDetails.getTitle(), xDetails.getDescription(), xDetails.getPrice());
			    	 }
		    	 }
		    	 
		    	 // The test SKU is queued for consumption once per restore when it is owned, so it
		    	 // can be bought again.
		    	 Purchase xPurchase = xInventory.getPurchase(xTEST_PURCHASE);
		    	 // The test SKU is not among the requested ids, so it is looked up separately; the
		    	 // flag check keeps it from being queued again by later batches.
		    	 if (xPurchase != null && !s_bPurchasesRestored)
		    	 {
		    		 s_xPurchasesToConsume.add(xPurchase);
		    	 }
		    	 // Set after the first successful batch, so later batches only report product
		    	 // details.
		    	 s_bPurchasesRestored = true;
		    	 
				 s_iRestoreRetryAttempt = 0;
		     }
		     else
		     {
	    		 Asura.OutputToDebugger.info("  Failed to query inventory: " + xResult);
	    		 
	    		 s_iRestoreRetryAttempt++;
	    		 
	    		 // Retry the same batch on response 6, up to 10 attempts
	    		 if (xResult.getResponse() == 6 && s_iRestoreRetryAttempt <= 10)
	    		 {
		    		 Asura.OutputToDebugger.info("    Retrying (" + s_iRestoreRetryAttempt + "/10)");
	    			 // The offset was already advanced when the failed batch was posted, so
	    			 // subtracting one batch points back to its start; Math.max keeps it from
	    			 // going below 0.
	    			 s_iOffset = Math.max(0, s_iOffset - iIAP_OFFSET_INCREMENT);
	    		 }
	    		 else
	    		 {
	    			 // On any other failure, or after 10 retries, this batch is skipped and the
	    			 // restore moves on to the next one.
	    			 Asura.OutputToDebugger.error("    Failed to query inventory. Aborting... " + xResult);
					 s_iRestoreRetryAttempt = 0;
	    		 }
		     }
		     
		     if (s_iOffset < s_xSKUList.size())
		     {
		    	 batchRestoreTransactions();
		     }
		     else
		     {
		    	 if (!s_xPurchasesToConsume.isEmpty())
		    	 {
		    		 // Consumption starts asynchronously; the restore is reported complete without
		    		 // waiting for it.
		    		 s_xIABHelper.consumeAsync(s_xPurchasesToConsume, s_xConsumeMultiFinishedListener);
		    	 }

		    	 // Cleared so that a new restore can start.
		    	 s_bIsRestoringTransactions = false;
		    	 onTransactionsRestored();
		     }
	    }
	};

	//-------------------------------------------------------------
	
    private static IabHelper.OnConsumeMultiFinishedListener s_xConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() 
    {
    	  public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) 
    	  {
    		  Asura.OutputToDebugger.info("Consume Finished");
    		  
    		  // Results are matched to purchases by position, which assumes both lists are in the
    		  // same order.
    		  int iPurchaseIndex = 0;
    		  for (IabResult xResult : results)
    		  {
    			  Asura.OutputToDebugger.info("  Consumed " + purchases.get(iPurchaseIndex).getSku() + ": " + (xResult.isSuccess() ? "Success" : "Fail"));
    			  iPurchaseIndex++;
    		  }
    	    
    	  }
    };
	
	//-------------------------------------------------------------
	// Callbacks
	//-------------------------------------------------------------
    
    private static IabHelper.OnIabPurchaseFinishedListener s_xPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult xResult, Purchase xInfo)
        {
        	if (xResult.isSuccess())
			{
        		Asura.OutputToDebugger.info("Purchase Success: " + xResult);

				String xProductID = fixSKUName(xInfo.getSku());
				AsuraIAPSystem.addNewPurchase(xProductID);
				
				// Consumable products and the test SKU are consumed right after purchase; other
				// products stay owned and are reported again on restore.
				if (AsuraIAPSystem.isPurchaseConsumable(xProductID) || xProductID.equals(xTEST_PURCHASE))
				{
					s_xIABHelper.consumeAsync(xInfo, s_xConsumeFinishedListener);
				}
			}
			else
			{
				Asura.OutputToDebugger.error("Error during purchase: " + xResult);
				
				int iResponse = xResult.getResponse();
				// A user cancellation is only logged; any other error is also shown as a toast.
				if (iResponse != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED 	&&
					iResponse != IabHelper.IABHELPER_USER_CANCELLED)
				{
					Asura.displayToast("Error during purchase: " + xResult);
				}
			}

        	// Cleared on every outcome, which allows the next makePurchase to proceed.
        	s_bIsPurchaseInProgress = false;
        }
    };
    
	//-------------------------------------------------------------

    private static IabHelper.OnConsumeFinishedListener 	s_xConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
  			// Only logs; a failed consume is not retried here.
  			Asura.OutputToDebugger.info("  Consumed " + purchase.getSku() + ": " + (result.isSuccess() ? "Success" : "Fail"));
        }
    };
    
}
