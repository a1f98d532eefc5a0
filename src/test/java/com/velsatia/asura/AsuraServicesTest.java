/*
 * Checks Asura's helper services on a Robolectric AsuraActivity. The areas covered are asset
 * lookup through registered accessors and packaged assets, directory creation and external storage
 * state, locale and memory facts, shared preferences, purchases queued for native code, and string
 * round trips across JNI. Native calls are read back from Engine, which records each call by name
 * with its arguments.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.velsatia.asura.unittests.AsuraJNIUnitTest;

import enginestub.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Assets and files, device facts, preferences, purchases and the JNI checks. */
@RunWith(RobolectricTestRunner.class)
public class AsuraServicesTest
{
	private final Activity m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup().get();

	private static String read(AssetFileDescriptor xDescriptor) throws Exception
	{
		// Reads exactly the length that the descriptor declares.
		return new String(xDescriptor.createInputStream().readNBytes((int)xDescriptor.getLength()));
	}

	/** Registered accessors answer first, given the fixed name; then the packaged assets; a missing asset gives null. */
	@Test
	public void assetsAndFiles() throws Exception
	{
		File xRoot = Files.createTempDirectory("asura").toFile();
		File xOverride = Files.write(new File(xRoot, "b.ogg").toPath(), "accessor".getBytes()).toFile();
		// The accessor receives the name lower-cased with its backslashes turned into slashes, so
		// it matches only that fixed form.
		Asura.registerAssetFileDescriptorAccess(xName -> {
			// Length 8 is the byte count of the word written to the file.
			try { return xName.equals("data/lvl/b.ogg") ? new AssetFileDescriptor(ParcelFileDescriptor.open(xOverride, ParcelFileDescriptor.MODE_READ_ONLY), 0, 8) : null; }
			catch (Exception xException) { throw new RuntimeException(xException); }
		});
		assertEquals("accessor", read(Asura.getAssetDescriptor("Data\\Lvl/B.OGG")));
		// The accessor does not hold this name, so lookup falls back to the packaged asset.
		assertEquals("asura", read(Asura.getAssetDescriptor("Data\\Lvl/A.OGG")));
		assertNull(Asura.getAssetDescriptor("data/lvl/none.ogg"));

		// Only the folders of the path are created; the last part is taken as a file name and is
		// not made.
		Asura.ensureDirectoryExists(xRoot + "/a/b/c/f.dat");
		assertTrue(new File(xRoot, "a/b/c").isDirectory());
		assertFalse(new File(xRoot, "a/b/c/f.dat").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Asura.isExternalStorageAvailable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Asura.isExternalStorageAvailable());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), Asura.getExternalStoragePath());
	}

	@Test
	public void deviceFacts()
	{
		Locale xLocale = Locale.getDefault();
		Locale.setDefault(new Locale("fr", "CA"));
		// Language and country come back as hash ids of their codes, not as text.
		assertEquals(AsuraLib.getHashID("fr"), Asura.getLanguageCode());
		assertEquals(AsuraLib.getHashID("CA"), Asura.getCountryCode());
		Locale.setDefault(xLocale);

		ActivityManager.MemoryInfo xInfo = new ActivityManager.MemoryInfo();
		// The test expects the shadow to keep this same object, so setting availMem later changes
		// what the next calls read.
		xInfo.totalMem = 2000; xInfo.availMem = 900; xInfo.threshold = 100;
		shadowOf((ActivityManager)m_xActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(xInfo);
		long lUsed = Asura.getUsedMemory();
		assertEquals(2000, Asura.getTotalMemory());
		assertEquals(100, Asura.getLowMemThreshold());
		xInfo.availMem = 700;
		assertEquals(700, Asura.getAvailableMemory());
		// Used memory is expected to rise by exactly the 200 that available memory dropped.
		assertEquals(lUsed + 200, Asura.getUsedMemory());

		assertEquals(Build.MODEL + " running Android ver. " + Build.VERSION.RELEASE + "\n", Asura.getPhoneDetails());
	}

	/** Values land in the named private preferences file, "Asura" when none is named. */
	@Test
	public void preferences()
	{
		AsuraSharedPreferences.setBooleanValue("b", true);
		AsuraSharedPreferences.setFloatValue("f", 1.5f);
		AsuraSharedPreferences.setIntValue("Save", "i", 7);
		AsuraSharedPreferences.setStringValue("Save", "s", "text");
		assertTrue(m_xActivity.getSharedPreferences("Asura", Context.MODE_PRIVATE).getBoolean("b", false));
		assertEquals(1.5f, AsuraSharedPreferences.getFloatValue("f", 0), 0);
		assertEquals(7, AsuraSharedPreferences.getIntValue("Save", "i", 0));
		assertEquals("text", AsuraSharedPreferences.getStringValue("Save", "s", null));
		// s was stored in the Save file rather than the default file, so the default value comes
		// back here.
		assertEquals("none", AsuraSharedPreferences.getStringValue("s", "none"));
	}

	/** Purchases and revocations wait in preferences until native code acknowledges each. */
	@Test
	public void purchasesKeptForNativeCode()
	{
		int iGold = AsuraLib.getHashID("gold"), iGem = AsuraLib.getHashID("gem");
		AsuraIAPSystem.addNewPurchase("gold");
		AsuraIAPSystem.addNewPurchase("gem");
		AsuraIAPSystem.addRevokedPurchase("sword");
		// Each purchase is stored under PCHD as its hash id followed by a comma; revocations are
		// kept under RVKD, which is checked below.
		assertEquals(iGold + "," + iGem + ",", AsuraSharedPreferences.getStringValue("PCHD", ""));

		AsuraIAPSystem.checkForNewPurchases();
		// The second check finds nothing new: two purchases give exactly two calls, in the order
		// they were added.
		AsuraIAPSystem.checkForNewPurchases();
		assertEquals(2, Engine.calls("AsuraIAPSystem.processItemPurchased").size());
		assertEquals(iGem, Engine.calls("AsuraIAPSystem.processItemPurchased").get(1)[0]);
		assertEquals(AsuraLib.getHashID("sword"), Engine.calls("AsuraIAPSystem.processItemRevoked").get(0)[0]);
		// Both lists are emptied rather than removed, since a missing key would give ? instead.
		assertEquals("", AsuraSharedPreferences.getStringValue("PCHD", "?") + AsuraSharedPreferences.getStringValue("RVKD", "?"));
	}

	@Test
	public void jniStringRoundTrips()
	{
		assertTrue(AsuraJNIUnitTest.testJavaUTF8String() && AsuraJNIUnitTest.testJavaUnicodeString() && AsuraJNIUnitTest.testReturnedJavaString());
		assertTrue(AsuraJNIUnitTest.testUnicodeCharString(AsuraJNIUnitTest.testReturnedJavaStringNative()));
		assertEquals(1, Engine.calls("AsuraJNIUnitTest.testJavaUTF8StringNative").size());
	}
}
