/*
 * Checks AsuraAdColony against a stub AdColony SDK and a stub Engine that records native calls by
 * name: zone setup, a rewarded play, a paused state and an unknown zone.
 */
package com.velsatia.asura.adcolony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jirbo.adcolony.AdColony;
import com.velsatia.asura.AsuraActivity;

import enginestub.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsuraAdColonyTest {
	@Test
	public void adsFollowTheZonesAndRewardedVideosAwardCurrency() {
		Robolectric.buildActivity(AsuraActivity.class).setup();
		// Cleared after the activity is set up so that only calls from this test are counted.
		Engine.clear();
		AsuraAdColony.initialise("app-9", new String[] { "zoneA", "zoneB" });
		// The configuration is only checked after the looper has been drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("app-9", AdColony.getAppID());
		assertEquals(new HashSet<String>(Arrays.asList("zoneA", "zoneB")), new HashSet<String>(AdColony.getZoneIDs()));

		// Rewarded video: currency awarded, then finished; the zone's ad is used up.
		AdColony.addAd("zoneA", 25);
		assertTrue(AsuraAdColony.isAdReady("zoneA"));
		AsuraAdColony.displayAd("zoneA");
		shadowOf(Looper.getMainLooper()).idle();
		List<Object[]> axAwards = Engine.calls("AsuraAdColony.onCurrencyAwarded");
		assertEquals(1, axAwards.size());
		assertArrayEquals(new Object[] { "zoneA", 25 }, axAwards.get(0));
		assertArrayEquals(new Object[] { "zoneA" }, Engine.calls("AsuraAdColony.onVideoFinished").get(0));
		assertFalse(AsuraAdColony.isAdReady("zoneA"));

		// Paused: nothing is ready, and displayAd finishes at once.
		AdColony.addAd("zoneB", 0);
		AsuraAdColony.onPause();
		assertFalse(AsuraAdColony.isAdReady("zoneB"));
		AsuraAdColony.displayAd("zoneB");
		// Two finishes so far: zoneA's play, and this paused call, which reports without needing a
		// looper pass.
		assertEquals(2, Engine.calls("AsuraAdColony.onVideoFinished").size());

		// Resumed: the unrewarded video plays and finishes without currency; unknown zones never play.
		AsuraAdColony.onResume();
		AsuraAdColony.displayAd("zoneB");
		AsuraAdColony.displayAd("zoneC");
		shadowOf(Looper.getMainLooper()).idle();
		// Four finishes: the earlier two, zoneB's play, and zoneC, which also reports finished.
		// The award count stays at one because zoneB's reward is 0.
		assertEquals(4, Engine.calls("AsuraAdColony.onVideoFinished").size());
		assertEquals(1, Engine.calls("AsuraAdColony.onCurrencyAwarded").size());
	}
}
