package com.velsatia.asura;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * Holds the activity's Android-side state and forwards events to AsuraLib native calls. The static
 * fields outlive any single activity instance.
 */
public class AsuraActivityWrapper
{
	// AsuraView object we draw to
	private AsuraView m_View = null;
	/**
	 * Maps a request code to the Intent from onActivityResult, until retrieveIntentForAPI removes
	 * it. It is static, so it survives activity recreation.
	 */
	private static HashMap<Integer, Intent> s_xActivityResultMap = null;
	/**
	 * This is the bundle passed to the most recent onCreate, which is null on a fresh launch.
	 */
	private static Bundle s_xSavedInstanceState = null;
	/**
	 * Stays null until onSaveInstanceState is called.
	 */
	private static Bundle s_xOutInstanceState = null;
	private float m_fDisplayWidth = 0.0f;
	private float m_fDisplayHeight = 0.0f;

	
	// Constructor
	public AsuraActivityWrapper(Activity xActivity)
	{
		// Store a reference to the Main Activity
		Asura.setMainActivity(xActivity);
		
		// Allocate Activity Result map if necessary
		if (s_xActivityResultMap == null)
		{
			// Created once per process and shared by every later wrapper, so pending results are
			// not lost when the activity is recreated.
			s_xActivityResultMap = new HashMap<Integer, Intent>();
		}
	}
	
	/**
	 * Nothing is set up if xActivity is null, which leaves m_View null.
	 */
	public void onCreate(Activity xActivity, Bundle xBundle_SavedInstanceState)
	{
		assert (xActivity != null) : "Activity has not been set!";

		if (xActivity != null)
		{
			//set the orientation of the activity based on the api version
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
			{
				//force landscape orientation on older versions
				xActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
						
			// Run fullscreen, allow the window to extend past the screen edges and keep the screen on.
			xActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			
			Application xApp = xActivity.getApplication();

			//get application info from the asssets context rather than the app context
			ApplicationInfo xAppInfo = Asura.getAssetsContext().getApplicationInfo();
			
			// The source path comes from the assets context's ApplicationInfo and the files
			// directory from the Application. Both are given to native code before it is notified
			// of creation.
			AsuraLib.setPaths(xAppInfo.sourceDir, xApp.getFilesDir().getPath());
			
			// Create the view we draw to
			m_View = new AsuraView(xApp);
			// The view is built on the Application context rather than the activity.
			xActivity.setContentView(m_View);
			
			// Save the instance state.
			s_xSavedInstanceState = xBundle_SavedInstanceState;
			
			// Check for the intent used to launch our activity.
			AsuraAlarmSystem.handleAlarmIntent(xActivity.getIntent());
			
			// Ensure music plays through the phones speaker if the Music Volume control is used. 
			xActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// Stash the display width and height
			storeDisplaySize();
			
			// Notify the native side that the Activity has been created.
			AsuraLib.onCreate();
		}
	}


	private void storeDisplaySize()
	{
		// Depends on the constructor having called Asura.setMainActivity.
		Display xDisplay = Asura.getMainActivity().getWindowManager().getDefaultDisplay();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// This code is deprecated in level 13 & over
			m_fDisplayWidth = xDisplay.getWidth();
			m_fDisplayHeight = xDisplay.getHeight();
		}
		else
		{
			Point xDisplaySize = new Point();
			xDisplay.getSize(xDisplaySize);
			m_fDisplayWidth = xDisplaySize.x;
			m_fDisplayHeight = xDisplaySize.y;			
		}
		
		// Display the size of our screen
		Asura.OutputToDebugger.info("Display size: (" + m_fDisplayWidth + "," + m_fDisplayHeight + ")");
	}
	
	/**
	 * Teardown order is the reverse of onResume: receiver, then native code, then view.
	 */
	public void onPause()
	{
		AsuraBatteryLevelReceiver.unregister();
		AsuraLib.onPause();

		m_View.onPause();
	
	}
	
	/**
	 * Re-points Asura at the activity currently resuming, so nothing keeps using an older
	 * instance.
	 */
	public void onResume(Activity xNewActivity)
	{
		// Update any leaked reference to the activity
		Asura.setMainActivity(xNewActivity);
		// Register for power state changing states
		AsuraBatteryLevelReceiver.register();
		
		m_View.onResume();
		AsuraLib.onResume();
	}

	public void onStart()
	{
		AsuraLib.onStart();
	}
	
	public void onStop()
	{
		AsuraLib.onStop();
	}
	
	public void onRestart()
	{
		AsuraLib.onRestart();
	}

	public void onDestroy()
	{
		AsuraLib.onDestroy();
	}
	
	public void onSaveInstanceState(Bundle xOutInstanceState)
	{
		// Save the handle to the outgoing bundle
		s_xOutInstanceState = xOutInstanceState;
		
		// Notify the native side that the platform is saving instance state.
		AsuraLib.onSaveInstanceState();
	}

