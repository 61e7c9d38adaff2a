/*
 * Plays a radio channel in an activity that combines a video-view player, driven by a radio
 * controller overlay, with a WebView page for the channel and a programme guide refreshed on a
 * timer. Channel data comes from intent extras or saved state. When the network is up, onResume
 * starts playback through InitPlayer, and onPause tears down every handler chain and download
 * through ReleaseAll. A once-per-second stream checker restarts a stalled stream, while player
 * errors and prepare timeouts schedule a delayed replay. The time-shift position is saved per
 * channel to the database on back, channel change and state save, and is used as the start time on
 * the next start.
 */
package com.fenvovo.obvaren.ipmediamobile.channels.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelFragment;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.common.TvTimeshiftWindow;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILRadioController;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVideoView;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.CILEncyption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as the listener for every callback it registers, so all of them run against this one
 * instance's state: timeshift window, guide download and dialog, logo download, channel selection,
 * player error, prepare and timeout, network dialog and URL confirmation.
 */
public class PlayRadio extends BaseActivity  implements View.OnClickListener, TvTimeshiftWindow.TimeChange,
                                                 IpgDownloader.OnIpgDownloadedListener,
                                                 IpgBrowserDialog.OnPlayIPGListener,
                                                 ImageDownloader.OnImageDownloadedListener,
                                                 ILRadioController.PlayRadioChannelHandler,
                                                 MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
                                                 ILVideoView.OnTimeoutListener, LoadingDialog.NetworkHandler,
                                                 ILVideoView.OnConfirmMediaUrl{

    /**
     * Forward seek added to the last TV time when the delayed replay runs after a player timeout:
     * 60000 ms, one minute ahead.
     */
    private final static int SEEK_MILLIS_IN_TIMEOUT = 60000;
    /**
     * Delay before replaying after an error or prepare timeout: 5000 ms.
     */
    private final static int DELA_PLAY_MILLIS = 5000;
    /**
     * Guide refresh period: 10 × 60000 = 600000 ms, ten minutes.
     */
    private final static int IPG_EXPIRE_MILLIS = 10 * 60000;
    private final static int TOAST_MESSAGE_SHOW_TIME = 2000;
    /**
     * Number of consecutive stalled one-second checks allowed before the stream is restarted; it
     * is also the reset value of the countdown.
     */
    private final static int RE_REQUEST_TIME_INTERVAL = 30;
    /**
     * The loading indicator appears once the countdown falls to this value, that is after 30 − 25
     * = 5 stalled checks.
     */
    private final static int LOADING_SHOW_TIME = 25;
    //milliseconds
    private final static int CHECK_STREAM_INTERVAL = 1000;
    private ILVideoView m_VideoView;
    private ILRadioController m_RadioController;
    private obvaRenDB m_obvaRenDB;

    private ChannelItem m_PlayChannel;

    private IpgDownloader m_IpgDownloader;
    private AuthenticateTicket m_PlayPassport;

    /**
     * Player position seen at the previous stream check; an unchanged value means playback made no
     * progress.
     */
    private long m_lLastMediaPosition;

    /**
     * Set true when the guide download completes or fails, which lets ShowIpgDialog tell "still
     * loading" from "empty".
     */
    private boolean m_bIPGDownloadFinished;
    private Runnable m_AutoIpgDownloadProc;
    private Handler m_AutoIpgDownloader;

    /**
     * Set by ReleaseAll and cleared in onResume. The runnables and error callbacks check it, so
     * nothing restarts playback after the activity has paused.
     */
    private boolean m_bisFinished;
    /**
     * While false, InitChannelInfo rebuilds the passport URL each time it runs.
     */
    private boolean m_bisDownloadedQuality;
    private ImageDownloader m_ImageDownloader;
    private Bitmap m_ChannelLogo;
    /**
     * Stream path from CSettings for the channel code. It is handed to the video view in
     * InitRadioController and recomputed on channel change.
     */
    private String m_RadioPath;

    private Runnable m_Delay_Play;
    private Handler m_DelayPlayChannelHandler;

    /**
     * Countdown of stalled checks left before a restart. It is reset to 30 whenever progress is
     * seen or the stream is prepared.
     */
    private int m_iTimesLeftToTryAgain;
    private Handler m_CheckStreamHandler;
    private Runnable m_Stream_Check;

    private WebView m_WebView;

    private BroadcastReceiver m_Receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_radio_player);
            AODPlayService.RequestCancelNotification(this);
            Init();
            // A fresh start reads channel data from the launching intent and finishes when the
            // intent carries none. A recreated activity reads the bundle written by
            // SaveChannelInfo.
            if(savedInstanceState == null){
                Bundle extras = getIntent().getExtras();
                if(extras == null){
                    finish();
                }else{
                    LoadChannelInfo(extras);
                }
            }else{
                LoadChannelInfo(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean AllowAddExtraContainer() {
        return false;
    }

    private void Init(){
        m_obvaRenDB = new obvaRenDB(this);
        m_VideoView = (ILVideoView)findViewById(R.id.surface_view);
        m_WebView = (WebView) findViewById(R.id.webView);
        m_bIPGDownloadFinished = false;

        // Lays pages out with a wide viewport and zooms out so the whole page width fits the view.
        m_WebView.getSettings().setLoadWithOverviewMode(true);
        m_WebView.getSettings().setUseWideViewPort(true);

        m_RadioController = new ILRadioController(this);
        // Consumes every touch on the page so the WebView itself does not react; lifting a finger
        // brings up the radio controller instead.
        m_WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_RadioController.ShowController();
                }
                return true;
            }
        });
        // Empty item that LoadChannelInfo fills in from the extras or the saved state.
        m_PlayChannel = new ChannelItem();

        m_ChannelLogo = null;
        m_bisFinished = false;
        m_bisDownloadedQuality = false;

        m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;

    }

    /**
     * Restores the channel and starts the player. onResume, which follows, calls InitPlayer again,
     * and each Init step removes its pending callbacks before anything is posted, so the handler
     * chains are not doubled.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LoadChannelInfo(savedInstanceState);
        InitPlayer();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keys must match SaveChannelInfo. Missing ints read as 0, and the time-shift date defaults to
     * 0, which InitRadioController treats as live. The radio path is always taken with 0 as the
     * second argument.
     */
    private void LoadChannelInfo(Bundle savedInstanceState){
        m_PlayChannel.ChannelCode = savedInstanceState.getInt("ChannelCode");
        m_PlayChannel.ChannelID = savedInstanceState.getInt("ChannelID");
        m_PlayChannel.ChannelTitle = savedInstanceState.getString("ChannelTitle");
        m_PlayChannel.ChannelLogoImageID = savedInstanceState.getInt("ChannelLogoImageID");
        m_PlayChannel.RecentTimeShiftDate = savedInstanceState.getLong("RecentTimeShiftDate", 0);
        m_PlayChannel.URL = savedInstanceState.getString("RadioChannelURL");
        m_RadioPath = CSettings.GetRadioPathByChannelCode(m_PlayChannel.ChannelCode, 0);
    }

    /**
     * Clears the finished flag before anything is scheduled, because the runnables and error
     * handlers skip their work while it is set. With a network, the logo download and player start
     * run; otherwise a blocking dialog offers TryAgain or OnExit. The connectivity receiver is
     * registered either way and unregistered in onPause.
     */
    @Override
    protected void onResume() {
        m_bisFinished = false;
        m_RadioController.IsDestroyed = false;
        if (CNetworkChecker.isNetworkAvailable(this)){
            DownloadCurrentChannelImage();
            InitPlayer();
        }
        else
            if(!m_bisFinished){
                ShowNetworkUnavailableDialog();
            }
        registerBroadcastReciever();
        super.onResume();
    }

    /**
     * Non-cancelable dialog whose callbacks come back to TryAgain and OnExit.
     */
    private void ShowNetworkUnavailableDialog(){
        LoadingDialog dlg = new LoadingDialog(this, 1);
        dlg.setNetworkHandler(this);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Builds the self-reposting guide refresh. Each run fetches, for the current channel ID, the
     * window from 12 hours back (43200000 ms) to 24 hours ahead (86400000 ms), then schedules
     * itself again in ten minutes. Removing callbacks before posting keeps a single chain alive
     * when InitPlayer runs repeatedly.
     */
    private void InitAutoIpgDownloader(){
        if(m_AutoIpgDownloadProc == null){
            m_AutoIpgDownloadProc = new Runnable() {
                @Override
                public void run() {
                    // 12 hours back, 24 hours ahead
                    long lStartDate = TimeManager.getTime() - 43200000L;
                    long lEndDate = TimeManager.getTime() + 86400000L;
                    // Cancels the running download before its reference is replaced, so only the
                    // newest downloader is tracked.
                    if(m_IpgDownloader != null)
                        m_IpgDownloader.CancelThread();
                    m_IpgDownloader = new IpgDownloader(lStartDate, lEndDate, false, m_PlayChannel.ChannelID, PlayRadio.this);
                    m_IpgDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    m_AutoIpgDownloader.postDelayed(m_AutoIpgDownloadProc, IPG_EXPIRE_MILLIS);
                }
            };
        }

        if(m_AutoIpgDownloader == null)
            m_AutoIpgDownloader = new Handler();
        m_AutoIpgDownloader.removeCallbacks(m_AutoIpgDownloadProc);
        m_AutoIpgDownloader.post(m_AutoIpgDownloadProc);
    }

    /**
     * Cancels any logo request still running and asks for the channel's image at 64 by 64; the
     * bitmap arrives in OnImageDownloadCompleted.
     */
    private void DownloadCurrentChannelImage(){

        if(m_ImageDownloader != null)
            m_ImageDownloader.CancelThread();
        m_ImageDownloader = new ImageDownloader(this, m_PlayChannel.ChannelLogoImageID,
                64, 64, this);
        m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Order matters here. The stream-check handler must exist before InitRadioController starts
     * the stream, since onPrepared posts the checker on that handler.
     */
    private void InitPlayer(){
        InitAutoIpgDownloader();
        InitStreamChecker();

        InitRadioController();
        InitPlayWithDelay();
    }

    /**
     * Prepares the delayed-replay runnable and clears any pending run. Only onError and
     * OnPrepareTimeout post it, five seconds after the failure.
     */
    private void InitPlayWithDelay(){
        if(m_Delay_Play == null){
            m_Delay_Play = new Runnable() {

                @Override
                public void run() {
                    try{
                        if(!m_bisFinished){
                            if(m_RadioController != null && m_PlayChannel != null){
                                InitChannelInfo();
                            }

                            int iSeekTime = 0;
                            // 999: player timed out
                            if(m_VideoView.GetCurrentState() == 999)
                                iSeekTime = SEEK_MILLIS_IN_TIMEOUT;

                            // In time-shift mode the replay resumes at the last TV time, so a
                            // timeout at T resumes at T + 60000 ms. Otherwise the replay rejoins
                            // live.
                            if((m_PlayChannel != null && m_RadioController.isTimeShift())){
                                m_VideoView.StartTV(m_VideoView.GetLastTvTime() + iSeekTime);
                            }
                            else{
                                m_RadioController.GoToLive(true);
                            }

                            m_RadioController.ShowLoading(true);
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
            };
        }

        if(m_DelayPlayChannelHandler == null){
            m_DelayPlayChannelHandler = new Handler();
        }
        m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
    }

    /**
     * Prepares the once-per-second health check and cancels any pending run; onPrepared starts the
     * chain.
     */
    private void InitStreamChecker(){
        if(m_Stream_Check == null){
            m_Stream_Check = new Runnable() {
                @Override
                public void run() {
                    try{
                        if(!m_bisFinished){
                            // Progress counts when the player reports playing and either the
                            // position moved since the last tick or playback is paused. Progress
                            // resets the countdown and hides the loading indicator.
                            if(m_VideoView.isInPlaying() &&
                                    (m_lLastMediaPosition != m_VideoView.GetCurrentPosition() || m_VideoView.IsPaused())){
                                m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
                                m_RadioController.ShowLoading(false);
                            }
                            else{
                                // Each stalled tick counts down from 30. Loading shows from the
                                // fifth tick (count 25), and the stream restarts on the 31st, when
                                // the count reaches −1, about 31 seconds in.
                                m_iTimesLeftToTryAgain--;
                                if(m_iTimesLeftToTryAgain < 0){
                                    // Restarts at the last TV time, which keeps a time-shift
                                    // position rather than jumping to live.
                                    if(m_PlayChannel != null)
                                        m_VideoView.StartTV(m_VideoView.GetLastTvTime());
                                    else
                                        m_RadioController.GoToLive(true);
                                    m_RadioController.ShowLoading(true);
                                    m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
                                    // Ends the chain without reposting; the next onPrepared of the
                                    // restarted stream posts it again.
                                    return;
                                }
                                else{
                                    if(m_iTimesLeftToTryAgain <= LOADING_SHOW_TIME)
                                        m_RadioController.ShowLoading(true);
                                }
                            }

                            // Remembered for the next tick's comparison.
                            m_lLastMediaPosition = m_VideoView.GetCurrentPosition();
                            m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
                    }
                }
            };
        }

        if(m_CheckStreamHandler == null){
            m_CheckStreamHandler = new Handler();
        }
        m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
    }

    /**
     * Refreshes title and logo in the controller. Until quality is marked downloaded, it also
     * builds the authenticated stream URL from the channel's path with its @ characters zeroed.
     */
    private void InitChannelInfo(){
        m_RadioController.SetChannelInfo(m_PlayChannel.ChannelTitle, m_ChannelLogo);
        LoadPlayBackInfo();
        if(!m_bisDownloadedQuality){
            AddPassPort(ReplaceTimeshift(CSettings.GetTvPathByChannelCode(m_PlayChannel.ChannelCode)));
        }
	}

    /**
     * Replaces every "@" with "0"; for example, "a@b@" becomes "a0b0".
     */
    private String ReplaceTimeshift(String sMediaPath){
        return sMediaPath.replace("@", "0");
    }

    /**
     * Wires this activity into the controller and the player, points the player at m_RadioPath and
     * starts it. A saved time-shift date, stored in UTC, is converted to local time as the start
     * point, while 0 starts live. The channel's page URL, passed through CSettings.ReplaceUrl and
     * AddMacAndUserName, is then loaded into the WebView.
     */
    private void InitRadioController(){
        m_RadioController.SetOnTimeshiftButtonClickListener(this);
        m_RadioController.SetOnIpgButtonClickListener(this);
        m_RadioController.SetSelectChannelListener(this);
        m_RadioController.ChannelID = m_PlayChannel.ChannelID;
        m_RadioController.ShowLoading(true);
        m_RadioController.SetChannelInfo(m_PlayChannel.ChannelTitle, m_ChannelLogo);

        m_RadioController.SetOnBackClickListener(this);

        m_VideoView.SetMediaController(m_RadioController);
        m_VideoView.SetVideoPath(m_RadioPath);
        m_VideoView.setOnErrorListener(this);
        m_VideoView.setOnPreparedListener(this);
        m_VideoView.SetOnTimeoutListener(this);
        m_VideoView.SetOnConfirmMediaUrlListener(this);
        if(m_PlayChannel.RecentTimeShiftDate == 0){
            m_VideoView.StartTV(0);
        }
        else{
            m_VideoView.StartTV(TimeManager.ToLocalTime(m_PlayChannel.RecentTimeShiftDate));
        }
        m_VideoView.requestFocus();

        //Reset Timeshift date when Tv start in live
        m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, 0);

        String radioUrl = CSettings.AddMacAndUserName(this, CSettings.ReplaceUrl(m_PlayChannel.URL));
        m_WebView.loadUrl(radioUrl);
    }

    /**
     * Runs once the player has a prepared stream. It refreshes channel info, resets the countdown
     * to 30 and restarts the checker chain, removing any pending run first so only one chain is
     * active. A NullPointerException, for instance after ReleaseAll cleared the handler, stops
     * playback instead.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try{
            if(m_RadioController != null && m_PlayChannel != null){
                InitChannelInfo();
            }
            m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
            m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
            m_CheckStreamHandler.post(m_Stream_Check);
            LoadPlayBackInfo();

            m_RadioController.ChangeVisibility(1);
        }catch(NullPointerException e){
            m_VideoView.stopPlayback();
            e.printStackTrace();
        }
    }

    /**
     * Called by the player to confirm a stream URL. It authenticates the play request for the
     * channel code against the configured server on port 8080, and when a passport comes back it
     * rewrites the URI through AddPassPort; otherwise the URI is returned unchanged. The passport
     * is kept in the field, so later AddPassPort calls use it.
     */
    @Override
    public Uri ConfirmMediaUrl(Uri MediaPath) {

        m_PlayPassport = CILEncyption.AuthenticatePlayTV(CSettings.ServerIP, 8080,
                CSettings.UserName, CSettings.UserPassword,  m_PlayChannel.ChannelCode);

        if(m_PlayPassport != null){
            String sPath = MediaPath.toString();
            return AddPassPort(sPath);
        }
        else
            return MediaPath;
    }

    /**
     * Puts the passport's service host and port into the %IP% and %PORT% placeholders and appends
     * the user handle as a query. For example, "%IP%:%PORT%/s" with host h, port 9000 and handle u
     * gives "h:9000/s?pass=u". Returns null when there is no passport or no path.
     */
    private Uri AddPassPort(String sPath){
        if(m_PlayPassport == null || sPath == null)
            return null;
        return Uri.parse(sPath.replace("%IP%", m_PlayPassport.MenuServiceIP).
                replace("%PORT%", String.valueOf(m_PlayPassport.MenuServicePort)) +
                "?pass=" + m_PlayPassport.UserHandle);
    }

    /**
     * Shows loading, cancels any pending replay and the stream checker, and, unless the activity
     * is finished, schedules the replay after 5 s. Returning true reports the error to the player
     * as handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        m_RadioController.ShowLoading(true);
        if(m_DelayPlayChannelHandler != null)
            m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
        if(m_CheckStreamHandler != null)
            m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
        if(!m_bisFinished)
            m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
        return true;
    }

    /**
     * Same recovery as onError, for a stream that did not prepare in time. The replay then seeks
     * one minute ahead if the player is in its timeout state.
     */
    @Override
    public void OnPrepareTimeout() {
        m_RadioController.ShowLoading(true);
        if(m_DelayPlayChannelHandler != null)
            m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
        if(m_CheckStreamHandler != null)
            m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
        if(!m_bisFinished)
            m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
    }

    /**
     * Ignores reselection of the current channel. The old channel's time-shift position is saved
     * before m_PlayChannel is replaced, since SaveTimeShift writes under the current item's code.
     * The default radio logo shows until a download replaces it, and channels with image ID 0 skip
     * the download.
     */
    @Override
    public void OnRadioChannelSelected(ChannelItem selectedChannel, boolean bisTvChannel) {

        if(m_PlayChannel.ChannelCode != selectedChannel.ChannelCode){
            SaveTimeShift();

            m_PlayChannel = selectedChannel;
            m_ChannelLogo = BitmapFactory.decodeResource(getResources(), R.drawable.radio_default);
            if(m_PlayChannel.ChannelLogoImageID != 0)
                DownloadCurrentChannelImage();
            else
                m_PlayChannel.ChannelLogo = null;
            m_RadioPath = CSettings.GetRadioPathByChannelCode(m_PlayChannel.ChannelCode, 0);
            InitPlayer();
        }
    }

    /**
     * The timeshift and guide buttons hide the controller's extra info and open their windows.
     * Back goes through onBackPressed so the position is saved.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnTimeshift){
            ShowTimeshiftWindow();
            m_RadioController.HideExtraInfo();
            m_RadioController.ChangeVisibility(0);
        }
        else if(id == R.id.btnIpgList){
            ShowIpgDialog();
            m_RadioController.HideExtraInfo();
            m_RadioController.ChangeVisibility(1);
        }
        else if(id == R.id.btnBack)
            onBackPressed();
    }

    /**
     * Volume keys go to the controller and are consumed. The menu key toggles the channel list and
     * is still passed to the superclass, as are all other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            m_RadioController.SetVolume(false);
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            m_RadioController.SetVolume(true);
        else {
            if (keyCode == KeyEvent.KEYCODE_MENU)
                handleMenuButton();
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * When unlocked with the channel menu hidden, this shows the controller and channels; when
     * unlocked with the menu showing, it hides it; when locked, only ChangeVisibility(4) runs.
     */
    private void handleMenuButton(){
        if(!m_RadioController.IsLocked() && !m_RadioController.IsChannelMenuShowing){
            m_RadioController.ShowController();
            m_RadioController.ShowChannels();
        }
        else
            if(!m_RadioController.IsLocked())
                m_RadioController.HideChannels();
            else
                m_RadioController.ChangeVisibility(4);
    }

    /**
     * While the controller is locked, back does not leave. Otherwise the position is saved and
     * playback stopped before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if(!m_RadioController.IsLocked()){
            SaveTimeShift();
            m_VideoView.stopPlayback();
            super.onBackPressed();
        }
        else{
            m_RadioController.ChangeVisibility(4);
        }
    }

    /**
     * SaveTimeShift runs first so the saved RecentTimeShiftDate reflects the current playback
     * position.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SaveTimeShift();
        SaveChannelInfo(outState);
        outState.putInt("TopVisibleItemPosition", m_RadioController.TopVisibleChannelPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keys here must stay in step with LoadChannelInfo.
     */
    private void SaveChannelInfo(Bundle outState){
        outState.putInt("ChannelCode", m_PlayChannel.ChannelCode);
        outState.putInt("ChannelID", m_PlayChannel.ChannelID);
        outState.putString("ChannelTitle", m_PlayChannel.ChannelTitle);
        outState.putInt("ChannelLogoImageID", m_PlayChannel.ChannelLogoImageID);
        outState.putLong("RecentTimeShiftDate",
                m_PlayChannel.RecentTimeShiftDate);
        outState.putString("RadioChannelURL", m_PlayChannel.URL);
    }

    /**
     * In time-shift mode, stores the current play time converted to UTC as the channel's resume
     * point; otherwise stores 0 for live. Both the database and the channel item are updated.
     */
    private void SaveTimeShift(){
        long lCurrentPlayUtcTime = m_VideoView.GetCurrentTvTime();
        lCurrentPlayUtcTime = TimeManager.ToUtcTime(lCurrentPlayUtcTime);
        if(m_RadioController.isTimeShift()){
            m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, lCurrentPlayUtcTime);
            m_PlayChannel.RecentTimeShiftDate = lCurrentPlayUtcTime;
        }
        else{
            m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, 0);
            m_PlayChannel.RecentTimeShiftDate = 0;
        }
    }

    /**
     * Adds a channel list fragment with LoadTvChannels false into the ChannelListFragment
     * container.
     */
    private void ShowRadioChannels(){
        ChannelFragment fragment = new ChannelFragment();
        Bundle data = new Bundle();
        data.putBoolean("LoadTvChannels", false);
        fragment.setArguments(data);
        getFragmentManager().beginTransaction().add(R.id.ChannelListFragment, fragment).commit();
    }

    /**
     * Derives three values for the timeshift picker, each passed through GetSecsInDay with a UTC
     * calendar: now as the maximum, the current play time, and twelve hours before now as the
     * minimum.
     */
    private void ShowTimeshiftWindow(){
        long lNow = TimeManager.getTime();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        cal.setTimeInMillis(lNow);
        int iMaxSecs = CDateTime.GetSecsInDay(cal);
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        cal.setTimeInMillis(m_VideoView.GetCurrentTvTime());
        int iCurrentSecs = CDateTime.GetSecsInDay(cal);
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        // 12 hours back
        cal.setTimeInMillis(lNow - 43200000L);
        int iMinSecs =CDateTime.GetSecsInDay(cal);
        TvTimeshiftWindow TimeShiftWindow = new TvTimeshiftWindow(this, iMaxSecs, iMinSecs, iCurrentSecs,
                CDateTime.RemoveTodayTime(lNow));
        TimeShiftWindow.SetOnSelectTimeListener(this);
        TimeShiftWindow.show();
    }

    /**
     * Opens the guide browser at the current play time when the controller holds entries.
     * Otherwise it shows a toast: loading if no download has finished, or empty if one completed
     * or failed.
     */
    private void ShowIpgDialog(){
        try{
            ArrayList<CILIPG_Mobile> IpgList = m_RadioController.GetIpgList();
            if(IpgList != null && IpgList.size() > 0){
                long lCurrentPlayUtcTime = m_VideoView.GetCurrentTvTime();
                IpgBrowserDialog ipgDialog = new IpgBrowserDialog(this, IpgList, lCurrentPlayUtcTime, this);
                ipgDialog.setCancelable(false);
                ipgDialog.setCanceledOnTouchOutside(false);
                ipgDialog.show();
            }
            else{
                if(!m_bIPGDownloadFinished){
                    Toast tst = Toast.makeText(getApplicationContext(),
                            getString(R.string.ipg_list_loading_message), TOAST_MESSAGE_SHOW_TIME);
                    // Forces the toast's first text view onto one line. The cast assumes the
                    // toast's default view is a LinearLayout; any exception is caught below.
                    LinearLayout toastLayout = (LinearLayout) tst.getView();
                    if(toastLayout.getChildCount() > 0){
                        TextView toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setSingleLine(true);
                    }
                    tst.show();
                }
                else{
                    Toast tst = Toast.makeText(getApplicationContext(),
                            getString(R.string.ipg_list_empty_message), TOAST_MESSAGE_SHOW_TIME);
                    LinearLayout toastLayout = (LinearLayout) tst.getView();
                    if(toastLayout.getChildCount() > 0){
                        TextView toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setSingleLine(true);
                    }
                    tst.show();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The time chosen in the timeshift window restarts the player there.
     */
    @Override
    public void OnTimeSet(long lSelectedTime) {
        m_VideoView.StartTV(lSelectedTime);
        m_RadioController.ChangeVisibility(0);
    }

    /**
     * While the refresh chain runs, each new guide list replaces the controller's list every ten
     * minutes.
     */
    @Override
    public void OnIpgDownloadCompleted(ArrayList<CILIPG_Mobile> IpgList) {
        m_RadioController.UpdateIpgList(IpgList);
        m_bIPGDownloadFinished = true;
    }

    @Override
    public void OnPlaySelectedIPG(long lSelectedIPGStartTime) {
        m_VideoView.StartTV(lSelectedIPGStartTime);
        m_RadioController.ChangeVisibility(0);
    }

    /**
     * A null bitmap keeps the current logo, default or previous; the controller is refreshed
     * either way.
     */
    @Override
    public void OnImageDownloadCompleted(Bitmap downloadedImage, int downloadedImageID) {
        if(downloadedImage != null){
            m_ChannelLogo = downloadedImage;
        }

        if(m_RadioController != null && m_PlayChannel != null){
            m_RadioController.SetChannelInfo(m_PlayChannel.ChannelTitle, m_ChannelLogo);
        }
    }

    /**
     * Marks the controller destroyed, stops every scheduled chain and download, stops playback and
     * unregisters the connectivity receiver. The unregister call is wrapped because it throws when
     * the receiver is not registered.
     */
    @Override
    protected void onPause() {
        //Release resource
        m_RadioController.IsDestroyed = true;
        ReleaseAll();
        m_VideoView.stopPlayback();
        try{
            unregisterReceiver(m_Receiver);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    private void LoadPlayBackInfo(){
    }

    /**
     * Sets the finished flag first, then cancels and nulls the guide chain, both downloads, the
     * stream checker and the replay runnable. Nulling them makes each Init method build fresh ones
     * on the next InitPlayer.
     */
    private void ReleaseAll() {
        m_bisFinished = true;
        if(m_AutoIpgDownloader != null && m_AutoIpgDownloadProc != null)
            m_AutoIpgDownloader.removeCallbacks(m_AutoIpgDownloadProc);
        m_AutoIpgDownloader = null;
        m_AutoIpgDownloadProc = null;

        if(m_IpgDownloader != null)
            m_IpgDownloader.CancelThread();
        m_IpgDownloader = null;

        if(m_ImageDownloader != null)
            m_ImageDownloader.CancelThread();
        m_ImageDownloader = null;

        if((m_CheckStreamHandler != null)  && (m_Stream_Check != null)){
            m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
        }
        m_CheckStreamHandler = null;
        m_Stream_Check = null;

        if((m_DelayPlayChannelHandler != null) && (m_Delay_Play != null)){
            m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
        }
        m_DelayPlayChannelHandler = null;
        m_Delay_Play = null;
    }

    /**
     * Destroys the WebView after the superclass finishes; any error is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            m_WebView.destroy();
            m_WebView = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        m_RadioController.IsControllerShowing = false;
    }

    /**
     * Retry from the network dialog; repeats the network-available branch of onResume.
     */
    @Override
    public void TryAgain() {
        DownloadCurrentChannelImage();
        InitPlayer();
    }

    @Override
    public void OnExit() {
        finish();
    }

    /**
     * A failure also counts as finished, so the guide dialog reports an empty list rather than
     * loading.
     */
    @Override
    public void OnIpgDownloadFailed() {
        m_bIPGDownloadFinished = true;
    }

    /**
     * A new receiver is created on each resume; onPause unregisters the one stored here.
     */
    private void registerBroadcastReciever() {
        IntentFilter Filter = new IntentFilter();
        Filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_Receiver = new MyReceiver();
        try {
            registerReceiver(m_Receiver, Filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the network dialog whenever a connectivity change leaves no network; each such
     * broadcast opens another dialog.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context Context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(!CNetworkChecker.isNetworkAvailable(getApplicationContext()))
                    ShowNetworkUnavailableDialog();
            }
        }
    }
}
