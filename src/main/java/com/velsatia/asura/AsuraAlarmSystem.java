package com.velsatia.asura;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Schedules alarms with AlarmManager, posts a notification when one fires, and queues
 * notification-launch intents until update() passes them to native code.
 */
public class AsuraAlarmSystem
{
    /// Intent additional extras key.
    public static final String s_xExtraID_Properties =      "com.velsatia.asura.alarm_extra_properties"; //$NON-NLS-1$

    /// Intent additional extras key.
    public static final String s_xExtraID_Handle =      	"com.velsatia.asura.alarm_extra_handle"; //$NON-NLS-1$

    /// Intent additional extras key.
    public static final String s_xExtraID_ChunkData =       "com.velsatia.asura.alarm_extra_chunkdata"; //$NON-NLS-1$

	/// Custom alarm notification intent. 
	public static final String s_xActionID_AlarmNotification = "asura.intent.action.ALARM_NOTIFICATION"; //$NON-NLS-1$

	/// Receiver class that scheduled alarms are broadcast to.
	static public Class<?> s_xAlarmReceiverClass = AsuraAlarmReceiver.class;
	
	/// Passed list of intents that are awaiting processing.
	protected static ArrayList<Intent> s_xStoredIntents = new ArrayList<Intent>();

    
	public static void initialise()
	{
	}
	
	
	/** Called when an alarm fires. Posts a notification that opens xClass with the alarm's handle and chunk data. */
	public static void handleAlarm(Context xContext, Intent xIntent, Class<?> xClass)
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraAlarmReceiver.onReceive (intent: " + xIntent.getAction() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$

		try
		{
			Asura.OutputToDebugger.info("Alarm fired!"); //$NON-NLS-1$
			// A missing handle reads as 0, which is also used as the notification ID.
			int iHandle = xIntent.getIntExtra(s_xExtraID_Handle, 0);
			// A missing or wrongly typed extra makes the getText call below fail; the catch logs
			// it.
			AsuraAlarmProperties xProperties = (AsuraAlarmProperties) xIntent.getSerializableExtra(s_xExtraID_Properties);
			byte[] abChunkData = xIntent.getByteArrayExtra(s_xExtraID_ChunkData);

			// Intent to launch when the notification is selected
			Intent xNotificationIntent = new Intent(xContext, xClass);
			xNotificationIntent.setAction(s_xActionID_AlarmNotification);
			xNotificationIntent.putExtra(s_xExtraID_Handle, iHandle);
			xNotificationIntent.putExtra(s_xExtraID_ChunkData, abChunkData);
			// Extras are not part of PendingIntent identity, so the handle is the request code:
			// each notification still shown keeps its own alarm's handle and data.
			PendingIntent xContentIntent = PendingIntent.getActivity(xContext, iHandle, xNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder xBuilder = new NotificationCompat.Builder(xContext);
			xBuilder.setAutoCancel(true);
			xBuilder.setSmallIcon(AsuraConfig.getResource("drawable", "icon")); //$NON-NLS-1$ //$NON-NLS-2$
			xBuilder.setContentTitle(getAlarmTitle());
			xBuilder.setContentText(xProperties.getText());
			xBuilder.setContentIntent(xContentIntent);
			xBuilder.setWhen(System.currentTimeMillis());

			NotificationManager xNotificationManager = (NotificationManager) xContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The handle is the notification ID, so a repeated handle replaces the notification
			// already shown.
			xNotificationManager.notify(iHandle, xBuilder.build());
		}
		catch (Exception e)
		{
			Asura.OutputToDebugger.error("Alarm received but something went awry", e); //$NON-NLS-1$
		}
	}
	
	
    /** Sets an alarm at the local wall-clock time specified, given as the
     * number of seconds since January 1, 1970. */
    public static void schedule(int iHandle, int iUnixTime_Seconds, Object xAlarmProperties, byte[] abChunkData)
    {
    	// A null argument also fails instanceof and is only logged.
    	if (xAlarmProperties instanceof AsuraAlarmProperties)
    	{
	    	AsuraAlarmProperties xProperties = (AsuraAlarmProperties) xAlarmProperties;
	    	
	    	Activity xActivity = Asura.getMainActivity();
	    	// The cast widens before multiplying. 2,000,000,000 s × 1000 is past the int maximum
	    	// of 2,147,483,647.
	    	long lTimeInMilliseconds = (long)iUnixTime_Seconds * 1000;
	    	
	    	// Determine the timezone and remove.
	    	Calendar xCalendar = Calendar.getInstance();
	    	xCalendar.setTimeInMillis(lTimeInMilliseconds - xCalendar.get(Calendar.ZONE_OFFSET));
	    	// Treats the input as local wall-clock seconds and subtracts the zone and DST offsets
	    	// in effect at that time. At UTC+1 with DST active, the bias is 7,200,000 ms.
	    	long lBias = 	xCalendar.get(Calendar.ZONE_OFFSET) +
	    					xCalendar.get(Calendar.DST_OFFSET);
	    	Asura.OutputToDebugger.info("Timezone bias: " + lBias); //$NON-NLS-1$
	    	lTimeInMilliseconds -= lBias;
	    	
			Intent xIntent = new Intent(xActivity, s_xAlarmReceiverClass);
			xIntent.putExtra(s_xExtraID_Handle, iHandle);
			xIntent.putExtra(s_xExtraID_Properties, xProperties);				//extra data to associate with the alarm
			xIntent.putExtra(s_xExtraID_ChunkData, abChunkData);				//Chunk data to associate with the alarm
			// The handle is the request code, so each handle has its own PendingIntent. AlarmManager
			// replaces only an earlier alarm with the same handle.
			PendingIntent xSender = PendingIntent.getBroadcast(xActivity, iHandle, xIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager xAlarmSystem = (AlarmManager) xActivity.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at wall-clock time and wakes the device.
			xAlarmSystem.set(AlarmManager.RTC_WAKEUP, lTimeInMilliseconds, xSender);
			
			DateFormat xTimeFormatter = DateFormat.getTimeInstance();
			Date xScheduledTime = new Date(lTimeInMilliseconds);
			Date xCurrentTime = new Date();
			
			Asura.OutputToDebugger.info(
					"Scheduling alarm (" + s_xAlarmReceiverClass.getName() + ") #" + iHandle + " at time: " + 
					xTimeFormatter.format(xScheduledTime) + " Current time: " + 
					xTimeFormatter.format(xCurrentTime) + " Millseconds since 1970: " + lTimeInMilliseconds); //$NON-NLS-2$
    	}
    	else
    	{
			Asura.OutputToDebugger.error("Object passed to AsuraAlarmSystem.schedule is not of type AsuraAlarmProperties.");
    	}
    }

    /** Cancelling alarms is not supported; this does nothing. */
    public static void cancel(int iHandle)
    {
    }
    
    /**
     * Passes all stored alarm intents to native code.
     *
     */
    public static void update()
    {
    	// Loop through all stored intents and call native code...
    	Iterator<Intent> xIt = s_xStoredIntents.iterator();
    	// Removing through the iterator avoids ConcurrentModificationException and delivers each
    	// stored intent once. If handleIntent throws, the current and remaining intents stay
    	// queued.
    	while (xIt.hasNext())
    	{
    		handleIntent(xIt.next());
    		xIt.remove();
    	}
    }

    /// Check this intent for validity and store it until the alarms
    /// are updated when it will get passed into native code.
    public static void handleAlarmIntent(Intent xIntent)
    {
    	Asura.OutputToDebugger.info("Handling potential Alarm intent..."); //$NON-NLS-1$
    	String xActivityAction = xIntent.getAction();
    	
    	// Intents with a null or different action are ignored.
    	if ((xActivityAction != null) && xActivityAction.contentEquals(s_xActionID_AlarmNotification))
    	{
    		Asura.OutputToDebugger.info("  Adding intent '" + xActivityAction + " to pending list."); //$NON-NLS-1$  //$NON-NLS-2$
    		// Queued rather than delivered now; native code sees it on the next update(). The same
    		// intent seen in both onCreate and onNewIntent would be queued twice.
    		s_xStoredIntents.add(xIntent);
    	}
    	else
    	{
    		Asura.OutputToDebugger.info("  Not an Alarm intent - ignoring"); //$NON-NLS-1$
    	}
    }
    
	protected static void handleIntent(Intent xIntent)
	{
		Asura.OutputToDebugger.info("Calling native alarm callback."); //$NON-NLS-1$
		// The handle defaults to 0 when the extra is absent.
		int iHandle = xIntent.getIntExtra(s_xExtraID_Handle, 0);
		byte[] abChunkData = xIntent.getByteArrayExtra(s_xExtraID_ChunkData);
		alarmCallback(iHandle, abChunkData);
	}
	
    public static native String getAlarmTitle();
    public static native void alarmCallback(int iHandle, byte[] xChunkData);
    
}
