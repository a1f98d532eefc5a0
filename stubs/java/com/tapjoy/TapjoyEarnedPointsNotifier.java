// Stand-in for the Tapjoy SDK: told when the connected user earns points.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int iAmount);
}
