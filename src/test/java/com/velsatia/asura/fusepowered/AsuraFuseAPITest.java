/*
 * Checks AsuraFuseAPI against a stub FuseAPI. A session connects only after the main looper runs;
 * ads then open AsuraFuseApiAdBrowser, and Back closes it with an AD_DISPLAYED result. Other tests
 * cover a failed login from an empty key, suspend and resume, and an availability query made off
 * the UI thread with and without that thread running. The last test covers events, opt-out,
 * configuration values, notifications and the more-games browser.
 */
package com.velsatia.asura.fusepowered;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fusepowered.fuseactivities.FuseApiMoregamesBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.velsatia.asura.AsuraActivity;

import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AsuraFuseAPITest
{
	private Activity m_xActivity;

	@Before
	public void setUp()
	{
		m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup().get();
	}

	private static void idle()
	{
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Returns the class name of the next activity started, or null if none was.
	 */
	private String nextStarted()
	{
		Intent xIntent = shadowOf(m_xActivity).getNextStartedActivity();
		return (xIntent == null) ? null : xIntent.getComponent().getClassName();
	}

	@Test
	public void sessionEnablesAdsShownInTheBrowserClosedByBack() throws Exception
	{
		AsuraFuseAPI.startSession("KEY");
		// This request comes before the session has connected, so no browser starts after the
		// idle.
		AsuraFuseAPI.beginShowingAd();
		assertFalse(AsuraFuseAPI.isConnected());
		idle();
		assertTrue(AsuraFuseAPI.isConnected());
		assertNull(nextStarted());
		AsuraFuseAPI.beginShowingAd();
		idle();
		Intent xIntent = shadowOf(m_xActivity).getNextStartedActivity();
		assertEquals(AsuraFuseApiAdBrowser.class.getName(), xIntent.getComponent().getClassName());
		// Robolectric only records the intent, so the browser is built from it here to run its
		// lifecycle.
		Activity xBrowser = Robolectric.buildActivity(AsuraFuseApiAdBrowser.class, xIntent).setup().get();
		assertTrue(AsuraFuseAPI.isShowingAd());
		xBrowser.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(xBrowser).getResultCode());
		assertEquals("AD_DISPLAYED", shadowOf(xBrowser).getResultIntent().getDataString());
		assertTrue(xBrowser.isFinishing());
		assertFalse(AsuraFuseAPI.isShowingAd());
	}

	@Test
	public void loginErrorAndSuspendedSessionDisableAds()
	{
		AsuraFuseAPI.startSession("KEY");
		idle();
		AsuraFuseAPI.suspendSession();
		assertFalse(AsuraFuseAPI.isAdAvailable());
		AsuraFuseAPI.resumeSession();
		assertTrue(AsuraFuseAPI.isAdAvailable());
		// An empty key is expected to fail login, which leaves the session unconnected and ads
		// off.
		AsuraFuseAPI.startSession("");
		idle();
		assertFalse(AsuraFuseAPI.isConnected());
		AsuraFuseAPI.beginShowingAd();
		idle();
		assertNull(nextStarted());
	}

	/**
	 * Runs isAdAvailable on its own thread, as the engine would. Each loop step moves the fake
	 * clock 50 ms for every 10 ms of real sleep, so a one-second wait ends after about 20 steps
	 * even when the UI thread never runs.
	 */
	private static boolean isAdAvailableFromEngine(boolean bUiThreadRuns) throws Exception
	{
		FutureTask<Boolean> xCall = new FutureTask<Boolean>(AsuraFuseAPI::isAdAvailable);
		new Thread(xCall).start();
		while (!xCall.isDone())
		{
			if (bUiThreadRuns)
			{
				// Draining the looper lets the UI thread answer the waiting call; without it the
				// call can only time out and return false.
				idle();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return xCall.get();
	}

	@Test
	public void isAdAvailableWaitsAtMostASecondForTheUiThread() throws Exception
	{
		AsuraFuseAPI.startSession("KEY");
		idle();
		assertTrue(isAdAvailableFromEngine(true));
		assertFalse(isAdAvailableFromEngine(false));
	}

	@Test
	public void eventsOptOutConfigurationNotificationsAndMoreGames()
	{
		AsuraFuseAPI.startSession("KEY");
		idle();
		AsuraFuseAPI.registerEvent("boot");
		// The unpaired "c" is expected to be dropped, leaving {a=1, b=2}.
		AsuraFuseAPI.registerEventWithParams("level", new String[] { "a", "1", "b", "2", "c" });
		assertEquals(1, FuseAPI.getEvents("boot").size());
		assertEquals("{a=1, b=2}", new TreeMap<String,String>(FuseAPI.getEvents("level").get(0)).toString());
		AsuraFuseAPI.setSharingOfPersonalInfoEnabled(false);
		assertTrue(FuseAPI.isUserOptedOut());
		AsuraFuseAPI.setSharingOfPersonalInfoEnabled(true);
		assertFalse(FuseAPI.isUserOptedOut());
		FuseAPI.setGameConfigurationValue("on", "yes");
		FuseAPI.setGameConfigurationValue("off", "");
		assertTrue(AsuraFuseAPI.getGameConfigurationValue("on", null));
		// An empty value reads as false, and so does a key that was never set.
		assertFalse(AsuraFuseAPI.getGameConfigurationValue("off", null));
		assertFalse(AsuraFuseAPI.getGameConfigurationValue("unset", null));
		FuseAPI.addNotification("Gift waiting");
		AsuraFuseAPI.displayNotifications();
		idle();
		assertEquals("Gift waiting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AsuraFuseAPI.displayMoreGames();
		idle();
		assertEquals(FuseApiMoregamesBrowser.class.getName(), nextStarted());
	}
}
