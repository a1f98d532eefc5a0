/*
 * Wraps the Flurry agent and ad SDK for native code: session start and stop, plain and
 * parameterised events, and fullscreen ad fetch and display for named zones. Ad calls need
 * initialiseAdSystem first, which creates the per-zone fetch-time map, the shared ad layout and
 * the listener. isAdAvailable and the listener both go through cacheAd, which throttles fetches
 * per zone, and ad results flow back to native code through onAdFinished and onVideoCompleted.
 */
package com.velsatia.asura.flurry;

import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Access Flurry through the Asura C/C++ layer.
 */
public class AsuraFlurryAPI
{
	private static final long								luCACHE_TIMEOUT	= 10; // timeout interval in seconds
	private static AsuraFlurryAdListener s_xAdListener = null;
	private static FrameLayout s_xAdLayout = null;
	private static Map<String,Long> s_xLastAdCacheTime = null;

	
	public static void startSession( String xFlurryKey )
	{
		FlurryAgent.onStartSession( Asura.getMainActivity(), xFlurryKey );

		//
		// Only enable the log in debug mode.
		//
		if( AsuraLib.isDebugOutputEnabled() )
		{
			FlurryAgent.setLogEnabled( true );
			FlurryAgent.setLogLevel( Log.VERBOSE );
		}
	}

	public static void stopSession()
	{
		FlurryAgent.onEndSession( Asura.getMainActivity() );
	}
	
	public static void logEvent( String szEvent )
	{
		FlurryAgent.logEvent( szEvent );
	}

	/**
	 * Reads axArgs as key, value, key, value: {"level","3","mode","hard"} gives level=3 and
	 * mode=hard. An odd trailing element is dropped, and a repeated key keeps its last value.
	 */
	public static void logEventWithParams( String szEvent, boolean bTimed, String[] axArgs )
	{
		Map<String,String> xArticleParams = new HashMap<String,String>();
		String[] axPairArray = new String[2];
		int iPos = 0;
		for( String xCurrent : axArgs )
		{
			axPairArray[iPos++] = xCurrent;
			if( iPos == 2 )
			{
				xArticleParams.put( axPairArray[0], axPairArray[1] );
				iPos = 0;
			}
		}
		FlurryAgent.logEvent( szEvent, xArticleParams, bTimed );
	}
	
	public static void stopTimedEventWithParams( String xEvent, String[] axArgs )
	{
		// Pairs the arguments the same way as logEventWithParams.
		Map<String,String> xArticleParams = new HashMap<String,String>();
		String[] axPairArray = new String[2];
		int iPos = 0;
		for( String xCurrent : axArgs )
		{
			axPairArray[iPos++] = xCurrent;
			if( iPos == 2 )
			{
				xArticleParams.put( axPairArray[0], axPairArray[1] );
				iPos = 0;
			}
		}
		FlurryAgent.endTimedEvent( xEvent, xArticleParams );
	}
	
	
	// Ad management stuff
	public static void initialiseAdSystem()
	{
		// The map is recreated on each call, so repeated initialisation clears every zone's fetch
		// timeout, while the layout and listener are made only once.
		s_xLastAdCacheTime = new HashMap<String,Long>();
		FlurryAds.initializeAds(Asura.getMainActivity());
		FlurryAds.enableTestAds( AsuraLib.isDebugOutputEnabled() );

		// create a default ad listener & a layout for the ad to go in
		if( s_xAdListener == null )
		{
			s_xAdLayout = new FrameLayout(Asura.getMainActivity());
			s_xAdListener = new AsuraFlurryAdListener();
			FlurryAds.setAdListener(s_xAdListener);
		}
	}

	public static boolean isAdAvailable(String xAdZone)
	{
		if( FlurryAds.isAdReady(xAdZone) )
		{
			return true;
		}
		else
		{
			AsuraFlurryAPI.cacheAd(xAdZone);
			return false;
		}
	}
	
	public static void cacheAd(String xAdZone)
	{
		boolean bCanCache = !FlurryAds.isAdReady(xAdZone);

		// only cache ad if it isn't already cached, AND we aren't in the timeout period
		Long xCurrentTime = SystemClock.elapsedRealtime();
		// Fetching needs no ready ad and at least 10,000 ms on the elapsed realtime clock since
		// this zone's last fetch started. A fetch at 5,000 ms blocks further fetches until 15,000
		// ms.
		if( s_xLastAdCacheTime.containsKey(xAdZone) )
		{
			Long xLastCacheTime = s_xLastAdCacheTime.get(xAdZone);
			if( xCurrentTime < (xLastCacheTime + (luCACHE_TIMEOUT*1000) ) )
			{
				bCanCache = false;
			}
		}

		if( bCanCache )
		{
			// The time is recorded when the fetch starts, so the timeout also holds back retries
			// after a fetch that fails.
			s_xLastAdCacheTime.put(xAdZone, xCurrentTime);
			FlurryAds.fetchAd(Asura.getMainActivity(), xAdZone, s_xAdLayout, FlurryAdSize.FULLSCREEN);
		}
	}
	
	public static void displayAd(final String xAdZone)
	{
		// display on the main ui thread
		Asura.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Every zone shares the one layout created in initialiseAdSystem.
				FlurryAds.displayAd(Asura.getMainActivity(), xAdZone, s_xAdLayout);
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Native callbacks.
	//
	public static native void onAdFinished( String xAdZone );
	public static native void onVideoCompleted( String xAdZone );
}
