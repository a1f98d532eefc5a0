package com.velsatia.asura.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.velsatia.asura.AsuraActivity;
import com.velsatia.asura.AsuraConfig;

import enginestub.Engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsuraFacebookAPITest
{
	private ActivityController<AsuraActivity> m_xController;
	private AsuraActivity m_xActivity;

	@Before
	public void setUp()
	{
		m_xController = Robolectric.buildActivity(AsuraActivity.class).setup();
		m_xActivity = m_xController.get();
		// As the engine does on start; logout drops a login kept from an earlier test.
		AsuraFacebookAPI.onCreate();
		AsuraFacebookAPI.logout();
		AsuraFacebookAPI.init();
		Engine.clear();
	}

	/** The Facebook screen started last, checked for its request code. */
	private Intent screen(int iRequestCode)
	{
		IntentForResult xStarted = shadowOf(m_xActivity).getNextStartedActivityForResult();
		assertEquals(iRequestCode, xStarted.requestCode);
		return xStarted.intent;
	}

	/** The screen's answer, handed to the activity by Android and on to the bridge as the engine routes it. */
	private void answer(Intent xScreen, int iRequestCode, int iResult)
	{
		m_xActivity.onActivityResult(iRequestCode, iResult, xScreen);
		AsuraFacebookAPI.onActivityResult(iRequestCode, iResult);
	}

	/** Native callbacks heard so far, as "ordinal:success". */
	private static List<String> callbacks()
	{
		List<String> xHeard = new ArrayList<String>();
		for (Object[] axArgs : Engine.calls("NativeCallback.call"))
		{
			xHeard.add(axArgs[0] + ":" + axArgs[1]);
		}
		return xHeard;
	}

	private void logIn()
	{
		AsuraFacebookAPI.login();
		answer(screen(64206), 64206, Activity.RESULT_OK);
		Engine.clear();
	}

	private String string(String xName)
	{
		return m_xActivity.getString(AsuraConfig.getResource("string", xName));
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initRegistersCodesAndLoginRetrieveLogout()
	{
		AsuraFacebookAPI.init();
		List<Object[]> xIDs = Engine.calls("AsuraFacebookAPI.registerID");
		assertEquals(Arrays.asList(64206, 64207), Arrays.asList(xIDs.get(0)[0], xIDs.get(1)[0]));

		AsuraFacebookAPI.login();
		Intent xLogin = screen(64206);
		assertFalse(AsuraFacebookAPI.isLoggedIn());
		answer(xLogin, 64206, Activity.RESULT_OK);
		assertTrue(AsuraFacebookAPI.isLoggedIn());
		assertEquals(Arrays.asList("0:true"), callbacks());

		// Already open: true at once, no screen.
		assertTrue(AsuraFacebookAPI.retrieveLogin());
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("0:true", "0:true"), callbacks());

		// A new session (as after a restart) opens from the kept login without a screen.
		Session.setActiveSession(null);
		AsuraFacebookAPI.onCreate();
		assertTrue(AsuraFacebookAPI.retrieveLogin());
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());

		AsuraFacebookAPI.logout();
		assertFalse(AsuraFacebookAPI.isLoggedIn());
	}

	@Test
	public void failedLoginsReportFalse()
	{
		// No kept login and no UI allowed.
		assertFalse(AsuraFacebookAPI.retrieveLogin());
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());
		// Login screen refused.
		AsuraFacebookAPI.login(true);
		answer(screen(64206), 64206, Activity.RESULT_CANCELED);
		assertFalse(AsuraFacebookAPI.isLoggedIn());
		assertEquals(Arrays.asList("0:false", "0:false"), callbacks());
	}

	@Test
	public void uploadScreenshotAsksPublishPermissionThenUploads()
	{
		logIn();
		AsuraFacebookAPI.uploadScreenshot(ByteBuffer.allocate(2 * 2 * 4), 2, 2);
		Intent xAsk = screen(64206);
		assertEquals(Arrays.asList("publish_stream"), xAsk.getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		assertTrue(callbacks().isEmpty());
		answer(xAsk, 64206, Activity.RESULT_OK);
		// Retried once granted: true at once with the uploading toast, then the request completes.
		assertEquals(Arrays.asList("1:true"), callbacks());
		assertEquals(string("text_uploading_screenshot"), ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(string("text_uploading_screenshot_succeeded"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1:true"), callbacks());

		// Permission held: no screen; the session closing before completion fails the upload.
		AsuraFacebookAPI.uploadScreenshot(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		assertNull(shadowOf(m_xActivity).getNextStartedActivityForResult());
		AsuraFacebookAPI.logout();
		idle();
		assertEquals(string("text_uploading_screenshot_failed"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1:true", "1:true", "1:false"), callbacks());
	}

	@Test
	public void postStoryAsksPermissionThenReportsOncePerRequest()
	{
		logIn();
		AsuraFacebookAPI.postStory("http://x/level1", "level", "game:complete");
		Intent xAsk = screen(64206);
		assertEquals(Arrays.asList("publish_actions"), xAsk.getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		answer(xAsk, 64206, Activity.RESULT_OK);
		idle();
		assertEquals(Arrays.asList("3:true"), callbacks());

		// A failed post reports false once; its error names no message, so no toast.
		int iToasts = ShadowToast.shownToastCount();
		AsuraFacebookAPI.postStory("http://x/level2", "level", "game:complete");
		AsuraFacebookAPI.logout();
		idle();
		assertEquals(Arrays.asList("3:true", "3:false"), callbacks());
		assertEquals(iToasts, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutLoginOrGrantNothingIsPosted()
	{
		// Not logged in: a login starts instead, and the post is not retried after it.
		AsuraFacebookAPI.postStory("http://x/level1", "level", "game:complete");
		answer(screen(64206), 64206, Activity.RESULT_OK);
		// Permission refused: no retry either.
		AsuraFacebookAPI.uploadScreenshot(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		answer(screen(64206), 64206, Activity.RESULT_CANCELED);
		idle();
		assertEquals(Arrays.asList("0:true"), callbacks());
		assertTrue(AsuraFacebookAPI.isLoggedIn());
	}

	@Test
	public void shareResultReachesNativeThroughActivityResult()
	{
		AsuraFacebookAPI.onResume();
		AsuraFacebookAPI.share("http://x/level1", "level", "game:complete");
		Intent xShare = screen(64207);
		assertEquals("http://x/level1", xShare.getStringExtra(FacebookDialog.EXTRA_PREVIEW));
		answer(xShare, 64207, Activity.RESULT_OK);
		AsuraFacebookAPI.share("http://x/level1", "level", "game:complete");
		answer(screen(64207), 64207, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("2:true", "2:false"), callbacks());
	}

	@Test
	public void lifecycleForwardersKeepAShownDialogAcrossRecreation()
	{
		AsuraFacebookAPI.onResume();
		AsuraFacebookAPI.share("http://x/level1", "level", "game:complete");
		Intent xShare = screen(64207);
		// Android saves state and recreates the activity; the engine forwards each step.
		AsuraFacebookAPI.onPause();
		Bundle xState = new Bundle();
		m_xController.saveInstanceState(xState);
		AsuraFacebookAPI.onSaveInstanceState(null);
		AsuraFacebookAPI.onDestroy();
		m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup(xState).get();
		AsuraFacebookAPI.onCreate();
		AsuraFacebookAPI.onResume();
		answer(xShare, 64207, Activity.RESULT_OK);
		assertEquals(Arrays.asList("2:true"), callbacks());
	}
}
