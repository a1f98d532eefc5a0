// Stand-in for the Tapjoy SDK: keeps whether logging is on.
package com.tapjoy;

public class TapjoyLog {
	static boolean s_bLoggingEnabled = true;

	public static void enableLogging(boolean bEnable) {
		s_bLoggingEnabled = bEnable;
	}
}
