/*
 * Robolectric tests of the Tapjoy bridge. connect() gives the phone a device id, connects with
 * fixed app and key values, and returns the connection instance so a test can complete offers on
 * it. Each test then calls checkForNewPoints and runs the main looper. It checks the
 * awardTapjoyPoints calls recorded by Engine, the remaining balance, the toasts, and the "Asura"
 * log.
 */
package com.velsatia.asura.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivity;
import com.velsatia.asura.AsuraLib;

import enginestub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsuraTapjoyTest {
	@Before
	public void start() {
		Robolectric.buildActivity(AsuraActivity.class).setup();
		Engine.clear();
	}

	private static TapjoyConnect connect(String xPhoneID) {
		// The device id set here becomes the connection's user id, as the first test's "phone-1"
		// shows.
		shadowOf((TelephonyManager) Asura.getMainActivity().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(xPhoneID);
		AsuraTapjoy.connect("app-1", "key-1");
		return TapjoyConnect.getTapjoyConnectInstance();
	}

	@Test
	public void offerPointsAreCreditedOnceSpentAndToasted() {
		TapjoyConnect xConnect = connect("phone-1");
		assertEquals("app-1 key-1 phone-1", xConnect.getAppID() + " " + xConnect.getSecretKey() + " " + xConnect.getUserID());
		AsuraTapjoy.showOffers();
		xConnect.completeOffer(5);

		AsuraTapjoy.checkForNewPoints();
		// This second check comes before the looper has run anything, so the first one is still
		// under way.
		AsuraTapjoy.checkForNewPoints(); // still pending: does nothing
		// Running the looper finishes both checks, and the expected result is a single award of 5.
		shadowOf(Looper.getMainLooper()).idle();

		List<Object[]> axAwards = Engine.calls("AsuraTapjoy.awardTapjoyPoints");
		assertEquals(1, axAwards.size());
		assertEquals(5, axAwards.get(0)[0]);
		// A balance of 0 shows that the 5 points were spent, not just read.
		assertEquals(0, xConnect.getBalance());
		String xFormat = AsuraLib.getLocalisedString(3347807, AsuraTapjoy.s_iSTRING_MESSAGE_TAPJOY_AWARD);
		assertEquals(String.format(xFormat, 5), ShadowToast.getTextOfLatestToast());
		// The toast count is kept so the later check can prove that no new toast appeared.
		int iToasts = ShadowToast.shownToastCount();

		// The points were spent: the next check finds nothing new and shows nothing.
		AsuraTapjoy.checkForNewPoints();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Engine.calls("AsuraTapjoy.awardTapjoyPoints").size());
		assertEquals(iToasts, ShadowToast.shownToastCount());
	}

	@Test
	public void pointsAreCreditedOnlyOnceSpent() {
		TapjoyConnect xConnect = connect("phone-1");
		AsuraTapjoy.showOffers();
		xConnect.completeOffer(5);
		// A check while the points found are still being spent does not find them again.
		AsuraTapjoy.checkForNewPoints();
		// runOneTask runs only the first posted task, so the next check starts while the points it
		// found are still being spent.
		shadowOf(Looper.getMainLooper()).runOneTask();
		AsuraTapjoy.checkForNewPoints();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Engine.calls("AsuraTapjoy.awardTapjoyPoints").size());

		// Points that another of the player's apps spends first fail this spend, and are not credited.
		xConnect.completeOffer(3);
		AsuraTapjoy.checkForNewPoints();
		// Spending the 3 points directly on the connection, before the looper runs the bridge's
		// own spend, imitates another app spending them first. The empty notifier ignores the
		// outcome.
		xConnect.spendTapPoints(3, new TapjoySpendPointsNotifier() {
			public void getSpendPointsResponse(String xCurrency, int iTotal) {}
			public void getSpendPointsResponseFailed(String xError) {}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The count stays at 1, so the 3 points were never awarded.
		assertEquals(1, Engine.calls("AsuraTapjoy.awardTapjoyPoints").size());
	}

	@Test
	public void failedCheckFreesTheLock() {
		connect(null); // no user id from the phone: the balance request fails
		// Each check runs to completion. If the first failure kept the lock, the second check
		// would log no error and the count below would be 1, not 2.
		for(int i = 0; i < 2; ++i) {
			AsuraTapjoy.checkForNewPoints();
			shadowOf(Looper.getMainLooper()).idle();
		}
		int iErrors = 0;
		for(ShadowLog.LogItem xItem : ShadowLog.getLogsForTag("Asura")) {
			// This counts only log messages under the tag "Asura" that start with the Tapjoy error
			// prefix.
			iErrors += xItem.msg.startsWith("Tapjoy UpdatePoints error") ? 1 : 0;
		}
		assertEquals(2, iErrors);
		assertEquals(0, Engine.calls("AsuraTapjoy.awardTapjoyPoints").size());
	}
}
