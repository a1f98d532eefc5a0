// Stand-in for the AdColony SDK: configure keeps the app id, version and zones; each configured
// zone holds a queue of ads (their rewards) in memory; nothing plays while paused.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdColony {
	static final List<AdColonyV4VCListener> s_xV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	private static final Map<String, LinkedList<Integer>> s_xZoneAds = new HashMap<String, LinkedList<Integer>>();
	private static String s_xAppID = null;
	private static String s_xVersion = null;
	private static String s_xCustomID = null;
	private static Activity s_xActivity = null;
	private static boolean s_bPaused = false;

	/** axParams: the app id, then the zone ids. */
	public static void configure(Activity xActivity, String xVersion, String... axParams) {
		s_xActivity = xActivity;
		s_xVersion = xVersion;
		s_xAppID = axParams[0];
		s_xZoneAds.clear();
		for(int i = 1; i < axParams.length; ++i) {
			s_xZoneAds.put(axParams[i], new LinkedList<Integer>());
		}
	}

	public static void setCustomID(String xCustomID) {
		s_xCustomID = xCustomID;
	}

	public static void addV4VCListener(AdColonyV4VCListener xListener) {
		s_xV4VCListeners.add(xListener);
	}

	public static void pause() {
		s_bPaused = true;
	}

	public static void resume(Activity xActivity) {
		s_xActivity = xActivity;
		s_bPaused = false;
	}

	/** Test only: an ad worth iReward (0: no reward) arrives in a configured zone. */
	public static void addAd(String xZoneID, int iReward) {
		s_xZoneAds.get(xZoneID).add(iReward);
	}

	/** The reward of the zone's next ad, or null when none can play. */
	static Integer nextReward(String xZoneID) {
		LinkedList<Integer> xAds = s_xZoneAds.get(xZoneID);
		return (s_bPaused || xAds == null) ? null : xAds.peek();
	}

	static Integer takeAd(String xZoneID) {
		return (nextReward(xZoneID) == null) ? null : s_xZoneAds.get(xZoneID).poll();
	}

	public static String getAppID() {
		return s_xAppID;
	}

	public static List<String> getZoneIDs() {
		return new ArrayList<String>(s_xZoneAds.keySet());
	}
}
