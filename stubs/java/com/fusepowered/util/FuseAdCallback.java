// Stand-in for the Fuse SDK: the events of an ad, and the answer to FuseAPI.checkAdAvailable.
package com.fusepowered.util;

public abstract class FuseAdCallback
{
	public abstract void adClicked();
	public abstract void adDisplayed();
	public abstract void adWillClose();

	/**
	 * iAvailable is 1 when an ad can be shown, else 0; iError is 0 when the check succeeded.
	 */
	public void adAvailabilityResponse( int iAvailable, int iError )
	{
	}
}
