// Stand-in for the Tapjoy SDK: receives the answer to TapjoyConnect.spendTapPoints.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String xCurrencyName, int iPointTotal);
	void getSpendPointsResponseFailed(String xError);
}
