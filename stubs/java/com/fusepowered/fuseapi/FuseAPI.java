// Stand-in for the Fuse SDK: the session, events, opt-out, game configuration and pending
// notifications are kept in memory; ads and more games open the browser activities.
package com.fusepowered.fuseapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseactivities.FuseApiMoregamesBrowser;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseCallback;
import com.fusepowered.util.FuseLoginError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuseAPI
{
	/**
	 * The callback of the ad shown last; the ad browser reports to it.
	 */
	public static FuseAdCallback fuseAdCallback = null;

	private static String s_xGameKey = null;
	private static Activity s_xActivity = null;
	private static FuseCallback s_xCallback = null;
	private static boolean s_bInitialised = false;
	private static boolean s_bSuspended = false;
	private static int s_iOptOut = 0;
	private static final Map<String,List<Map<String,String>>> s_xEvents = new HashMap<String,List<Map<String,String>>>();
	private static final Map<String,String> s_xConfiguration = new HashMap<String,String>();
	private static final List<String> s_axNotifications = new ArrayList<String>();

	/**
	 * The server answers on the main thread: the session starts for a game key, an empty key fails
	 * to log in.
	 */
	public static void startSession( String xGameKey, Activity xActivity, Context xContext, final FuseCallback xCallback )
	{
		final boolean bValidKey = xGameKey != null && !xGameKey.isEmpty();
		s_xGameKey = bValidKey ? xGameKey : null;
		s_xActivity = xActivity;
		s_xCallback = xCallback;
		s_bInitialised = false;
		s_bSuspended = false;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( bValidKey )
				{
					xCallback.sessionStartReceived();
				}
				else
				{
					xCallback.sessionLoginError( FuseLoginError.INVALID_GAME_KEY );
				}
			}
		} );
	}

	public static void initializeFuseAPI( Activity xActivity, Context xContext )
	{
		s_xActivity = xActivity;
		s_bInitialised = s_xGameKey != null;
	}

	public static void suspendSession()
	{
		s_bSuspended = true;
	}

	/**
	 * A null activity keeps the one the session runs in.
	 */
	public static void resumeSession( Activity xActivity )
	{
		if( xActivity != null )
		{
			s_xActivity = xActivity;
		}
		s_bSuspended = false;
	}

	public static void endSession()
	{
		s_xGameKey = null;
		s_bInitialised = false;
	}

	/**
	 * Ads can be shown while an initialised session is running and not suspended.
	 */
	public static void checkAdAvailable( FuseAdCallback xCallback )
	{
		xCallback.adAvailabilityResponse( isAdReady() ? 1 : 0, 0 );
	}

	public static void displayAd( FuseApiAdBrowser xBrowser, FuseAdCallback xCallback )
	{
		fuseAdCallback = xCallback;
		if( !isAdReady() )
		{
			xCallback.adWillClose();
			return;
		}
		openBrowser( xBrowser );
	}

	public static void displayMoreGames( FuseApiMoregamesBrowser xBrowser )
	{
		openBrowser( xBrowser );
	}

	/**
	 * Shows the oldest pending notification in a dialog built by xBuilder; its button reports the
	 * notification to the session's callback.
	 */
	public static void displayNotifications( AlertDialog.Builder xBuilder )
	{
		if( s_axNotifications.isEmpty() )
		{
			return;
		}
		final String xNotification = s_axNotifications.remove( 0 );
		xBuilder.setMessage( xNotification );
		xBuilder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface xDialog, int iWhich )
			{
				s_xCallback.notificationAction( xNotification );
			}
		} );
		xBuilder.show();
	}

	/**
	 * The server's side: queues a notification for the player (only tests call this).
	 */
	public static void addNotification( String xNotification )
	{
		s_axNotifications.add( xNotification );
	}

	public static void registerEvent( String xName )
	{
		registerEvent( xName, new HashMap<String,String>() );
	}

	public static void registerEvent( String xName, Map<String,String> xParameters )
	{
		if( !s_xEvents.containsKey( xName ) )
		{
			s_xEvents.put( xName, new ArrayList<Map<String,String>>() );
		}
		s_xEvents.get( xName ).add( new HashMap<String,String>( xParameters ) );
	}

	/**
	 * The parameters of each event registered under that name, oldest first.
	 */
	public static List<Map<String,String>> getEvents( String xName )
	{
		return s_xEvents.containsKey( xName ) ? s_xEvents.get( xName ) : new ArrayList<Map<String,String>>();
	}

	/**
	 * 1 opts the user out of sharing personal information, 0 opts back in.
	 */
	public static void userOptOut( int iOptOut )
	{
		s_iOptOut = iOptOut;
	}

	public static boolean isUserOptedOut()
	{
		return s_iOptOut == 1;
	}

	/**
	 * The value the server configured under that key, or null.
	 */
	public static String getGameConfigurationValue( String xKey )
	{
		return s_xConfiguration.get( xKey );
	}

	/**
	 * The server's side: configures a value for the game (only tests call this).
	 */
	public static void setGameConfigurationValue( String xKey, String xValue )
	{
		s_xConfiguration.put( xKey, xValue );
	}

	private static boolean isAdReady()
	{
		return s_bInitialised && !s_bSuspended;
	}

	/**
	 * Starts xBrowser's class.
	 */
	private static void openBrowser( Activity xBrowser )
	{
		s_xActivity.startActivity( new Intent( s_xActivity, xBrowser.getClass() ) );
	}
}
