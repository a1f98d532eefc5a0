package com.velsatia.asura;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one asset video at full surface width and finishes itself on completion, on a start
 * failure, or on a touch or back press once the skip delay has passed. Playback starts only after
 * three separate events: the player is prepared, the video size is known and the window has focus.
 */
public class AsuraFMV_Activity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
                                                           MediaPlayer.OnCompletionListener,
                                                           MediaPlayer.OnErrorListener,
                                                           MediaPlayer.OnInfoListener,
                                                           MediaPlayer.OnPreparedListener,
                                                           MediaPlayer.OnVideoSizeChangedListener,
                                                           SurfaceHolder.Callback
{
	private int				m_iVideoWidth = 0;
	private int				m_iVideoHeight = 0;
	private MediaPlayer 	m_xMediaPlayer = null;
	private SurfaceView 	m_xView = null;
	private SurfaceHolder	m_xViewHolder = null;
	private String			m_szPath = "";
	private boolean 		m_bIsLooping = false;
	/**
	 * Milliseconds after playback start during which touches and back presses are ignored. It
	 * stays 1000 only when the intent carries no extras at all.
	 */
	private long			m_liTimeBeforeSkip = 1000;
	
	public static final String	szVIDEO_FILE_PATH = "VIDEO_FILE_PATH";	/* Path of file to load */
	public static final String	szVIDEO_LOOPING = "VIDEO_LOOPING";		/* Should video loop? */
	public static final String 	szVIDEO_DISABLE_SKIP_TIME = "TIME_BEFORE_SKIP"; /* Amount of time from the start of the video playback before disabling the skip button */
	
	long 				m_liPlaybackStartTime = 0; 	/* The start time (in ms) of video playback. */
	private boolean 	m_bIsSizeSet = false;		/* Boolean - only set when the video's width and height are known */
	private boolean 	m_bIsReadyForPlayback = false;
	private boolean		m_bHasFocus = false;
	/**
	 * Kept across shutdown and initialise so a paused video resumes where it left off.
	 */
	private int 		m_iPosition = 0;			/* Current playback position in the video. */
		
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle xSavedState)
	{
		super.onCreate(xSavedState);
		setContentView(AsuraConfig.getResource("layout", "fmv_player"));
		m_xView = (SurfaceView) findViewById(AsuraConfig.getResource("id", "surface"));
        m_xViewHolder = m_xView.getHolder();
        m_xViewHolder.addCallback(this);
        m_xViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        m_xViewHolder.setKeepScreenOn(true);
        
		// With no extras the path stays null, surfaceCreated creates no player and nothing plays.
		m_szPath = null;
		Bundle xExtras = getIntent().getExtras();
		if(xExtras != null)
		{
			m_szPath = xExtras.getString(szVIDEO_FILE_PATH); 
			assert m_szPath != null: "Could not find path for video file to play";
			
			m_bIsLooping = xExtras.getBoolean(szVIDEO_LOOPING, false);
			
			// Given in seconds, and a missing key means 0, so skipping is allowed at once. For
			// example 2.5 becomes 2500 ms.
			float fTimeBeforeSkip = xExtras.getFloat(szVIDEO_DISABLE_SKIP_TIME, 0);
			m_liTimeBeforeSkip = (long)(fTimeBeforeSkip * 1000);
		}
	}
	
	/**
	 * When the activity is paused we store the playback position and release all used resources.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The position must be read before shutdown releases the player, because a released player
		// cannot be queried.
		storePosition(m_xMediaPlayer);
		shutdown();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Harmless after onPause has already shut down, as shutdown skips a null player.
		shutdown();
	}
	
	/**
	 * Called when the screen is touched.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent xEvent) 
	{
		// Masking removes the pointer index, so a second finger landing also counts as a skip
		// request.
        switch(xEvent.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            	stopFMV();
                break;
        }

        // Every touch is consumed, including ones that do not skip.
        return true;
    }
	
	/**
	 * Called when the hardware back button is pressed.
	 */
	@Override
	public void onBackPressed() 
	{
		// The superclass is not called, so back only leaves once the skip delay has passed.
		stopFMV();
	}
	
	/**
	 * When the window gains focus, record it and try to start playback.
	 */
	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		// Losing focus does not pause playback; only regaining it can start playback.
		if(bHasFocus)
		{
			m_bHasFocus = true;
			playVideo();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration xNewConfig)
	{
		super.onConfigurationChanged(xNewConfig);
	}
	
	/**
	 * 
	 *  SurfaceHolder.Callback interface implementation.
	 * 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder xSurfaceHolder)
	{
		// This also clears focus, so a recreated surface waits for a fresh focus gain before
		// playing.
		initialise();		
		
		if(m_szPath != null)
		{
			try
			{
				m_xMediaPlayer = new MediaPlayer();
				AssetFileDescriptor xAssetDescriptor = Asura.getAssetDescriptor(m_szPath);
				try
				{
					m_xMediaPlayer.setDataSource(xAssetDescriptor.getFileDescriptor(), xAssetDescriptor.getStartOffset(),xAssetDescriptor.getLength());
				}
				finally
				{
					// The descriptor can be closed once setDataSource has returned or failed.
					xAssetDescriptor.close();
				}
		
				m_xMediaPlayer.setDisplay(m_xViewHolder);
				m_xMediaPlayer.setLooping(m_bIsLooping);
				m_xMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				m_xMediaPlayer.setScreenOnWhilePlaying(true);
				 
				// Synchronous prepare. Any failure in this block, including a missing asset, ends
				// the activity.
				m_xMediaPlayer.prepare();
				m_xMediaPlayer.setOnBufferingUpdateListener(this);
				m_xMediaPlayer.setOnCompletionListener(this);
				m_xMediaPlayer.setOnErrorListener(this);
				m_xMediaPlayer.setOnInfoListener(this);
				m_xMediaPlayer.setOnPreparedListener(this);
				m_xMediaPlayer.setOnVideoSizeChangedListener(this);
			}
			catch(Exception e)
			{
				/* Something went wrong first time around, exit */
				Asura.OutputToDebugger.error("Error when creating new MediaPlayer object: " + e.getMessage(), e);
				quitActivity();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder xSurfaceholder) 
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder xSurfaceHolder, int iFormat, int iWidth, int iHeight) 
	{
	}
	
	/**
	 * 
	 *  MediaPlayer.OnBufferingUpdateListener interface implementation.
	 * 
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer xMPlayer, int iPercentComplete)
	{		
	}
	
	
	/**
	 * 
	 *  MediaPlayer.OnCompletionListener interface implementation.
	 * 
	 */
	@Override
	public void onCompletion(MediaPlayer xMPlayer)
	{
		// A looping player never completes, so this only ends non-looping videos.
		if( !m_bIsLooping )
		{
			quitActivity();
		}
	}
	

	/**
	 * 
	 *  MediaPlayer.OnErrorListener interface implementation.
	 * 
	 */
	@Override
	public boolean onError(MediaPlayer xMPlayer, int iWhat, int iExtra) 
	{
		switch (iWhat) 
		{
			case (MediaPlayer.MEDIA_ERROR_UNKNOWN): 
			{
				Asura.OutputToDebugger.error("Helpful unspecified media player error!");
				break;
			}
			case (MediaPlayer.MEDIA_ERROR_SERVER_DIED): 
			{
				Asura.OutputToDebugger.error("Media server died! ");
				break;
			}
			case (MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK):  {
				Asura.OutputToDebugger.error("The video is streamed and its container is not valid for progressive playback.");
				break;
			}
			default : 
			{
				Asura.OutputToDebugger.error("Unhandled Error Code: " + iWhat);
				break;
			}
		}
		
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion and the activity stays open.
		return true;
	}
	
	
	/**
	 * 
	 *  MediaPlayer.OnInfoListener interface implementation.
	 * 
	 */
	@Override
	public boolean onInfo(MediaPlayer xMPlayer, int iWhat, int iExtra) 
	{
		switch (iWhat) 
		{
			case (MediaPlayer.MEDIA_INFO_UNKNOWN): 
			{
				Asura.OutputToDebugger.info("Helpful unspecified media player info!");
				break;
			}
			case (MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING): 
			{
				Asura.OutputToDebugger.info("The video is too complex for the decoder: it can't decode frames fast enough.");
				break;
			}
			case (MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING): 
			{
				Asura.OutputToDebugger.info("The media has been improperly interleaved or not interleaved at all.");
				break;
			}
			case (MediaPlayer.MEDIA_INFO_NOT_SEEKABLE): 
			{
				Asura.OutputToDebugger.info("The media cannot be seeked (e.g live stream)");
				break;
			}
			case (MediaPlayer.MEDIA_INFO_METADATA_UPDATE): 
			{
				Asura.OutputToDebugger.info("A new set of metadata is available.");
				break;
			}
			default : 
			{
				Asura.OutputToDebugger.info("Unhandled Error Code: " + iWhat);
				break;
			}
		}
		
	    return true;
	}
	
	
	/**
	 * 
	 *  MediaPlayer.OnVideoSizeChangedListener interface implementation.
	 * 
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer xMPlayer, int iWidth, int iHeight)
	{
		if(iWidth != 0 && iHeight != 0)
		{
			m_bIsSizeSet = true;
			// The video fills the surface width and keeps its aspect ratio. For example, a
			// 1280x720 video on a surface 1920 wide gives a ratio of 0.5625 and a size of
			// 1920x1080.
			float fAspectRatio = (float)iHeight/iWidth;		
			Rect xSurfaceArea = m_xViewHolder.getSurfaceFrame();
			m_iVideoWidth = xSurfaceArea.right;
			m_iVideoHeight = (int)(xSurfaceArea.right * fAspectRatio);
			playVideo();
		}
		else
		{	
			/* If our video width and height are not a valid then we may have not been given a valid video to play. */
			Asura.OutputToDebugger.error("invalid video width(" + iWidth + ") or height(" + iHeight + ")");
		}
	}
	
	
	/**
	 * 
	 *  MediaPlayer.OnPreparedListener interface implementation.
	 * 
	 */
	@Override
	public void onPrepared(MediaPlayer xMediaPlayer)
	{
		m_bIsReadyForPlayback = true;
		playVideo();
	}
		
	/**
	 * Store the current playback position so we can continue from the correct position if the user has to leave the video and then return.
	 * Always store the position just before we pause.
	 */
	public void storePosition(MediaPlayer xMediaPlayer)
	{
		// A null player, e.g. after surfaceCreated failed, leaves the last stored position
		// unchanged.
		if (xMediaPlayer != null)
        {
			m_iPosition = xMediaPlayer.getCurrentPosition();
        }
	}
	
	/**
	 * Begins playing of the video.
	 */
	private void playVideo()
	{
		// Each of the three events calls this, and only the last one to arrive actually starts
		// playback.
		if (m_bIsReadyForPlayback && m_bIsSizeSet && m_bHasFocus)
		{
			try
			{
				m_xViewHolder.setFixedSize(m_iVideoWidth, m_iVideoHeight);
				m_xMediaPlayer.start();
				// Reset on every start, so the skip delay counts again after each resume.
				m_liPlaybackStartTime = SystemClock.uptimeMillis();	
				// Seeks after starting to resume from the position saved in onPause, which is 0 on
				// first play.
				m_xMediaPlayer.seekTo(m_iPosition);
			}
			catch( Exception e )
			{
				Asura.OutputToDebugger.error("Failed to start Video Playback: " + e.getMessage(), e);
				quitActivity();
			}
		}
	}
	
	/**
	 * Resets the video variables to a known state ready for (re)playback
	 */
	private void initialise()
	{
		// m_iPosition is not reset here, so a resume still seeks to the saved point.
		m_iVideoWidth = 0;
		m_iVideoHeight = 0;
		m_bIsReadyForPlayback = false;
		m_bIsSizeSet = false;
		m_bHasFocus = false;
	}
	
	/**
	 * Shuts down the video and release resources
	 */
	private void shutdown()
	{		
		if(m_xMediaPlayer != null)
		{
			m_xMediaPlayer.release();
			m_xMediaPlayer = null;
		}
		
		initialise();
	}
	
	/**
	 * Stops the FMV but only if we are able to (i.e. The minimum skip time has elapsed)
	 */	
	private void stopFMV()
	{
		// Before playback has ever started the start time is 0, so the elapsed time is the whole
		// uptime and a touch normally exits at once.
		long liTimeElapsed = SystemClock.uptimeMillis() - m_liPlaybackStartTime;
		if(liTimeElapsed > m_liTimeBeforeSkip)
		{
			quitActivity();
		}
	}
	
	/**
	 * Quits this activity
	 */
	private void quitActivity()
	{
		finish();
	}
}
