package com.velsatia.asura;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps purchased and revoked product hashes in shared preferences until native code acknowledges
 * them, so none is lost if the app exits first. All public entry points share the class lock.
 */
public class AsuraIAPSystem
{
	static final String xPURCHASED_KEY = "PCHD";
	static final String xREVOKED_KEY = "RVKD";
	static final String xSEPARATOR = ",";

	/**
	 * Called when a purchase has been completed
	 */
	public synchronized static void addNewPurchase(String xAsuraProductID)
	{
		int iProductHash = AsuraLib.getHashID(xAsuraProductID);
		storeUsingKey(xPURCHASED_KEY, iProductHash);
	}
	
	/**
	 * Called when a purchase has been revoked (e.g. invalid)
	 */
	public synchronized static void addRevokedPurchase(String xAsuraProductID)
	{
		int iProductHash = AsuraLib.getHashID(xAsuraProductID);
		storeUsingKey(xREVOKED_KEY, iProductHash);
	}
	
	private static void storeUsingKey(String xKey, int iProductHash)
	{
		String xPurchases = getPurchasesForKey(xKey);
		
		// Lists hold decimal hashes, each followed by the separator, e.g. "123,-45,". Adding the
		// same product twice stores it twice, and each copy is handed to native code separately.
		xPurchases += iProductHash;
		xPurchases += xSEPARATOR;

		storePurchasesForKey(xKey, xPurchases);
	}
	
	private static String getPurchasesForKey(String xKey)
	{
		String xEncryptedString = AsuraSharedPreferences.getStringValue(xKey, "");
		String xDecryptedString = xEncryptedString;
		return xDecryptedString;
	}
	
	private static void storePurchasesForKey(String xKey, String xPurchases)
	{		
		String xEncryptedString = xPurchases;
		AsuraSharedPreferences.setStringValue(xKey, xEncryptedString);
	}
	
	/**
	 * Checks the SharedPreferences file for any new purchases/revoked purchases that haven't yet
	 * been acknowledged in C++ land.
	 */
	public synchronized static void checkForNewPurchases()
	{
		checkKeyForNewItems(xPURCHASED_KEY, new ProductHandler()
		{
			public boolean handle(int iProductID)
			{
				return processItemPurchased(iProductID);
			}
		});
		
		checkKeyForNewItems(xREVOKED_KEY, new ProductHandler()
		{
			public boolean handle(int iProductID)
			{
				return processItemRevoked(iProductID);
			}
		});
	}
	
	public interface ProductHandler
	{
		public boolean handle(int iProductID);
	}
		
	private synchronized static void checkKeyForNewItems(String xKey, ProductHandler xHandler)
	{
		String xPurchases = getPurchasesForKey(xKey);
		
		// An empty string would split into one empty item, which cannot be parsed as an integer.
		if(!xPurchases.isEmpty())
		{
			String[] as = xPurchases.split(xSEPARATOR);
			List<String> xItemList = new LinkedList<String>(Arrays.asList(as));
			
			for(Iterator<String> xIt = xItemList.iterator(); xIt.hasNext();)
			{
				String xHashID = xIt.next();
				// Every entry must be a decimal int, and anything else throws
				// NumberFormatException.
				Integer iHashID = new Integer(xHashID);
				if(xHandler.handle(iHashID))
				{
					xIt.remove();
					// The list is written back after each removal, so items acknowledged before a
					// later failure stay removed. Items the handler rejects remain for the next
					// check.
					writeUpdatedList(xItemList, xKey);
				}
			}
		}
	}
	
	private static void writeUpdatedList(List<String> xItemList, String xKey)
	{
		String xPurchases = "";
		
		for(String xID : xItemList)
		{
			xPurchases += xID;
			xPurchases += xSEPARATOR;
		}
		
		storePurchasesForKey(xKey, xPurchases);
	}

	//////////////////////////////////////////
	// External Functions
	//////////////////////////////////////////
	
	/**
	 * Passes a stored purchase to native code.
	 * @return Returns true if native code handled the purchase (it is then removed from the stored list), otherwise false.
	 */
	private static native boolean processItemPurchased(int iProductID);

	/**
	 * Passes a stored revoked purchase to native code.
	 * @return Returns true if native code handled the revocation (it is then removed from the stored list), otherwise false.
	 */
	private static native boolean processItemRevoked(int iProductID);	
	
	/**
	 * Asks native code whether the given product is consumable (i.e. whether it should be 'used' once only).
	 * @return Returns true if the product is consumable, otherwise false.
	 */
	public static native boolean isPurchaseConsumable(String xAsuraProductID);
}
