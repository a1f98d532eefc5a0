package com.velsatia.asura;

/**
 * Java side of the native library. Calling any native method here before loadSystemLibrary has
 * succeeded throws UnsatisfiedLinkError.
 */
public class AsuraLib
{
	/**
	 * Main entry point
	 */
	public static native void init(int iAssetManager, int iContext);

	/**
	 * Called to step the native code library.
	 * @return Returns true if the step was successful, otherwise false. 
	 */
	public static native boolean step();

	/**
	 * Outputs whether we are in publish (submission) build or not.
	 */
	public static native boolean isSubmissionBuild();
	
	/**
	 * Outputs whether debugging output is enabled, which can be set at runtime
	 */
	public static native boolean isDebugOutputEnabled();
	
	/**
	 * Main class used as our entry point.
	 */
	public static Class<?> s_xMainActivityClass = AsuraActivity.class;
	
	/**
	 * Outputs the project name we built version of the library for.
	 * @return Returns the game name, which can then be used to load any additional game libraries we might have.
	 */
	public static native String getProjectName();
	
	/**
	 * Called from Java when the application is first created.
	 */
	public static native void onApplicationCreate();
	
	/**
	 * Called from Java when the activity is created.
	 */
	public static native void onCreate();
	
	/**
	 * Called from Java when the activity is about to be started.
	 */
	public static native void onStart();

	/**
	 * Called from Java when the activity is about to have it's focus restored.
	 */
	public static native void onRestart();
	
	/**
	 * Called from Java when the activity has obtained focus.
	 */
	public static native void onResume();
	
	/**
	 * Called from Java when the activity has lost focus.
	 */
	public static native void onPause();
	
	/**
	 * Called from Java when the activity has been stopped.
	 */
	public static native void onStop();
		
	/**
	 *	Allows an activity to save state and prepare for a configuration change.
	 */
	public static native void onSaveInstanceState();
	
	/**
	 * Called from Java when the activity is about to be destroyed.
	 */
	public static native void onDestroy();
	
	/**
	 * Called from Java when we gain focus (e.g. returning from a modal dialog etc)
	 */
	public static native void onFocusGained();
	
	/**
	 * Called from Java when we lose focus (e.g. from a modal dialog etc)
	 */
	public static native void onFocusLost();
	
	/**
	 * Called when the underlying surface has been destroyed and is no longer valid.
	 */
	public static native void onSurfaceDestroyed();
	
	/**
	 * Called when the underlying surface has been created and it is now safe to draw to it.
	 */	
	public static native void onSurfaceCreated();
	
	/**
	 * Called when the battery is low and power saving should be used.
	 */	
	public static native void onLowBattery();
	
	/**
	 * Called from Java to set game paths
	 * @param xDataRootPath Path to the files needed by the library (e.g. save data, assets etc) which persist for the lifetime of the application.
	 * @param xCacheRootPath Path to the files needed by the library that are cached data and can be safely removed by Android if needed
	 */
	public static native void setPaths(String xDataRootPath, String xCacheRootPath);
	
	/**
	 * Called from Java to set the available expansion APK path for the main APK and Patch APK.
	 */
	public static native void setPathsForExpansionAPK(String xMainPath, String xPatchPath);
	
	/**
	 * Called from Java to pass on touch info to the native library.
	 */
	public static native void setTouchInfo(int[] ptouchesIDs,float[] pfPositionsX, float[] pfPositionsY);
	
	
	/**
	 * Called from Java when a key is pressed.
	 * @param iKeyCode Virtual key code that is being pressed
	 * @param bIsDown Value of 1 (true) reports the key is down, a value of 0 (false) reports the key is released.
	 */
	public static native boolean setKey(int iKeyCode, boolean bIsDown);
	
	
	/**
	 * Called from Java when an external application returns a value to the in-game activity.
	 * @param iActivityID ID used to identify the activity we need to return to
	 * @param iResultCode Result determined by Android
	 */
	public static native void processActivityResult(int iActivityID, int iResultCode);
	
	/**
	 * Returns a localised string based on the given ID
	 * @return Returns localised string if successful, otherwise returns the default value.
	 */
	public static native String getLocalisedString(int iIDStHash, int iIDStStringID);
	
	/**
	 * Returns a hashID for a given string
	 * @return Returns the hashID
	 */
	public static native int getHashID(String xString);
	
	/**
	 * Whether the native library has been loaded
	 */
	private static boolean s_bIsSystemLibraryLoaded = false;
	public static void loadSystemLibrary()
	{
		// Only a successful load sets the flag. After success, later calls do nothing, while a
		// failed load is attempted again on the next call.
		if(!s_bIsSystemLibraryLoaded)
		{
			final String szLibraryName = "Asura_Android";
			
			try
			{
				// The name is mapped to the platform file name, libAsura_Android.so on Android.
				System.loadLibrary(szLibraryName);
				
				System.err.println("Native code library '" + szLibraryName + "' loaded successfully.\n");
				s_bIsSystemLibraryLoaded = true;
			}
			catch( Exception | UnsatisfiedLinkError e )
			{
				System.err.println("Native code library '" + szLibraryName + "' failed to load.\n" + e);
			}
		}
	}	
}
