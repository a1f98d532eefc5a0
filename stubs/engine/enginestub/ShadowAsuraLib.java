// Stand-in for the native engine library: AsuraLib's native methods (see Engine).
package enginestub;

import com.velsatia.asura.AsuraBatteryLevelReceiver;
import com.velsatia.asura.AsuraLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = AsuraLib.class, isInAndroidSdk = false)
public class ShadowAsuraLib
{
	@Implementation protected static void init(int iWidth, int iHeight) { Engine.record("AsuraLib.init", iWidth, iHeight); }
	@Implementation protected static boolean step() { Engine.record("AsuraLib.step"); return Engine.s_bStepSucceeds; }
	@Implementation protected static boolean isSubmissionBuild() { return false; }
	@Implementation protected static boolean isDebugOutputEnabled() { return true; }
	/** Each application start is a new process on a phone: the engine, and the app's receiver registration, start clear. */
	@Implementation
	protected static void onApplicationCreate()
	{
		Engine.clear();
		ReflectionHelpers.setStaticField(AsuraBatteryLevelReceiver.class, "s_xReceiver", null);
		Engine.record("AsuraLib.onApplicationCreate");
	}
	@Implementation protected static void onCreate() { Engine.record("AsuraLib.onCreate"); }
	@Implementation protected static void onStart() { Engine.record("AsuraLib.onStart"); }
	@Implementation protected static void onRestart() { Engine.record("AsuraLib.onRestart"); }
	@Implementation protected static void onResume() { Engine.record("AsuraLib.onResume"); }
	@Implementation protected static void onPause() { Engine.record("AsuraLib.onPause"); }
	@Implementation protected static void onStop() { Engine.record("AsuraLib.onStop"); }
	@Implementation protected static void onSaveInstanceState() { Engine.record("AsuraLib.onSaveInstanceState"); }
	@Implementation protected static void onDestroy() { Engine.record("AsuraLib.onDestroy"); }
	@Implementation protected static void onFocusGained() { Engine.record("AsuraLib.onFocusGained"); }
	@Implementation protected static void onFocusLost() { Engine.record("AsuraLib.onFocusLost"); }
	@Implementation protected static void onSurfaceDestroyed() { Engine.record("AsuraLib.onSurfaceDestroyed"); }
	@Implementation protected static void onSurfaceCreated() { Engine.record("AsuraLib.onSurfaceCreated"); }
	@Implementation protected static void onLowBattery() { Engine.record("AsuraLib.onLowBattery"); }
	@Implementation protected static void setPaths(String xData, String xCache) { Engine.record("AsuraLib.setPaths", xData, xCache); }
	@Implementation protected static void setPathsForExpansionAPK(String xMain, String xPatch) { Engine.record("AsuraLib.setPathsForExpansionAPK", xMain, xPatch); }
	@Implementation protected static void setTouchInfo(int[] aiIDs, float[] afX, float[] afY) { Engine.record("AsuraLib.setTouchInfo", aiIDs, afX, afY); }
	@Implementation protected static boolean setKey(int iKeyCode, boolean bIsDown) { Engine.record("AsuraLib.setKey", iKeyCode, bIsDown); return Engine.s_bKeysHandled; }
	@Implementation protected static void processActivityResult(int iID, int iResult) { Engine.record("AsuraLib.processActivityResult", iID, iResult); }
	@Implementation protected static String getLocalisedString(int iTable, int iString) { Engine.record("AsuraLib.getLocalisedString", iTable, iString); return "table " + iTable + " string " + iString; }
	@Implementation protected static int getHashID(String xString) { return xString.hashCode(); }
}
