/*
 * Calls Asura's dialog, toast, intent and quit functions on a Robolectric AsuraActivity and checks
 * what shows or starts. The dialog and click helpers idle the main looper, since showing dialogs
 * and acting on clicks run there. The assert test reads each answer back through
 * getAssertResponse, as native code would poll for it.
 */
package com.velsatia.asura;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.MailTo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Dialogs, toasts, the assert dialog, intents and quit, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class AsuraDialogsTest
{
	/**
	 * The activity is built for each test instance, so every test starts with a freshly resumed
	 * activity.
	 */
	private final Activity m_xActivity = Robolectric.buildActivity(AsuraActivity.class).setup().get();

	private static AlertDialog dialog()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int iButton)
	{
		dialog().getButton(iButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertDialogsPopupAndToasts()
	{
		List<String> xClicks = new ArrayList<String>();
		Asura.displayAlertDialog(m_xActivity, "Title", "Body", null, "Yes", (d, i) -> xClicks.add("yes"), "No", (d, i) -> xClicks.add("no"));
		assertEquals("Title", shadowOf(dialog()).getTitle());
		click(BUTTON_NEGATIVE);
		// With a single button given, it becomes the neutral button.
		Asura.displayAlertDialog(m_xActivity, "", "One", null, "Ok", (d, i) -> xClicks.add("ok"));
		click(BUTTON_NEUTRAL);
		assertEquals(List.of("no", "ok"), xClicks);

		Asura.displayPopupDialog("Popup");
		assertEquals("Popup", shadowOf(dialog()).getMessage());
		click(BUTTON_NEUTRAL);
		assertFalse(dialog().isShowing());

		Asura.displayToast("Hello");
		Asura.displayToast(R.string.app_name);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("Hello") && ShadowToast.showedToast("Asura"));
	}

	/** Each answer of the assert dialog is read back through getAssertResponse; a toast meanwhile leaves it open. */
	@Test
	public void assertResponses()
	{
		Asura.requestAssertResponse("Boom", "x > 0", "../../src/a.cpp", 12, true);
		// The message joins the condition, file and line, and the leading ../ parts of the path
		// are dropped.
		assertEquals("Condition: x > 0\nFile: src/a.cpp\nLine: 12", shadowOf(dialog()).getMessage());
		Asura.displayToast("meanwhile");
		assertTrue(dialog().isShowing());
		// 999 means no answer yet. The positive button answers 3, and it is offered only when the
		// last argument is true.
		assertEquals(999, Asura.getAssertResponse());
		click(BUTTON_POSITIVE);
		assertEquals(3, Asura.getAssertResponse());

		for (int[] aiCase : new int[][] { { BUTTON_NEGATIVE, 1 }, { BUTTON_NEUTRAL, 2 }, { 0, 0 } })
		{
			Asura.requestAssertResponse("Boom", "x", "a.cpp", 1, false);
			assertEquals(999, Asura.getAssertResponse());
			// With false the positive button is hidden, and negative, neutral and cancel answer 1,
			// 2 and 0.
			assertEquals(View.GONE, dialog().getButton(BUTTON_POSITIVE).getVisibility());
			if (aiCase[0] != 0) click(aiCase[0]);
			else dialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(aiCase[1], Asura.getAssertResponse());
		}
	}

	@Test
	public void intentsAndQuit()
	{
		Asura.openURL("http://example.com/a");
		Asura.openGooglePlay("com.velsatia.game");
		Asura.sendMail("me@example.com", "Hi there", "A & B");
		shadowOf(Looper.getMainLooper()).idle();

		// The most recent activity comes out first, so the mail chooser, which was started last,
		// is read before the store and URL intents.
		Intent xChooser = shadowOf(m_xActivity).getNextStartedActivity();
		Intent xMail = xChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, xMail.getAction());
		assertEquals("me@example.com", MailTo.parse(xMail.getDataString()).getTo());
		// Subject and body are percent-encoded, so the space and the ampersand become %20 and %26.
		assertEquals("mailto:me@example.com?subject=Hi%20there&body=A%20%26%20B", xMail.getDataString());
		assertEquals("market://details?id=com.velsatia.game", shadowOf(m_xActivity).getNextStartedActivity().getDataString());
		Intent xURL = shadowOf(m_xActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, xURL.getAction());
		assertEquals("http://example.com/a", xURL.getDataString());

		Asura.quitApplication();
		assertTrue(m_xActivity.isFinishing());
	}
}
