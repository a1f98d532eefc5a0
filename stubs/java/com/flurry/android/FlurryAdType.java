// Stand-in for the Flurry SDK: the kind of ad offered to FlurryAdListener.shouldDisplayAd.
package com.flurry.android;

public enum FlurryAdType
{
	VIDEO_TAKEOVER
}
