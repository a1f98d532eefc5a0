/*
 * Drives AsuraActivity through Robolectric and checks what reaches native code, as read back from
 * the calls that Engine records by name. It covers lifecycle order, touch positions scaled to the
 * display, and key events that fall back to the activity when native code declines them. It also
 * covers activity results held per request code, low-battery broadcasts only while resumed, and
 * the low-memory log. The GL view's renderer, context factory and config chooser are reached by
 * reflection, and the egl helper builds a mocked EGL10 with chosen config sizes so the chooser's
 * pick can be checked.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import enginestub.Engine;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AsuraActivityTest
{
	/**
	 * Only these names are kept from the recorded calls, so other native calls in between cannot
	 * disturb the order check.
	 */
	private static final List<String> LIFECYCLE = Arrays.asList("AsuraLib.onCreate", "AsuraLib.onStart", "AsuraLib.onResume", "AsuraLib.onPause",
			"AsuraLib.onStop", "AsuraLib.onRestart", "AsuraLib.onDestroy", "AsuraLib.onFocusGained", "AsuraLib.onFocusLost", "AsuraLib.onSaveInstanceState");

	private ActivityController<AsuraActivity> start()
	{
		return Robolectric.buildActivity(AsuraActivity.class).setup();
	}

	@Test
	public void lifecycleReachesNativeCodeInOrder()
	{
		ActivityController<AsuraActivity> xController = start();
		// Focus changes come before the first pause, and saveInstanceState falls between pause and
		// stop, which fixes where they sit in the expected list.
		xController.windowFocusChanged(true).windowFocusChanged(false).pause().saveInstanceState(new Bundle()).stop().restart().resume().pause().stop().destroy();

		List<String> xNames = Engine.names();
		xNames.retainAll(LIFECYCLE);
		// A restart is followed by onStart and onResume again, so both appear twice.
		assertEquals(Arrays.asList("AsuraLib.onCreate", "AsuraLib.onStart", "AsuraLib.onResume", "AsuraLib.onFocusGained", "AsuraLib.onFocusLost",
				"AsuraLib.onPause", "AsuraLib.onSaveInstanceState", "AsuraLib.onStop", "AsuraLib.onRestart", "AsuraLib.onStart", "AsuraLib.onResume",
				"AsuraLib.onPause", "AsuraLib.onStop", "AsuraLib.onDestroy"), xNames);
	}

	@Test
	public void touchesAreNormalisedWithoutTheLiftedPointer()
	{
		AsuraActivity xActivity = start().get();
		MotionEvent.PointerProperties[] axProperties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		axProperties[0].id = 7;
		axProperties[1].id = 9;
		MotionEvent.PointerCoords[] axCoords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		axCoords[0].x = 160;
		axCoords[0].y = 47;
		axCoords[1].x = 32;
		axCoords[1].y = 235;
		// This is a pointer-up for index 1 (id 9) while ids 7 and 9 are down; the pointer index is
		// packed into the bits above ACTION_POINTER_INDEX_SHIFT.
		int iAction = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		long lNow = SystemClock.uptimeMillis();

		assertTrue(xActivity.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, iAction, 2, axProperties, axCoords, 0, 0, 1, 1, 0, 0, 0, 0)));
		assertTrue(xActivity.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, axProperties, axCoords, 0, 0, 1, 1, 0, 0, 0, 0)));
		// A cancelled two-finger gesture leaves no finger down.
		xActivity.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_CANCEL, 2, axProperties, axCoords, 0, 0, 1, 1, 0, 0, 0, 0));

		List<Object[]> xCalls = Engine.calls("AsuraLib.setTouchInfo");
		// Only pointer 7 is left. Its expected position of 0.5 and 0.1 is 160 and 47 taken over a
		// display of 320 by 470.
		assertArrayEquals(new int[] { 7 }, (int[]) xCalls.get(0)[0]);
		assertArrayEquals(new float[] { 0.5f }, (float[]) xCalls.get(0)[1], 0.0001f);
		assertArrayEquals(new float[] { 0.1f }, (float[]) xCalls.get(0)[2], 0.0001f);
		// ACTION_UP lifts the last finger and ACTION_CANCEL lifts all of them, so both later calls
		// carry an empty id array.
		assertEquals(0, ((int[]) xCalls.get(1)[0]).length);
		assertEquals(0, ((int[]) xCalls.get(2)[0]).length);
	}

	@Test
	public void keysGoToNativeCodeAndUnhandledOnesFallBackToTheActivity()
	{
		AsuraActivity xActivity = start().get();
		KeyEvent xDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent xUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		// While native code reports the key as handled, dispatch returns true and back does not
		// finish the activity.
		assertTrue(xActivity.dispatchKeyEvent(xDown));
		assertTrue(xActivity.dispatchKeyEvent(xUp));
		assertFalse(xActivity.isFinishing());
		// Each setKey call records the key code and whether the key is down.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, true), Arrays.asList(Engine.calls("AsuraLib.setKey").get(0)));
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, false), Arrays.asList(Engine.calls("AsuraLib.setKey").get(1)));

		// Once native code declines keys, back falls through to the activity's own handling, which
		// finishes it.
		Engine.s_bKeysHandled = false;
		xActivity.dispatchKeyEvent(xDown);
		xActivity.dispatchKeyEvent(xUp);
		assertTrue(xActivity.isFinishing());
	}

	@Test
	public void activityResultIsKeptPerRequestCodeUntilRetrieved()
	{
		AsuraActivity xActivity = start().get();
		Intent xData = new Intent("result");

		xActivity.onActivityResult(0x1234, 5, xData);

		assertEquals(Arrays.asList(0x1234, 5), Arrays.asList(Engine.calls("AsuraLib.processActivityResult").get(0)));
		// A different request code finds nothing, while the matching one gives the same Intent
		// once and then null, so retrieving it also removes it.
		assertNull(AsuraActivityWrapper.retrieveIntentForAPI(0x4321));
		assertSame(xData, AsuraActivityWrapper.retrieveIntentForAPI(0x1234));
		assertNull(AsuraActivityWrapper.retrieveIntentForAPI(0x1234));
	}

	@Test
	public void lowBatteryReachesNativeCodeOnlyWhileResumed()
	{
		ActivityController<AsuraActivity> xController = start();
		// The activity is resumed here, so this broadcast is expected to reach native code.
		xController.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, Engine.calls("AsuraLib.onLowBattery").size());

		// After pause the count stays at one, so the broadcast no longer reaches native code.
		xController.pause();
		xController.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, Engine.calls("AsuraLib.onLowBattery").size());
	}

	@Test
	public void lowMemoryLogsUsedAndFreeMemory()
	{
		// The expected message is logged under the tag Asura.
		start().get().onLowMemory();

		assertTrue(ShadowLog.getLogsForTag("Asura").stream().anyMatch(xLog -> xLog.msg.contains("Free Memory is now")));
	}

	@Test
	public void glViewHandsSurfaceAndFramesToNativeCode()
	{
		AsuraActivity xActivity = start().get();
		// The first child of the content view is the AsuraView that holds the renderer.
		AsuraView xView = (AsuraView) ((android.view.ViewGroup) xActivity.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer, context factory and config chooser are private fields of GLSurfaceView, so
		// they are reached by reflection.
		GLSurfaceView.Renderer xRenderer = ReflectionHelpers.getField(xView, "mRenderer");
		GL10 xGL = mock(GL10.class);

		xRenderer.onSurfaceCreated(xGL, null);
		// This surface size becomes the arguments of AsuraLib.init, which are checked below.
		xRenderer.onSurfaceChanged(xGL, 800, 480);
		xRenderer.onDrawFrame(xGL);
		assertFalse(xActivity.isFinishing());
		// Once a step fails, the draw call finishes the activity.
		Engine.s_bStepSucceeds = false;
		xRenderer.onDrawFrame(xGL);
		assertTrue(xActivity.isFinishing());

		GLSurfaceView.EGLContextFactory xFactory = ReflectionHelpers.getField(xView, "mEGLContextFactory");
		// This EGL's first eglGetError reports EGL_BAD_CONTEXT, so destroying the context must log
		// that error by name and still tell native code that the surface is gone.
		xFactory.destroyContext(egl(new int[0][]), null, null);
		// The expected list starts at onSurfaceCreated: init follows it, each frame calls step,
		// and destroying the context ends with onSurfaceDestroyed.
		assertEquals(Arrays.asList("AsuraLib.onSurfaceCreated", "AsuraLib.init", "AsuraLib.step", "AsuraLib.step", "AsuraLib.onSurfaceDestroyed"),
				Engine.names().subList(Engine.names().indexOf("AsuraLib.onSurfaceCreated"), Engine.names().size()));
		assertEquals(Arrays.asList(800, 480), Arrays.asList(Engine.calls("AsuraLib.init").get(0)));
		assertTrue(ShadowLog.getLogsForTag("Asura").stream().anyMatch(xLog -> xLog.msg.equals("eglDestroyContext failed: EGL_BAD_CONTEXT")));
	}

	@Test
	public void configChooserWantsExactColoursAndTheDeepestDepth()
	{
		AsuraView xView = (AsuraView) ((android.view.ViewGroup) start().get().findViewById(android.R.id.content)).getChildAt(0);
		GLSurfaceView.EGLConfigChooser xChooser = ReflectionHelpers.getField(xView, "mEGLConfigChooser");
		// red, green, blue, alpha, depth, stencil of each config
		int[][] aaiConfigs = { { 8, 8, 8, 8, 24, 0 }, { 5, 6, 5, 0, 16, 0 }, { 5, 6, 5, 0, 24, 8 }, { 5, 6, 5, 0, 8, 0 } };

		// Three configs match 5, 6, 5 colour with no alpha exactly. The one with depth 24 beats
		// those with 16 and 8, and the 8-8-8-8 config loses even though its depth is equal.
		EGL10 xEGL = egl(aaiConfigs);
		EGLConfig xChosen = xChooser.chooseConfig(xEGL, null);

		EGLConfig[] axAll = new EGLConfig[4];
		// The mock fills the array in the same order each time, so the chosen config can be
		// compared by identity.
		xEGL.eglChooseConfig(null, null, axAll, 4, new int[1]);
		assertSame(axAll[2], xChosen);
		// With only an 8-8-8-8 config there is no exact colour match, and the chooser returns
		// null.
		assertNull(xChooser.chooseConfig(egl(new int[][] { { 8, 8, 8, 8, 24, 0 } }), null));
	}

	/** An EGL whose configs have the given red, green, blue, alpha, depth and stencil sizes; eglDestroyContext fails with EGL_BAD_CONTEXT. */
	private static EGL10 egl(int[][] aaiConfigs)
	{
		List<Integer> xAttributes = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE);
		EGLConfig[] axConfigs = new EGLConfig[aaiConfigs.length];
		Arrays.setAll(axConfigs, i -> mock(EGLConfig.class));
		EGL10 xEGL = mock(EGL10.class);
		// The first call gives EGL_BAD_CONTEXT and every later call gives EGL_SUCCESS, so only the
		// first error check fails.
		when(xEGL.eglGetError()).thenReturn(EGL10.EGL_BAD_CONTEXT, EGL10.EGL_SUCCESS);
		when(xEGL.eglChooseConfig(any(), any(), any(), anyInt(), any())).thenAnswer(xCall -> {
			// A null array only asks for the count; given an array, the mock copies every config
			// into it, and both kinds of call report the full count.
			if (xCall.getArgument(2) != null)
			{
				System.arraycopy(axConfigs, 0, xCall.getArgument(2), 0, axConfigs.length);
			}
			((int[]) xCall.getArgument(4))[0] = aaiConfigs.length;
			return true;
		});
		when(xEGL.eglGetConfigAttrib(any(), any(), anyInt(), any())).thenAnswer(xCall -> {
			((int[]) xCall.getArgument(3))[0] = aaiConfigs[Arrays.asList(axConfigs).indexOf(xCall.getArgument(1))][xAttributes.indexOf(xCall.getArgument(2))];
			return true;
		});
		return xEGL;
	}
}
