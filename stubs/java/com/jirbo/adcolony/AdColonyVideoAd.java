// Stand-in for the AdColony SDK: a video ad of one zone, played from that zone's queue.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd {
	private final String m_xZoneID;

	public AdColonyVideoAd(String xZoneID) {
		m_xZoneID = xZoneID;
	}

	public boolean isReady() {
		return AdColony.nextReward(m_xZoneID) != null;
	}

	/**
	 * Plays the zone's next ad: started now; when it has run (on the main looper), the V4VC
	 * listeners get the reward result (success when the ad carried a reward), then finished.
	 */
	public void showV4VC(final AdColonyVideoListener xListener) {
		final Integer xReward = AdColony.takeAd(m_xZoneID);
		if(xReward == null) {
			return;
		}
		xListener.onAdColonyVideoStarted();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for(AdColonyV4VCListener xV4VC : AdColony.s_xV4VCListeners) {
					xV4VC.onV4VCResult(xReward > 0, m_xZoneID, xReward);
				}
				xListener.onAdColonyVideoFinished();
			}
		});
	}
}
