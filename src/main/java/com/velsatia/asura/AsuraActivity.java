package com.velsatia.asura;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hosts the app and hands each lifecycle, input and activity-result callback to an
 * AsuraActivityWrapper. Most lifecycle callbacks are logged first, then passed to super, then to
 * the wrapper.
 */
public class AsuraActivity extends Activity
{
	// AsuraActivityWrapper object for wrapping our activity
	private AsuraActivityWrapper m_xActivityWrapper;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle xBundle_SavedInstanceState)
    {
    	//call our Asura wrapper function
		MainActivity.onCreate(this);

        // Create a wrapper in order to intercept calls made to our activity
        m_xActivityWrapper = new AsuraActivityWrapper(this);
        
        // Display Package and system info
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("Package: " + Asura.getAppContext().getPackageName()); //$NON-NLS-1$
		// Display system info.
		Asura.displaySystemInfo();
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		
		// Log this activity creation and the intent that caused it. 
		String xAction = getIntent().getAction();
		// The null action is spelled out here, but the other callbacks rely on string
		// concatenation, which prints "null" anyway.
		Asura.OutputToDebugger.info("AsuraActivity.onCreate" + " (intent: " + (xAction == null ? "null" : xAction) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$

        // super.onCreate runs after the wrapper is built, and before wrapper.onCreate sets the
        // window flags and content view. The wrapper constructor has already registered this
        // activity with Asura.
        super.onCreate(xBundle_SavedInstanceState);
        
        // Call our underlying onCreate()
        m_xActivityWrapper.onCreate(this, xBundle_SavedInstanceState);
    }


	@Override
	protected void onPause()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onPause"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
    	
		super.onPause();
		
		// Asserts only fire when assertions are enabled, so the null check below is what actually
		// guards the call.
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$
		
		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onPause();
		}
	}
	
	
	@Override
	protected void onResume()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		// This is the intent that created the activity. onNewIntent never calls setIntent, so a
		// later intent does not show up here.
		Asura.OutputToDebugger.info("AsuraActivity.onResume (intent: " + getIntent().getAction() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$

    
		super.onResume();
		
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$
		
		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onResume(this);
		}
	}


	@Override
	protected void onStart()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onStart" + " (intent: " + getIntent().getAction() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$

		super.onStart();
		
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$
		
		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onStart();
		}
	}


	@Override
	protected void onStop()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onStop"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$

		super.onStop();
		
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$
		
		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onStop();
		}
	}


	@Override
	protected void onRestart()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onRestart" + " (intent: " + getIntent().getAction() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		
		super.onRestart();
		
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onRestart();
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onDestroy called"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		
		// The native side is told about destruction only after the framework's own teardown.
		super.onDestroy();

		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onDestroy();
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle xOutInstanceState)
	{
		super.onSaveInstanceState(xOutInstanceState);

		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onSaveInstanceState(xOutInstanceState);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$
		Asura.OutputToDebugger.info("AsuraActivity.onWindowFocusChanged" + " (" + (bHasFocus ? "Has Focus)" : "Lost Focus)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); //$NON-NLS-1$


		super.onWindowFocusChanged(bHasFocus);

		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onWindowFocusChanged(bHasFocus);
		}
	}
	
	// Handle any new intent that may have been received while we were active
	@Override
	protected void onNewIntent(Intent xIntent)
	{
		// Log the intent 
		Asura.OutputToDebugger.info("AsuraActivity.onNewIntent" + " (intent: " + xIntent.getAction() + ")");   //$NON-NLS-1$//$NON-NLS-2$  //$NON-NLS-3$

		// Allow the super-class to do any pre-processing
		super.onNewIntent(xIntent);

		// The new intent is handled only by the wrapper, which queues alarm-notification intents
		// and ignores the rest.
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		if (m_xActivityWrapper != null)
		{
			m_xActivityWrapper.onNewIntent(xIntent);
		}
	}
	
	
    //Override onKeyDown so we can pass the keyboard events to native code
    public boolean onKeyDown(int iKeyCode, KeyEvent xEvent)
    {
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$


    	// Native code gets the key first. Super's default handling runs only when there is no
    	// wrapper or native code reports the key as unhandled.
    	return (m_xActivityWrapper != null && m_xActivityWrapper.onKeyDown(iKeyCode, xEvent)) || super.onKeyDown(iKeyCode, xEvent);
    }


    //Override onKeyUp so we can pass the keyboard events to native code
    public boolean onKeyUp(int iKeyCode, KeyEvent xEvent)
    {
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$


    	// Same fallback rule as onKeyDown.
    	return (m_xActivityWrapper != null && m_xActivityWrapper.onKeyUp(iKeyCode, xEvent)) || super.onKeyUp(iKeyCode, xEvent);
    }

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// There is no null check and no fallback to super, so the wrapper's return value is final.
		return m_xActivityWrapper.onGenericMotionEvent(event);	
	}

	
	
	//Override dispatchTouchEvent so we can pass the touch events to native code
	public boolean dispatchTouchEvent(MotionEvent xEvent)
	{
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

		// super.dispatchTouchEvent is never called, so views in the hierarchy never receive touch
		// events. Without a wrapper the event is reported as unhandled.
		return m_xActivityWrapper != null && m_xActivityWrapper.dispatchTouchEvent(xEvent);
	}


	@Override
	public void onConfigurationChanged(Configuration xNewConfig)
	{
		// Configuration changes go only to super; the wrapper is not told. Display size is
		// refreshed when window focus is regained instead.
		super.onConfigurationChanged(xNewConfig);
	}
	
	
	//Process result returned from an Activity opened via 'startActivityForResult()'
	public void onActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		// Results go only to the wrapper; super.onActivityResult is not called.
		assert(m_xActivityWrapper != null) : "No Activity Wrapper object created yet!"; //$NON-NLS-1$

    	if (m_xActivityWrapper != null)
    	{
    		m_xActivityWrapper.onActivityResult(iRequestCode, iResultCode, xData);
    	}
	}


	//Called when the system is running low on memory. Log the amount of used and free memory
	//so the problem can be diagnosed.
	@Override
	public void onLowMemory()
	{
		Asura.OutputToDebugger.error("**********************************************************************************"); //$NON-NLS-1$
		Asura.OutputToDebugger.error("**********************************************************************************"); //$NON-NLS-1$
		Asura.OutputToDebugger.error("**"); //$NON-NLS-1$
   		Asura.OutputToDebugger.error("** WARNING - LOW MEMORY DETECTED"); //$NON-NLS-1$
   		// Dividing by 1024 * 1024 turns byte counts into MB.
   		Asura.OutputToDebugger.error("** App has used up " + (Asura.getUsedMemory() / (1024 * 1024)) + "MB." + " Free Memory is now " + (Asura.getAvailableMemory() / (1024 * 1024)) + "MB."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   		Asura.OutputToDebugger.error("**"); //$NON-NLS-1$
   		Asura.OutputToDebugger.error("**********************************************************************************"); //$NON-NLS-1$
   		Asura.OutputToDebugger.error("**********************************************************************************"); //$NON-NLS-1$
	}

}
