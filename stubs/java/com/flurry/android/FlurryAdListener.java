// Stand-in for the Flurry SDK: the events of an ad space, called by FlurryAds as they happen.
package com.flurry.android;

public interface FlurryAdListener
{
	void onAdClicked(String adSpace);
	void onAdClosed(String adSpace);
	void onAdOpened(String adSpace);
	void onApplicationExit(String adSpace);
	void onRenderFailed(String adSpace);
	boolean shouldDisplayAd(String adSpace, FlurryAdType xType);
	void spaceDidFailToReceiveAd(String adSpace);
	void spaceDidReceiveAd(String adSpace);
	void onVideoCompleted(String adSpace);
}
