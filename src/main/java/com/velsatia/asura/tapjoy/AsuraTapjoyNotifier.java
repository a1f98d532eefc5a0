package com.velsatia.asura.tapjoy;

import com.velsatia.asura.Asura;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

/**
 * One shared instance receives earned, balance and spend callbacks.
 */
public class AsuraTapjoyNotifier implements TapjoyNotifier, TapjoyEarnedPointsNotifier, TapjoySpendPointsNotifier {
	// Implement the required callback methods
	public void earnedTapPoints(int amount) {}
	
	/* Called with the result of our request to pull points from the server */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// The whole server balance is passed on. awardPoints() credits it and then spends it, so
		// the next check returns only newly earned points.
		AsuraTapjoy.awardPoints(pointTotal);		
	}
	
	public void getUpdatePointsFailed(String error) {
		Asura.OutputToDebugger.error("Tapjoy UpdatePoints error: " + error);
		AsuraTapjoy.awardPoints(0); // Mark the lock as free.
	}
		
	/* Called by the Tapjoy server once the pulled points are spent.*/
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		
	}
	
	public void getSpendPointsResponseFailed(String error) {
		Asura.OutputToDebugger.error("Tapjoy SpendPoints error: " + error);
	}
}
