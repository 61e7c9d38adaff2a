/*
 * Plays on-demand video in a full-screen activity, with resume, quality and scale choices, retry
 * after stalls or errors, and a saved resume point. Media info comes from the launching intent or
 * saved state, and quality and scale come from the database. Each onResume with the screen on and
 * a network starts a VodPlayControl task. That task calls OnRequestPlayMedia with the item and
 * start position, which builds the quality-tagged path and starts the video view. Two Handler
 * runnables share the field state: a 500 ms stream checker that spots stalls and re-authenticates,
 * and a play-retry runnable posted after errors or prepare timeouts. Both stop once m_bisFinished
 * is set by ReleaseAll in onPause, which also saves the position, scale and quality.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.common.MediaTimeSelectWindow;
import com.fenvovo.obvaren.ipmediamobile.common.QualityClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.ScaleClickHandler;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVideoView;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVodController;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.OndemandAuthenticateTicket;

/**
 * Acts as the listener for the video view's prepare, error, completion, timeout and URL callbacks,
 * for the controller's buttons, for the time-select window and network dialog, and for
 * VodPlayControl's play requests.
 */
public class PlayVod extends BaseActivity implements View.OnClickListener, MediaTimeSelectWindow.TimeChange,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, LoadingDialog.NetworkHandler,
        MediaPlayer.OnPreparedListener, ILVideoView.OnTimeoutListener, VodPlayControl.VodPlayControlListener,
        ILVideoView.OnConfirmMediaUrl {

    private static final String TAG = "Play VOD";
    private ILVideoView m_VideoView;
    private ILVodController m_VodController;
    private Bitmap m_bmpMediaCover;
    private int m_iMediaCoverImageID;
    private String m_sMediaTitle;
    private String m_sMediaDetailTitle;
    private String m_sDescription;
    private String m_sMediaGuid;
    private float m_fContentRate;
    private String m_sMediaDuration;
    private boolean m_bIsPause;
    private int m_iDetailID;
    private int m_iContentID;
    private Runnable m_Delay_Play;
    private Handler m_DelayPlayChannelHandler;
    private Runnable m_Stream_Check;
    private Handler m_CheckStreamHandler;
    private CMediaItem m_CurrentMedia;
    private VodPlayControl m_PlayController;
    /**
     * Playback position in milliseconds used to resume. It is seeded from the bundle, replaced by
     * OnRequestPlayMedia, and refreshed from the player on pause, quality change and stall
     * recovery.
     */
    private int m_iCurrentMediaPosition;
    private long m_lRecentPlayDatetime;
    private CVideoQuality m_VideoQuality;
    private int m_VideoScaleType;
    private BroadcastReceiver m_Receiver;
    private OndemandAuthenticateTicket m_PlayPassport;
    /**
     * Stays 0 from PlayCurrentMedia until onPrepared stores the duration, so SavePlayBackInfo
     * writes no position before the media is prepared.
     */
    private int m_iMediaLen;
    private String m_VODPath;
    /**
     * Counts down once per stalled stream-check tick and is reset to RE_REQUEST_TIME_INTERVAL
     * whenever progress is seen or the stream is prepared.
     */
    private int m_iTimesLeftToTryAgain;
    /**
     * Player position seen at the previous stream-check tick. A tick counts as progress only if
     * the position has moved since then.
     */
    private int m_iLastMediaPosition;
    private int m_iLastPlayedTime;
    /**
     * Set by ReleaseAll and cleared on resume. Both runnables do nothing while it is true, and the
     * error paths skip rescheduling.
     */
    private boolean m_bisFinished;

    //====Max Time to Try Again if Media Is Stopped
    private final static int RE_REQUEST_TIME_INTERVAL = 30;
    /**
     * Stall counts are in CHECK_STREAM_INTERVAL ticks. From 30, loading shows once the count
     * reaches 25, which is after 5 stalled ticks (about 2.5 s). Re-authentication happens when it
     * drops below zero, which is after 31 stalled ticks (about 15.5 s).
     */
    private final static int LOADING_SHOW_TIME = 25;
    private final static int CHECK_STREAM_INTERVAL = 500;
    /**
     * Delay in milliseconds before the retry runnable runs after an error or prepare timeout.
     */
    private final static int DELA_PLAY_MILLIS = 5000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during creation, including layout inflation, is only printed, so the
        // activity stays open.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_vod_player);
            AODPlayService.RequestCancelNotification(this);
            Init();
            // On re-creation, saved state is preferred over the intent. A fresh launch without
            // extras closes the activity at once.
            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle == null) {
                    finish();
                } else {
                    LoadMediaInfo(bundle);
                }
            } else {
                LoadMediaInfo(savedInstanceState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean AllowAddExtraContainer()
    {
        return false;
    }

    private void Init() {
        m_VideoView = (ILVideoView) findViewById(R.id.surface_view);
        m_VodController = new ILVodController(this);
        m_bisFinished = false;
        // Starts the stall counter full, so the first stall check has the whole grace period.
        m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before onResume in the Android lifecycle, so InitPlayer sees the restored ID, GUID
        // and position.
        LoadMediaInfo(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keys match SaveMediaInfo. IDs default to -1 and the position and recent-play time default to
     * 0 when absent. Quality and scale always come from the database, not the bundle.
     */
    private void LoadMediaInfo(Bundle savedInstanceState) {
        m_bmpMediaCover = (Bitmap) savedInstanceState.getParcelable("VODContentImage");
        m_iMediaCoverImageID = savedInstanceState.getInt("VODContentImageID", -1);
        m_sMediaTitle = savedInstanceState.getString("VODContentTitle");
        m_sMediaDetailTitle = savedInstanceState.getString("VODContentDetailTitle");
        m_sDescription = savedInstanceState.getString("VODContentDescription");
        m_sMediaGuid = savedInstanceState.getString("VODContentGUID");
        m_fContentRate = savedInstanceState.getFloat("VODContentRate", 0);
        m_sMediaDuration = savedInstanceState.getString("VODContentDuration");
        m_iCurrentMediaPosition = savedInstanceState.getInt("VODLastPlayedPosition", 0);
        m_lRecentPlayDatetime = savedInstanceState.getLong("VODRecentPlayTime", 0);
        m_iDetailID = savedInstanceState.getInt("VODContentDetailID", -1);
        m_iContentID = savedInstanceState.getInt("VODContentID", -1);

        obvaRenDB pDatabase = new obvaRenDB(this);
        m_VideoQuality = pDatabase.GetOnDemandQuality();
        m_VideoScaleType = pDatabase.GetOnDemandScaleType();
    }

    @Override
    protected void onResume() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Resuming with the screen off skips starting the player and registering the network
        // receiver.
        if (pm.isScreenOn()) {
            m_bIsPause = false;
            m_bisFinished = false;
            // Clears the controller's destroyed flag so it can be used again after a previous
            // pause.
            m_VodController.IsDestroyed = false;

            if (CNetworkChecker.isNetworkAvailable(this)) {
                InitPlayer();
            } else {
                ShowNetworkUnavailableDialog();
            }
            registerBroadcastReciever();
        }
        super.onResume();
    }

    private void ShowNetworkUnavailableDialog() {
        // Non-cancelable dialog with this activity as NetworkHandler, so the user can only pick
        // TryAgain (restart the player) or OnExit (finish).
        LoadingDialog loadingDialog = new LoadingDialog(this, 1);
        loadingDialog.setNetworkHandler(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void InitPlayer() {
        Log.d(TAG, "InitPlayer");
        InitStreamChecker();
        InitVodController();

        // Cancels the previous play task before replacing it, so only the new task drives
        // playback.
        if (m_PlayController != null)
            m_PlayController.CancelThread();
        m_PlayController = new VodPlayControl(m_iContentID, m_iDetailID, m_sMediaGuid,
                                              m_iCurrentMediaPosition, m_lRecentPlayDatetime, this);
        // Runs on the thread pool instead of the serial AsyncTask executor, so it does not wait
        // behind other queued tasks.
        m_PlayController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Starts the view with an empty path to show loading. The real path arrives through
        // OnRequestPlayMedia. On a first start m_CurrentMedia is still null, so no retry runnable
        // is queued yet.
        m_VODPath = "";
        PlayCurrentMedia();
    }

    @Override
    public void OnRequestPlayMedia(CMediaItem Media, int iTimeMillis) {
        m_CurrentMedia = Media;
        m_VODPath = CSettings.AddQuality(Media.MediaPath, m_VideoQuality.Bandwidth);
        Log.d(TAG, "OnRequestPlayMedia ============> guid=" + Media.Guid + "   path=" + m_VODPath);
        m_iCurrentMediaPosition = iTimeMillis;
        PlayCurrentMedia();
        // Quality options are rebuilt from this item's own quality list, with the current quality
        // marked.
        m_VodController.SetOnQualityOptionClickHandler(onQualityClick, Media.Qualities, m_VideoQuality);
        m_VodController.SetQualityIcon(m_VideoQuality.IconResID);
    }

    private void InitVodController() {
        m_VodController.SetOnTimeshiftButtonClickListener(this);
        m_VodController.SetOnBackClickListener(this);
        m_VodController.SetOnQualityOptionClickHandler(onQualityClick);
        m_VideoView.SetMediaController(m_VodController);
        m_VideoView.setOnErrorListener(this);
        m_VideoView.setOnPreparedListener(this);
        m_VideoView.SetOnTimeoutListener(this);
        m_VideoView.setOnCompletionListener(this);
        m_VideoView.SetOnConfirmMediaUrlListener(this);
        // Loading stays visible until the stream checker sees progress.
        m_VodController.ShowLoading(true);
        m_VideoView.requestFocus();
        m_VodController.ShowLoading(true);
    }

    /**
     * Plays m_VODPath from m_iCurrentMediaPosition. A seek is issued only for positions above 0,
     * so a fresh start plays from the beginning.
     */
    private void PlayCurrentMedia() {
        m_iMediaLen = 0;
        m_VodController.ShowLoading(true);
        m_VideoView.SetVideoPath(m_VODPath);
        Log.d(TAG, " Vod Progress Value : " + m_iCurrentMediaPosition);
        m_VideoView.StartOndemand();
        if (m_iCurrentMediaPosition > 0) {
            Log.d(TAG, " Seek to Called ");
            Log.d(TAG, "int seek prog=" + m_iCurrentMediaPosition);
            m_VideoView.SeektoOnDemand(m_iCurrentMediaPosition);
        }
        m_VideoView.requestFocus();

        // The retry runnable and teaser mode need a known media item, so they are set up only
        // after OnRequestPlayMedia has supplied one.
        if (m_CurrentMedia != null) {
            InitPlayWithDelay();
            this.m_VodController.SetTeaserMode(m_CurrentMedia.isTeaser());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.d(TAG, "onPrepared -------------------- ");

            if (m_CurrentMedia != null) {
                //Init MediaInfo
                if (m_VodController != null)
                    InitMediaInfo();
                // A successful prepare refills the stall counter, then restarts the checker.
                // Removing pending callbacks first keeps a single polling loop.
                m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
                //Init Check Stream Error
                m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
                m_CheckStreamHandler.post(m_Stream_Check);
                // Stored duration enables saving the position in SavePlayBackInfo.
                m_iMediaLen = m_VideoView.GetDuration();
            }
        } catch (NullPointerException ex) {
            // Any null reference during setup, such as a released checker handler, stops playback
            // instead of crashing.
            m_VideoView.stopPlayback();
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "ERROR OCURRE what->" + what + "  extra->" + extra);

        if (m_CurrentMedia != null) {
            m_VodController.ShowLoading(true);

            // Restart Play Channel
            if (m_DelayPlayChannelHandler != null) {
                m_DelayPlayChannelHandler
                        .removeCallbacks(m_Delay_Play);
            } else {
                InitPlayWithDelay();
            }

            // Cancel CheckStreamError
            if (m_CheckStreamHandler != null) {
                m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
            }
            if (!m_bisFinished)
                m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
        }
        return true;
    }

    @Override
    public void OnPrepareTimeout() {
        Log.d(TAG, "OnTimeout -------------------- *************************");
        if (m_CurrentMedia != null) {
            m_VodController.ShowLoading(true);

            // Restart Play Channel
            if (m_DelayPlayChannelHandler != null) {
                m_DelayPlayChannelHandler
                        .removeCallbacks(m_Delay_Play);
            } else {
                InitPlayWithDelay();
            }

            // Cancel CheckStreamError
            if (m_CheckStreamHandler != null) {
                m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
            }
            if (!m_bisFinished)
                m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
        }
    }

    /***
     * Check TimeOut of Prepaire function and error of Media
     */
    private void InitStreamChecker() {
        // The runnable is created once and reused until ReleaseAll nulls it. Each run either
        // reschedules itself 500 ms later or ends the loop.
        if (m_Stream_Check == null) {
            m_Stream_Check = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!m_bisFinished) {
                            // Healthy means playing with a position that moved since the last
                            // tick, or paused by the user. Either case hides loading and refills
                            // the counter.
                            if ((m_VideoView.isInPlaying() &&
                                    m_iLastMediaPosition != m_VideoView
                                    .GetCurrentPosition()) ||
                                    m_VideoView.IsPaused()) {
                                {
                                    m_VodController.ShowLoading(false);
                                    m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
                                }

                            } else {
                                m_iTimesLeftToTryAgain--;
                                if (m_iTimesLeftToTryAgain < 0) {
                                    Log.d(TAG, "Stream checker --> Request play again");
                                    // Resumes from the last played time the view reports when
                                    // asking for a new authenticated stream.
                                    m_iCurrentMediaPosition = m_VideoView.GetLastPlayedTime();
                                    if (m_PlayController != null)
                                        m_PlayController
                                                .RequestAuthenticateAgain(m_iCurrentMediaPosition);
                                    m_VodController.ShowLoading(true);
                                    m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
                                    // Ends the polling loop without rescheduling. The next
                                    // onPrepared starts it again for the new stream.
                                    return;
                                } else if (m_iTimesLeftToTryAgain <= LOADING_SHOW_TIME)
                                    m_VodController.ShowLoading(true);
                            }
                            // Recorded after the check, so the next tick compares against this
                            // position.
                            m_iLastMediaPosition = m_VideoView.GetCurrentPosition();
                            // Check again after 0.5 s
                            m_CheckStreamHandler.postDelayed(
                                    m_Stream_Check, CHECK_STREAM_INTERVAL);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Reschedules even after an exception, so one failed read does not stop
                        // stall detection.
                        m_CheckStreamHandler.postDelayed(
                                m_Stream_Check, CHECK_STREAM_INTERVAL);
                    }

                }
            };
        }
        if (m_CheckStreamHandler == null) {
            m_CheckStreamHandler = new Handler();
        }
        // Leaves no tick pending. Polling begins only when onPrepared posts the runnable.
        m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
    }

    /**
     * Builds the retry runnable and handler on first use, then runs the retry once at once. Later
     * delayed runs come from onError and OnPrepareTimeout.
     */
    private void InitPlayWithDelay() {
        if (m_Delay_Play == null) {
            m_Delay_Play = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!m_bisFinished) {
                            // Media info is pushed only after the controller's views are inflated.
                            if (m_VodController != null && m_VodController.isFinishedInflate) {
                                InitMediaInfo();
                            }

                            // Player stopped in a failed state: authenticate and start over
                            if (m_VideoView.GetCurrentState() == 999
                                    || m_VideoView.GetCurrentState() == -1) {
                                if (m_PlayController != null) {
                                    // Re-authenticates from position 0, not from the stored
                                    // position.
                                    m_PlayController.RequestAuthenticateAgain(0);
                                }
                            }

                            m_VodController.ShowLoading(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };
        }

        if (m_DelayPlayChannelHandler == null) {
            m_DelayPlayChannelHandler = new Handler();
        }

        m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
        m_DelayPlayChannelHandler.post(m_Delay_Play);
    }

    private void InitMediaInfo() {
        // A placeholder duration is replaced by one computed from the player. For example, 5400000
        // ms becomes 5400 seconds before formatting.
        if (m_sMediaDuration.equals(getString(R.string.time_short))) {
            m_sMediaDuration = CDateTime.GetHumanLanguageTime(
                    m_VideoView.GetDuration() / 1000, getResources());
        }

        m_VodController.SetMediaInfo(m_sMediaTitle, m_sMediaDetailTitle,
                m_sDescription, m_fContentRate, m_sMediaDuration,
                m_bmpMediaCover, m_iMediaCoverImageID);
        m_VodController.SetOnScaleOptionClickHandler(onScaleClick,
                m_VideoScaleType);
        // Reapplies the stored scale and quality icon each time media info is set.
        LoadPlayBackInfo();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            // Opening the time window hides extra info but keeps the controller visible.
            case R.id.btnTimeshift:
                ShowTimeshiftWindow();
                m_VodController.HideExtraInfo();
                m_VodController.ChangeVisibility(View.VISIBLE);
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Applies a scale type to the view and controller, and stores it so SavePlayBackInfo persists
     * it. LoadPlayBackInfo also calls it to restore the saved scale.
     */
    ScaleClickHandler onScaleClick = new ScaleClickHandler() {

        @Override
        public void OnScaleClick(int ScaleType) {
            m_VideoView.SetVideoLayoutOption(ScaleType);
            m_VodController.SetScaleLabel(ScaleType);
            m_VodController.HideScaleOptions();
            m_VideoScaleType = ScaleType;
        }
    };
    QualityClickHandler onQualityClick = new QualityClickHandler() {
        @Override
        public void OnQualityClick(CVideoQuality Quality) {
            //Save Quality
            m_VideoQuality = Quality;
            // Rebuilds the path from the current item with the new bandwidth. This assumes
            // OnRequestPlayMedia has already set m_CurrentMedia.
            m_VODPath = CSettings.AddQuality(m_CurrentMedia.MediaPath, m_VideoQuality.Bandwidth);
            Log.d(TAG, "VOD Path : " + m_VODPath + " ************&&&&&&");
            m_VodController.HideQualityOptions();
            m_VodController.SetQualityIcon(m_VideoQuality.IconResID);

            // Keeps the previous resume point when the player reports 0, for example before the
            // stream is prepared.
            if (m_VideoView.GetCurrentPosition() > 0) {
                m_iCurrentMediaPosition = m_VideoView.GetCurrentPosition();
            }
            if (m_PlayController != null) {
                m_PlayController.RequestAuthenticateAgain(m_iCurrentMediaPosition);
            }
        }
    };

    /**
     * The menu key shows the controller when unlocked and hides it when locked.
     */
    private void handleMenuButton() {
        // Was not locked
        if (!m_VodController.IsLocked()) {
            m_VodController.ShowController();
        }
        // Was locked
        else {
            m_VodController.ChangeVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go through the controller and are consumed by returning true. Menu and other
        // keys still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            m_VodController.SetVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            m_VodController.SetVolume(true);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handleMenuButton();
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the controller is locked, back only hides the controller and the activity stays
        // open.
        if (!m_VodController.IsLocked()) {
            m_iCurrentMediaPosition = m_VideoView.GetCurrentPosition();
            m_VideoView.stopPlayback();
            super.onBackPressed();
        } else
            m_VodController.ChangeVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SaveMediaInfo(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the same keys LoadMediaInfo reads, so re-creation restores the same media and
     * position.
     */
    private void SaveMediaInfo(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("VODContentImage", m_bmpMediaCover);
        savedInstanceState.putInt("VODContentImageID", m_iMediaCoverImageID);
        savedInstanceState.putString("VODContentTitle", m_sMediaTitle);
        savedInstanceState.putString("VODContentDetailTitle", m_sMediaDetailTitle);
        savedInstanceState.putString("VODContentDescription", m_sDescription);
        savedInstanceState.putString("VODContentGUID", m_sMediaGuid);
        savedInstanceState.putFloat("VODContentRate", m_fContentRate);
        savedInstanceState.putString("VODContentDuration", m_sMediaDuration);
        savedInstanceState.putInt("VODLastPlayedPosition", GetCurrentPlayTime());
        savedInstanceState.putLong("VODRecentPlayTime", m_lRecentPlayDatetime);
        savedInstanceState.putInt("VODContentDetailID", m_iDetailID);
        savedInstanceState.putInt("VODContentID", m_iContentID);
    }

    /**
     * While an advert plays, the position from the launching intent is kept instead of
     * m_iCurrentMediaPosition. With no extras it falls back to 0.
     */
    private int GetCurrentPlayTime() {
        int iProgress = 0;
        if (m_PlayController != null && m_PlayController.IsAdvertizePlaying()) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                iProgress = bundle.getInt("VODLastPlayedPosition", 0);
        } else
            iProgress = m_iCurrentMediaPosition;
        return iProgress;
    }

    private void ShowTimeshiftWindow() {
        if (m_CurrentMedia != null && m_CurrentMedia.isTeaser()) {
            ShowToast(R.string.teaser_block_action_message);
        } else {
            // Converts the view's millisecond duration and position to whole seconds for the
            // window. For example, 125400 ms becomes 125.
            int iMaxSecs = m_VideoView.GetDuration() / 1000;
            int iCurrentSecs = m_VideoView.GetCurrentPosition() / 1000;
            MediaTimeSelectWindow TimeShiftWindow = new MediaTimeSelectWindow(this, iMaxSecs, iCurrentSecs);
            TimeShiftWindow.SetOnSelectTimeListener(this);
            TimeShiftWindow.show();

        }
    }

    @Override
    public void OnTimeSet(int iSelectedTime) {
        // Passes the selected value straight to SeektoOnDemand and keeps the controller visible.
        m_VideoView.SeektoOnDemand(iSelectedTime);
        m_VodController.ChangeVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Counts as finished only within 2000 ms of the end. For example, with a duration of
        // 600000 and a position of 598500, 600500 >= 600000 holds. An earlier completion is
        // ignored here.
        if (m_VideoView.GetCurrentPosition() + 2000 >= (m_VideoView.GetDuration())) {
            // An advert completion is reported to VodPlayControl so it can continue. The end of
            // the content closes the player.
            if (m_PlayController.IsAdvertizePlaying())
                m_PlayController.NotifyCurrentMediaCompleted();
            else {
                Log.d(TAG, "OnPlaylistComplete $$$$$$$$$$$$$$$$$$$$ ");
                finish();
            }

        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        Log.d(TAG, " Progress in onPause before get : " + m_iCurrentMediaPosition);
        // Captures the position only if the player reports more than 0, so a reset player does not
        // erase the resume point.
        if (m_VideoView.GetCurrentPosition() > 0) {
            m_iCurrentMediaPosition = m_VideoView.GetCurrentPosition();
        }
        Log.d(TAG, " Progress in onPause after get : " + m_iCurrentMediaPosition + " *****");
        m_VodController.IsControllerShowing = false;
        // Saves before ReleaseAll. ReleaseAll then marks playback finished and cancels both
        // runnables and the play task.
        SavePlayBackInfo();
        ReleaseAll();
        m_VideoView.Pause();
        // Unregisters and clears the receiver, so each onResume registers a fresh one.
        if (m_Receiver != null) {
            unregisterReceiver(m_Receiver);
            m_Receiver = null;
        }
        super.onPause();
    }

    /**
     * Scale and quality are always saved. The position is added to recent plays only when no
     * advert is playing and more than 60 s remain. For example, with a length of 3600000 and a
     * position of 3550000, 3610000 is not below 3600000, so it is not saved.
     */
    private void SavePlayBackInfo() {
        obvaRenDB db = new obvaRenDB(this);
        db.SaveOnDemandScaleType(m_VideoScaleType);
        db.SaveOnDemandQuality(m_VideoQuality);
        //Save VOD playback position

        Log.d(TAG, "Last Pos=" + m_iCurrentMediaPosition);
        if (m_PlayController != null && !m_PlayController.IsAdvertizePlaying()) {
            // Because m_iMediaLen is 0 before onPrepared, this test fails for any non-negative
            // position until the media is prepared.
            if (m_iCurrentMediaPosition + 60000 < m_iMediaLen)
                db.AddToRecentVodPlay(m_iDetailID, 2, -1, m_iCurrentMediaPosition, 0);
        }
    }

    private void LoadPlayBackInfo() {
        onScaleClick.OnScaleClick(m_VideoScaleType);
        m_VodController.SetQualityIcon(m_VideoQuality.IconResID);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when connectivity is lost. Regaining it does nothing until the user
            // picks TryAgain in the dialog.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
                    && !CNetworkChecker.isNetworkAvailable(getApplicationContext())) {
                ShowNetworkUnavailableDialog();
            }
        }
    }

    @Override
    public void TryAgain() {
        Log.d(TAG, "TryAgain");
        // Restarts the whole setup, including a new VodPlayControl task.
        InitPlayer();
    }

    @Override
    public void OnExit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (m_VodController != null)
            m_VodController.OnDestroy();
        super.onDestroy();
    }

    /**
     * Nulls both handlers and runnables after removing their callbacks, so InitStreamChecker and
     * InitPlayWithDelay create new ones on the next InitPlayer.
     */
    private void ReleaseAll() {
        m_bisFinished = true;
        if (m_CheckStreamHandler != null && m_Stream_Check != null)
            m_CheckStreamHandler.removeCallbacks(m_Stream_Check);

        m_CheckStreamHandler = null;
        m_Stream_Check = null;

        if (m_DelayPlayChannelHandler != null && m_Delay_Play != null)
            m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
        m_DelayPlayChannelHandler = null;
        m_Delay_Play = null;

        if (m_PlayController != null)
            m_PlayController.CancelThread();


    }

    @Override
    public Uri ConfirmMediaUrl(Uri MediaPath) {
        // Accepts the URL the view proposes without changes.
        return MediaPath;
    }

    //============Network Broadcast=============================================
    private void registerBroadcastReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        m_Receiver = new MyReceiver();
        try {
            // A registration failure is only printed, so playback continues without connectivity
            // alerts.
            registerReceiver(m_Receiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
