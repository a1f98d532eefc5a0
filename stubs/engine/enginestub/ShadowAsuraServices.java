// Stand-in for the native engine library: the native methods of the app's service classes (see Engine).
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowAsuraServices
{
	@Implements(className = "com.velsatia.asura.AsuraAlarmSystem", isInAndroidSdk = false)
	public static class AlarmSystem
	{
		@Implementation protected static String getAlarmTitle() { Engine.record("AsuraAlarmSystem.getAlarmTitle"); return "Alarm"; }
		@Implementation protected static void alarmCallback(int iHandle, byte[] abChunkData) { Engine.record("AsuraAlarmSystem.alarmCallback", iHandle, abChunkData); }
	}

	@Implements(className = "com.velsatia.asura.AsuraIAPSystem", isInAndroidSdk = false)
	public static class IAPSystem
	{
		@Implementation protected static boolean processItemPurchased(int iProductID) { Engine.record("AsuraIAPSystem.processItemPurchased", iProductID); return true; }
		@Implementation protected static boolean processItemRevoked(int iProductID) { Engine.record("AsuraIAPSystem.processItemRevoked", iProductID); return true; }
		@Implementation protected static boolean isPurchaseConsumable(String xProductID) { Engine.record("AsuraIAPSystem.isPurchaseConsumable", xProductID); return false; }
	}

	@Implements(className = "com.velsatia.asura.unittests.AsuraJNIUnitTest", isInAndroidSdk = false)
	public static class JNIUnitTest
	{
		private static final String xUTF8 = "Asura_Android_JNI_String Unit Test (UTF-8)";
		private static final String xUNICODE = "Asura_Android_JNI_String Unit Test (Unicode)";

		@Implementation protected static boolean testJavaUnicodeStringNative(String xString) { Engine.record("AsuraJNIUnitTest.testJavaUnicodeStringNative", xString); return xUNICODE.equals(xString); }
		@Implementation protected static boolean testJavaUTF8StringNative(String xString) { Engine.record("AsuraJNIUnitTest.testJavaUTF8StringNative", xString); return xUTF8.equals(xString); }
		@Implementation protected static String testReturnedJavaStringNative() { Engine.record("AsuraJNIUnitTest.testReturnedJavaStringNative"); return xUNICODE; }
	}

	@Implements(className = "com.velsatia.asura.googleplay.AsuraGooglePlayAPI", isInAndroidSdk = false)
	public static class GooglePlayAPI
	{
		/** No key: the engine stand-in holds none. */
		@Implementation protected static String getPublicKey() { Engine.record("AsuraGooglePlayAPI.getPublicKey"); return ""; }
	}

	@Implements(className = "com.velsatia.asura.googleplay.billing.v3.AsuraGooglePlayBilling_V3", isInAndroidSdk = false)
	public static class GooglePlayBilling
	{
		@Implementation protected static void onConnected() { Engine.record("AsuraGooglePlayBilling_V3.onConnected"); }
		@Implementation protected static void onProductDataReceived(String xID, String xTitle, String xDescription, String xPrice) { Engine.record("AsuraGooglePlayBilling_V3.onProductDataReceived", xID, xTitle, xDescription, xPrice); }
		@Implementation protected static void onPurchaseRestored(int iProductHashID) { Engine.record("AsuraGooglePlayBilling_V3.onPurchaseRestored", iProductHashID); }
		@Implementation protected static void onTransactionsRestored() { Engine.record("AsuraGooglePlayBilling_V3.onTransactionsRestored"); }
		/** The request code the engine routes billing results by. */
		@Implementation protected static int getAPIID() { return "GooglePlayBilling".hashCode() & 0xffff; }
	}

	@Implements(className = "com.velsatia.asura.googleplay.gameservices.AsuraGoogleGameServicesAPI", isInAndroidSdk = false)
	public static class GameServices
	{
		@Implementation protected static void onConnectionFail() { Engine.record("AsuraGoogleGameServicesAPI.onConnectionFail"); }
		@Implementation protected static void onConnectionSuccess() { Engine.record("AsuraGoogleGameServicesAPI.onConnectionSuccess"); }
		@Implementation protected static void onDisconnected() { Engine.record("AsuraGoogleGameServicesAPI.onDisconnected"); }
	}

	@Implements(className = "com.velsatia.asura.facebook.AsuraFacebookAPI", isInAndroidSdk = false)
	public static class Facebook
	{
		@Implementation protected static void registerID(int iID) { Engine.record("AsuraFacebookAPI.registerID", iID); }
	}

	@Implements(className = "com.velsatia.asura.facebook.AsuraFacebookAPI$NativeCallback", isInAndroidSdk = false)
	public static class FacebookCallback
	{
		@Implementation protected static void call(int iCallbackOrdinal, boolean bSuccess) { Engine.record("NativeCallback.call", iCallbackOrdinal, bSuccess); }
	}

	@Implements(className = "com.velsatia.asura.tapjoy.AsuraTapjoy", isInAndroidSdk = false)
	public static class Tapjoy
	{
		@Implementation protected static void awardTapjoyPoints(int iAmount) { Engine.record("AsuraTapjoy.awardTapjoyPoints", iAmount); }
	}

	@Implements(className = "com.velsatia.asura.adcolony.AsuraAdColony", isInAndroidSdk = false)
	public static class AdColony
	{
		@Implementation protected static void onVideoFinished(String xZone) { Engine.record("AsuraAdColony.onVideoFinished", xZone); }
		@Implementation protected static void onCurrencyAwarded(String xZone, int iAmount) { Engine.record("AsuraAdColony.onCurrencyAwarded", xZone, iAmount); }
	}

	@Implements(className = "com.velsatia.asura.flurry.AsuraFlurryAPI", isInAndroidSdk = false)
	public static class Flurry
	{
		@Implementation protected static void onAdFinished(String xZone) { Engine.record("AsuraFlurryAPI.onAdFinished", xZone); }
		@Implementation protected static void onVideoCompleted(String xZone) { Engine.record("AsuraFlurryAPI.onVideoCompleted", xZone); }
	}
}
