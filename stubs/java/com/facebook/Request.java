// Stand-in for the Facebook SDK 3 Request: no server is reached; an executed request completes
// later on the main thread through its callback, failing when its session is not open by then,
// or when its graph path names no node and edge.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.OpenGraphAction;

public class Request
{
	public interface Callback
	{
		void onCompleted( Response xResponse );
	}

	private final Session		m_xSession;
	private final String		m_xGraphPath;
	private final Bundle		m_xParameters;
	private final HttpMethod	m_eMethod;
	private Callback			m_xCallback;
	private OpenGraphAction		m_xGraphObject;

	public Request( Session xSession, String xGraphPath, Bundle xParameters, HttpMethod eMethod )
	{
		this( xSession, xGraphPath, xParameters, eMethod, null );
	}

	public Request( Session xSession, String xGraphPath, Bundle xParameters, HttpMethod eMethod, Callback xCallback )
	{
		m_xSession = xSession;
		m_xGraphPath = xGraphPath;
		m_xParameters = xParameters;
		m_eMethod = eMethod;
		m_xCallback = xCallback;
	}

	public void setGraphObject( OpenGraphAction xGraphObject )
	{
		m_xGraphObject = xGraphObject;
	}

	public void setCallback( Callback xCallback )
	{
		m_xCallback = xCallback;
	}

	public void executeAsync()
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				FacebookRequestError xError = null;
				if( m_xSession == null || !m_xSession.isOpened() )
				{
					xError = new FacebookRequestError( "Session is not open" );
				}
				else if( m_xGraphPath.indexOf( '/' ) <= 0 )
				{
					xError = new FacebookRequestError( "Unknown path components: /" + m_xGraphPath );
				}
				if( m_xCallback != null )
				{
					m_xCallback.onCompleted( new Response( Request.this, xError ) );
				}
			}
		} );
	}

	@Override
	public String toString()
	{
		return m_eMethod + " " + m_xGraphPath + ( m_xParameters != null ? " " + m_xParameters.keySet() : "" )
			+ ( m_xGraphObject != null ? " " + m_xGraphObject : "" );
	}
}
