// Stand-in for the Flurry ads SDK: ad spaces holding a fetched ad are kept in memory; a shown ad
// plays as a fullscreen video in the given layout and closes itself when it ends.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class FlurryAds
{
	/**
	 * Length in milliseconds of the video a shown ad plays.
	 */
	public static final long luVIDEO_LENGTH = 5000;

	private static Context s_xContext = null;
	private static boolean s_bTestAds = false;
	private static FlurryAdListener s_xListener = null;
	private static final Set<String> s_xReadySpaces = new HashSet<String>();

	public static void initializeAds( Context xContext )
	{
		s_xContext = xContext;
	}

	public static void enableTestAds( boolean bEnabled )
	{
		s_bTestAds = bEnabled;
	}

	public static void setAdListener( FlurryAdListener xListener )
	{
		s_xListener = xListener;
	}

	public static boolean isAdReady( String xSpace )
	{
		return s_xReadySpaces.contains( xSpace );
	}

	/**
	 * Ads can only be fetched once initializeAds has run.
	 */
	public static void fetchAd( Context xContext, String xSpace, ViewGroup xLayout, FlurryAdSize eSize )
	{
		if( s_xContext == null )
		{
			s_xListener.spaceDidFailToReceiveAd( xSpace );
			return;
		}
		s_xReadySpaces.add( xSpace );
		s_xListener.spaceDidReceiveAd( xSpace );
	}

	/**
	 * Shows the space's fetched ad, which is used up; a space without one fails to render.
	 */
	public static void displayAd( Context xContext, final String xSpace, final ViewGroup xLayout )
	{
		if( !s_xReadySpaces.contains( xSpace ) )
		{
			s_xListener.onRenderFailed( xSpace );
			return;
		}
		if( !s_xListener.shouldDisplayAd( xSpace, FlurryAdType.VIDEO_TAKEOVER ) )
		{
			return;
		}
		s_xReadySpaces.remove( xSpace );
		final TextView xAdView = new TextView( xContext );
		xAdView.setText( (s_bTestAds ? "Test ad: " : "Ad: ") + xSpace );
		xLayout.addView( xAdView );
		s_xListener.onAdOpened( xSpace );
		new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				xLayout.removeView( xAdView );
				s_xListener.onVideoCompleted( xSpace );
				s_xListener.onAdClosed( xSpace );
			}
		}, luVIDEO_LENGTH );
	}
}
