/*
 * Starts AsuraActivity as the launcher would and checks the work done on first start. The
 * application must be an AsuraApplication that is registered with Asura. Archives must be restored
 * to external storage and a first-run flag saved. The content must be an AsuraView, native code
 * must receive its paths before onCreate, and onApplicationCreate must be the first recorded call.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import enginestub.Engine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs in a JVM of its own (see pom.xml): MainActivity restores its archives only on the process's first activity. */
@RunWith(RobolectricTestRunner.class)
public class AsuraStartTest
{
	@Test
	public void launcherStartsAppRestoresArchivesAndTellsNativeCode() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(RuntimeEnvironment.getApplication() instanceof AsuraApplication);
		assertSame(RuntimeEnvironment.getApplication(), Asura.getApplication());

		AsuraActivity xActivity = Robolectric.buildActivity(AsuraActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		// Exactly four toasts are expected to be shown during this start.
		assertEquals(4, ShadowToast.shownToastCount());
		String xPackage = xActivity.getPackageName();
		// Robolectric's phone has no OBB folder, so redd.bin fails, which is logged; the next archive is still restored.
		assertEquals("external archive", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/data/" + xPackage + "/saves/slot1.txt").toPath())));
		// The notfirst flag in the savegame preferences marks that the first-start work has run.
		assertTrue(xActivity.getSharedPreferences("savegame", 0).getBoolean("notfirst", false));

		View xContent = ((android.view.ViewGroup) xActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(xContent instanceof AsuraView);
		// The second argument of setPaths is expected to be the internal files folder.
		assertEquals(xActivity.getFilesDir().getPath(), Engine.calls("AsuraLib.setPaths").get(0)[1]);
		// A launcher intent leaves no alarm intent stored.
		assertEquals(0, AsuraAlarmSystem.s_xStoredIntents.size());
		assertEquals("AsuraLib.onApplicationCreate", Engine.names().get(0));
		assertTrue(Engine.names().indexOf("AsuraLib.setPaths") < Engine.names().indexOf("AsuraLib.onCreate"));
	}
}
