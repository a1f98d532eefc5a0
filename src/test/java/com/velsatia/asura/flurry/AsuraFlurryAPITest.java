/*
 * Checks AsuraFlurryAPI against stub FlurryAgent and FlurryAds classes. It covers session start
 * and stop; plain, parameterised and timed events; and the ad cycle of fetch, display, completion
 * and a refetch gated by the clock. Native callbacks are read from the stub Engine.
 */
package com.velsatia.asura.flurry;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.velsatia.asura.AsuraActivity;

import enginestub.Engine;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AsuraFlurryAPITest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(AsuraActivity.class).setup();
		Engine.clear();
	}

	@Test
	public void sessionAndEventsWithPairsAndTiming()
	{
		AsuraFlurryAPI.startSession("KEY");
		assertEquals("KEY", FlurryAgent.getSessionKey());
		AsuraFlurryAPI.logEvent("boot");
		// Pairs are key then value. The trailing "c" has no value and is expected to be dropped,
		// while the stop call's pair is added to the same event.
		AsuraFlurryAPI.logEventWithParams("level", true, new String[] { "a", "1", "b", "2", "c" });
		AsuraFlurryAPI.stopTimedEventWithParams("level", new String[] { "score", "9" });
		assertEquals(1, FlurryAgent.getEvents("boot").size());
		FlurryAgent.Event xLevel = FlurryAgent.getEvents("level").get(0);
		assertTrue(xLevel.m_bTimed && xLevel.m_bEnded);
		// The TreeMap sorts the keys so the string comparison does not depend on map order.
		assertEquals("{a=1, b=2, score=9}", new TreeMap<String,String>(xLevel.m_xParams).toString());
		AsuraFlurryAPI.stopSession();
		assertNull(FlurryAgent.getSessionKey());
	}

	@Test
	public void adIsFetchedShownAndRefetchedAfterTenSeconds()
	{
		AsuraFlurryAPI.initialiseAdSystem();
		assertFalse(AsuraFlurryAPI.isAdAvailable("zone"));
		// The first query reports false and the second true, so an ad was fetched in between.
		assertTrue(AsuraFlurryAPI.isAdAvailable("zone"));
		AsuraFlurryAPI.displayAd("zone");
		shadowOf(getMainLooper()).idle();
		assertFalse(FlurryAds.isAdReady("zone"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FlurryAds.luVIDEO_LENGTH));
		assertEquals("zone", Engine.calls("AsuraFlurryAPI.onVideoCompleted").get(0)[0]);
		assertEquals("zone", Engine.calls("AsuraFlurryAPI.onAdFinished").get(0)[0]);
		// The close asked for the next ad within 10 s of the first fetch: refused until then.
		assertFalse(FlurryAds.isAdReady("zone"));
		// Counting the video length already idled, the clock now stands 9999 ms past the fetch, so
		// the cache is refused; one more millisecond reaches 10000 ms and it succeeds.
		ShadowSystemClock.advanceBy(Duration.ofMillis(9999 - FlurryAds.luVIDEO_LENGTH));
		AsuraFlurryAPI.cacheAd("zone");
		assertFalse(FlurryAds.isAdReady("zone"));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		AsuraFlurryAPI.cacheAd("zone");
		assertTrue(FlurryAds.isAdReady("zone"));
	}

	@Test
	public void zoneWithoutAdFailsToRenderAndFetches()
	{
		AsuraFlurryAPI.initialiseAdSystem();
		AsuraFlurryAPI.displayAd("empty");
		shadowOf(getMainLooper()).idle();
		// With no ad in the zone, display ends at once with onAdFinished, and a fetch leaves the
		// zone ready.
		assertEquals("empty", Engine.calls("AsuraFlurryAPI.onAdFinished").get(0)[0]);
		assertTrue(FlurryAds.isAdReady("empty"));
	}
}
