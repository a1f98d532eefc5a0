package com.velsatia.asura.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraLib;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

/**
 * Static bridge to Tapjoy. Points pulled from the server are spent on the server, then credited
 * to the native game.
 */
public class AsuraTapjoy {
	/**
	 * Key of a localised format string. It is formatted with the award amount as its only
	 * argument.
	 */
	public static final int s_iSTRING_MESSAGE_TAPJOY_AWARD = 486015909;
	static AsuraTapjoyNotifier s_xNotifier = null;
	/**
	 * True while a getTapPoints request, or the spend of the points it found, is outstanding. It is
	 * cleared by awardPoints(), which every notifier result path calls.
	 */
	static boolean s_bCheckRequestActive = false;

	public static void connect(String xAppID, String xSecretKey) {	
		TapjoyLog.enableLogging(false);
		Activity xMainActivity = Asura.getMainActivity();
		TapjoyConnect.requestTapjoyConnect(xMainActivity, xAppID, xSecretKey);		
		// This is null when the connect request failed. isConnected() relies on the same check.
		TapjoyConnect xConnect = TapjoyConnect.getTapjoyConnectInstance();
		s_xNotifier = new AsuraTapjoyNotifier();
		s_bCheckRequestActive = false;
		
		if(xConnect != null) {	
			Asura.OutputToDebugger.info("Connected to Tapjoy.");
			
			// Set up the user ID
			TelephonyManager xTM = (TelephonyManager) xMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String xUserID = xTM.getDeviceId();		
			xConnect.setUserID(xUserID);
			
			// Set notifier class for awarding points
			xConnect.setEarnedPointsNotifier(s_xNotifier);
		} else {
			Asura.OutputToDebugger.error("Tapjoy Connection failed");
		}
	}
	
	public static boolean isConnected() {
		return TapjoyConnect.getTapjoyConnectInstance() != null;		
	}
	
	public static void awardPoints(int iCurrencyToAward) {
		// The flag is cleared first, so a zero award from a failed or empty check still frees the
		// lock.
		s_bCheckRequestActive = false;
		if(iCurrencyToAward > 0 && isConnected()) {
			// The notifier calls this only once the points have been spent on the server.
			awardTapjoyPoints(iCurrencyToAward);
			
			// The award is shown to the player too.
         	String xDialogMessage = String.format(AsuraLib.getLocalisedString(
					Asura.s_iTEXTPAGE_MENU, s_iSTRING_MESSAGE_TAPJOY_AWARD), iCurrencyToAward);
			Asura.displayToast(xDialogMessage);
		}
	}
	
	public static void showOffers() {		
		if(isConnected()) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}
	
	/**
	 * Does nothing while a previous check is still pending.
	 */
	public static void checkForNewPoints() {		
		if(!s_bCheckRequestActive) {
			if (isConnected() && s_xNotifier != null) {
				s_bCheckRequestActive = true;
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(s_xNotifier);
			} else {
				Asura.OutputToDebugger.error("Failed to check for new Tapjoy points: " + 
						(isConnected() ? "No notifier object exists." : "Not Connected to server"));
			}
		}
	}
	
	/* Native Callback functions ************************************************/
	private static native void awardTapjoyPoints(int iAwardAmount);
}
