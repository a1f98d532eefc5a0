/*
 * Checks the alarm path from end to end under Robolectric. AsuraAlarmSystem.schedule turns the
 * engine's local wall-clock seconds into an RTC wakeup alarm, and firing that alarm posts a
 * notification keyed by the alarm handle. Opening the notification starts AsuraActivity with the
 * alarm action, and AsuraAlarmSystem.update then hands the handle and data chunk to native code. A
 * second test checks that the local-to-UTC conversion uses the zone offset of the alarm's own date
 * rather than the offset in force now.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import enginestub.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{
	/** Schedule, fire, notification, open it (new intent and at create), update hands it to native code. */
	@Test
	public void alarmReachesNativeCode() throws Exception
	{
		ActivityController<AsuraActivity> xController = Robolectric.buildActivity(AsuraActivity.class).setup();
		Context xApp = RuntimeEnvironment.getApplication();
		// The engine gives local wall-clock seconds; one minute from now.
		Calendar xNow = Calendar.getInstance();
		// The bias is the zone offset plus the daylight offset in milliseconds, so adding it to
		// the UTC clock gives local wall-clock time; for example, at UTC+1 with no daylight saving
		// it is 3600000.
		long lBias = xNow.get(Calendar.ZONE_OFFSET) + xNow.get(Calendar.DST_OFFSET);
		// This is cut to whole seconds before the minute is added, so the expected trigger below
		// is exactly these seconds times 1000, minus the bias.
		int iSeconds = (int) ((System.currentTimeMillis() + lBias) / 1000) + 60;
		AsuraAlarmProperties xProperties = new AsuraAlarmProperties();
		xProperties.setText("Wake up");
		byte[] abChunk = { 1, 2, 3 };
		AsuraAlarmSystem.schedule(7, iSeconds, xProperties, abChunk);

		ShadowAlarmManager xAlarms = shadowOf((AlarmManager) xApp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm xAlarm = xAlarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, xAlarm.type);
		// The trigger is back in UTC milliseconds, so the local seconds times 1000 less the same
		// bias must match exactly.
		assertEquals(iSeconds * 1000L - lBias, xAlarm.triggerAtTime);
		// The alarm fires: its broadcast reaches the manifest's receiver.
		NotificationManager xNotifications = (NotificationManager) xApp.getSystemService(Context.NOTIFICATION_SERVICE);
		xAlarms.fireAlarm(xAlarm);
		// Idling the main looper lets the broadcast, and the notification it posts, run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		Notification xNotification = shadowOf(xNotifications).getNotification(7);
		assertEquals(R.drawable.icon, xNotification.getSmallIcon().getResId());
		assertEquals("Alarm", shadowOf(xNotification).getContentTitle());
		assertEquals("Wake up", shadowOf(xNotification).getContentText());
		// The title shown comes from native code through getAlarmTitle, which is asked exactly
		// once for this alarm.
		assertEquals(1, Engine.calls("AsuraAlarmSystem.getAlarmTitle").size());

		// Opening the notification starts the main activity with the alarm action.
		xNotification.contentIntent.send();
		Intent xOpen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AsuraActivity.class.getName(), xOpen.getComponent().getClassName());
		assertEquals(AsuraAlarmSystem.s_xActionID_AlarmNotification, xOpen.getAction());
		xController.newIntent(xOpen);
		// Receiving the new intent alone reaches no native code; the callback waits for
		// AsuraAlarmSystem.update.
		assertTrue(Engine.calls("AsuraAlarmSystem.alarmCallback").isEmpty());
		AsuraAlarmSystem.update();
		Robolectric.buildActivity(AsuraActivity.class, xOpen).setup();
		AsuraAlarmSystem.update();
		// The third update adds no call, so each opened intent is handed over once. The two calls
		// therefore come from the new intent and from the activity created with it.
		AsuraAlarmSystem.update();
		List<Object[]> xCalls = Engine.calls("AsuraAlarmSystem.alarmCallback");
		assertEquals(2, xCalls.size());
		for (Object[] axCall : xCalls)
		{
			assertEquals(7, axCall[0]);
			assertArrayEquals(abChunk, (byte[]) axCall[1]);
		}

		// Alarms with other handles stay apart: each fires with its own text, and each notification opens its own alarm.
		xProperties.setText("Shop restocked");
		AsuraAlarmSystem.schedule(8, iSeconds, xProperties, abChunk);
		AsuraAlarmProperties xHarvest = new AsuraAlarmProperties();
		xHarvest.setText("Harvest time");
		// Handle 8 is due at the same time as before, and handle 9 one minute later, with data of
		// its own.
		AsuraAlarmSystem.schedule(9, iSeconds + 60, xHarvest, new byte[] { 9 });
		List<ShadowAlarmManager.ScheduledAlarm> xPending = xAlarms.getScheduledAlarms();
		// Exactly two alarms are expected to be pending, one for each of handles 8 and 9.
		assertEquals(2, xPending.size());
		for (ShadowAlarmManager.ScheduledAlarm xEach : xPending)
		{
			xAlarms.fireAlarm(xEach);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Shop restocked", shadowOf(shadowOf(xNotifications).getNotification(8)).getContentText());
		assertEquals("Harvest time", shadowOf(shadowOf(xNotifications).getNotification(9)).getContentText());
		shadowOf(xNotifications).getNotification(8).contentIntent.send();
		// The handle travels as an extra of the intent that is opened, so the notification for 8
		// leads back to alarm 8 and not to alarm 9.
		assertEquals(8, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra(AsuraAlarmSystem.s_xExtraID_Handle, 0));
	}

	/** The engine's wall-clock seconds are turned into UTC with the zone's offset on that date, summer or winter. */
	@Test
	public void alarmTimeUsesTheOffsetOfItsDate()
	{
		Robolectric.buildActivity(AsuraActivity.class).setup();
		TimeZone xDefault = TimeZone.getDefault();
		// This zone has a daylight offset in summer and none in winter, so it covers both cases;
		// the finally block restores the default so other tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try
		{
			ShadowAlarmManager xAlarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
			for (LocalDateTime xLocal : new LocalDateTime[] { LocalDateTime.of(2030, 7, 1, 12, 0), LocalDateTime.of(2031, 1, 1, 12, 0) })
			{
				// Reading the local date-time as if it were UTC gives the engine's wall-clock
				// seconds. The expected trigger is that same wall time placed in the zone on that
				// date.
				AsuraAlarmSystem.schedule(1, (int) xLocal.toEpochSecond(ZoneOffset.UTC), new AsuraAlarmProperties(), null);
				assertEquals(xLocal.atZone(ZoneId.of("Europe/London")).toInstant().toEpochMilli(), xAlarms.peekNextScheduledAlarm().triggerAtTime);
			}
		}
		finally
		{
			TimeZone.setDefault(xDefault);
		}
	}
}
