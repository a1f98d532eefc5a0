// Stand-in for the Tapjoy SDK: receives the answer to TapjoyConnect.getTapPoints.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String xCurrencyName, int iPointTotal);
	void getUpdatePointsFailed(String xError);
}
