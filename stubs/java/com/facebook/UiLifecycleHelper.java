// Stand-in for the Facebook SDK 3 UiLifecycleHelper: ties the active session and a presented
// FacebookDialog to the activity's lifecycle. It makes an active session if there is none, hands
// login-screen results to the session and a tracked dialog's result to the dialog callback, keeps
// the tracked dialog across saved state, and lets its status callback watch the active session
// while resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private static final String		KEY_PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";

	private final Activity					m_xActivity;
	private final Session.StatusCallback	m_xCallback;
	private FacebookDialog.PendingCall		m_xPendingCall;

	public UiLifecycleHelper( Activity xActivity, Session.StatusCallback xCallback )
	{
		m_xActivity = xActivity;
		m_xCallback = xCallback;
	}

	public void onCreate( Bundle xSavedInstanceState )
	{
		if( Session.getActiveSession() == null )
		{
			Session.setActiveSession( new Session( m_xActivity ) );
		}
		if( xSavedInstanceState != null )
		{
			m_xPendingCall = (FacebookDialog.PendingCall) xSavedInstanceState.getSerializable( KEY_PENDING_CALL );
		}
	}

	public void onResume()
	{
		if( m_xCallback != null )
		{
			Session.watch( m_xCallback, true );
		}
	}

	public void onPause()
	{
		if( m_xCallback != null )
		{
			Session.watch( m_xCallback, false );
		}
	}

	public void trackPendingDialogCall( FacebookDialog.PendingCall xCall )
	{
		m_xPendingCall = xCall;
	}

	/**
	 * A result for the tracked dialog completes it when RESULT_OK carries the dialog's call id, and
	 * is an error otherwise; any other result goes to the active session.
	 */
	public void onActivityResult( int iRequestCode, int iResultCode, Intent xData, FacebookDialog.Callback xDialogCallback )
	{
		FacebookDialog.PendingCall xCall = m_xPendingCall;
		if( xCall != null && iRequestCode == xCall.getRequestCode() )
		{
			m_xPendingCall = null;
			Bundle xResult = ( xData != null ) ? xData.getExtras() : null;
			if( xDialogCallback == null )
			{
				return;
			}
			if( iResultCode == Activity.RESULT_OK && xResult != null
				&& xCall.getCallId().equals( xResult.getString( FacebookDialog.EXTRA_CALL_ID ) ) )
			{
				xDialogCallback.onComplete( xCall, xResult );
			}
			else
			{
				xDialogCallback.onError( xCall, new Exception( "Dialog did not complete" ), xResult );
			}
		}
		else if( Session.getActiveSession() != null )
		{
			Session.getActiveSession().onActivityResult( iRequestCode, iResultCode );
		}
	}

	public void onSaveInstanceState( Bundle xOutState )
	{
		xOutState.putSerializable( KEY_PENDING_CALL, m_xPendingCall );
	}

	public void onDestroy()
	{
		m_xPendingCall = null;
	}
}
