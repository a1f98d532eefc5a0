// Stand-in for the Flurry analytics SDK: the session key and the logged events are kept in memory.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	/**
	 * One logged event; a timed one stays open until endTimedEvent, whose parameters are added.
	 */
	public static final class Event
	{
		public final String m_xName;
		public final Map<String,String> m_xParams;
		public final boolean m_bTimed;
		public boolean m_bEnded = false;

		Event( String xName, Map<String,String> xParams, boolean bTimed )
		{
			m_xName = xName;
			m_xParams = new HashMap<String,String>( xParams );
			m_bTimed = bTimed;
		}
	}

	private static String s_xSessionKey = null;
	private static boolean s_bLogEnabled = false;
	private static int s_iLogLevel = Log.WARN;
	private static final List<Event> s_axEvents = new ArrayList<Event>();

	public static void onStartSession( Context xContext, String xKey )
	{
		s_xSessionKey = xKey;
	}

	public static void onEndSession( Context xContext )
	{
		s_xSessionKey = null;
	}

	/**
	 * The key of the open session, or null when none is open.
	 */
	public static String getSessionKey()
	{
		return s_xSessionKey;
	}

	public static void setLogEnabled( boolean bEnabled )
	{
		s_bLogEnabled = bEnabled;
	}

	public static void setLogLevel( int iLevel )
	{
		s_iLogLevel = iLevel;
	}

	public static void logEvent( String xName )
	{
		logEvent( xName, new HashMap<String,String>(), false );
	}

	public static void logEvent( String xName, Map<String,String> xParams, boolean bTimed )
	{
		s_axEvents.add( new Event( xName, xParams, bTimed ) );
		if( s_bLogEnabled )
		{
			Log.println( s_iLogLevel, "FlurryAgent", "event " + xName + " " + xParams );
		}
	}

	/**
	 * Ends the latest open timed event of that name; without one it does nothing.
	 */
	public static void endTimedEvent( String xName, Map<String,String> xParams )
	{
		for( int i = s_axEvents.size() - 1; i >= 0; i-- )
		{
			Event xEvent = s_axEvents.get( i );
			if( xEvent.m_bTimed && !xEvent.m_bEnded && xEvent.m_xName.equals( xName ) )
			{
				xEvent.m_xParams.putAll( xParams );
				xEvent.m_bEnded = true;
				return;
			}
		}
	}

	/**
	 * The events logged under that name, oldest first.
	 */
	public static List<Event> getEvents( String xName )
	{
		List<Event> axFound = new ArrayList<Event>();
		for( Event xEvent : s_axEvents )
		{
			if( xEvent.m_xName.equals( xName ) )
			{
				axFound.add( xEvent );
			}
		}
		return axFound;
	}
}
