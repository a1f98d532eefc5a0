/*
 * Registers at most one receiver for the low-battery broadcast on the application context; the
 * static field makes a repeated register or unregister do nothing, and each broadcast received is
 * logged and passed to native code.
 */
package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * While registered, tells native code when the battery runs low.
 */
public class AsuraBatteryLevelReceiver extends BroadcastReceiver
{
	private static AsuraBatteryLevelReceiver s_xReceiver = null;
	
	public static void register()
	{
		if (s_xReceiver == null)
		{
			s_xReceiver = new AsuraBatteryLevelReceiver();
			Asura.getAppContext().registerReceiver(s_xReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
		}
	}
	
	public static void unregister()
	{
		if (s_xReceiver != null)
		{
			Asura.getAppContext().unregisterReceiver(s_xReceiver);
			// Cleared so that a later register call builds and registers a new receiver.
			s_xReceiver = null;
		}
	}
	
	@Override
	public void onReceive(Context xContext, Intent xIntent)
	{
		Asura.OutputToDebugger.info("Battery low"); //$NON-NLS-1$
		AsuraLib.onLowBattery();
	}
}
