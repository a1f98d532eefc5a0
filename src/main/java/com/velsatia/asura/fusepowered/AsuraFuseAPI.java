/*
 * Static wrapper that the game calls to use the FuseAPI SDK: it runs a player session, shows
 * notifications, the more-games page and ads, checks ad availability, records events and reads
 * configuration values. startSession registers a callback whose success path moves to the main
 * activity's UI thread, initialises FuseAPI there and only then sets s_bIsConnected.
 * beginShowingAd checks that flag before it shows an ad. Calls that touch UI are posted with
 * runOnUiThread, while isAdAvailable blocks its caller and polls volatile flags that the SDK
 * callback writes.
 */
package com.velsatia.asura.fusepowered;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;

import com.fusepowered.fuseactivities.FuseApiMoregamesBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseLoginError;
import com.velsatia.asura.Asura;

import java.util.HashMap;

//-------------------------------------------------------------
// Public
//-------------------------------------------------------------

public class AsuraFuseAPI
{

	//-------------------------------------------------------------
	//
	// Access
	//
	//-------------------------------------------------------------

	public static final boolean 			isConnected()					{ return s_bIsConnected; }
	
	
	//-------------------------------------------------------------
	//
	// Public Functions
	//
	//-------------------------------------------------------------

	public static void startSession( String xAPIKey )
	{
		Asura.OutputToDebugger.info("Starting FUSE session");

		// Clearing the flag first means isConnected and beginShowingAd report no session until
		// this start succeeds, even if an earlier session had connected.
		s_bIsConnected = false;
		// Define callback to accept session messages
		FuseConnectionCallback startSessionCallback = new FuseConnectionCallback()
		{
			// Called on completion on Fuse Player session
			// This writes to the log and unlocks the rest of the FuseAPI function calls
			@Override
			public void sessionStartReceived()
			{
				final Activity xMainActivity = Asura.getMainActivity();
				
				// Initialisation is posted to the UI thread, and s_bIsConnected becomes true only
				// after initializeFuseAPI returns there, so beginShowingAd cannot display ads on
				// an uninitialised SDK.
				xMainActivity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Asura.OutputToDebugger.info("Session Start Callback Received");
						// Notifies listener of initialization. Must be called once session is started
						Context xAppContext = Asura.getAppContext();
						FuseAPI.initializeFuseAPI(xMainActivity, xAppContext);
						s_bIsConnected = true;
					}
				});
			}
			
			@Override
			public void sessionLoginError(FuseLoginError xError) 
			{
				int iErrorCode = xError.getErrorCode();
				Asura.OutputToDebugger.info("Error connecting to FUSE servers: " + iErrorCode);
				// A login failure leaves ads disabled; the error code is only logged and nothing
				// here retries the session.
				s_bIsConnected = false;
			}
		};
		
		// Start session takes an instance of the main activity, the context, your game key, and the callback class instance.
		Asura.OutputToDebugger.info("AsuraFuseAPI.startSession()");
		// Returns at once; the outcome arrives later through startSessionCallback.
		FuseAPI.startSession(xAPIKey, Asura.getMainActivity(), Asura.getAppContext(), startSessionCallback);
	}
	
	//-------------------------------------------------------------
	
	public static void suspendSession()
	{
		Asura.OutputToDebugger.info("AsuraFuseAPI.suspendSession()");

		// Suspend the session.
		FuseAPI.suspendSession();
	}
	
	//-------------------------------------------------------------
		
	public static void resumeSession()
	{
		Asura.OutputToDebugger.info("AsuraFuseAPI.resumeSession()");

		// Resume the session
		FuseAPI.resumeSession(null);
	}
	
	//-------------------------------------------------------------
	
	public static void endSession()
	{
		Asura.OutputToDebugger.info("AsuraFuseAPI.endSession()");

		// End the session
		FuseAPI.endSession();
	}
	
	//-------------------------------------------------------------
	
	public static void displayNotifications()
	{
		Asura.OutputToDebugger.info("FuseAPI.displayNotifications");

		final Runnable xGetNotificationsTask = new Runnable()
		{
			public void run()
			{
				// Create an AlertDialog.Builder to display notifications on screen
				AlertDialog.Builder xBuilder = new AlertDialog.Builder(Asura.getMainActivity());
				// Runs on the UI thread because the dialog builder is bound to the main activity
				// and the SDK displays through it.
				FuseAPI.displayNotifications(xBuilder);
			}
		};
		Asura.getMainActivity().runOnUiThread(xGetNotificationsTask);
	}
	
	//-------------------------------------------------------------
	
	public static void displayMoreGames()
	{
		final Runnable task = new Runnable()
		{
			public void run()
			{
				FuseAPI.displayMoreGames(new FuseApiMoregamesBrowser());
			}
		};
		Asura.getMainActivity().runOnUiThread(task);
	}
	
	//-------------------------------------------------------------

	static volatile boolean s_bResponseReceived = false;
	/**
	 * Both flags are volatile because the SDK callback writes them while isAdAvailable polls them
	 * from the calling thread.
	 */
	static volatile boolean s_bIsAdAvailable = false;
	
	public static boolean isAdAvailable()
	{
		// Resetting both flags makes each call wait for a fresh answer instead of returning the
		// previous call's result.
		s_bResponseReceived = false;
		s_bIsAdAvailable = false;
		
		// Do some checking to ensure an advert is available.
		final Runnable task = new Runnable()
		{
			public void run()
			{
				FuseAPI.checkAdAvailable(new FuseAdCallback()
				{
					@Override
					public void adClicked()
					{
						// Any ad event ends the wait, but only adAvailabilityResponse can set
						// availability, so these leave the result false.
						s_bResponseReceived = true;
					}

					@Override
					public void adDisplayed()
					{
						s_bResponseReceived = true;
					}

					@Override
					public void adWillClose()
					{
						s_bResponseReceived = true;
					}

					@Override
					public void adAvailabilityResponse(int iAvailable, int iError)
					{
						// Only a value of exactly 1 counts as available; iError is not consulted.
						s_bIsAdAvailable = iAvailable == 1;
						s_bResponseReceived = true;
					}
				});
			}
		};
		Asura.getMainActivity().runOnUiThread(task);
		
		// Block Until reponse received
		long liExpireTime = SystemClock.elapsedRealtime() + 1000;

		// Waits at most 1000 ms, checking every 100 ms (about ten sleeps); on timeout the method
		// returns false.
		while (!s_bResponseReceived && (SystemClock.elapsedRealtime() < liExpireTime))
		{
			try
			{
				// Interrupts are swallowed, and the loop keeps waiting until a response arrives or
				// the deadline passes.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
		
		return s_bIsAdAvailable;
	}
	
	//-------------------------------------------------------------
	
	public static void beginShowingAd()
	{
		// Without a connected session the call does nothing, and isShowingAd stays false.
		if (s_bIsConnected)
		{
			// Initiate the ad to be shown - your callback class should also implement FuseCallback.
			final Activity xMainActivity = Asura.getMainActivity();
			// Set before posting, so isShowingAd is already true in the gap before the UI thread
			// calls displayAd.
			s_bShowingAd = true;
			xMainActivity.runOnUiThread(new Runnable()
			{
			
				@Override
				public void run() 
				{
					// The flag is cleared on click or close; adDisplayed leaves it set, so it
					// stays true while the ad is on screen.
					FuseAPI.displayAd(new AsuraFuseApiAdBrowser(), 
									  new FuseAdCallback()
									  {
											@Override
											public void adClicked()
											{
												s_bShowingAd = false;
											}

											@Override
											public void adDisplayed() 
											{
										
											}

											@Override
											public void adWillClose()
											{
												s_bShowingAd = false;
											}
									  }
									  );
				}
				
			});
			
		}				
	}
	
	//-------------------------------------------------------------	
	public static boolean isShowingAd()
	{
		return s_bShowingAd;
	}
	//-------------------------------------------------------------	
	private static boolean s_bIsConnected = false;
	/**
	 * Written by the ad callbacks on the UI thread and read through isShowingAd.
	 */
	private static boolean s_bShowingAd = false;
	
	
	//-------------------------------------------------------------
		
	public static void registerEvent(String xCategory)
	{
		FuseAPI.registerEvent(xCategory);
	}
	
	//-------------------------------------------------------------
	
	public static void registerEventWithParams(String xCategory, String[] axArgs)
	{
		// FUSE uses a hash map of parameters with a string key 
		// and value which __should__ be in 'key','value'
		// pairs.
		Asura.OutputToDebugger.info("AsuraFuseAPI.registerEventWithParams(): " + xCategory + ": " + axArgs);

		// Example: {"level","3","mode","hard","x"} gives {level=3, mode=hard}; a trailing unpaired
		// item is dropped, a repeated key keeps its last value, and a null array throws
		// NullPointerException at the loop.
		HashMap<String, String> xParameters = new HashMap<String, String>();
		int			iPos 					= 0;
		String[]	axPairArray = new String[2];

		// Fill xParameters with pairs of strings as Key/Value
		for(String xCurrent : axArgs)
		{
			// One two-slot buffer is reused, and iPos cycles between 0 and 1 to mark key and
			// value.
			axPairArray[iPos++] = xCurrent;
			
			if (iPos == 2)
			{
				xParameters.put(axPairArray[0], axPairArray[1]);
				iPos = 0;
			}
		}

		FuseAPI.registerEvent(xCategory, xParameters);
	}
	
	
	//-------------------------------------------------------------
	
	public static void setSharingOfPersonalInfoEnabled(boolean bEnabled) 
	{
		// Inverts the meaning: enabled sends 0 to userOptOut, disabled sends 1.
		FuseAPI.userOptOut( bEnabled ? 0 : 1 );
	}
	
	//-------------------------------------------------------------
	
	public static boolean getGameConfigurationValue(String xStringID, String xString)
	{
		try
		{
			String xValue = FuseAPI.getGameConfigurationValue(xStringID);
			// Returns only whether a non-empty value exists, not the value itself; a null value
			// throws here and is caught, so it also yields false.
			return !xValue.isEmpty();
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
