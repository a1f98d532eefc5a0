// Stand-in for the Tapjoy SDK: a connection keeps its app id, secret key and user id; point
// balances are kept per user in memory; balance and spend answers come later, on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TapjoyConnect {
	public static final String s_xCURRENCY_NAME = "points";
	private static final Map<String, Integer> s_xBalances = new HashMap<String, Integer>();
	private static TapjoyConnect s_xInstance = null;

	private final String m_xAppID;
	private final String m_xSecretKey;
	private String m_xUserID = null;
	private TapjoyEarnedPointsNotifier m_xEarnedNotifier = null;
	private boolean m_bOffersShown = false;

	private TapjoyConnect(String xAppID, String xSecretKey) {
		m_xAppID = xAppID;
		m_xSecretKey = xSecretKey;
	}

	/** A request without a context, app id or secret key fails: no instance is left. */
	public static void requestTapjoyConnect(Context xContext, String xAppID, String xSecretKey) {
		boolean bValid = xContext != null && xAppID != null && !xAppID.isEmpty() && xSecretKey != null && !xSecretKey.isEmpty();
		s_xInstance = bValid ? new TapjoyConnect(xAppID, xSecretKey) : null;
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return s_xInstance;
	}

	public void setUserID(String xUserID) {
		m_xUserID = xUserID;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier xNotifier) {
		m_xEarnedNotifier = xNotifier;
	}

	/** Opens the offer wall, where the user can complete offers. */
	public void showOffers() {
		m_bOffersShown = true;
	}

	/** Answered later with the balance the server held when asked. */
	public void getTapPoints(final TapjoyNotifier xNotifier) {
		final int iBalance = getBalance();
		post(new Runnable() {
			public void run() {
				if(m_xUserID == null) {
					xNotifier.getUpdatePointsFailed("No user id");
				} else {
					xNotifier.getUpdatePoints(s_xCURRENCY_NAME, iBalance);
				}
			}
		});
	}

	public void spendTapPoints(final int iAmount, final TapjoySpendPointsNotifier xNotifier) {
		post(new Runnable() {
			public void run() {
				int iBalance = getBalance();
				if(m_xUserID == null || iAmount <= 0 || iAmount > iBalance) {
					xNotifier.getSpendPointsResponseFailed("Cannot spend " + iAmount + " of " + iBalance);
				} else {
					s_xBalances.put(m_xUserID, iBalance - iAmount);
					xNotifier.getSpendPointsResponse(s_xCURRENCY_NAME, iBalance - iAmount);
				}
			}
		});
	}

	/** Test only: the user completes an offer on the open offer wall, earning iPoints. */
	public void completeOffer(int iPoints) {
		if(!m_bOffersShown || m_xUserID == null) {
			throw new IllegalStateException("No offer wall shown to a known user");
		}
		s_xBalances.put(m_xUserID, getBalance() + iPoints);
		if(m_xEarnedNotifier != null) {
			m_xEarnedNotifier.earnedTapPoints(iPoints);
		}
	}

	public String getAppID() {
		return m_xAppID;
	}

	public String getSecretKey() {
		return m_xSecretKey;
	}

	public String getUserID() {
		return m_xUserID;
	}

	public int getBalance() {
		Integer xBalance = (m_xUserID == null) ? null : s_xBalances.get(m_xUserID);
		return (xBalance == null) ? 0 : xBalance;
	}

	private static void post(Runnable xRunnable) {
		new Handler(Looper.getMainLooper()).post(xRunnable);
	}
}
