// Stand-in for the Facebook SDK 3 FacebookDialog: presenting starts the share screen as an
// activity for result (request code 64207) carrying the action and a call id; its result comes
// back through UiLifecycleHelper.onActivityResult to the dialog Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.OpenGraphAction;

import java.io.Serializable;
import java.util.UUID;

public class FacebookDialog
{
	private static final int		DIALOG_REQUEST_CODE = 64207;
	private static final String		ACTION_SHARE = "com.facebook.SHARE";
	public static final String		EXTRA_CALL_ID = "com.facebook.CALL_ID";
	private static final String		EXTRA_ACTION_TYPE = "com.facebook.ACTION_TYPE";
	public static final String		EXTRA_PREVIEW = "com.facebook.PREVIEW";

	public interface Callback
	{
		void onComplete( PendingCall xPendingCall, Bundle xData );

		void onError( PendingCall xPendingCall, Exception xError, Bundle xData );
	}

	public static class PendingCall implements Serializable
	{
		private final String	m_xCallId = UUID.randomUUID().toString();

		/**
		 * The id comes back as a String in this stub, where the SDK's PendingCall returns a UUID.
		 */
		public String getCallId()
		{
			return m_xCallId;
		}

		public int getRequestCode()
		{
			return DIALOG_REQUEST_CODE;
		}
	}

	public static class OpenGraphActionDialogBuilder
	{
		private final Activity	m_xActivity;
		private final Intent	m_xIntent;

		public OpenGraphActionDialogBuilder( Activity xActivity, OpenGraphAction xAction, String xActionType,
			String xPreviewPropertyName )
		{
			m_xActivity = xActivity;
			// A preview property that the action doesn't hold goes into the intent as the text
			// "null" in this stub, where the SDK's builder throws IllegalArgumentException.
			m_xIntent = new Intent( ACTION_SHARE ).putExtra( EXTRA_ACTION_TYPE, xActionType )
				.putExtra( EXTRA_PREVIEW, String.valueOf( xAction.getProperty( xPreviewPropertyName ) ) );
		}

		public FacebookDialog build()
		{
			return new FacebookDialog( m_xActivity, m_xIntent );
		}
	}

	private final Activity	m_xActivity;
	private final Intent	m_xIntent;

	private FacebookDialog( Activity xActivity, Intent xIntent )
	{
		m_xActivity = xActivity;
		m_xIntent = xIntent;
	}

	public PendingCall present()
	{
		PendingCall xCall = new PendingCall();
		m_xActivity.startActivityForResult( new Intent( m_xIntent ).putExtra( EXTRA_CALL_ID, xCall.getCallId() ),
			xCall.getRequestCode() );
		return xCall;
	}
}
