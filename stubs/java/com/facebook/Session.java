// Stand-in for the Facebook SDK 3 Session: sessions open, close and gain permissions in memory.
// The login screen (for opening or for new permissions) is an activity started for result with
// request code 64206; its result, handed to UiLifecycleHelper.onActivityResult, grants what was
// asked (RESULT_OK) or refuses it. A login's token is kept until closeAndClearTokenInformation, and
// opens later sessions without any screen.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call( Session xSession, SessionState eState, Exception xException );
	}

	public static class NewPermissionsRequest
	{
		private final Activity		m_xActivity;
		private final List<String>	m_xPermissions;
		private StatusCallback		m_xCallback;

		public NewPermissionsRequest( Activity xActivity, List<String> xPermissions )
		{
			m_xActivity = xActivity;
			m_xPermissions = xPermissions;
		}

		public NewPermissionsRequest setCallback( StatusCallback xCallback )
		{
			m_xCallback = xCallback;
			return this;
		}
	}

	private static final int		LOGIN_REQUEST_CODE = 64206;
	private static final String		ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String		EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";

	private static Session				s_xActiveSession;
	/** Permissions of the token kept from the last login; null when none is kept. */
	private static List<String>			s_xTokenPermissions;
	/** Callbacks told of every state change of the active session (see UiLifecycleHelper). */
	private static List<StatusCallback>	s_xWatchers = new ArrayList<StatusCallback>();

	private SessionState		m_eState = SessionState.CREATED;
	private final List<String>	m_xPermissions = new ArrayList<String>();
	/** What the login screen now showing asks for; null when none shows. */
	private List<String>		m_xAsked;
	/** Told once, when the open or permission request under way finishes. */
	private StatusCallback		m_xPending;

	public Session( Context xContext )
	{
	}

	public static Session getActiveSession()
	{
		return s_xActiveSession;
	}

	public static void setActiveSession( Session xSession )
	{
		s_xActiveSession = xSession;
	}

	static void watch( StatusCallback xWatcher, boolean bWatch )
	{
		s_xWatchers.remove( xWatcher );
		if( bWatch )
		{
			s_xWatchers.add( xWatcher );
		}
	}

	/**
	 * Opens the active session (a fresh one if there is none or it is closed): at once from a kept
	 * token, else through the login screen if bAllowLoginUI, else it fails. xCallback hears when
	 * opening finishes.
	 */
	public static void openActiveSession( Activity xActivity, boolean bAllowLoginUI, StatusCallback xCallback )
	{
		if( s_xActiveSession == null || s_xActiveSession.m_eState.isClosed() )
		{
			s_xActiveSession = new Session( xActivity );
		}
		Session xSession = s_xActiveSession;
		xSession.m_xPending = xCallback;

		if( s_xTokenPermissions != null )
		{
			xSession.m_xPermissions.addAll( s_xTokenPermissions );
			xSession.setState( SessionState.OPENED, null );
		}
		else if( bAllowLoginUI )
		{
			xSession.m_eState = SessionState.OPENING;
			xSession.showLogin( xActivity, new ArrayList<String>() );
		}
		else
		{
			xSession.setState( SessionState.CLOSED_LOGIN_FAILED, new Exception( "No login is kept and no login screen was allowed" ) );
		}
	}

	public void requestNewPublishPermissions( NewPermissionsRequest xRequest )
	{
		m_xPending = xRequest.m_xCallback;
		showLogin( xRequest.m_xActivity, xRequest.m_xPermissions );
	}

	private void showLogin( Activity xActivity, List<String> xPermissions )
	{
		m_xAsked = new ArrayList<String>( xPermissions );
		xActivity.startActivityForResult( new Intent( ACTION_LOGIN ).putStringArrayListExtra( EXTRA_PERMISSIONS,
			new ArrayList<String>( xPermissions ) ), LOGIN_REQUEST_CODE );
	}

	/**
	 * The login screen's answer: RESULT_OK grants what it asked for; anything else refuses it,
	 * which fails an opening session and leaves an open one as it was.
	 */
	void onActivityResult( int iRequestCode, int iResultCode )
	{
		if( iRequestCode != LOGIN_REQUEST_CODE || m_xAsked == null )
		{
			return;
		}
		List<String> xAsked = m_xAsked;
		m_xAsked = null;

		if( iResultCode == Activity.RESULT_OK )
		{
			xAsked.removeAll( m_xPermissions );
			m_xPermissions.addAll( xAsked );
			s_xTokenPermissions = new ArrayList<String>( m_xPermissions );
			setState( isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null );
		}
		else
		{
			setState( isOpened() ? m_eState : SessionState.CLOSED_LOGIN_FAILED, new Exception( "Login screen refused" ) );
		}
	}

	private void setState( SessionState eState, Exception xException )
	{
		m_eState = eState;
		StatusCallback xPending = m_xPending;
		m_xPending = null;
		if( xPending != null )
		{
			xPending.call( this, eState, xException );
		}
		if( this == s_xActiveSession )
		{
			for( StatusCallback xWatcher : new ArrayList<StatusCallback>( s_xWatchers ) )
			{
				xWatcher.call( this, eState, xException );
			}
		}
	}

	public void closeAndClearTokenInformation()
	{
		s_xTokenPermissions = null;
		m_xPermissions.clear();
		m_xAsked = null;
		setState( SessionState.CLOSED, null );
	}

	public SessionState getState()
	{
		return m_eState;
	}

	public boolean isOpened()
	{
		return m_eState.isOpened();
	}

	public List<String> getPermissions()
	{
		return Collections.unmodifiableList( m_xPermissions );
	}
}
