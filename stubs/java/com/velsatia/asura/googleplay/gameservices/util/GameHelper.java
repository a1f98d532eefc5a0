// Stand-in for the Google Play games sign-in helper (GameHelper): signs the player in through a
// sign-in screen started for result RC_SIGN_IN, then silently while the chosen account is kept;
// sign-in and sign-out change its state, and sign-in results reach the GameHelperListener.
package com.velsatia.asura.googleplay.gameservices.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

public class GameHelper
{
	public static final int RC_SIGN_IN = 9001;
	public static final String xACTION_SIGN_IN = "com.velsatia.asura.googleplay.gameservices.util.SIGN_IN";

	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GamesClient	m_xGamesClient = new GamesClient();
	private Activity			m_xActivity;
	private GameHelperListener	m_xListener = null;
	private boolean				m_bDebugLog = false;
	private String				m_xDebugTag = "GameHelper";
	private boolean				m_bAccountChosen = false;
	private boolean				m_bConnectOnStart = true;
	private boolean				m_bSignInPending = false;

	public GameHelper(Activity xActivity)
	{
		m_xActivity = xActivity;
	}

	public void setup(GameHelperListener xListener)
	{
		m_xListener = xListener;
	}

	public void enableDebugLog(boolean bEnabled, String xTag)
	{
		m_bDebugLog = bEnabled;
		m_xDebugTag = xTag;
	}

	/**
	 * Signs in silently when an account was chosen before; otherwise shows the sign-in screen,
	 * unless the player cancelled it or signed out.
	 */
	public void onStart(Activity xActivity)
	{
		m_xActivity = xActivity;
		if (m_bAccountChosen)
		{
			signedIn();
		}
		else if (m_bConnectOnStart)
		{
			showSignIn();
		}
	}

	public void onStop()
	{
		m_xGamesClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		m_bConnectOnStart = true;
		if (m_bAccountChosen)
		{
			signedIn();
		}
		else
		{
			showSignIn();
		}
	}

	public void signOut()
	{
		debugLog("Signing out");
		m_bAccountChosen = false;
		m_bConnectOnStart = false;
		m_xGamesClient.disconnect();
	}

	public boolean isSignedIn()
	{
		return m_xGamesClient.isConnected();
	}

	public GamesClient getGamesClient()
	{
		return m_xGamesClient;
	}

	/**
	 * Ends the sign-in screen: the player chose an account (RESULT_OK) or cancelled.
	 */
	public void onActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		if (iRequestCode != RC_SIGN_IN || !m_bSignInPending)
		{
			return;
		}
		m_bSignInPending = false;
		if (iResultCode == Activity.RESULT_OK)
		{
			m_bAccountChosen = true;
			signedIn();
		}
		else
		{
			debugLog("Sign-in cancelled");
			m_bConnectOnStart = false;
			m_xListener.onSignInFailed();
		}
	}

	private void showSignIn()
	{
		if (!m_bSignInPending)
		{
			m_bSignInPending = true;
			m_xActivity.startActivityForResult(new Intent(xACTION_SIGN_IN), RC_SIGN_IN);
		}
	}

	private void signedIn()
	{
		debugLog("Signed in");
		m_xGamesClient.connect();
		m_xListener.onSignInSucceeded();
	}

	private void debugLog(String xMessage)
	{
		if (m_bDebugLog)
		{
			Log.d(m_xDebugTag, xMessage);
		}
	}
}