	public void onWindowFocusChanged(boolean bHasFocus)
	{
		// If we have the focus, update the display size and notify the library.
		if (bHasFocus)
		{
			// Refreshed on every focus gain, so touch normalisation uses the current size, for
			// example after rotation.
			storeDisplaySize();
			AsuraLib.onFocusGained();
		}
		else 
		{
			// Lost the focus.
			AsuraLib.onFocusLost();
		}
	}
	
	public void onNewIntent(Intent xIntent)
	{
		// Check for a valid intent, notify any alarm system of the intent if necessary.
		AsuraAlarmSystem.handleAlarmIntent(xIntent);
	}

	
	/**
	 * Only the key code and a down flag reach native code. Its return value decides whether the
	 * activity falls back to super.
	 */
	public boolean onKeyDown(int iKeyCode, KeyEvent xEvent)
	{
		return(AsuraLib.setKey(iKeyCode, true));
	}

	
	public boolean onKeyUp(int iKeyCode, KeyEvent xEvent)
	{
		return(AsuraLib.setKey(iKeyCode, false));
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Always unhandled, so generic motion events are never acted on.
		return false;
	}
	
	
	/**
	 * Sends native code the pointers still down after this event, with coordinates divided by
	 * display size. With two fingers down on a 1080-wide display, lifting the second gives
	 * ACTION_POINTER_UP with action index 1. One entry remains, and x = 540 becomes 0.5. On
	 * ACTION_UP and ACTION_CANCEL the arrays are empty.
	 */
	public boolean dispatchTouchEvent(MotionEvent xEvent)
	{
		int iAction = xEvent.getActionMasked();
		// count number of touches; a cancelled gesture lifts every pointer
		int iNumPointers = (iAction == MotionEvent.ACTION_CANCEL) ? 0 : xEvent.getPointerCount();
		
		// check for when pointers are lifted from the screen so we know to exclude those from our final list of active pointers
		boolean bLifted = iAction == MotionEvent.ACTION_UP || iAction == MotionEvent.ACTION_POINTER_UP;
		
		// Create array of touches
		int iTouches = iNumPointers - (bLifted ? 1 : 0);
		// Write position in the arrays. It skips the lifted pointer, so it can lag behind
		// iPointer.
		int iTouch = 0;
		int[] aiTouchID = new int[iTouches];
		float[] afTouchX = new float[iTouches];
		float[] afTouchY = new float[iTouches];
		// for each pointer
		for (int iPointer = 0; iPointer < iNumPointers; iPointer++)
		{
			// check if this pointer has actually been lifted
			if (!bLifted || iPointer != xEvent.getActionIndex())
			{
				// Normalise the coordinates to the display size
				afTouchX[iTouch] = xEvent.getX(iPointer) / m_fDisplayWidth;
				// If the stored size is 0, float division yields Infinity or NaN rather than an
				// exception.
				afTouchY[iTouch] = xEvent.getY(iPointer) / m_fDisplayHeight;
				// Pointer IDs stay stable across events; pointer indices do not.
				aiTouchID[iTouch] = xEvent.getPointerId(iPointer);
				iTouch++;
			}
		}
		// Slots left unfilled would reach native code as 0.
		if (iTouch != iTouches)
		{
			Asura.OutputToDebugger.error("Unexpected number of touches");
		}
		//notify the native code of the touch event
		AsuraLib.setTouchInfo(aiTouchID, afTouchX, afTouchY);
		
		// Touches are always reported as consumed.
		return true;
	}
	
	
	// Called when a 'startActivityForResult' call completes. This stores the result which can then be queried by whatever requested
	// this query.
	public void onActivityResult(int iAPI_ID, int iResult, Intent xData)
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("Activity Result received for 0x" + Integer.toHexString(iAPI_ID)); //$NON-NLS-1$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------------------"); //$NON-NLS-1$

		// Store the result in the Activity Result Map for later retrieval
		s_xActivityResultMap.put(iAPI_ID, xData);
		
		// The data Intent is stored before native code is notified, so native code can fetch it
		// with retrieveIntentForAPI during this call. A repeated request code overwrites an
		// unretrieved earlier Intent.
		AsuraLib.processActivityResult(iAPI_ID, iResult);
	}
	
	
	// Retrieved the result from a previous 'startActivityForResult' call. It looks in the Activity Result Map,
	// returns whatever was found there with the key iAPI_ID. It removes that object from the Map.
	static public Intent retrieveIntentForAPI(int iAPI_ID)
	{
		// Returns null if nothing was stored or the result carried no data. Because the entry is
		// removed, a second call for the same ID also returns null.
		Intent xAPIIntent = s_xActivityResultMap.get(iAPI_ID);
		s_xActivityResultMap.remove(iAPI_ID);
		
		return (xAPIIntent);
	}

	static public Bundle getSavedInstanceState()
	{
		// Return the handle to the saved instance data
		return(s_xSavedInstanceState);
	}

	/**
	 * Only the most recent bundle is kept.
	 */
	static public Bundle getOutInstanceState()
	{
		// Return the handle to the outgoing bundle data
		return(s_xOutInstanceState);
	}
}
