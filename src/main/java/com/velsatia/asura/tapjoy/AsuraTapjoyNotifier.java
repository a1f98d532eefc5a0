package com.velsatia.asura.tapjoy;

import com.velsatia.asura.Asura;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

/**
 * One shared instance receives earned, balance and spend callbacks.
 */
public class AsuraTapjoyNotifier implements TapjoyNotifier, TapjoyEarnedPointsNotifier, TapjoySpendPointsNotifier {
	/** The balance being spent; it is credited once the spend succeeds. */
	private int m_iPointsBeingSpent = 0;

	// Implement the required callback methods
	public void earnedTapPoints(int amount) {}
	
	/* Called with the result of our request to pull points from the server */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Tapjoy state handling requires that we spend the points awarded before we can check for more.
		// The whole server balance is spent first, and awardPoints() credits it once the spend
		// succeeds, so the next check returns only newly earned points.
		if(pointTotal > 0 && AsuraTapjoy.isConnected()) {
			m_iPointsBeingSpent = pointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		} else {
			AsuraTapjoy.awardPoints(0); // Mark the lock as free.
		}
	}
	
	public void getUpdatePointsFailed(String error) {
		Asura.OutputToDebugger.error("Tapjoy UpdatePoints error: " + error);
		AsuraTapjoy.awardPoints(0); // Mark the lock as free.
	}
		
	/* Called by the Tapjoy server once the pulled points are spent.*/
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		AsuraTapjoy.awardPoints(m_iPointsBeingSpent);
	}
	
	public void getSpendPointsResponseFailed(String error) {
		Asura.OutputToDebugger.error("Tapjoy SpendPoints error: " + error);
		AsuraTapjoy.awardPoints(0); // Mark the lock as free; the points stay on the server.
	}
}
