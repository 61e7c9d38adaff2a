/*
 * Plays a single media URI on this view's own surface through one Android MediaPlayer, for live
 * and time-shifted TV and for on-demand video. SetVideoURI or SetVideoPath only store the URI.
 * surfaceCreated, StartTV or StartOndemand call OpenVideo, which rewrites the URI, builds a fresh
 * player, prepares it asynchronously and arms a 30 second prepare timeout. onPrepared then sizes
 * the view through SetVideoLayout and starts playback. Two shared fields carry the state:
 * m_CurrentState is what the player is doing and m_TargetState is what was asked for, so Start,
 * Pause and the seek methods called too early only record the request, and later callbacks act on
 * it.
 */
package com.fenvovo.obvaren.ipmediamobile.mediaplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;

import java.io.IOException;

/**
 * The view is its own SurfaceHolder callback and the listener for every MediaPlayer event that
 * OpenVideo registers. Each MediaPlayer callback except onVideoSizeChanged updates internal state
 * and then forwards to the matching client listener field, if one is set.
 */
public class ILVideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener
{
    // settable by the client
    private Uri                             m_Uri;
      
    /**
     * Client listeners, all null until set. A null listener means the event is handled only
     * internally; onPrepared and onCompletion pass m_MediaPlayer to the client rather than the
     * callback's own argument.
     */
    private MediaPlayer.OnPreparedListener      m_OnPreparedListener;
    private MediaPlayer.OnCompletionListener    m_OnCompletionListener;
    private MediaPlayer.OnErrorListener         m_OnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener m_OnBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener  m_OnSeekCompleteListener;
    private MediaPlayer.OnInfoListener          m_OnInfoListener;
    /**
     * Called from the runnable that RunTimeoutCheck posts, when preparing has not finished within
     * PREPARE_TIMEOUT_MILLIS.
     */
    private OnTimeoutListener                   m_OnTimeoutListener;
    /**
     * Consulted by OpenVideo and ChangeOnDemandQA after the '@' substitution; whatever it returns
     * is the URI handed to setDataSource.
     */
    private OnConfirmMediaUrl                   m_OnConfirmMediaUrl;
        
    // All the stuff we need for playing and showing a video
    private SurfaceHolder                   m_SurfaceHolder = null;
    /**
     * Null while no player exists: OpenVideo creates it, and Release and stopPlayback release it
     * and set it back to null.
     */
    private MediaPlayer                     m_MediaPlayer = null;
    /**
     * Video size as reported by the player in onPrepared and onVideoSizeChanged; 0 until known.
     * onMeasure and SetVideoLayout read it.
     */
    private int                             m_iVideoWidth;
    private int                             m_iVideoHeight;
    /**
     * Set from surfaceChanged and overwritten by SetVideoLayout with the video size;
     * surfaceChanged and onPrepared compare it with the video size before starting.
     */
    private int                             m_iSurfaceWidth;
    private int                             m_iSurfaceHeight;
    private IMediaController                m_MediaController;
    /**
     * -1 means unknown; OpenVideo resets it and GetDuration fills it lazily.
     */
    private int                             m_iDuration;
    /**
     * Last percentage from onBufferingUpdate; OpenVideo resets it to 0.
     */
    private int                             m_iCurrentBufferPercentage;   
    /**
     * Zero means no pending seek; onPrepared replays it through SeekTo and surfaceChanged through
     * SeektoOnDemand.
     */
    private int                             m_iSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Target of the last seek sent to a live player, or NONE_SEEK_REQUEST. GetCurrentPosition
     * clears it once playback passes it, and isInPlaying reads it.
     */
    private int                             m_iRequestedSeek;
    /**
     * Both are created by RunTimeoutCheck and set to null by Release, so every OpenVideo after a
     * Release builds a new pair. A Handler built with no argument posts to the looper of the
     * creating thread.
     */
    private Handler                         m_PrepareTimeoutHandler;
    private Runnable                        m_PrepareTimeoutAction;

    /**
     * Set true only at the end of an onPrepared that throws nothing. Release resets the player
     * before releasing it only when this is true, and SeektoOnDemand seeks directly only when it
     * is true.
     */
    private boolean                         m_bIsPrepared;
    
    /**
     * Both hold the STATE_ constants declared further down.
     */
    private int                             m_CurrentState = STATE_IDLE;
    private int                             m_TargetState  = STATE_IDLE;
    
    private Context                         m_Context;
    
    /**
     * TimeManager time in milliseconds at which live or time-shifted playback starts; 0 means none
     * set. It drives the '@' substitution and GetCurrentTvTime, and a positive value makes Start
     * and onInfo capture the position fix.
     */
    private long                            m_lStartTimeMilliSec;
    
    /**
     * Kept so that onPrepared and onVideoSizeChanged can reapply the same layout when the video
     * size becomes known or changes.
     */
    private int                             m_iVideoLayout = VIDEO_LAYOUT_SCALE;
    
    /**
     * Offset subtracted from the player position by the position getters. Example: if 1500000 is
     * captured at start, a later raw position of 1510000 is reported as 10000; a capture of 500000
     * is reset to 0 and nothing is subtracted.
     */
    private int                             m_iInvalidCurrentTimeFixValue = 0;
    
    /**
     * Thirty seconds, in the milliseconds that Handler.postDelayed expects.
     */
    private static final int                PREPARE_TIMEOUT_MILLIS = 30000;
    
    /**
     * Lets the client react when prepareAsync neither succeeds nor fails within the timeout.
     */
    public interface OnTimeoutListener
    {
        void OnPrepareTimeout();
    }
    /**
     * interface -
     *  Override the url before calling setDataSource to apply
     */
    public interface OnConfirmMediaUrl
    {
        /**
         * Receives the URI after '@' substitution and returns the one to open; the return value is
         * used as is.
         */
        Uri ConfirmMediaUrl(Uri urlPath);
    }
    
