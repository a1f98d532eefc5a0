/*
 * Bridges Facebook login, photo upload and Open Graph story posting for the native layer,
 * reporting each outcome through NativeCallback, whose ordinal identifies the operation. The host
 * activity's lifecycle calls must be forwarded to the static UiLifecycleHelper, which onCreate
 * creates. init must run before activity results arrive, so that the share dialog callback exists.
 * Upload and post first go through ensurePermissions: when permissions are missing it requests
 * them and returns false, and a retry callback re-enters the same method once they are granted.
 * Network requests and toasts are started on the main activity's UI thread.
 */
package com.velsatia.asura.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivityWrapper;
import com.velsatia.asura.AsuraConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Access Facebook through the Asura C/C++ layer.
 */

public class AsuraFacebookAPI
{
	/**
	 * Created in onCreate; share and every lifecycle forwarder dereference it, so they need
	 * onCreate to have run first.
	 */
	private static UiLifecycleHelper			s_xUiHelper;
	/**
	 * Passed to the helper in onActivityResult, it turns share dialog results into SHARE
	 * callbacks: true on completion, false on error.
	 */
	private static FacebookDialog.Callback		s_xDialogCallback;

	private AsuraFacebookAPI()
	{
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Setup/registering stuff.
	//
	public static void init()
	{
		//
		// Register the activity result request codes with the native layer.
		//
		registerID( 64206 );
		registerID( 64207 );

		s_xDialogCallback = new FacebookDialog.Callback()
		{
			@Override
			public void onComplete( FacebookDialog.PendingCall pendingCall, Bundle data )
			{
				NativeCallback.SHARE.call( true );
			}

			@Override
			public void onError( FacebookDialog.PendingCall pendingCall, Exception error, Bundle data )
			{
				NativeCallback.SHARE.call( false );
			}
		};
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Login management.
	//
	public static void login()
	{
		login( true ); // default is to allow presentation of a dialog
	}

	/**
	 * Opens without showing a login dialog, then returns whether the active session is open at
	 * this moment. The open itself is posted to the UI thread, so a session still opening reads as
	 * false here and its outcome arrives later through LOGIN.
	 */
	public static boolean retrieveLogin()
	{
		login( false );
		return Session.getActiveSession().isOpened();
	}

	/**
	 * Reports LOGIN true at once when the session is already open. Otherwise it replaces a missing
	 * or closed session with a new one bound to the main activity and opens it on the UI thread,
	 * where the status callback sends LOGIN with whether the reported state is open.
	 */
	public static void login( final boolean bAllowUI )
	{
		Session xSession = Session.getActiveSession();

		if( xSession != null && xSession.isOpened() )
		{
			NativeCallback.LOGIN.call( true );

			Asura.OutputToDebugger.info( "Already logged in!" );
		}
		else
		{
			Asura.OutputToDebugger.info( "Logging in!" );

			//
			// Trying to login
			//
			if( xSession == null || xSession.getState().isClosed() )
			{
				Session xNewSession = new Session( Asura.getMainActivity() );
				Session.setActiveSession( xNewSession );
			}

			Asura.getMainActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					Asura.OutputToDebugger.info( "Opening active session." );
					Session.openActiveSession( Asura.getMainActivity(), bAllowUI, new Session.StatusCallback()
					{
						@Override
						public void call( Session xSession, SessionState xState, Exception xException )
						{
							NativeCallback.LOGIN.call( xState.isOpened() );
						}
					} );
				}
			} );
		}
	}

	public static void logout()
	{
		// Assumes an active session exists; its cached token is cleared as well as the session
		// being closed.
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	public static boolean isLoggedIn()
	{
		Session xSession = Session.getActiveSession();

		boolean bIsLoggedIn = ( xSession != null && xSession.isOpened() );

		Asura.OutputToDebugger.info( bIsLoggedIn ? "Logged in to Facebook" : "Not logged in to Facebook" );
		
		return bIsLoggedIn;
	}

	/**
	 * Returns true only when the active session already holds every listed permission. Otherwise
	 * it returns false and does one of two things. If the session is not open, it starts a login
	 * and does not register the caller's callback. If it is open, it requests the list as publish
	 * permissions; on an exception-free open result the session is made active and the caller's
	 * callback runs, which upload and post use to re-enter themselves.
	 */
	public static boolean ensurePermissions( final List<String> xPermissions, final Session.StatusCallback xCallback )
	{
		boolean bHasPermissions = false;

		if( Session.getActiveSession().getPermissions().containsAll( xPermissions ) )
		{
			//
			// We've got them.
			//
			bHasPermissions = true;
		}
		else
		{
			//
			// Are we even logged in?
			//
			if( !Session.getActiveSession().getState().isOpened() )
			{
				login();
			}
			else
			{
				Session.NewPermissionsRequest xPermissionsRequest = new Session.NewPermissionsRequest(
					Asura.getMainActivity(), xPermissions );

				if( xCallback != null )
				{
					xPermissionsRequest.setCallback( new Session.StatusCallback()
					{
						@Override
						public void call( Session xSession, SessionState xState, Exception xException )
						{
							if( xException == null && xState.isOpened() )
							{
								Asura.OutputToDebugger.info( "We've got the requested permissions, retrying!" );
								Session.setActiveSession( xSession );
								xCallback.call( xSession, xState, xException );
							}
							else
							{
								Asura.OutputToDebugger.error( "Failed to get permissions!", xException );
							}
						}
					} );
				}
				
				Session.getActiveSession().requestNewPublishPermissions( xPermissionsRequest );
			}
		}
		
		return bHasPermissions;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Uploading stuff.
	//
	public static void uploadScreenshot( ByteBuffer xBuffer, int iWidth, int iHeight )
	{
		// The buffer is read as ARGB_8888, four bytes per pixel, so it must hold at least width ×
		// height × 4 bytes; for 640 × 480 that is 1,228,800 bytes.
		Bitmap xBitmap = Bitmap.createBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
		xBitmap.copyPixelsFromBuffer( xBuffer );
		uploadScreenshot( xBitmap );
	}

	public static void uploadScreenshot( final Bitmap xScreenshot )
	{
		Asura.OutputToDebugger.info( "Uploading screenshot to Facebook" );
		
		// If this permission is missing it is requested, and xRetry calls this method again once
		// it is granted, so the upload branch is reached on the second pass.
		final List<String> REQUIRED_PERMISSIONS = Arrays.asList( "publish_stream" );

		Session.StatusCallback xRetry = new Session.StatusCallback()
		{
			@Override
			public void call( Session session, SessionState state, Exception exception )
			{
				uploadScreenshot( xScreenshot );
			}
		};

		if( ensurePermissions( REQUIRED_PERMISSIONS, xRetry ) )
		{
			Bundle xParams = new Bundle();
			xParams.putParcelable( "picture", xScreenshot );

			final Request request = new Request( Session.getActiveSession(), "me/photos", xParams, HttpMethod.POST,
				new Request.Callback()
				{
					@Override
					public void onCompleted( Response response )
					{
						boolean bSuccess = response.getError() == null;
						// Picks the result toast text by resource name. Only failure sends a
						// callback here, because success was already reported when the request was
						// built.
						int iStringID = AsuraConfig.getResource(
							"string",
							bSuccess ? "text_uploading_screenshot_succeeded" : "text_uploading_screenshot_failed" );
						if( !bSuccess )
						{
							NativeCallback.SCREENSHOT.call( false );
						}
						Toast.makeText( Asura.getAppContext(), iStringID, Toast.LENGTH_SHORT ).show();
					}
				} );

			// Native code hears success as soon as the request is prepared, before it is sent. A
			// later SCREENSHOT false follows only if the server returns an error.
			NativeCallback.SCREENSHOT.call( true );

			Asura.getMainActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText( Asura.getAppContext(),
						AsuraConfig.getResource( "string", "text_uploading_screenshot" ),
						Toast.LENGTH_LONG ).show();
					request.executeAsync();
				}
			} );
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Story posting stuff.
	//
	static OpenGraphAction makeAction( String xObjectURL, String xActionProperty, String xActionType )
	{
		// Builds a post action whose type is xActionType and whose xActionProperty points at the
		// object URL. For example, type "game:beat" with property "level" gives level = URL, and
		// postStory then posts to "me/game:beat".
		OpenGraphAction xAction = OpenGraphAction.Factory.createForPost();
		xAction.setType( xActionType );
		xAction.setProperty( xActionProperty, xObjectURL );
		return xAction;
	}

	public static void share( String xObjectURL, String xActionProperty, String xActionType )
	{
		Asura.OutputToDebugger.info( "Sharing story via Facebook" );

		OpenGraphAction xAction = makeAction( xObjectURL, xActionProperty, xActionType );

		FacebookDialog xShareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(
			Asura.getMainActivity(), xAction, xActionType, xActionProperty ).build();

		// present() returns the pending call that the helper tracks, so the dialog's outcome comes
		// back through onActivityResult and s_xDialogCallback as a SHARE callback.
		s_xUiHelper.trackPendingDialogCall( xShareDialog.present() );
	}

	public static void postStory( String xObjectURL, String xActionProperty, String xActionType )
	{
		postStory( makeAction( xObjectURL, xActionProperty, xActionType ) );
	}

	public static void postStory( final OpenGraphAction xAction )
	{
		Asura.OutputToDebugger.info( "Posting story via Facebook" );

		final List<String> REQUIRED_PERMISSIONS = Arrays.asList( "publish_actions" );

		Session.StatusCallback xRetry = new Session.StatusCallback()
		{
			@Override
			public void call( Session session, SessionState state, Exception exception )
			{
				postStory( xAction );
			}
		};

		if( ensurePermissions( REQUIRED_PERMISSIONS, xRetry ) )
		{
			// The action is posted to the user's edge named after its type.
			final Request xRequest = new Request( Session.getActiveSession(), "me/" + xAction.getType(), null, HttpMethod.POST );
			xRequest.setGraphObject( xAction );

			Asura.OutputToDebugger.info( xRequest.toString() );
			
			xRequest.setCallback( new Request.Callback()
			{
				@Override
				public void onCompleted( Response xResponse )
				{
					boolean bSuccess = xResponse.getError() == null;
					Asura.OutputToDebugger.info( xResponse.toString() );

					if( !bSuccess )
					{
						// A nonzero user action message id is passed to the toast as a string
						// resource; zero means there is no message for the user.
						if( xResponse.getError().getUserActionMessageId() != 0 )
						{
							Toast.makeText( Asura.getAppContext(), xResponse.getError().getUserActionMessageId(),
								Toast.LENGTH_LONG ).show();
						}

						Asura.OutputToDebugger.error( "Error when posting story: " + xResponse.getError() );
					}

					// Unlike the screenshot upload, the story result is reported only once, after
					// the server responds.
					NativeCallback.POST_STORY.call( bSuccess );
				}
			} );

			Asura.getMainActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					xRequest.executeAsync();
				}
			} );
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Activity lifecycle management.
	//

	public static void onCreate()
	{
		s_xUiHelper = new UiLifecycleHelper( Asura.getMainActivity(), null );
		s_xUiHelper.onCreate( AsuraActivityWrapper.getSavedInstanceState() );
	}

	public static void onResume()
	{
		s_xUiHelper.onResume();
	}

	public static void onPause()
	{
		s_xUiHelper.onPause();
	}

	public static void onActivityResult( int iRequestCode, int iResultCode )
	{
		//
		// Look up the result intent stored for this request code.
		//
		s_xUiHelper.onActivityResult( iRequestCode, iResultCode, AsuraActivityWrapper.retrieveIntentForAPI( iRequestCode ),
			s_xDialogCallback );
	}

	public static void onSaveInstanceState( Bundle xOutState )
	{
		s_xUiHelper.onSaveInstanceState( AsuraActivityWrapper.getOutInstanceState() );
	}

	public static void onDestroy()
	{
		s_xUiHelper.onDestroy();
	}

	private static native void registerID( int iID );

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Private enums.
	//
	enum NativeCallback
	{
		LOGIN,
		SCREENSHOT,
		SHARE,
		POST_STORY;

		public void call( boolean bSuccess )
		{
			// The ordinal (LOGIN 0, SCREENSHOT 1, SHARE 2, POST_STORY 3) identifies the operation
			// to native code, so the order of the constants must match what the native side
			// expects.
			call( ordinal(), bSuccess );
		}

		private static native void call( int iCallbackOrdinal, boolean bSuccess );
	}
}
