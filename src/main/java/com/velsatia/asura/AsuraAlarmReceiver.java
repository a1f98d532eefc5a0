package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that AsuraAlarmSystem schedules and posts their notifications.
 */
public class AsuraAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context xContext, Intent xIntent)
	{
		AsuraAlarmSystem.handleAlarm(xContext, xIntent, AsuraLib.s_xMainActivityClass);
	}
}
