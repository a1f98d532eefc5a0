package com.velsatia.asura;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(AsuraActivity.class).setup();
		AsuraSplashScreen.clearSequence();
	}

	/** The display thread polls in real time: run the UI thread's posts until the condition holds. */
	private static void await(BooleanSupplier xCondition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !xCondition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(xCondition.getAsBoolean());
	}

	private static void idleFor(long lMilliseconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(lMilliseconds, TimeUnit.MILLISECONDS);
	}

	private static void touch(Dialog xDialog)
	{
		long lNow = SystemClock.uptimeMillis();
		xDialog.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void showsScreensInOrderAndTouchEndsOne() throws Exception
	{
		AsuraSplashScreen.addToSequence("icon", 1000, 3000, 0, false);
		AsuraSplashScreen.addToSequence("no_such_image", 0, 3000, 0, false);
		AsuraSplashScreen.addToSequence("icon", 500, -1, 12, true);
		AsuraSplashScreen.startSequence();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog xFirst = ShadowDialog.getLatestDialog();
		ImageView xImage = xFirst.findViewById(R.id.splash_image);
		assertEquals(R.drawable.icon, shadowOf(xImage.getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) xFirst.findViewById(R.id.splash_message)).getText().toString());
		assertEquals(View.INVISIBLE, xFirst.findViewById(R.id.splash_spinner).getVisibility());
		assertFalse(shadowOf(xFirst).isCancelable());
		// Input is disabled for its first second: the touch is ignored, the display time ends it.
		touch(xFirst);
		idleFor(2900);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(xFirst, ShadowDialog.getLatestDialog());
		idleFor(100);
		await(() -> ShadowDialog.getLatestDialog() != xFirst);
		assertFalse(xFirst.isShowing());

		// The last screen shows until touched, once its 500 ms have passed; then the sequence may be ended.
		Dialog xLast = ShadowDialog.getLatestDialog();
		assertEquals("table 3347807 string 12", ((TextView) xLast.findViewById(R.id.splash_message)).getText().toString());
		assertEquals(View.VISIBLE, xLast.findViewById(R.id.splash_spinner).getVisibility());
		assertFalse(AsuraSplashScreen.canSequenceBeEnded());
		idleFor(500);
		await(AsuraSplashScreen::canSequenceBeEnded);
		touch(xLast);
		await(() -> !AsuraSplashScreen.isSequenceActive() && !xLast.isShowing());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void restartEndAndClear() throws Exception
	{
		assertTrue(AsuraSplashScreen.canSequenceBeEnded());
		AsuraSplashScreen.setDefaultMinimumDuration(2000);
		AsuraSplashScreen.addToSequence("icon", -1, -1, 0, false);
		AsuraSplashScreen.startSequence();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog xOld = ShadowDialog.getLatestDialog();
		// Starting again ends the running sequence; the new one stays active.
		AsuraSplashScreen.startSequence();
		await(() -> ShadowDialog.getLatestDialog() != xOld && !xOld.isShowing());
		Dialog xDialog = ShadowDialog.getLatestDialog();
		// No input time given: the default minimum applies to ending, and touches never count.
		idleFor(1900);
		Thread.sleep(300);
		assertTrue(AsuraSplashScreen.isSequenceActive());
		assertFalse(AsuraSplashScreen.canSequenceBeEnded());
		idleFor(100);
		await(AsuraSplashScreen::canSequenceBeEnded);
		touch(xDialog);
		Thread.sleep(300);
		assertTrue(AsuraSplashScreen.isSequenceActive());
		AsuraSplashScreen.endSequence();
		await(() -> !AsuraSplashScreen.isSequenceActive() && !xDialog.isShowing());

		AsuraSplashScreen.clearSequence();
		AsuraSplashScreen.startSequence();
		await(() -> !AsuraSplashScreen.isSequenceActive());
		assertSame(xDialog, ShadowDialog.getLatestDialog());

		// A screen with no display time ends before the UI thread builds its dialog; that dialog is closed too.
		AsuraSplashScreen.addToSequence("icon", 0, 0, 0, false);
		AsuraSplashScreen.startSequence();
		await(() -> !AsuraSplashScreen.isSequenceActive());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(xDialog, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
