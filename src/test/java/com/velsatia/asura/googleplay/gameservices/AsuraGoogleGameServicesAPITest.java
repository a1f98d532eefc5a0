package com.velsatia.asura.googleplay.gameservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.velsatia.asura.AsuraActivity;

import enginestub.Engine;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AsuraGoogleGameServicesAPITest
{
	private Activity m_xActivity;

	@Before
	public void start()
	{
		// setup() creates, starts and resumes the activity, and Engine.clear() then drops whatever
		// that recorded, so every call count in a test starts from zero.
		m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup().get();
		Engine.clear();
		AsuraGoogleGameServicesAPI.initialise();
	}

	/** signIn as the engine calls it; the sign-in screen answers iResult, routed as the engine routes it. */
	private void signIn(int iResult)
	{
		AsuraGoogleGameServicesAPI.signIn();
		IntentForResult xStarted = shadowOf(m_xActivity).getNextStartedActivityForResult();
		// Sign-in screens are expected under request code 9001, while display screens in shown()
		// use 9002.
		assertEquals(9001, xStarted.requestCode);
		shadowOf(m_xActivity).receiveResult(xStarted.intent, iResult, new Intent());
		// The result goes to both the activity and handleActivityResult; signInAndOut expects the
		// pair (9001, result) to reach AsuraLib.processActivityResult.
		AsuraGoogleGameServicesAPI.handleActivityResult(iResult);
		// Runs any tasks the sign-in posted to the main looper, so the callbacks they make are
		// recorded before the caller counts them.
		idle();
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int calls(String xName)
	{
		// Engine names each call "Class.method", and the count covers every call since start()
		// cleared the record.
		return Engine.calls("AsuraGoogleGameServicesAPI." + xName).size();
	}

	/** The intent a display call started, for result 9002. */
	private Intent shown()
	{
		// Idles first, so that a display request posted to the main looper has started its screen;
		// reading the next started activity removes it from the queue, so each call returns one
		// screen.
		idle();
		IntentForResult xStarted = shadowOf(m_xActivity).getNextStartedActivityForResult();
		assertEquals(9002, xStarted.requestCode);
		return xStarted.intent;
	}

	/** Before initialise there is no helper: sign-in calls do nothing, however many. */
	@Test
	public void signInBeforeInitialiseDoesNothing()
	{
		// Clearing the static helper by reflection puts the class back in its state before
		// initialise, which start() has already run.
		ReflectionHelpers.setStaticField(AsuraGoogleGameServicesAPI.class, "s_xGameHelper", null);
		AsuraGoogleGameServicesAPI.signIn();
		AsuraGoogleGameServicesAPI.signIn();
		idle();
		// Null here means that no activity at all was started for a result.
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());
	}

	@Test
	public void signInAndOut()
	{
		signIn(Activity.RESULT_CANCELED);
		// get(0) is the first routed result: the cancelled sign-in arrives as (9001,
		// RESULT_CANCELED).
		assertArrayEquals(new Object[] { 9001, Activity.RESULT_CANCELED }, Engine.calls("AsuraLib.processActivityResult").get(0));
		assertEquals(1, calls("onConnectionFail"));
		// After a failed sign-in, a new sign-in still opens the screen and can succeed.
		signIn(Activity.RESULT_OK);
		assertEquals(1, calls("onConnectionSuccess"));
		assertTrue(AsuraGoogleGameServicesAPI.isSignedIn());
		AsuraGoogleGameServicesAPI.onStop();
		assertFalse(AsuraGoogleGameServicesAPI.isSignedIn());
		// The chosen account is kept: onStart signs in again without the screen
		AsuraGoogleGameServicesAPI.onStart();
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());
		assertEquals(2, calls("onConnectionSuccess"));
		AsuraGoogleGameServicesAPI.signOut();
		idle();
		assertFalse(AsuraGoogleGameServicesAPI.isSignedIn());
		// signOut makes exactly one onDisconnected call, even though onStop came earlier.
		assertEquals(1, calls("onDisconnected"));
	}

	@Test
	public void scoresAndAchievementsReachTheScreens()
	{
		GamesClient.defineAchievement("g_std1", Achievement.TYPE_STANDARD, 0);
		GamesClient.defineAchievement("g_std2", Achievement.TYPE_STANDARD, 0);
		// g_inc needs 5 steps: the increments below, 2 and then 3, only unlock it once they reach
		// 5.
		GamesClient.defineAchievement("g_inc", Achievement.TYPE_INCREMENTAL, 5);
		// Signed out: scores and single unlocks are dropped, a batch waits for the sign-in
		AsuraGoogleGameServicesAPI.uploadScore("g_lb", 500);
		AsuraGoogleGameServicesAPI.unlockAchievement("g_std2");
		// g_none was never defined. After sign-in, only g_std1 comes out unlocked from this batch.
		AsuraGoogleGameServicesAPI.unlockAchievements(new String[] { "g_std1", "g_inc", "g_none" });
		signIn(Activity.RESULT_OK);
		AsuraGoogleGameServicesAPI.incrementAchievement("g_inc", 2);
		AsuraGoogleGameServicesAPI.displayAchievements();
		// g_std2 is missing because its single unlock was dropped while signed out, and g_inc
		// stands at 2 of 5.
		assertEquals(Arrays.asList("g_std1"), shown().getStringArrayListExtra("unlocked"));
		// The batch was freed: the next one runs
		AsuraGoogleGameServicesAPI.unlockAchievements(new String[] { "g_std2" });
		idle();
		AsuraGoogleGameServicesAPI.incrementAchievement("g_inc", 3);
		AsuraGoogleGameServicesAPI.displayAchievements();
		List<String> xUnlocked = shown().getStringArrayListExtra("unlocked");
		// The order follows unlocking: g_std1 from the first batch, g_std2 from the second, and
		// g_inc when 2 + 3 reached 5.
		assertEquals(Arrays.asList("g_std1", "g_std2", "g_inc"), xUnlocked);

		AsuraGoogleGameServicesAPI.uploadScore("g_lb", 100);
		AsuraGoogleGameServicesAPI.uploadScore("g_lb", 50);
		AsuraGoogleGameServicesAPI.displayLeaderboard("g_lb");
		// The screen shows 100. The 500 sent while signed out was dropped, and the later, lower 50
		// did not replace 100.
		assertEquals(100, shown().getLongExtra("score", -1));
		AsuraGoogleGameServicesAPI.displayLeaderboards();
		assertEquals(GamesClient.xACTION_SHOW_LEADERBOARDS, shown().getAction());
	}
}
