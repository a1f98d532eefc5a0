/*
 * Forwards Flurry ad events to AsuraFlurryAPI. When an ad closes or fails to render, it starts a
 * fetch of the next ad for that zone and tells native code the ad is finished, and video
 * completion is passed straight through. Every ad is allowed to display, and other events are
 * ignored.
 */
package com.velsatia.asura.flurry;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

class AsuraFlurryAdListener implements FlurryAdListener
{
	@Override
	public void onAdClicked(String adSpace)
	{
	}

	@Override
	public void onAdClosed(String adSpace)
	{
		AsuraFlurryAPI.cacheAd( adSpace );
		AsuraFlurryAPI.onAdFinished( adSpace );
	}

	@Override
	public void onAdOpened(String adSpace)
	{
	}

	@Override
	public void onApplicationExit(String adSpace)
	{
	}

	@Override
	public void onRenderFailed(String adSpace)
	{
		AsuraFlurryAPI.cacheAd( adSpace );
		AsuraFlurryAPI.onAdFinished( adSpace );
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType xType)
	{
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace)
	{
	}

	@Override
	public void spaceDidReceiveAd(String adSpace)
	{
	}

	@Override
	public void onVideoCompleted(String adSpace)
	{
		AsuraFlurryAPI.onVideoCompleted( adSpace );
	}
}
