/*
 * Static bridge between the native engine and Google Play game services, built around one shared
 * GameHelper. initialise() must run first, since every other call checks that the helper exists.
 * onStart() connects only after the first signIn() has set s_bAsuraNetLinkManagerActive, so no
 * connection starts until the game asks for one. Sign-in results reach native code through
 * onConnectionSuccess and onConnectionFail, and signOut() reports through onDisconnected. A batch
 * of unlocks is held in s_xAchievementsToUpload until achievement data loads, which happens at
 * once if signed in or when sign-in succeeds; the load listener then clears it.
 */
package com.velsatia.asura.googleplay.gameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivityWrapper;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.googleplay.gameservices.util.GameHelper;

import java.util.Arrays;
import java.util.LinkedList;

public class AsuraGoogleGameServicesAPI {
	// Private members
	private static GameHelper s_xGameHelper = null;
	/**
	 * Set by the first signIn() and never cleared except by initialise(); while false, onStart()
	 * does nothing.
	 */
	private static boolean s_bAsuraNetLinkManagerActive = false;
	
	/**
	 * Replaces any earlier helper and resets the active flag, so after a re-initialise onStart()
	 * stays idle until signIn() runs again.
	 */
	public static void initialise() {		
		Asura.OutputToDebugger.info("Initialising Asura Google Game Services API");
		s_xGameHelper = new GameHelper(Asura.getMainActivity());
		// The listener field is set when the class loads, before this method can be called, so it
		// is not null here.
		s_xGameHelper.setup(s_xGameHelperListener);
		s_xGameHelper.enableDebugLog(AsuraLib.isDebugOutputEnabled(), "Asura");
		
		s_bAsuraNetLinkManagerActive = false;
	}
	
	public static void onStart() {
		if(s_xGameHelper != null && s_bAsuraNetLinkManagerActive) {
			Asura.OutputToDebugger.info("Starting Auto-Sign-in process");
			s_xGameHelper.onStart(Asura.getMainActivity());			
		}
	}

	public static void onStop() {
		if(s_xGameHelper != null) {
			Asura.OutputToDebugger.info("Starting Auto-Sign-out process");
			s_xGameHelper.onStop();
		}
	}
	
	public static boolean isSignedIn() {
		return s_xGameHelper != null && s_xGameHelper.isSignedIn();
	}

