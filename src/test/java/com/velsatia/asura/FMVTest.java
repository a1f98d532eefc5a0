/*
 * Runs AsuraFMV_Activity under Robolectric with a SurfaceView shadow that reports a 1920x1080
 * frame and a media provider that gives every source a 5000 ms length. The play helper launches
 * the activity with a path and a 2.0 skip-disable time, fires the holder's surface callbacks and
 * window focus by hand, and drains the main looper. Unless the activity is already finishing, it
 * then reports a 1280x720 video through the player's size listener. The tests check the fixed
 * surface size, the skip gate, finishing on completion and finishing when the video cannot start.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FMVTest.ShadowScreenSurface.class)
public class FMVTest
{
	/** A 1920x1080 screen's surface (Robolectric's own has no frame); keeps the size the activity fixes. */
	@Implements(SurfaceView.class)
	public static class ShadowScreenSurface extends ShadowSurfaceView
	{
		/**
		 * Static so the tests can read the size the activity asked for without reaching the shadow
		 * instance; the first test expects the 1920x1080 frame here, not the 1280x720 video size.
		 */
		static Point s_xFixedSize;
		private final FakeSurfaceHolder m_xHolder = new FakeSurfaceHolder()
		{
			@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 1920, 1080); }
			@Override public void setFixedSize(int iWidth, int iHeight) { s_xFixedSize = new Point(iWidth, iHeight); }
		};
		/**
		 * Handing out the fake holder makes the activity's callback registrations land where
		 * play() later reads them with getCallbacks.
		 */
		@Override @Implementation protected SurfaceHolder getHolder() { return m_xHolder; }
		@Override public FakeSurfaceHolder getFakeSurfaceHolder() { return m_xHolder; }
	}

	private MediaPlayer m_xPlayer;

	@Before
	public void decoder()
	{
		// The decoder knows a 5 s video for any source; the created player is kept.
		ShadowMediaPlayer.setMediaInfoProvider(xSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// m_xPlayer holds the last player created, which play() and the tests treat as the
		// activity's player.
		ShadowMediaPlayer.setCreateListener((xPlayer, xShadow) -> m_xPlayer = xPlayer);
	}

	/** Starts the activity as the engine does, creates its surface and lets the decoder report a 1280x720 video. */
	private AsuraFMV_Activity play(String xPath)
	{
		Intent xIntent = new Intent(RuntimeEnvironment.getApplication(), AsuraFMV_Activity.class);
		xIntent.putExtra(AsuraFMV_Activity.szVIDEO_FILE_PATH, xPath);
		xIntent.putExtra(AsuraFMV_Activity.szVIDEO_DISABLE_SKIP_TIME, 2.0f);
		ActivityController<AsuraFMV_Activity> xController = Robolectric.buildActivity(AsuraFMV_Activity.class, xIntent).setup();
		SurfaceView xSurface = xController.get().findViewById(R.id.surface);
		// The fake holder never creates a surface itself, so each registered callback is told by
		// hand.
		for (SurfaceHolder.Callback xCallback : shadowOf(xSurface).getFakeSurfaceHolder().getCallbacks())
		{
			xCallback.surfaceCreated(xSurface.getHolder());
		}
		xController.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// A video that cannot start leaves the activity finishing at this point, and no size
		// report is sent then.
		if (!xController.get().isFinishing())
		{
			// MediaPlayer has no getter for its size listener, so the field is read by reflection.
			MediaPlayer.OnVideoSizeChangedListener xListener = ReflectionHelpers.getField(m_xPlayer, "mOnVideoSizeChangedListener");
			xListener.onVideoSizeChanged(m_xPlayer, 1280, 720);
		}
		return xController.get();
	}

	private static void touch(AsuraFMV_Activity xActivity)
	{
		long lNow = SystemClock.uptimeMillis();
		xActivity.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void playsAndSkipsOnceSkipTimeHasPassed()
	{
		AsuraFMV_Activity xActivity = play("FMV\\Intro.mp4");
		assertTrue(m_xPlayer.isPlaying());
		assertEquals(new Point(1920, 1080), ShadowScreenSurface.s_xFixedSize);
		touch(xActivity);
		xActivity.onBackPressed();
		// At 1900 ms the 2.0 skip time has not yet passed, so the touch below must not finish; 200
		// ms later, at 2100 ms, Back does.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		touch(xActivity);
		assertFalse(xActivity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		xActivity.onBackPressed();
		assertTrue(xActivity.isFinishing());
	}

	@Test
	public void finishesOnCompletion()
	{
		AsuraFMV_Activity xActivity = play("fmv/intro.mp4");
		// 4900 ms is short of the 5000 ms length; the next 200 ms reach 5100 ms, and completion
		// finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
		assertFalse(xActivity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertTrue(xActivity.isFinishing());
	}

	@Test
	public void finishesWhenTheVideoCannotStart()
	{
		assertTrue(play("fmv/missing.mp4").isFinishing());
	}
}