    private static final String TAG = "*** IL VIDEO VIEW ***";

    /**
     * Every constructor ends in InitVideoView, which registers the holder callback, so the player
     * is opened only once a surface exists.
     */
    public ILVideoView(Context context) 
    {
        super(context);
        InitVideoView(context);
    }

    public ILVideoView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
       InitVideoView(context);
    }    

    public ILVideoView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
        InitVideoView(context);
    }

    /**
     * Resets the video size and prepared flag, sets up the surface and focus, and routes the
     * volume keys to the music stream when the context is an Activity.
     */
    private void InitVideoView(Context ctx) 
    {            
        m_Context           = ctx;
        m_iVideoWidth       = 0;
        m_iVideoHeight      = 0;
        m_bIsPrepared       = false;
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // The surfaceCreated, surfaceChanged and surfaceDestroyed callbacks drive the player's
        // lifetime, so this registration is what ties playback to the surface.
        getHolder().addCallback(this);
        // Focus is needed so onKeyDown receives the media and remote keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        m_CurrentState = STATE_IDLE;
        m_TargetState  = STATE_IDLE;
        
        /*** make media player to use the volume key on remote, 3 means STREAM_MUSIC ***/
        if( ctx instanceof Activity )
        {
            ((Activity)ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

    }
    
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
   {
        // getDefaultSize returns the video size only when the spec is UNSPECIFIED and the spec
        // size for AT_MOST and EXACTLY, so under a fixed parent the actual size comes from
        // SetVideoLayout's layout params.
        int width = getDefaultSize(m_iVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(m_iVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
   }
    
   public boolean IsValidSurface()
   {
       // False before surfaceCreated and after surfaceDestroyed, because the holder field is null
       // then.
       return m_SurfaceHolder != null && m_SurfaceHolder.getSurface().isValid();
   }
   
   /**
    * Layout surface view for matching video with screen ratio.
    * 
    * @param layout, settable VIDEO_LAYOUT_XXXX 
    */
   public void SetVideoLayout(final int layout)
   {
       // The cast requires the view to sit in a RelativeLayout, because the margins set below are
       // RelativeLayout params.
       RelativeLayout.LayoutParams     lp      = (RelativeLayout.LayoutParams)this.getLayoutParams();
       DisplayMetrics                  disp    = m_Context.getResources().getDisplayMetrics();
       
       final int iWindowWidth      = disp.widthPixels;
       final int iWindowHeight     = disp.heightPixels;
       
       final float fWindowRatio    = (float)iWindowWidth / (float)iWindowHeight;
       // Float division does not throw. onPrepared and onVideoSizeChanged call this method only
       // when both video dimensions are non-zero.
       final float fVideoRatio     = (float)m_iVideoWidth / (float)m_iVideoHeight;

      // The surface buffer keeps the video's native resolution through setFixedSize below, while
      // the layout params only scale the view on screen.
      m_iSurfaceHeight           = m_iVideoHeight;
      m_iSurfaceWidth            = m_iVideoWidth;
       
      // ORIGIN applies only when the video is smaller than the screen in both directions. Example:
      // 640x360 on 1920x1080 gives a 640x360 view with margins 640 and 360; a larger video falls
      // through to the fit-inside branch.
      if( layout == VIDEO_LAYOUT_ORIGIN && (m_iSurfaceWidth < iWindowWidth && m_iSurfaceHeight < iWindowHeight) )
      {
          lp.width  = (int) (m_iSurfaceHeight * fVideoRatio);
          lp.height = m_iSurfaceHeight;
      }
      else if (layout == VIDEO_LAYOUT_ZOOM) 
      {
          // ZOOM fills the screen and crops. Example: a 1920x1080 screen (ratio 1.78) and a
          // 1440x1080 video (1.33) give width 1920 and height 1920 / 1.33 = 1440, so the view
          // overflows vertically and gets top margin -180.
          lp.width  = fWindowRatio > fVideoRatio ? iWindowWidth : (int) (iWindowHeight * fVideoRatio);
          lp.height = fWindowRatio < fVideoRatio ? iWindowHeight: (int) (iWindowWidth / fVideoRatio);
      }
      else
      {
          // STRETCH fills both directions and ignores the ratio; SCALE, and ORIGIN on a large
          // video, fit inside. Same example: width 1080 * 1.33 = 1440 and height 1080, so the left
          // margin is 240.
          boolean full = layout == VIDEO_LAYOUT_STRETCH;
          lp.width  = full || fWindowRatio < fVideoRatio  ?  iWindowWidth  : (int) (iWindowHeight * fVideoRatio);
          lp.height =  full || fWindowRatio > fVideoRatio ? iWindowHeight : (int) (iWindowWidth / fVideoRatio);
          lp.leftMargin = ( disp.widthPixels - lp.width ) / 2;
          lp.topMargin  = ( disp.heightPixels - lp.height ) / 2;
      }
          
      // Centers the view for every layout; the margins are negative when ZOOM makes the view
      // larger than the screen.
      lp.leftMargin = ( disp.widthPixels - lp.width ) / 2;
      lp.topMargin  = ( disp.heightPixels - lp.height) / 2;
          
      // Changing the fixed size makes the holder report surfaceChanged with the video size, which
      // is one of the paths that can start playback.
      getHolder().setFixedSize(m_iSurfaceWidth, m_iSurfaceHeight);
      setLayoutParams(lp);
      
      m_iVideoLayout = layout;
   }   
   
    // width of the soft button bar: real display width minus usable width
    @TargetApi(17)
    private int GetSoftbuttonsbarWidth() 
    {
	    // getRealMetrics needs API 17. Example: a real width of 1920 and a usable width of 1800
	    // return 120; older platforms and equal widths return 0.
	    if ( Build.VERSION.SDK_INT >= 17) 
	    {
	        DisplayMetrics usableHeightMetrics  = new DisplayMetrics();
	        DisplayMetrics realHeightMetrics    = new DisplayMetrics();
	        
	        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	        
	        windowManager.getDefaultDisplay().getMetrics(usableHeightMetrics);
	        windowManager.getDefaultDisplay().getRealMetrics(realHeightMetrics);

	        int iUsableWidth    = usableHeightMetrics.widthPixels;
	        int iRealWidth         = realHeightMetrics.widthPixels;
	
	        if (iRealWidth > iUsableWidth)
	        {
	            return realHeightMetrics.widthPixels - usableHeightMetrics.widthPixels;
	        }
	    }
	
	    return 0;
   }
   
    /**
     * Sets  video path
     *
     * @param path the path of the video.
     */
    public void SetVideoPath(String path)
    {
        // Only stores the URI; nothing is opened until surfaceCreated, StartTV or StartOndemand
        // runs OpenVideo.
        SetVideoURI(Uri.parse(path));
        Log.d( TAG, "SetVideoPath : " + path );
    }
    
    /**
     * Sets  video URI.
     *
     * @param uri the URI of the video.
     */
    public void SetVideoURI(Uri uri) 
    {
        // A new source drops any pending or requested seek, so a seek made for the previous URI is
        // not replayed on this one.
        m_Uri               = uri;
        m_iSeekWhenPrepared = 0;
        m_iRequestedSeek    = NONE_SEEK_REQUEST;
    }
    
    /**
     *  OpenVideo : Open the media pointed by mUri
     */
    private void OpenVideo()
    {
        // Without a URI or a surface it returns silently; surfaceCreated calls it again once the
        // surface exists.
        if(        m_Uri == null
                || m_SurfaceHolder == null )
        {
            return;
        }

        // Cancels a timeout still pending from the previous open so it cannot fire against the new
        // one.
        StopTimeoutCheck();
        
        // '@' is replaced by the seconds elapsed since m_lStartTimeMilliSec before any client
        // rewrite.
        Uri VideoUriPath = ReplaceTimeshift();
        
        //OnConfirmMediaUrl
        if( m_OnConfirmMediaUrl != null )
        {
            VideoUriPath = m_OnConfirmMediaUrl.ConfirmMediaUrl(VideoUriPath);
        }      
        Log.d( TAG, "Open Video : " + VideoUriPath);
        // pause other media playback
        PauseOtherMediaPlayers();
        // clear old media player if anyone exists.
        Release(false);
        try
        {
            m_iDuration                 = -1;
            m_iCurrentBufferPercentage  = 0;
            // Release has just set the player to null, so this branch runs on every open and each
            // open gets a fresh player wired to this view's callbacks and surface.
            if( m_MediaPlayer == null )
            {      
                m_MediaPlayer = new MediaPlayer();
                m_MediaPlayer.setOnPreparedListener(this);
                m_MediaPlayer.setOnVideoSizeChangedListener(this);
                m_MediaPlayer.setOnCompletionListener(this);
                m_MediaPlayer.setOnErrorListener(this);
                m_MediaPlayer.setOnBufferingUpdateListener(this);
                m_MediaPlayer.setOnInfoListener(this);
                m_MediaPlayer.setOnSeekCompleteListener(this);
                m_MediaPlayer.setScreenOnWhilePlaying(true);
                m_MediaPlayer.setDisplay(m_SurfaceHolder);
            }
            m_bIsPrepared = false;
            m_MediaPlayer.setDataSource(this.m_Context, VideoUriPath);
            
            // prepareAsync returns at once; onPrepared or onError follows later. The timeout is
            // armed only after the call succeeds, so a throwing open never leaves a timeout
            // pending.
            m_MediaPlayer.prepareAsync();
            RunTimeoutCheck();
            
            m_CurrentState =  STATE_PREPARING;
          
            // The controller is attached now that a player exists; it stays disabled because
            // PREPARING is not a playback state, and onPrepared enables it.
            AttachMediaController();
            requestLayout();
            invalidate();
            if( m_MediaController != null )
            {
                m_MediaController.ShowController(0);
            }
            Log.d( TAG, "OpenVideo completed" );
        }
        catch( IOException ex )
        {
            m_bIsPrepared = false;
            Log.e( TAG, "Unable to open content: " + VideoUriPath + "\r\n" + ex.getMessage() );
            ex.printStackTrace();
            m_CurrentState = STATE_ERROR;
            m_TargetState  = STATE_ERROR;
            onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        catch( IllegalArgumentException ex )
        {
            m_bIsPrepared = false;
            Log.e( TAG, "Unable to open content: " + VideoUriPath + "\r\n" + ex.getMessage() );
            ex.printStackTrace();
            m_CurrentState = STATE_ERROR;
            m_TargetState  = STATE_ERROR;
            onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        catch( Exception ex )
        {
            m_bIsPrepared = false;
            Log.e( TAG, "Unable to open content: " + VideoUriPath + "\r\n" + ex.getMessage() );
            ex.printStackTrace();
            m_CurrentState = STATE_ERROR;
            m_TargetState  = STATE_ERROR;
            onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }
 
    /**
     * Removes the pending timeout runnable if a handler exists; the runnable itself is kept for
     * reuse.
     */
    private void StopTimeoutCheck()
    {
        if( m_PrepareTimeoutHandler != null )
        {
            m_PrepareTimeoutHandler.removeCallbacks(m_PrepareTimeoutAction);
        }
    }
    
    // switches to STATE_TIMEOUT and notifies the listener if preparing does not finish in time
    private void RunTimeoutCheck()
    {
        // The runnable is built once and reused. Removing it before posting keeps at most one
        // timeout pending per handler.
        if( m_PrepareTimeoutAction == null )
        {
            m_PrepareTimeoutAction = new Runnable()
            {
                public void run()
                {
                    // A timeout only changes both states and notifies the client; the player is
                    // neither stopped nor released here.
                    m_CurrentState = STATE_TIMEOUT;
                    m_TargetState = STATE_TIMEOUT;
                    
                    if( m_OnTimeoutListener != null )
                    {
                        m_OnTimeoutListener.OnPrepareTimeout();
                    }
                }
            };
        }
        
        if( m_PrepareTimeoutHandler == null )
        {
            m_PrepareTimeoutHandler = new Handler();
        }
        m_PrepareTimeoutHandler.removeCallbacks(m_PrepareTimeoutAction);
        m_PrepareTimeoutHandler.postDelayed(m_PrepareTimeoutAction, PREPARE_TIMEOUT_MILLIS);
    }
    
    /**
     *  ReplaceTimeshift
     *  replace the '@' placeholder in m_Uri with the time shift in seconds
     */
    private Uri ReplaceTimeshift()
    {
        // Integer division truncates to whole seconds. Example: a start time 90500 ms before now
        // turns every '@' in the URI into 90. With no start time set (0), the value is the current
        // TimeManager time in seconds.
        long lTsSeconds = (TimeManager.getTime() - m_lStartTimeMilliSec) / 1000;    
        String sUrlPath = m_Uri.toString();
         
        return Uri.parse(sUrlPath.replace("@", String.valueOf(lTsSeconds)));
    }
    
    // sets the start time and returns the url with the resulting time shift
    public String ReplaceTimeShift( long lTimeShiftMillis )
    {
        // Setting the start time here also shifts GetCurrentTvTime and enables the position fix in
        // Start and onInfo.
        m_lStartTimeMilliSec = lTimeShiftMillis;
        return ReplaceTimeshift().toString();
    }
    
    /**
     * PauseOtherMediaPlayers
     *  send pause command, pause other media like onboard music
     */
    private void PauseOtherMediaPlayers() 
    {        
        // Broadcast is fire-and-forget; playback here does not wait for, or depend on, any
        // receiver.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        m_Context.sendBroadcast(i);
    }
    
    /**
     * stopPlayback
     * stop media player
     */
    public void stopPlayback()
    {
        // Unlike Release, it stops the player before resetting and always clears the target state
        // as well.
        if( m_MediaPlayer != null )
        {
            m_MediaPlayer.stop();
            m_MediaPlayer.reset();
            m_MediaPlayer.release();
            m_MediaPlayer   = null;
            m_CurrentState  = STATE_IDLE;
            m_TargetState   = STATE_IDLE;
        }
    }
    
    /**
     * Can be called before or after a player exists; AttachMediaController does nothing until both
     * are present, and OpenVideo calls it again.
     */
    public void SetMediaController(IMediaController controller)
    {
        m_MediaController = controller;
        AttachMediaController();
    }

    private void AttachMediaController()
    {
        if (m_MediaPlayer != null && m_MediaController != null)
        {
            m_MediaController.SetMediaPlayer(this);
            // The controller anchors to the parent view, or to this view when the parent is not a
            // View.
            View anchorView = this.getParent() instanceof View ?
                    (View)this.getParent() : this;
            if( !m_MediaController.HasAnchorView(anchorView) )
            {
                m_MediaController.SetAnchorView(anchorView);
            }
            m_MediaController.setEnabled(IsInPlaybackState());   // controller is enabled only while the player is in a playback state
        }
    }
    
    /**
     * True for PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, TIMEOUT and the suspend states, as
     * long as a player object exists.
     */
    protected boolean IsInPlaybackState()  // if true, it means play,pause,...state
    {
        return ( ( m_MediaPlayer != null ) &&
                ( m_CurrentState != STATE_ERROR )  &&
                ( m_CurrentState != STATE_IDLE   )  && 
                ( m_CurrentState != STATE_PREPARING  ) );
    }
    /**
     * reset is skipped on a player that never finished preparing. bClearTargetState false keeps a
     * pending play request across a reopen; true forgets it, as surfaceDestroyed does.
     */
    private void Release(boolean bClearTargetState)
    {
        if(m_MediaPlayer != null )
        {
            if ( m_bIsPrepared == true )
                m_MediaPlayer.reset();
            
            m_MediaPlayer.release();
            m_MediaPlayer  = null;
            m_CurrentState = STATE_IDLE;
            if( bClearTargetState )
            {
                m_TargetState  = STATE_IDLE;
            }
            if( m_PrepareTimeoutHandler != null )
            {
                m_PrepareTimeoutHandler.removeCallbacks(m_PrepareTimeoutAction);
            }
            m_PrepareTimeoutHandler = null;
            m_PrepareTimeoutAction  = null;
        }
    }
    /**
     * Playback starts here only if play was requested and the new surface size equals the video
     * size, which is the size SetVideoLayout fixes on the holder. Any pending seek is sent first,
     * so the start happens at that position.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d( TAG, "surfaceChanged" );
        m_iSurfaceWidth    = width;
        m_iSurfaceHeight   = height;
        
        boolean isValidState =  (m_TargetState == STATE_PLAYING);
        boolean hasValidSize = ( m_iVideoWidth == width && m_iVideoHeight == height ? true : false );
        
        if( m_MediaPlayer != null && isValidState && hasValidSize )
        {
            if( m_iSeekWhenPrepared != 0 )
            {
                SeektoOnDemand(m_iSeekWhenPrepared);
            }
            
            Start();
            
            m_TargetState = STATE_PLAYING;
            if( m_MediaController != null )
            {
                m_MediaController.ShowController();
            }
        }
    }
    /**
     * The player is reattached without reopening only when it was suspended with STATE_SUSPEND and
     * a resume is pending; in any other case the URI is opened again.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d( TAG, "surfaceCreated" );
        m_SurfaceHolder = holder;
        
        if( m_MediaPlayer != null && m_CurrentState == STATE_SUSPEND && m_TargetState  == STATE_RESUME )
        {
            m_MediaPlayer.setDisplay(m_SurfaceHolder);
            Resume();
        }
        else
        {
            OpenVideo();
        }
    }
    /**
     * Release(true) drops the player, the prepare timeout and the target state, because the
     * surface cannot be used after this returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d( TAG, "surfaceDestroyed" );
        // after we return from this we can't use the surface any more
        m_SurfaceHolder = null;        
        Release(true);     
    }  
    
    /**
     * Start
     * start Vod player
     * if not yet in a playback state, only the target state is set
     */
    public void Start()
    {
        // Outside a playback state only the target is recorded; onPrepared and surfaceChanged call
        // Start again once the player is ready.
        Log.d( TAG, "Start" );
        if ( IsInPlaybackState() )
        {
            m_MediaPlayer.start();
             
             // With a start time set, the position at the moment of starting is captured as the
             // offset that the position getters subtract.
             if ( m_lStartTimeMilliSec > 0 ) // for TVOD
                 m_iInvalidCurrentTimeFixValue = m_MediaPlayer.getCurrentPosition();
                 
            if ( m_iInvalidCurrentTimeFixValue < 1000000 && m_iInvalidCurrentTimeFixValue > 0) // small offsets are not corrected
                 m_iInvalidCurrentTimeFixValue = 0;            
                
            m_CurrentState = STATE_PLAYING;
            Log.d( TAG, "Time Fixer ="+m_iInvalidCurrentTimeFixValue );
             
            
        }
        m_TargetState = STATE_PLAYING;
    }
    
    /**
     * StartTV
     * start live tv
     * if gets 0, buffer start time using current time.
     * @param nullableStartTimeMilliSec - live means get 0. used for late starting
     */
    public void StartTV(long nullableStartTimeMilliSec)
    {
        // 0 means live from now, so the start time becomes the current TimeManager time. Both
        // branches reopen the stream. In the second, OpenVideo has just set PREPARING, so Start
        // only records the play target.
        Log.d( TAG, "StartTV" );
        
        if(  nullableStartTimeMilliSec == 0 )
        {
            m_lStartTimeMilliSec    = TimeManager.getTime();            
        }
        else
        {
            m_lStartTimeMilliSec   = nullableStartTimeMilliSec;
        }
        
        if( IsInPlaybackState() )
        {
            OpenVideo();
        }
        else
        {
            OpenVideo();
            requestLayout();
            invalidate();
            Start();
        }
    }
    /**
     * StartOndemand
     * start Vod
     */
    public void StartOndemand()
    {
        // Reopens the stream in both branches. The start time is left as it is, so any earlier
        // StartTV or ReplaceTimeShift value still fills the '@' in the URI.
        Log.d( TAG, "StartOndemand" );
        if ( IsInPlaybackState() )
        {
            Log.d( TAG, " Open Vid in Start OD" );
            OpenVideo();
        }
        else
        {
            Log.d( TAG, " Open Vid in Start OD Not Playback State" );
            OpenVideo();
            requestLayout();
            invalidate();
            Start();
        }
    }
    
    
    /*
     * Change the VOD stream. For Quality|Audio Adaptation. 
     *   
     */
    public void ChangeOnDemandQA()
    {
    	// A stream in a playback state is switched on the same player without a new timeout or
    	// controller reattachment; any other state takes the full OpenVideo path.
    	Uri VideoUriPath = ReplaceTimeshift();
    	
    	if ( IsInPlaybackState() ) 
    	{
	        try 
	        {
	             //OnConfirmMediaUrl
	            if( m_OnConfirmMediaUrl != null )
	            {
	                VideoUriPath = m_OnConfirmMediaUrl.ConfirmMediaUrl(VideoUriPath);
	            }                       
	            
	            // The same player is reset and given a new source. Any exception is only
	            // printed, and the state stays unchanged.
	            m_MediaPlayer.reset();
	            m_MediaPlayer.setDataSource(this.m_Context, VideoUriPath);
	            m_MediaPlayer.prepareAsync();
	            
	            // onPrepared runs again for the new source, so it replays any pending seek and
	            // starts playback.
	            m_CurrentState =  STATE_PREPARING;
	          
	            if( m_MediaController != null )
	            {
	                m_MediaController.ShowController(0);
	            }
			} 
    	    catch (Exception e) 
    	    {
    	    	e.printStackTrace();			
    	    	
			}
        }
    	else
        {
            OpenVideo();
            requestLayout();
            invalidate();
            Start();
        }
    }
    
    /**
     * ResumeTV
     * Resume live tv
     */
    public void ResumeTV()
    {
        // Only calls Start; the stream is not reopened, so playback continues from the player's
        // current position.
        Log.d( TAG, "ResumeTV" );
        Start();
    }
    
    /**
     * Pause
     * Pause
     */
    public void Pause()
    {
        // The player is paused only if it is actually playing, but the target is recorded as
        // PAUSED in every case.
        Log.d( TAG, "Pause" );
        if ( IsInPlaybackState() )
        {
            if ( m_MediaPlayer.isPlaying() )
            {
                m_MediaPlayer.pause();
                m_CurrentState = STATE_PAUSED;
            }
        }
        
        m_TargetState = STATE_PAUSED;
    }
    /**
     * A positive duration is cached. Outside a playback state the cache is reset and -1 returned,
     * so the next call queries the player again.
     */
    public int GetDuration()
    {
       if( IsInPlaybackState() )
       {
           if ( m_iDuration > 0 )
           {
               return m_iDuration;
           }
           m_iDuration = m_MediaPlayer.getDuration();
           return m_iDuration;
       }
       return m_iDuration = -1;
    }
    /**
     * Example: a start time of 1000000, a position of 5000 and no fix give 1005000. Outside a
     * playback state it returns the start time alone.
     */
    public long GetCurrentTvTime()
    {
        long lPos = 0;
        if( IsInPlaybackState() )
        {
            lPos = m_MediaPlayer.getCurrentPosition() - m_iInvalidCurrentTimeFixValue;      
        }
        
        return lPos + m_lStartTimeMilliSec;
    }
    /**
     * Reads the player without any state check, so a player must exist when this is called.
     */
    public long GetLastTvTime()
    {
       return ( m_lStartTimeMilliSec + m_MediaPlayer.getCurrentPosition() - m_iInvalidCurrentTimeFixValue );
    }
    public int GetLastPlayedTime()
    {    	
        return  (int)( m_MediaPlayer.getCurrentPosition() - m_iInvalidCurrentTimeFixValue );
    }
    /**
     * Returns 0 outside a playback state. It also clears the requested seek once the position
     * passes it: a request for 60000 is cleared when the position reads 60500.
     */
    public int GetCurrentPosition()
    {   
        int iPos = 0;
        
        if (  IsInPlaybackState() )
        {
            iPos = m_MediaPlayer.getCurrentPosition() - m_iInvalidCurrentTimeFixValue;
        }
        
        // clear the pending seek request once playback has passed it
        if( m_iRequestedSeek > NONE_SEEK_REQUEST && iPos > m_iRequestedSeek )
        {
            m_iRequestedSeek = NONE_SEEK_REQUEST;
        }
        return iPos;
    }
    
   
    /**
     * On a live player the seek is sent now and any pending one is dropped; otherwise the position
     * is stored for onPrepared or surfaceChanged to replay.
     */
    public void SeekTo(int iMillisSec)
    {
        Log.d( TAG, "SeekTo : " + iMillisSec );
        
        if( IsInPlaybackState() ) 
        {
            m_MediaPlayer.seekTo(iMillisSec);
            m_iRequestedSeek    = iMillisSec;
            m_iSeekWhenPrepared = 0;
        }
        else 
        {
            m_iSeekWhenPrepared = iMillisSec;
        }
             
        
    }
    
    /**
     * Also requires the prepared flag, which onPrepared sets only at its end. A direct seek here
     * leaves m_iSeekWhenPrepared untouched.
     */
    public void SeektoOnDemand (int iMillisSec)
    {
    	Log.d( TAG, "SeekTo OD : " + iMillisSec );
        
        if( IsInPlaybackState() && m_bIsPrepared )
        {
            m_MediaPlayer.seekTo(iMillisSec);
            m_iRequestedSeek    = iMillisSec;
        }
        else
        {
        	 m_iSeekWhenPrepared = iMillisSec;
        }
            
    }

    /**
     * IsPlaying
     * @return true if in a playback state and the media player is playing
     */
    public boolean IsPlaying()
    {
        if( IsInPlaybackState() )
        {
            return m_MediaPlayer.isPlaying();
        }

        return false;
    }
    /**
     *  Playing state as seen by the controller: paused counts as playing,
     *  a pending seek at the current position or a stopped player does not.
     */
    public boolean isInPlaying()
    {
        // Traced case by case: PLAYING with a requested seek equal to the current position gives
        // false, PAUSED gives true, PLAYING on a player that is not actually playing gives false,
        // and any other state gives false. GetCurrentPosition, called here, may clear the
        // requested seek.
        boolean bReturn = m_CurrentState == STATE_PLAYING;
        
        if ( bReturn && (m_iRequestedSeek > NONE_SEEK_REQUEST ) && ( m_iRequestedSeek == GetCurrentPosition() ) )
        {
            bReturn = false;
        }
        else if(!bReturn && m_CurrentState == STATE_PAUSED)
        {
            bReturn = true;
        }
        else if (bReturn && !m_MediaPlayer.isPlaying())
        {
        	bReturn = false;
        }
        else if (!bReturn && m_CurrentState == STATE_PREPARING)
        {
        	bReturn = false;
        }
        
        return bReturn;
    }
    /**
     * Reads only the stored state; a pause reported elsewhere does not count until Pause sets
     * STATE_PAUSED.
     */
    public boolean IsPaused()
    {
        return ( IsInPlaybackState() && m_CurrentState == STATE_PAUSED ) ;
    }
    /**
     * GetBufferPercentage
     * return Current Buffering Percentage
     * @return current buffer percentage
     */
    public int GetBufferPercentage()
    {
        // Returns the last reported value, which is kept until the next OpenVideo; without a
        // player it returns 0.
        if (m_MediaPlayer != null) 
        {
            return m_iCurrentBufferPercentage;
        }
        return 0;
    }
    
    /**
     * GetCurrentState
     * return current player state
     * @return current player state
     */
    public int GetCurrentState()
    {
        return m_CurrentState;
    }
    /**
     * GetTargetState
     * return target player state
     * @return target player state
     */
    public int GetTargetState()
    {
        return m_TargetState;
    }
    

      /**
       * Suspend
       * Release media player
       */
     public void Suspend()
     {
         // Releases the player but keeps the target. The state is set to
         // STATE_SUSPEND_UNSUPPORTED, so a later Resume reopens the URI through OpenVideo.
         if( IsInPlaybackState() )
         {
             Release(false);
             m_CurrentState = STATE_SUSPEND_UNSUPPORTED;
         }
     }
     
     /**
      * Resume
      * Resume after Suspend
      */  
     public void Resume()
     {
         // With no surface and STATE_SUSPEND it only records RESUME for surfaceCreated to act on;
         // STATE_SUSPEND_UNSUPPORTED reopens the stream at once.
         if( m_SurfaceHolder == null && m_CurrentState == STATE_SUSPEND )
         {
             m_TargetState = STATE_RESUME;
         }
         else if( m_CurrentState == STATE_SUSPEND_UNSUPPORTED )
         {
             OpenVideo();
         }
     }
     /**
      * SetVolume
      * 
      */  
     public void SetVolume(float leftVolume, float rightVolume)
     {
         // Without a player this does nothing, and the values are not stored, so they do not carry
         // over to a player created later by OpenVideo.
         if( m_MediaPlayer != null )
         {    
            m_MediaPlayer.setVolume(leftVolume, rightVolume);
         }
     }
     public int GetVideoWidth()
     {
    	 return this.m_iVideoWidth;
     }
     public int GetVideoHeight()
     {
    	 return this.m_iVideoHeight;
     }
    /**
     * constants
     *  aim to define a state
     */
    public static final int STATE_ERROR              =  -1;
    /**
     * Both state fields hold one of these ints; IsInPlaybackState treats every value except ERROR,
     * IDLE and PREPARING as playback.
     */
    public static final int STATE_IDLE               =   0;
    public static final int STATE_PREPARING          =   1;
    public static final int STATE_PREPARED           =   2;
    public static final int STATE_PLAYING            =   3;
    public static final int STATE_PAUSED             =   4;
    public static final int STATE_PLAYBACK_COMPLETED =   5;

    /**
     * Set only by the prepare-timeout runnable.
     */
    public static final int STATE_TIMEOUT            = 999;

    /**
     * Because it is -1, a seek to position 0 still counts as a request in GetCurrentPosition and
     * isInPlaying.
     */
    private static final int NONE_SEEK_REQUEST           = -1;

    /**
     * SUSPEND together with a RESUME target is the pair that surfaceCreated checks; Suspend sets
     * SUSPEND_UNSUPPORTED, which Resume checks.
     */
    public static final int STATE_SUSPEND                = 6;
    public static final int STATE_RESUME                 = 7;
    public static final int STATE_SUSPEND_UNSUPPORTED    = 8;
    
    /**
     * Layout codes that SetVideoLayout branches on; any other value gets the fit-inside layout.
     */
    public static final int VIDEO_LAYOUT_ORIGIN         = 0;
    public static final int VIDEO_LAYOUT_SCALE          = 1;
    public static final int VIDEO_LAYOUT_STRETCH        = 2;
    public static final int VIDEO_LAYOUT_ZOOM           = 3;

    /**
     * LAYOUT_XXXX
     * names of the VIDEO_LAYOUT_XXXX options
     */
    public static final String LAYOUT_ORIGIN =  "ORIGIN" ;
    public static final String LAYOUT_SCALE  =  "SCALE"  ;
    public static final String LAYOUT_STRETCH=  "STRETCH";
    public static final String LAYOUT_ZOOM   =  "ZOOM"   ;
   
    /** 
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param l The callback that will be run
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
    {
        m_OnPreparedListener = l;
    }
       /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param l The callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        m_OnCompletionListener = l;
    }
    
    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.
     *
     * @param l The callback that will be run
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener l)
    {
        m_OnErrorListener = l;
    }
    
      /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     *
     * @param l The callback that will be run.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l)
    {
        m_OnBufferingUpdateListener = l;
    }   
    
    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param l The callback that will be run
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l)
    {
        m_OnSeekCompleteListener = l;
    }
    
    /**
     * Register a callback to be invoked when an info will be or have been
     * informed.
     *
     * @param l The callback that will be run
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener l)
    {
        m_OnInfoListener = l;
    }

    /**
     * SetOnTimeoutListener
     * Register a callback to be invoked when preparing times out.
     * @param l
     */
    public void SetOnTimeoutListener(OnTimeoutListener l)
    {
        // Stored only; it is read when the timeout runnable fires.
        m_OnTimeoutListener = l;
    }
    
    public void SetOnConfirmMediaUrlListener(OnConfirmMediaUrl listener)
    {
        // Takes effect at the next OpenVideo or ChangeOnDemandQA.
        m_OnConfirmMediaUrl = listener;
    }
    
    /**
     * Applies the layout immediately with the last known video size; onPrepared and
     * onVideoSizeChanged apply it again later.
     */
    public void SetVideoLayoutOption(int layout)
    {
        m_iVideoLayout = layout;
        SetVideoLayout(m_iVideoLayout);
    }
    
    /**
      * implement all the callback listener
      */
    
    public void onPrepared(MediaPlayer mp)
    {
        // The order matters: the timeout is cancelled first, the states become PREPARED and
        // PLAYING, the client is notified, the pending seek is replayed, playback starts, and only
        // then is the prepared flag set. A NullPointerException or IllegalStateException leaves
        // the flag false.
        Log.d( TAG, "onPrepared" );
        try
        {
            StopTimeoutCheck();
            
            m_CurrentState = STATE_PREPARED;
            // The target is forced to PLAYING, so a prepared stream starts even if Pause was
            // called while it was preparing.
            m_TargetState  = STATE_PLAYING;
            if( m_OnPreparedListener != null )
            {
                m_OnPreparedListener.onPrepared(m_MediaPlayer);
            }
            if( m_MediaController != null )
            {
                m_MediaController.setEnabled(true);
            }
           
            m_iVideoWidth      = mp.getVideoWidth();
            m_iVideoHeight     = mp.getVideoHeight();
            
            int iSeekToPosition = m_iSeekWhenPrepared;
            if( iSeekToPosition != 0 )
            {
                Log.d("VOD" , "Seek to  in OnPrepared : " + iSeekToPosition );
                // PREPARED already counts as a playback state, so SeekTo sends the seek straight
                // to the player and clears the pending value.
                SeekTo(iSeekToPosition);
            }
            // With no video size, as for audio-only media, both branches simply start playback.
            if(        m_iVideoWidth   == 0
                    || m_iVideoHeight  == 0 )
            {
                // no video size known yet, start anyway
                if(m_TargetState == STATE_PLAYING)
                {
                    Start();
                }
                else
                {
                    Start();
                }
            }
            else
            {
                // SetVideoLayout has just copied the video size into the surface fields, so this
                // comparison holds; with the target set to PLAYING above, Start runs and the
                // controller is shown.
                SetVideoLayout(m_iVideoLayout);
                if(         m_iSurfaceWidth  == m_iVideoWidth
                        &&    m_iSurfaceHeight == m_iVideoHeight )
                {
                    if( m_TargetState == STATE_PLAYING )
                    {
                        Start();
                        if( m_MediaController != null )
                        {
                            m_MediaController.ShowController();
                        }
                    }
                    else if(    !IsPlaying()
                            &&  (  iSeekToPosition != 0
                                    || GetCurrentPosition() > 0))
                    {
                        if( m_MediaController != null )
                        {
                            m_MediaController.ShowController(0);
                        }
                    }
                }
            }
            m_bIsPrepared = true;
        }catch(NullPointerException ex)
        {
            m_bIsPrepared = false;
            ex.printStackTrace();
        }
        catch(IllegalStateException ex)
        {
            m_bIsPrepared = false;
            ex.printStackTrace();
        }
    }
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
    {
        // Reads the size from the player rather than the callback arguments, and re-lays out only
        // when both dimensions are non-zero.
        m_iVideoWidth  = mp.getVideoWidth();
        m_iVideoHeight = mp.getVideoHeight();
        
        Log.d( TAG, "onVideoSizeChanged   w=" + m_iVideoWidth  + "  h=" + m_iVideoHeight );
        if(        m_iVideoWidth  != 0 
                && m_iVideoHeight != 0 )
        {
            SetVideoLayout(m_iVideoLayout);
        }
    }
    
    public void onCompletion(MediaPlayer mp)
    {
        // Completion also cancels a pending timeout. PLAYBACK_COMPLETED still counts as a playback
        // state for the control methods.
        StopTimeoutCheck();
        
        Log.d( TAG, "onCompletion" );
        m_CurrentState = STATE_PLAYBACK_COMPLETED;
        m_TargetState  = STATE_PLAYBACK_COMPLETED;
        if( m_OnCompletionListener != null )
        {
            m_OnCompletionListener.onCompletion(m_MediaPlayer);
        }
    }
    /**
     * The client listener's result changes nothing here. Returning true marks the error as
     * handled, so MediaPlayer does not follow it with an onCompletion call.
     */
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        StopTimeoutCheck();
       
        Log.d( TAG, "onError" );        
        Log.d( TAG, "onError - framework_err=" + framework_err + "   impl_err=" + impl_err );
        
        m_CurrentState  = STATE_ERROR;
        m_TargetState   = STATE_ERROR;
        
        if(     m_OnErrorListener == null 
            || m_OnErrorListener.onError(m_MediaPlayer, framework_err, impl_err) == false )
        {
           
        }
        return true;
    }   
    
    /**
     * Stores the percentage for GetBufferPercentage before forwarding it.
     */
    public void onBufferingUpdate(MediaPlayer mp,int percent)
    {
        Log.d( TAG, "onBufferingUpdate" );
        m_iCurrentBufferPercentage = percent;
        if( m_OnBufferingUpdateListener != null )
        {
            m_OnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
    
    /**
     * A client info listener replaces the internal handling completely. Without one, the end of
     * buffering restarts the player directly, without touching m_CurrentState, and the position
     * fix is captured again as in Start. Returns true in all cases.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
         Log.d( TAG, "onInfo" );
        if( m_OnInfoListener != null )
        {
            m_OnInfoListener.onInfo(mp, what, extra);
        }
        else if ( m_MediaPlayer != null )
        {            
            switch( what )
            {    
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    m_MediaPlayer.start();
                    break;
            } 

            if ( m_lStartTimeMilliSec > 0 ) // for TVOD
                 m_iInvalidCurrentTimeFixValue = m_MediaPlayer.getCurrentPosition();
                 
            if ( m_iInvalidCurrentTimeFixValue < 1000000 && m_iInvalidCurrentTimeFixValue > 0) // small offsets are not corrected
                 m_iInvalidCurrentTimeFixValue = 0;
        }
        return true;
    }
    
    /**
     * Forwarded without touching the requested seek; GetCurrentPosition clears that once playback
     * moves past it.
     */
    public void onSeekComplete(MediaPlayer mp)
    {
        Log.d( TAG, "onSeekComplete" );
        if( m_OnSeekCompleteListener != null )
        {
            m_OnSeekCompleteListener.onSeekComplete(mp);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back, volume, menu and call keys are never handled here and always go to the default
        // handling.
        boolean bEventHander = (        keyCode != KeyEvent.KEYCODE_BACK
                                        &&keyCode != KeyEvent.KEYCODE_VOLUME_UP
                                        &&keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                                        &&keyCode != KeyEvent.KEYCODE_MENU
                                        &&keyCode != KeyEvent.KEYCODE_CALL
                                        &&keyCode != KeyEvent.KEYCODE_ENDCALL );
        
        // Media keys are acted on only during playback with a controller attached; play/pause,
        // headset hook and space toggle the player, and the other keys consume the event.
        if( IsInPlaybackState() && bEventHander && m_MediaController != null )
        {
            if(     keyCode == KeyEvent.KEYCODE_HEADSETHOOK 
                ||  keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE 
                ||  keyCode == KeyEvent.KEYCODE_SPACE ) 
            {
                if ( m_MediaPlayer.isPlaying() ) 
                {
                    Pause();
                    m_MediaController.ShowController();
                }
                else
                {
                    Start();
                }
                return true;
            }  
            else if( keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ) 
            {
                if( !m_MediaPlayer.isPlaying() ) 
                {
                    Start();
                }
               return true;
            } 
            else if(   keyCode == KeyEvent.KEYCODE_MEDIA_STOP 
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) 
            {
                if(m_MediaPlayer.isPlaying()) 
                {
                    Pause();
                }
                return true;
            } 
            else 
            {
                toggleMediaControlsVisiblity();
            }
        }
        // Any key not consumed above goes to the default SurfaceView handling, including every key
        // when there is no controller or no playback state.
        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaControlsVisiblity() 
    {
    }
}