	/**
	 * The first call only sets the active flag and runs onStart(), handing the activity to the
	 * helper; later calls start the user-initiated flow. Both paths run on the UI thread.
	 */
	public static void signIn()
	{
		if(s_xGameHelper != null) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(s_bAsuraNetLinkManagerActive) {
						Asura.OutputToDebugger.info("Starting Manual Sign-in process");
						s_xGameHelper.beginUserInitiatedSignIn();
					} else {
						Asura.OutputToDebugger.info("First time connecting, flagging NetLink Manager as Active.");
						s_bAsuraNetLinkManagerActive = true;
						// The flag is now true, so onStart() passes its check.
						onStart();
					}
				}
			});
		}
	}
	
	/**
	 * Signs out on the UI thread, then tells native code about the disconnection straight away,
	 * without waiting for any helper callback.
	 */
	public static void signOut()
	{
		if(s_xGameHelper != null) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
				public void run() {
					Asura.OutputToDebugger.info("Signing out (using UI thread)");
					s_xGameHelper.signOut();
					onDisconnected();	
				}
			});				
		}
	}

	/**
	 * Request code given to the helper's onActivityResult; the wrapper's intent is also looked up
	 * under it.
	 */
	public static int getAPIID() {
		return 9001;
	}
	
	/**
	 * The intent is fetched before the null check, so it is retrieved even when no helper exists.
	 */
	public static void handleActivityResult(int iResultCode) {
		Intent xResultIntent = AsuraActivityWrapper.retrieveIntentForAPI(getAPIID());
		
		if(s_xGameHelper != null) {
			s_xGameHelper.onActivityResult(getAPIID(), iResultCode, xResultIntent);
		}
	}
	
	/*- Callback Listeners ----------------------------------------------------*/
	private static GameHelper.GameHelperListener s_xGameHelperListener = new GameHelper.GameHelperListener() {
		@Override
		public void onSignInFailed() {
			Asura.OutputToDebugger.info("Connection Failed :(");
			AsuraGoogleGameServicesAPI.onConnectionFail();
		}
		
		@Override
		public void onSignInSucceeded() {
			Asura.OutputToDebugger.info("Connection Succeeded :D");
			// A batch asked for while signed out has waited for this sign-in.
			if(s_xAchievementsToUpload != null) {
				// The listener clears the pending list when it finishes, whatever the load status.
				s_xGameHelper.getGamesClient().loadAchievements(s_xAchievementsLoadedListener);
			}
			AsuraGoogleGameServicesAPI.onConnectionSuccess();
		}		
	};
	
	/**
	 * Scores sent while signed out are dropped, not queued.
	 */
	public static void uploadScore(String xLeaderboardID, long liScore)	{
    	if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
    		s_xGameHelper.getGamesClient().submitScore(xLeaderboardID, liScore);
		}
	}
	
	public static void unlockAchievement(String xAchievementID) {
    	if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
    		s_xGameHelper.getGamesClient().unlockAchievement(xAchievementID);
		}
	}
	
	/**
	 * Pending batch of achievement IDs; null means no batch is waiting.
	 */
	static LinkedList<String> s_xAchievementsToUpload = null;
	
	/**
	 * Only one batch is held at a time: for example, {"a","b"} sent while signed out is stored, a
	 * following {"c"} is ignored until that batch is handled, and an empty array does nothing.
	 */
	public static void unlockAchievements(String[] axAchievementIDs) {
		if( axAchievementIDs.length > 0 && s_xAchievementsToUpload == null) {
			// Wait for achievements to be loaded before using this call
			s_xAchievementsToUpload = new LinkedList<String>(Arrays.asList(axAchievementIDs));
			
			// If we're already signed in then we can start requesting the achievement data from the server
			if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
				Asura.getMainActivity().runOnUiThread(new Runnable() {
		    		public void run() {
		    			s_xGameHelper.getGamesClient().loadAchievements(s_xAchievementsLoadedListener);
		    		}
		    	});
			}
		}
		
	}
	
    /**
     * For each pending ID, scans the buffer for a match and unlocks it only if it is a standard,
     * still-locked achievement, so incremental ones are skipped. On a failed status or after
     * sign-out nothing is unlocked, yet the batch is still dropped.
     */
    private static OnAchievementsLoadedListener s_xAchievementsLoadedListener = new OnAchievementsLoadedListener() {
		public void onAchievementsLoaded(int iStatusCode, AchievementBuffer xBuffer) {		
    		if(iStatusCode == GamesClient.STATUS_OK && AsuraGoogleGameServicesAPI.isSignedIn()) {  
        		// For each of the requested achievements...
    			for (String xID : s_xAchievementsToUpload) {
    				// ...find it in the returned achievement data...
    				for (Achievement xAchievement : xBuffer) {
    					if(xAchievement.getAchievementId().equals(xID)) {
    						// ...and request it be unlocked if it's standard and locked.
    						if(xAchievement.getType() == Achievement.TYPE_STANDARD && xAchievement.getState() != Achievement.STATE_UNLOCKED) {
    							s_xGameHelper.getGamesClient().unlockAchievement(xAchievement.getAchievementId());
    						}
    						break;
    					}
    				}
    			}
    		} 
    		xBuffer.close();    		
    		// Clearing the batch lets the next unlockAchievements() call start a new one.
    		s_xAchievementsToUpload = null;
		}
	};
    
	public static void incrementAchievement(String xAchievementID, int iAmount) {		 
		if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
    		s_xGameHelper.getGamesClient().incrementAchievement(xAchievementID, iAmount);
		}
	}
	
	/**
	 * All three display methods start their screens with request code 9002, which differs from
	 * getAPIID().
	 */
	public static void displayAchievements() {		
		if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
	    		public void run() {
	    			Activity xMainActivity = Asura.getMainActivity();
	    			xMainActivity.startActivityForResult(s_xGameHelper.getGamesClient().getAchievementsIntent(), 
	    					9002);
	    		}
	    	});		
		}
	}
	
	public static void displayLeaderboards() {		
		if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
	    		public void run() {
	    			Activity xMainActivity = Asura.getMainActivity();
	    			xMainActivity.startActivityForResult(s_xGameHelper.getGamesClient().getAllLeaderboardsIntent(), 
	    					9002);
	    		}
	    	});		
		}
	}
	
	public static void displayLeaderboard(final String xLeaderboardID) {
		if(s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
	    		public void run() {
	    			Activity xMainActivity = Asura.getMainActivity();
	    			xMainActivity.startActivityForResult(s_xGameHelper.getGamesClient().getLeaderboardIntent(xLeaderboardID), 
	    					9002);
	    		}
	    	});		
		}
	}
	
	/*- Native Callbacks ----------------------------------------------------*/
	private static native void onConnectionFail();
	/**
	 * Implemented natively; called from the listener after any pending achievement load has been
	 * requested.
	 */
	private static native void onConnectionSuccess();
	/**
	 * Implemented natively; called on the UI thread right after signOut().
	 */
	private static native void onDisconnected();
}
