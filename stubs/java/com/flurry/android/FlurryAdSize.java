// Stand-in for the Flurry SDK: the size of an ad asked for by FlurryAds.fetchAd.
package com.flurry.android;

public enum FlurryAdSize
{
	FULLSCREEN
}
