/*
 * Plays a playlist of on-demand audio items in a started Android service with one MediaPlayer, and
 * is driven entirely by broadcast intents. MyReceiver maps each command action to a player
 * operation, and the service answers with broadcasts that carry position, state and the current
 * item. PlayAOD is the central path: it rebuilds the player, picks the item at m_CurrentPlayPos,
 * authenticates its stream URL and starts async preparation; onPrepared then starts playback and
 * two repeating timers, a one-second position reporter and a half-second stream checker. A list
 * must arrive through SET_PLAY_LIST before PLAY_ACTION, or the service releases itself.
 * ReleaseService tears down the player, receiver, notification and timers, broadcasts
 * RELEASE_SERVICE and stops the service, while the public static flags expose shuffle, repeat,
 * alive and playing state to other classes.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilencryption.OndemandAuthenticateTicket;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implementing the player callbacks here means every MediaPlayer built in initPlayer reports
 * prepare, error, completion and seek completion back to this instance; audio focus changes and
 * finished cover downloads come here too.
 */
public class AODPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
														AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnSeekCompleteListener, ImageDownloader.OnImageDownloadedListener {
	
	//constants
	public static final String PLAY_ACTION = "PlayAOD";
	public static final String PAUSE_ACTION = "PauseAOD";
	public static final String NEXT_ACTION = "NextAOD";
	public static final String PREV_ACTION = "PrevAOD";
	public static final String SEEK_ACTION = "SeekPlay";
	public static final String START_PLAYER_ACTION = "StartAOD";
	public static final String REPEAT_ACTION = "RepeatAOD";
	public static final String SHUFFLE_ACTION = "ShuffleAOD";
	public static final String SET_PLAY_LIST = "PlayList";
	public static final String REQUEST_PLAY_BACK_INFO = "RequestPlayBackInfo";
	public static final String PLAY_SERVICE_INTENT = "PlayService";
	public static final String CANCEL_NOTIFICATION = "CancelNotification";
	public static final String SHOW_HIDE_NOTIFICATION = "ShowNotification";
	public static final String REQUEST_PLAY_ITEM = "RequestPlayItem";
	public static final String REQUEST_CHANGE_PLAY_LIST_Item = "ChangePlayListItem";
	
	/**
	 * Actions the service broadcasts back to listeners; the actions above are the commands that
	 * onCreate registers the receiver for.
	 */
	public static final String SERVICE_STARTED = "ServiceStarted";
	public static final String GET_DURATION = "GetDuration";
	public static final String GET_PLAY_BACK_INFO = "GetPlayBackInfo";
	public static final String GET_PLAY_STATE = "GetPlayBackState";
	public static final String GET_SEEK_COMPLETE = "GetSeekComplete";
	public static final String RELEASE_SERVICE = "ReleaseService";
	public static final String GET_PLAY_LIST_INDEX = "GetPlayListIndex";
	public static final String GET_PLAY_ITEM = "GetPlayItem";
	
	
	//key
	public static final String PLAY_LIST_INDEX = "PlayListIndex";
	
	
	//flag to know from which activity the command was sent from
    public static final int Reciever_ALL = 0;
	/**
	 * Sent as "InfoRequesterType" and echoed back in GET_PLAY_BACK_INFO, so each listener can tell
	 * whose request is being answered; Reciever_ALL (0) is the default when no type is given.
	 */
	public static final int Reciever_AOD_Content_Detail = 1;
	public static final int Reciever_Drawer_PlayerControl = 2;
	public static final int Reciever_AOD_Notification = 3;
	
	//constant for the interval time for updates
	private static final int SEND_INFO_DELAY = 1000;
	
	/**
	 * Values of m_PlayerState; onCompletion also sets it to 0, which matches none of them, once
	 * the list has ended.
	 */
	private static final int STATE_PLAY = 1;
	private static final int STATE_SEEK = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_PREPARING = 4;
	
	private static final String TAG = "******AODPlay Service &&";
	
	private static final int NOTIFICATION_UPDATE_MILLIS = 1000;

	/**
	 * Static, so they keep their value across service instances in the same process; Init never
	 * resets them, and only setShuffle and setRepeat toggle them.
	 */
	public static boolean bisShuffle = false;
	public static boolean bisRepeat = false;
	
	/**
	 * Set once a list is set or playback starts, cleared by ReleaseService and onDestroy;
	 * sendPlayBackInfo checks it before broadcasting.
	 */
	public static  boolean isAlive = false;
	
	/**
	 * Static mirror of m_bisPlaying; every place in the class that assigns one assigns the other
	 * the same value.
	 */
	public static boolean isPlaying= false;
	
	private MediaPlayer m_Player;
	private NotificationManager m_NotifyManager;
	
	private Handler m_UpdateHandler = new Handler();
	private Handler m_SendMediaInfoHandler;
	private Runnable m_Sendinfo;
	/**
	 * m_bisFinished stops the repeating timers from rescheduling; m_bisShowNotifi holds the user's
	 * show or hide choice; m_bisNotifiCreated records whether the builder and foreground
	 * notification exist for the current item.
	 */
	private boolean m_bisFinished, m_bisPlaying, m_bisShowNotifi, m_bisNotifiCreated;
	private boolean m_bisSeeking;
	private PendingIntent m_DetailWindowPendingIntent;
	/**
	 * m_CurrentPlayPos indexes m_PlayList; m_LastPlayPosition holds the position captured at pause
	 * and reported while paused; m_iRequestSeek is the last seek target, -1 until a seek is made.
	 */
	private int m_CurrentPlayPos, m_LastPlayPosition, m_iRequestSeek;
	private RemoteViews m_NotifiNormalView;
	private Notification m_AodPlayingNotification;
	private NotificationCompat.Builder m_NotifiBuilder;
	private AudioManager m_AudioManager;
	/**
	 * m_bisReset marks a player reset by an error or a failed pause, after which onPrepared
	 * releases the service and startPlayer will not restart; m_bSetDataSource gates the prepare
	 * step in PlayAOD.
	 */
	private boolean m_bisReachEnd, m_bisReset, m_bSetDataSource;
	private Random m_Random;
	
	private String m_sPlayListName, m_ImageName;
	private ImageDownloader m_ImageDownloader;
	private Bitmap m_ContentLogo;
	
	private int m_iPlayListID;
	
	/**
	 * Null until SET_PLAY_LIST delivers a serialized list; REQUEST_CHANGE_PLAY_LIST_Item can later
	 * replace it from the database.
	 */
	private ArrayList<CILPlayListItem> m_PlayList;
	private CILPlayListItem m_CurrentPlayItem;
	
	private BroadcastReceiver m_Receiver;
	private int m_PlayerState;
	/**
	 * True only after onPrepared has started the current player; pause and resume depend on it,
	 * and initPlayer uses it to decide whether to reset the old player.
	 */
	private boolean m_bisPrepared;
	
	private Handler m_CheckStreamHandler;
	/**
	 * Position seen by the stream checker on its previous tick, compared with the current one to
	 * detect stalled playback.
	 */
	private long m_lLastMediaPosition;
	private Runnable m_Stream_Check;
	
	private int m_iPlayAODPosition;
	/**
	 * Ticks without progress that the stream checker still tolerates before nudging the player.
	 */
	private int m_iTimesLeftToTryAgain;
	
	/**
	 * At CHECK_STREAM_INTERVAL of 500 ms, a counter reset to 20 drops below zero after 21 stalled
	 * ticks, so about 10.5 s without progress triggers a re-seek.
	 */
	private static final int RE_REQUEST_TIME_INTERVAL = 20;
	private static final int MAX_PROGRESS_VALUE = 1000;
	
	private static final int CHECK_STREAM_INTERVAL = 500;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Binding is not supported; clients start the service and talk to it only through
		// broadcasts.
		return null;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		//filters
		IntentFilter filter = new IntentFilter();

		// Every command the service accepts arrives as one of these broadcast actions.
		filter.addAction(PLAY_ACTION);
		filter.addAction(PAUSE_ACTION);
		filter.addAction(NEXT_ACTION);
		filter.addAction(PREV_ACTION);
		filter.addAction(SEEK_ACTION);
		filter.addAction(START_PLAYER_ACTION);
		filter.addAction(REPEAT_ACTION);
		filter.addAction(SHUFFLE_ACTION);
		filter.addAction(SET_PLAY_LIST);
		filter.addAction(REQUEST_PLAY_BACK_INFO);
		filter.addAction(CANCEL_NOTIFICATION);
		filter.addAction(SHOW_HIDE_NOTIFICATION);
		filter.addAction(REQUEST_PLAY_ITEM);
		filter.addAction(REQUEST_CHANGE_PLAY_LIST_Item);

		m_Receiver = new MyReceiver();
		// From Android 13 on, only this app's own broadcasts reach the player's controls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Receiver is registered before Init and initPlayer, but SERVICE_STARTED is broadcast
			// last, so a listener that reacts to it finds both the receiver and the player ready.
			registerReceiver(m_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_Receiver, filter);
		}
		
		// Both Init and initPlayer must finish before any command arrives: PlayAOD needs the audio
		// manager, the send-info handler and a player.
		Init();
		
		initPlayer();
		
		sendBroadcast(new Intent(SERVICE_STARTED));
	}
	
	/**
	 * Resets per-instance playback flags and creates the position reporter and system service
	 * handles; the static shuffle and repeat flags and the playlist are left untouched.
	 */
	private void Init() {
		
		//initialize variables
		m_CurrentPlayPos = 0;
		// -1 means no seek yet; isInPlaying only compares the seek target with the position when
		// it is above -1.
		m_iRequestSeek = -1;
		m_LastPlayPosition = 0;
		m_bisFinished = false;
		m_bisPlaying = false;
		isPlaying= false;
		m_bisShowNotifi = false;
		m_bisSeeking = false;
		m_bisNotifiCreated = false;
		m_bisReachEnd = false;
		m_bisReset = false;
		m_bSetDataSource = false;
		
		m_Random = new Random();
		
		InitSendInfoHandler();
		
		if (m_NotifyManager == null) {
			
			m_NotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		
		m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Each track gets a fresh MediaPlayer: the old one is reset only if it had been prepared,
	 * released either way, and the listeners are set again on the new instance.
	 */
	private void initPlayer() {
		
		if (m_Player != null) {
			
			if (m_bisPrepared) {
				
				m_Player.reset();
			}
			
			m_Player.release();
			m_Player = null;
		}
		
		m_Player = new MediaPlayer();
		// The partial wake lock keeps the CPU running for playback with the screen off, which
		// requires the WAKE_LOCK permission.
		m_Player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		m_Player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		m_Player.setOnPreparedListener(this);
		m_Player.setOnCompletionListener(this);
		m_Player.setOnErrorListener(this);
		m_Player.setOnSeekCompleteListener(this);
		
		// Reuses the checker runnable and handler if they exist but cancels pending ticks, so the
		// previous track's checker stops until onPrepared posts it again.
		InitStreamChecker();
	}
	
	public void PlayAOD() {
		
		m_bisPlaying = true;
		isPlaying= true;
		
		m_AudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		// While preparing, isInPlaying reports false, so position broadcasts and the notification
		// show the track as not yet running.
		m_PlayerState = STATE_PREPARING;
		
		try {

			m_bSetDataSource = false;
			
			initPlayer();
			
			// Clamps an index past the end to the last item: with 3 items and m_CurrentPlayPos 5,
			// index 2 plays and m_CurrentPlayPos stays 5. A negative index, an empty list or a
			// null list throws and lands in the catch, which releases the service.
			if (m_CurrentPlayPos >= m_PlayList.size())
				m_CurrentPlayItem = m_PlayList.get(m_PlayList.size() - 1);
			else
				m_CurrentPlayItem = m_PlayList.get(m_CurrentPlayPos);
			
			String aodPath = CSettings.ReplaceOndemandPath(m_CurrentPlayItem.Guid, 0, 0);
			
			// AuthenticateUrl fills the %IP% and %PORT% placeholders in the path and throws if the
			// server refuses, which the catch below turns into ReleaseService.
			aodPath = AuthenticateUrl(aodPath, m_CurrentPlayItem.Guid);
			
			m_Player.setDataSource(aodPath);
			
			m_bisReset = false;
			// Set only after setDataSource succeeds, so any failure in authentication or in
			// setting the source skips the prepare step below.
			m_bSetDataSource = true;
			
			// ImageID -1 means no cover; otherwise any earlier download is cancelled and a 128x128
			// one is started, whose result arrives in OnImageDownloadCompleted. m_ContentLogo is
			// not cleared here, so the notification keeps the previous cover until the new one
			// arrives.
			if (m_CurrentPlayItem.ImageID != -1) {
				
				if (m_ImageDownloader != null)
					m_ImageDownloader.CancelThread();
				
				m_ImageDownloader = new ImageDownloader(AODPlayService.this, m_CurrentPlayItem.ImageID, 128, 128, this);
				m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			}
		}
		catch (Exception ex) {
			
			m_bisPlaying = false;
			isPlaying= false;
			
			ex.printStackTrace();
			
			m_bSetDataSource = false;
			
			ReleaseService();
		}
		
		try {
			
			// Preparation is asynchronous: playback actually starts in onPrepared, and the
			// notification is shown now so it appears while the stream buffers.
			if (m_bSetDataSource) {

				m_bisPrepared = false;
				m_Player.prepareAsync();
				
				if (m_bisShowNotifi)
					ShowAODPlayNotification();
			}
		}
		catch (Exception ex) {
			
			m_bisPlaying = false;
			isPlaying= false;
			
			ReleaseService();
			
			ex.printStackTrace();
		}

		// Halts the position reporter until onPrepared restarts it for the new track.
		m_SendMediaInfoHandler.removeCallbacks(m_Sendinfo);
		// Forces the next ShowAODPlayNotification to rebuild the builder and detail intent for the
		// new item.
		m_bisNotifiCreated = false;
		isAlive = true;
	}
	
	/**
	 * Obtains a play ticket for the media GUID from the server at CSettings.ServerIP, port 8080,
	 * with the stored credentials. With MenuServiceIP S, MenuServicePort 554 and UserHandle H, a
	 * path "%IP%:%PORT%/a" becomes "S:554/a?pass=H". "?pass=" is always appended, so the path must
	 * not already hold a query.
	 */
	private String AuthenticateUrl(String aodPath, String sMediaGuid) throws Exception {
		
		OndemandAuthenticateTicket PlayPassport = CILEncyption.AuthenticatePlayOD(CSettings.ServerIP, 8080, CSettings.UserName, CSettings.UserPassword, sMediaGuid);
		
		if (PlayPassport == null) {
			
			Log.i("rrrr", " -------XXXXXXX-------- Authenticate FAILED");
			
			throw new Exception("Authenticate FAILED");
		}
		
		Log.i("rrrr", " ----------------------- Authenticate ok");
		
		return Uri.parse(aodPath.replace("%IP%", PlayPassport.MenuServiceIP)
								.replace("%PORT%", String.valueOf(PlayPassport.MenuServicePort))
			  + "?pass="
			  + PlayPassport.UserHandle).toString();
	}
	
	/**
	 * Returning false makes MediaPlayer also call onCompletion, which does nothing because
	 * m_bisReset is set here first; the reset also makes a later onPrepared release the service.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		m_AudioManager.abandonAudioFocus(this);
		mp.reset();
		m_bisReset = true;
		
		if (m_CheckStreamHandler != null)
			m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		
		return false;
	}
	
	/**
	 * Three outcomes: after a reset the service is released; in the seek state only the seek flags
	 * are cleared and nothing starts; otherwise playback starts, info and state are broadcast, the
	 * reporter is scheduled a second later and the stream checker runs at once.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		if (m_bisReset) {
			
			ReleaseService();
		}
		else {
			
			//if called because of seeking
			if (m_PlayerState == STATE_SEEK) {
				
				m_PlayerState = STATE_PLAY;
				m_bisSeeking = false;
			}
			else {
				
				m_PlayerState = STATE_PLAY;
				
				mp.start();
				
				Log.i("PA", "ON Prepare Called");
				
				m_bisReset = false;
				
				sendPlayBackInfo(Reciever_ALL);
				sendPlayBackState();
				
				m_SendMediaInfoHandler.removeCallbacks(m_Sendinfo);
				m_SendMediaInfoHandler.postDelayed(m_Sendinfo, SEND_INFO_DELAY);
				
				m_bisPrepared = true;
				
				m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
				m_CheckStreamHandler.post(m_Stream_Check);
			}
		}
	}
	
	/**
	 * Notification id 1 is shared by every show, cancel and startForeground call, so cancelling it
	 * removes the single player notification.
	 */
	private void RemoveNotification() {
		
		if (m_NotifyManager == null)
			m_NotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		stopForeground(true);
		m_NotifyManager.cancel(1);
	}
	
	/**
	 * With no playlist the service tears itself down directly, without the RELEASE_SERVICE
	 * broadcast. Otherwise the remote view is rebuilt on every call, which m_Sendinfo does once a
	 * second, so elapsed time and progress keep refreshing.
	 */
	private void ShowAODPlayNotification() {
		
		if (m_PlayList == null) {

			//we stop the player and kill the service
			m_Player.stop();
			m_Player.release();
			m_Player = null;
			
			unregisterReceiver(m_Receiver);
			
			m_bisFinished = true;
			
			if (m_NotifyManager == null)
				m_NotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			m_NotifyManager.cancel(1);
			
			CSettings.IsAODPlayServiceRunning = false;
			
			stopSelf();
		}
		else {

			if (!m_bisNotifiCreated) {
				
				CreateAodPlayingNotification();
			}
			
			m_NotifiNormalView = GetNormalNotifyRemoteView();
			m_AodPlayingNotification = CreateNotification(m_NotifiNormalView, m_DetailWindowPendingIntent);
			m_NotifyManager.notify(1, m_AodPlayingNotification);
		}
	}
	
	/**
	 * Builds the builder and detail intent once per item and promotes the service to the
	 * foreground with notification id 1; later refreshes reuse m_NotifiBuilder.
	 */
	private void CreateAodPlayingNotification() {
		
		m_NotifiBuilder = new NotificationCompat.Builder(this);
		m_DetailWindowPendingIntent = GetPendingAodDetailWindowIntent();
		m_NotifiNormalView = GetNormalNotifyRemoteView();
		m_AodPlayingNotification = CreateNotification(m_NotifiNormalView, m_DetailWindowPendingIntent);
		m_NotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		m_bisNotifiCreated = true;
		
		startForeground(1, m_AodPlayingNotification);
	}
	
	private Notification CreateNotification(RemoteViews NotifiNormalView,	PendingIntent DetailWindowPendingIntent) {

		// Every "%" in the localized string is replaced with the item title.
		String sTickerTitle = getString(R.string.notify_now_playing).replace("%", m_CurrentPlayItem.Title);
		
		m_NotifiBuilder.setOngoing(true);
		m_NotifiBuilder.setContent(NotifiNormalView);
		m_NotifiBuilder.setContentIntent(DetailWindowPendingIntent);
		m_NotifiBuilder.setTicker(sTickerTitle);
		m_NotifiBuilder.setSmallIcon(R.drawable.ic_launcher);
		
		return m_NotifiBuilder.build();
	}
	
	/**
	 * Builds the compact player layout from current state. Each button fires a broadcast handled
	 * by MyReceiver, and the play or pause button swaps both its action and its icon depending on
	 * whether the player is paused.
	 */
	private RemoteViews GetNormalNotifyRemoteView() {

		RemoteViews NotifiNormalView = new RemoteViews(getPackageName(), R.layout.aod_notification);
		
		NotifiNormalView.setTextViewText(R.id.lblMediaTitle, m_CurrentPlayItem.Title);
		NotifiNormalView.setTextViewText(R.id.lblCurrentTime, CDateTime.ToFormattedTimeString(getPosition()));
		NotifiNormalView.setTextViewText(R.id.lblTotalTime, CDateTime.ToTimeString(m_CurrentPlayItem.Duration));
		
		// Indeterminate bar when not in a playing state or at position 0, for example while
		// buffering; otherwise getProgress fills it on a scale of 1000.
		if (!isInPlaying() || m_Player.getCurrentPosition() == 0) {
			
			NotifiNormalView.setProgressBar(R.id.pbElapsedTime, 1000, 0, true);
		}
		else {
			
			NotifiNormalView.setProgressBar(R.id.pbElapsedTime, 1000, getProgress(), false);
		}
		
		if (m_ContentLogo != null)
			NotifiNormalView.setImageViewBitmap(R.id.imgMediaCover, m_ContentLogo);
		else
			NotifiNormalView.setImageViewResource(R.id.imgMediaCover, R.drawable.track_icon);
		
		NotifiNormalView.setOnClickPendingIntent(R.id.btnNext, GetPendingSelfIntent(this, NEXT_ACTION));
		NotifiNormalView.setOnClickPendingIntent(R.id.btnPrev, GetPendingSelfIntent(this, PREV_ACTION));
		
		if (m_PlayerState != STATE_PAUSED) {
			
			NotifiNormalView.setOnClickPendingIntent(R.id.btnPausePlay, GetPendingSelfIntent(this, PAUSE_ACTION));
			NotifiNormalView.setImageViewResource(R.id.btnPausePlay, R.drawable.aod_pause_small_normal);
		}
		else {
			
			NotifiNormalView.setOnClickPendingIntent(R.id.btnPausePlay, GetPendingSelfIntent(this, START_PLAYER_ACTION));
			NotifiNormalView.setImageViewResource(R.id.btnPausePlay, R.drawable.aod_play_small_normal);
		}
		
		NotifiNormalView.setOnClickPendingIntent(R.id.btnClear, GetPendingSelfIntent(this, CANCEL_NOTIFICATION));
		
		return NotifiNormalView;
	}
	
	/**
	 * Broadcast intent with request code 0 that carries the current index under PLAY_LIST_INDEX,
	 * so PAUSE_ACTION from the notification has extras and getBoolean falls back to its true
	 * default.
	 */
	private PendingIntent GetPendingSelfIntent(Context context, String action) {

		Intent intent = new Intent(action);
		intent.putExtra(PLAY_LIST_INDEX, m_CurrentPlayPos);
		
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	/**
	 * Opens the detail screen for the current item's main content; SINGLE_TOP reuses an instance
	 * already on top, NEW_TASK allows starting from a notification, and FLAG_CANCEL_CURRENT
	 * replaces any earlier pending intent so its extras match the current item.
	 */
	private PendingIntent GetPendingAodDetailWindowIntent() {
		
		Intent AodDetailIntent = new Intent(getApplicationContext(), AODContentDetail.class);
		
		AodDetailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		AodDetailIntent.putExtra("ContentID", m_CurrentPlayItem.MainContentID); //this is the maincontentID
		AodDetailIntent.putExtra("HSBar", m_CurrentPlayItem.HistoryBarContent);
		
		return PendingIntent.getActivity(this, 0, AodDetailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	/**
	 * The flags are set first so that any timer tick still queued stops rescheduling.
	 * Unregistering is guarded because ReleaseService may already have unregistered, and a second
	 * call throws.
	 */
	@Override
	public void onDestroy() {
		
		m_bisFinished = true;
		m_bisReset = true;
		m_bisPlaying = false;
		isPlaying= false;
		isAlive = false;
		m_AudioManager.abandonAudioFocus(this);
		
		m_SendMediaInfoHandler.removeCallbacks(m_Sendinfo);
		m_UpdateHandler.removeCallbacks(m_UpdateRunnable);
		
		if (m_CheckStreamHandler != null)
			m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		
		if (m_Player != null) {
			
			m_Player.release();
			m_Player = null;
		}
		
		try {
			
			unregisterReceiver(m_Receiver);
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
		}
		
		Log.i(TAG, " Service Destroy");
		
		// ReleaseService cancels the notification and clears this flag itself, so the cancel here
		// runs only when the service stops without going through it.
		if (CSettings.IsAODPlayServiceRunning == true) {
			
			m_NotifyManager.cancel(1);
			CSettings.IsAODPlayServiceRunning = false;
		}
	}
	
	/**
	 * Ignored after a reset from onError. With 3 items, finishing index 2 sets the end flag:
	 * without repeat the service is released, even if shuffle had picked that index; with repeat,
	 * playNext wraps to index 0 and the new index is broadcast.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (!m_bisReset) {
			
			if (m_PlayList != null) {
				
				if (m_CurrentPlayPos + 1 >= m_PlayList.size()) {
					
					m_bisReachEnd = true;
				}
				
				if (m_bisReachEnd && !bisRepeat) {
					
					ReleaseService();
					
					m_bisPlaying = false;
					isPlaying= false;
					m_bisReset = true;
					m_PlayerState = 0;
					m_bSetDataSource = false;
					
					sendPlayBackInfo(Reciever_ALL);
				}
				else {
					
					playNext();
					sendCurrentPlayListIndex();
				}
			}
		}
	}
	
	/**
	 * During a pending seek the target is reported, so the UI does not jump back while the player
	 * catches up. While paused the stored position is reported. Any exception, such as a null
	 * player after release, yields 0.
	 */
	public int getPosition() {
		
		int currentPosition = 0;
		
		try {
			
			if (m_bisSeeking) {
				
				currentPosition = m_iRequestSeek;
			}
			else if (m_PlayerState == STATE_PAUSED) {

				currentPosition = m_LastPlayPosition;
			}
			else {
				
				currentPosition = m_Player.getCurrentPosition();
			}
		}
		catch (Exception ex) {
			
		}
		
		return currentPosition;
	}
	
	/**
	 * Integer steps: with getPosition at 90500 and getDuration returning 180, 90500/1000 gives 90,
	 * times 1000 gives 90000, and divided by 180 gives 500.
	 */
	public int getProgress() {
		
		if (m_CurrentPlayItem != null)
			return (getPosition() / 1000 * MAX_PROGRESS_VALUE) / getDuration();
		else
			return 0;
	}
	
	public int getDuration() {
		
		if (m_CurrentPlayItem != null)
			return CDateTime.getDuration(m_CurrentPlayItem.Duration);
		else
			return 0;
	}
	
	/**
	 * Asks the MediaPlayer directly, unlike the m_bisPlaying flag; no player or an
	 * IllegalStateException both give false.
	 */
	public boolean isPlaying() {
	
		boolean bisPlaying = false;
		
		try {
			
			if (m_Player != null)
				bisPlaying = m_Player.isPlaying();
		}
		catch (IllegalStateException ex) {

			ex.printStackTrace();
		}
		
		return bisPlaying;
	}
	
	/**
	 * The position is captured before pausing so getPosition reports it while paused. Focus loss
	 * passes false, so only user pauses refresh the notification. If the player was never prepared
	 * or was reset, it is instead marked reset, so a later startPlayer will not call PlayAOD.
	 */
	public void pausePlayer(boolean bisSentFromUser) {
		
		if (m_bisPrepared && !m_bisReset) {
			
			m_LastPlayPosition = m_Player.getCurrentPosition();
			m_bisPlaying = false;
			isPlaying= false;
			m_Player.pause();
			m_PlayerState = STATE_PAUSED;
			
			if (bisSentFromUser && m_bisShowNotifi)
				ShowAODPlayNotification();
			
			sendPlayBackState();
		}
		else {
			
			m_bisReset = true;
			m_bisPrepared = false;
		}
	}
	
	/**
	 * Acts only while actually playing, so seeks while paused or preparing are dropped. Only one
	 * seekTo is in flight: seeking to 30000 and then 45000 before completion moves the player to
	 * 30000, while getPosition reports 45000 until onSeekComplete.
	 */
	public void seek(int posn) {
		
		if (m_Player != null && isInPlaying() && m_Player.isPlaying()) {
			
			m_PlayerState = STATE_SEEK;

			if (!m_bisSeeking) {
				
				m_Player.seekTo(posn);
				m_bisSeeking = true;
			}
			
			m_iRequestSeek = posn;
		}
	}
	
	/**
	 * Resumes a prepared player; an unprepared one goes through PlayAOD unless it was reset. Any
	 * exception falls back to a fresh PlayAOD.
	 */
	public void startPlayer() {
		
		try {

			if (m_bisPrepared) {
				
				m_bisPlaying = true;
				isPlaying= true;
				m_Player.start();
				m_PlayerState = STATE_PLAY;
				
				m_SendMediaInfoHandler.removeCallbacks(m_Sendinfo);
				m_SendMediaInfoHandler.postDelayed(m_Sendinfo, SEND_INFO_DELAY);
				
				//checkforNotifi
				if (m_bisShowNotifi)
					ShowAODPlayNotification();
				else
					RemoveNotification();
				
				sendPlayBackState();
			}
			else {
				
				if (!m_bisReset) {
					
					PlayAOD();
				}
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
			
			PlayAOD();
		}
	}
	
	/**
	 * Shuffle draws random indices until one differs from the current, which needs more than one
	 * item; with a single item the loop is skipped and the same item replays. Repeat wraps from 0
	 * to the last index; otherwise the index stops at 0. PlayAOD runs in every case.
	 */
	public void playPrev() {

		if (bisShuffle) {
			
			int newSong = m_CurrentPlayPos;
			
			while (newSong == m_CurrentPlayPos && m_PlayList.size() > 1) {
				
				newSong = m_Random.nextInt(m_PlayList.size());
			}
			
			m_CurrentPlayPos = newSong;
		}
		else if (bisRepeat) {
			
			m_CurrentPlayPos = m_CurrentPlayPos - 1;
			
			if (m_CurrentPlayPos < 0)
				m_CurrentPlayPos = m_PlayList.size() - 1;
		}
		else {
			
			m_CurrentPlayPos = m_CurrentPlayPos - 1;
			
			if (m_CurrentPlayPos < 0)
				m_CurrentPlayPos = 0;
		}
			
		PlayAOD();
	}
	
	/**
	 * Without repeat it also wraps, from 0 to the last index. The index always moves, but playback
	 * restarts only when the player is playing; when paused, m_CurrentPlayItem stays until the
	 * next PlayAOD.
	 */
	public void playPrevfromUser() {
		
		if (bisShuffle) {
			
			int newSong = m_CurrentPlayPos;
			
			while (newSong == m_CurrentPlayPos && m_PlayList.size() > 1) {
				
				newSong = m_Random.nextInt(m_PlayList.size());
			}
			
			m_CurrentPlayPos = newSong;
		}
		else if (bisRepeat) {
			
			m_CurrentPlayPos = m_CurrentPlayPos - 1;
			
			if (m_CurrentPlayPos < 0)
				m_CurrentPlayPos = m_PlayList.size() - 1;
		}
		else {
		
			m_CurrentPlayPos = m_CurrentPlayPos - 1;
			
			if (m_CurrentPlayPos < 0)
				m_CurrentPlayPos = m_PlayList.size() - 1;
		}
			
		if (m_Player != null && isInPlaying() && m_Player.isPlaying())
			PlayAOD();
	}
	
	/**
	 * Called from onCompletion. Repeat wraps past the end to 0; otherwise an index past the end
	 * steps back to the last item, so PlayAOD replays it.
	 */
	public void playNext() {
		
		if (m_PlayList == null) {
			
			ReleaseService();
		}
		else {
			
			if (bisShuffle) {
				
				int newSong = m_CurrentPlayPos;
				
				while (newSong == m_CurrentPlayPos && m_PlayList.size() > 1) {
					
					newSong = m_Random.nextInt(m_PlayList.size());
				}
				
				m_CurrentPlayPos = newSong;
			}
			else if (bisRepeat) {
				
				m_CurrentPlayPos = m_CurrentPlayPos + 1;
				
				if (m_CurrentPlayPos >= m_PlayList.size()) {

					m_CurrentPlayPos = 0;
				}
			}
			else {
				
				m_CurrentPlayPos = m_CurrentPlayPos + 1;
				
				if (m_CurrentPlayPos >= m_PlayList.size()) {

					m_CurrentPlayPos--;
				}
			}
			
			PlayAOD();
		}
	}
	
	/**
	 * Wraps to 0 both with and without repeat: with 3 items, index 2 becomes 0. As with the
	 * previous-item variant, the new item starts only if the player is playing.
	 */
	public void playNextfromUser() {
		
		if (bisShuffle) {
			
			int newSong = m_CurrentPlayPos;
			
			while (newSong == m_CurrentPlayPos && m_PlayList.size() > 1) {
				
				newSong = m_Random.nextInt(m_PlayList.size());
			}
			
			m_CurrentPlayPos = newSong;
		}
		else if (bisRepeat) {
			
			m_CurrentPlayPos = m_CurrentPlayPos + 1;
			
			if (m_CurrentPlayPos >= m_PlayList.size()) {

				m_CurrentPlayPos = 0;
			}
		}
		else {
		
			m_CurrentPlayPos = m_CurrentPlayPos + 1;
			
			if (m_CurrentPlayPos >= m_PlayList.size()) {

				m_CurrentPlayPos = 0;
			}
		}
		
		if (m_Player != null && isInPlaying() && m_Player.isPlaying())
			PlayAOD();
	}
	
	/**
	 * Toggles the static flag; no broadcast reports the new value.
	 */
	public void setShuffle() {
		
		bisShuffle = !bisShuffle;
	}
	
	public void setRepeat(){
		
		bisRepeat = !bisRepeat;
	}
	
	public int getCurrentPlayPos() {
		
		return m_CurrentPlayPos;
	}
	
	/**
	 * Outcome by state: PLAY with the player running gives true; PLAY with the player stopped
	 * gives false, unless a seek target equals the current position; PAUSED counts as true;
	 * PREPARING, SEEK and 0 give false.
	 */
	private boolean isInPlaying() {

		boolean inPlaying = m_PlayerState == STATE_PLAY;
		
		if (inPlaying && m_iRequestSeek > -1 && m_iRequestSeek == getPosition())
			inPlaying = true;
		else if (!inPlaying && m_PlayerState == STATE_PAUSED)
			inPlaying = true;
		else if (inPlaying && !m_Player.isPlaying())
			inPlaying = false;
		else if (!inPlaying && m_PlayerState == STATE_PREPARING)
			inPlaying = false;
		
		return inPlaying;
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread. PLAY, PAUSE, SEEK,
	 * SET_PLAY_LIST, REQUEST_PLAY_BACK_INFO and SHOW_HIDE_NOTIFICATION read getExtras() unguarded,
	 * so those broadcasts must carry extras.
	 */
	public class MyReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(PLAY_ACTION)) {

				Bundle extras = intent.getExtras();
				// Defaults to 0; PlayAOD clamps a value past the end to the last item.
				m_CurrentPlayPos = extras.getInt(PLAY_LIST_INDEX, 0);
				
				if (m_PlayList == null || m_PlayList.size() <= 0) {
				
					Log.i("SP", "Play list is null");
					
					ReleaseService();
				}
				else {
					
					Log.i("SP", "Play List Not Null");
					
					PlayAOD();
					
					// Cleared after PlayAOD returns, before onPrepared can fire, so the timers it
					// starts keep rescheduling.
					m_bisFinished = false;
					m_bisReachEnd = false;
					isAlive = true;
				}
			}
			else if (action.equals(PAUSE_ACTION)) {

				boolean bisSentFromUser = intent.getExtras().getBoolean("CommandFromUser", true);
				
				pausePlayer(bisSentFromUser);
			}
			else if (action.equals(NEXT_ACTION)) {

				playNextfromUser();
			}
			else if (action.equals(PREV_ACTION)) {

				playPrevfromUser();
			}
			else if (action.equals(SEEK_ACTION)) {

				Bundle extras = intent.getExtras();
				seek(extras.getInt("AODSeekPosition"));
				
				m_bisFinished = false;
				// True only if seek() actually entered the seek state; an ignored seek leaves it
				// false.
				m_bisSeeking = m_PlayerState == STATE_SEEK;
			}
			else if (action.equals(START_PLAYER_ACTION)) {

				startPlayer();
				m_bisFinished = false;
			}
			else if (action.equals(REPEAT_ACTION)) {

				setRepeat();
			}
			else if (action.equals(SHUFFLE_ACTION)) {

				setShuffle();
			}
			else if (action.equals(SET_PLAY_LIST)) {

				// Only stores the list and its metadata and resets the index to 0; playback needs
				// a later PLAY_ACTION. The list ID is kept so REQUEST_CHANGE_PLAY_LIST_Item can
				// reload it.
				m_CurrentPlayPos = 0;
				Bundle extras = intent.getExtras();
				m_iPlayListID = extras.getInt("PlayListID");
				m_sPlayListName = extras.getString("PlayListName");
				m_ImageName = extras.getString("AODLogoImageName");
				m_PlayList = (ArrayList<CILPlayListItem>) extras.getSerializable("AODPlayList");
				m_bisReachEnd = false;
				m_bisNotifiCreated = false;
				
				Log.i("SP", "play list set in service");
				isAlive = true;
			}
			else if (action.equals(REQUEST_PLAY_BACK_INFO)) {
				
				int recieverType = intent.getExtras().getInt("InfoRequesterType", Reciever_ALL);
				sendPlayBackInfo(recieverType);
			}
			else if (action.equals(CANCEL_NOTIFICATION)) {
				
				ReleaseService();
			}
			else if (action.equals(SHOW_HIDE_NOTIFICATION)) {

				Bundle extras = intent.getExtras();
				// Showing is allowed only while playing; hiding removes the foreground
				// notification at once, and clearing m_bisNotifiCreated makes the next show start
				// a fresh foreground notification.
				m_bisShowNotifi = extras.getBoolean("AODisShowNotification", false); // default --> dont show notification
				m_bisNotifiCreated = false;
				
				if (!m_bisPlaying)
					m_bisShowNotifi = false;
				
				if (!m_bisShowNotifi)
					RemoveNotification();
			}
			else if (action.equals(REQUEST_PLAY_ITEM)) {
				
				sendPlayItem();
			}
			else if (action.equals(REQUEST_CHANGE_PLAY_LIST_Item)) {
				
				// Reloads the list by the stored ID; neither the index nor m_CurrentPlayItem is
				// adjusted, and PlayAOD clamps the index if the new list is shorter.
				obvaRenDB db = new obvaRenDB(AODPlayService.this);
				m_PlayList = db.GetPlayListItem(m_iPlayListID);
			}
		}
	}
	
	/**
	 * Reschedules itself every NOTIFICATION_UPDATE_MILLIS and stops at the first tick that finds
	 * the service finished or not playing; onDestroy removes any pending tick.
	 */
	private Runnable m_UpdateRunnable = new Runnable() {

		public void run() {
			
			if (!m_bisFinished) {
				
				if (m_bisPlaying) {

					if (m_bisShowNotifi)
						ShowAODPlayNotification();
					
					m_UpdateHandler.postDelayed(m_UpdateRunnable, NOTIFICATION_UPDATE_MILLIS);
				}
			}
		}
	};
	
	/**
	 * Watchdog against stalled streams: each tick either resets the counter because there was
	 * progress or a pause, or counts down, and below zero seeks to the current position to make
	 * the player resume.
	 */
	private void InitStreamChecker() {
		
		if (m_Stream_Check == null) {
			
			m_Stream_Check = new Runnable() {
				
				public void run() {
					
					try {
					
						if (!m_bisFinished) {

							Log.i("SC", " Last Media Pos : " + m_LastPlayPosition + " current pos : " + getPosition());

							// && binds tighter than ||, so this reads (in a playing state and the
							// position moved) or paused.
							if (isInPlaying() && m_lLastMediaPosition != getPosition() || m_PlayerState == STATE_PAUSED) {
							
								// Media is running fine
								m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
							}
							else {
								
								// media is not playing
								m_iTimesLeftToTryAgain--;
								
								Log.i("SC", " not in play state");
								
								if (m_iTimesLeftToTryAgain < 0) {

									Log.i("rrr", "Stream checker --> Request play again");
									
									// The re-seek only acts if seek() finds the player running;
									// otherwise the counter still resets and the next countdown
									// starts.
									m_iPlayAODPosition = getPosition();
									
									seek(m_iPlayAODPosition);
									
									m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
								}
							}
							
							m_lLastMediaPosition = getPosition();
	
							// Reschedules only while not finished, so a tick after release ends
							// the loop.
							m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
						}
					}
					catch (Exception ex) {

						ex.printStackTrace();
						
						m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
					}
				}
			};	
		}
		
		if (m_CheckStreamHandler == null) {
			
			m_CheckStreamHandler = new Handler();
		}
		
		m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
	}
	
	/**
	 * Permanent loss stops and releases the whole service. A transient loss pauses with the user
	 * flag off. Ducking drops the volume to 0.1. Regaining focus restores full volume only if
	 * still playing; a transiently paused track is not resumed.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {

		switch (focusChange) {
		
		case AudioManager.AUDIOFOCUS_LOSS:
			
			try {

				if (m_Player != null && isPlaying() && m_bisPrepared && !m_bisReset) {
					
					m_Player.stop();
				}				
				
				ReleaseService();
			}
			catch (Exception ex) {

				ex.printStackTrace();
			}
			
			break;
			
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			
			try {
			
				if (m_Player.isPlaying() && m_bisPrepared && !m_bisReset) {
					
					pausePlayer(false);
				}
			}
			catch (Exception ex) {
				
				ex.printStackTrace();
			}
			
			break;
			
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			
			try {
				
				if (m_Player.isPlaying()) {
					
					m_Player.setVolume(0.1f, 0.1f);
				}
			}
			catch (Exception ex) {

				ex.printStackTrace();
			}
			
			break;
			
		case AudioManager.AUDIOFOCUS_GAIN:
			
			try {
				
				if (m_Player != null && m_Player.isPlaying()) {
					
					m_Player.setVolume(1.0f, 1.0f);
				}
			}
			catch (Exception ex) {
				
				ex.printStackTrace();
			}
			
			break;
		}
	}
	
	/**
	 * Position reporter: each second while the player or m_bisPlaying says playing, it broadcasts
	 * the position, marks the service running in CSettings and refreshes the notification. It
	 * stops only when both finished and reset are set, or when nothing is playing; an exception
	 * reschedules it.
	 */
	private void InitSendInfoHandler() {	
		
		m_Sendinfo = new Runnable() {
			
			public void run() {
	
				try {
					
					if (!m_bisFinished || !m_bisReset) {
						
						if (isPlaying() || m_bisPlaying) {
							
							sendCurrentPosition();
							
							//post delayed
							m_SendMediaInfoHandler.postDelayed(m_Sendinfo, SEND_INFO_DELAY);
							
							CSettings.IsAODPlayServiceRunning = true;
							
							if (m_bisShowNotifi)
								ShowAODPlayNotification();
						}
					}
				}
				catch (Exception ex) {

					ex.printStackTrace();
					
					m_SendMediaInfoHandler.postDelayed(m_Sendinfo, SEND_INFO_DELAY);
				}
			}
		};
		
		if (m_SendMediaInfoHandler == null)
			m_SendMediaInfoHandler = new Handler();
		
		// A new runnable is built on every call, and only pending ticks of that new instance are
		// removed.
		m_SendMediaInfoHandler.removeCallbacks(m_Sendinfo);
	}
	
	/**
	 * Cancels and drops the stream checker so InitStreamChecker builds a new one, then stops and
	 * releases the player; m_Player must be non-null here, since stop is called on it unguarded.
	 */
	private void ReleaseService() {
		
		if (m_CheckStreamHandler != null && m_Stream_Check != null)
			m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		
		m_CheckStreamHandler = null;
		m_Stream_Check = null;
		
		m_Player.stop();
		m_Player.release();
		m_Player = null;
		
		m_AudioManager.abandonAudioFocus(this);
		
		try {
			
			// Guarded because the receiver may already be unregistered, and a second unregister
			// throws.
			unregisterReceiver(m_Receiver);
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
		}
		
		m_bisFinished = true;
		isAlive = false;
		m_bisPlaying = false;
		isPlaying= false;
		
		if (m_NotifyManager == null)
			m_NotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		m_NotifyManager.cancel(1);
		
		CSettings.IsAODPlayServiceRunning = false;
		
		// RELEASE_SERVICE goes out before stopSelf, and onDestroy then repeats the cleanup under
		// its own guards.
		sendReleaseService();
		
		stopSelf();
		
		Log.i("SP", "Service Released successfully");
	}
	
	/**
	 * Despite the action and extra names, the broadcast carries the value from getPosition,
	 * together with the in-playing state and the index.
	 */
	private void sendCurrentPosition() {

		Intent intent = new Intent(GET_DURATION);
		intent.putExtra("AODPlayDuration", getPosition());
		intent.putExtra("IsInPlaying", isInPlaying());
		intent.putExtra("CurrentPlayListIndex", m_CurrentPlayPos);
		
		sendBroadcast(intent);
	}
	
	private void sendPlayBackState() {
		
		Intent intent = new Intent(GET_PLAY_STATE);
		intent.putExtra("AODPlayBackState", m_bisPlaying);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sent only when alive or playing and an item has been chosen; "AODPlayIte," is the literal
	 * key listeners must read. Player state extras are added only with a player, and list details
	 * only with a non-empty list.
	 */
	private void sendPlayBackInfo(int requester) {
		
		if ((isAlive || isPlaying()) && m_CurrentPlayItem != null) {

			Intent intent = new Intent(GET_PLAY_BACK_INFO);
			intent.putExtra("AODPlayIte,", m_CurrentPlayItem);
			intent.putExtra("ContentID", m_CurrentPlayItem.MainContentID);
			intent.putExtra("PlayListID", m_iPlayListID);
			intent.putExtra("InfoRequesterType", requester); //this is added to know from which part of the app request is coming to the service
			
			if (m_Player != null) {
				
				intent.putExtra("AODisPlaying",m_bisPlaying);
				intent.putExtra("IsInPlaying", isInPlaying());
				intent.putExtra("CurrentPlayListIndex", m_CurrentPlayPos);
				
				if (m_PlayList != null && m_PlayList.size() > 0) {
					
					intent.putExtra("AODPlayContentID", m_CurrentPlayItem.DetailID);
					intent.putExtra("AODPlayDuration", getPosition());
					intent.putExtra("HSBar", m_CurrentPlayItem.HistoryBarContent);
					intent.putExtra("PlayListName", m_sPlayListName);
					intent.putExtra("AODLogoImageName", m_ImageName);
				}
			}
			
			sendBroadcast(intent);
		}
	}
	
	private void sendSeekComplete() {

		Intent intent = new Intent(GET_SEEK_COMPLETE);
		
		sendBroadcast(intent);
	}
	
	private void sendReleaseService() {
		
		Intent intent = new Intent(RELEASE_SERVICE);
		
		sendBroadcast(intent);
	}
	
	private void sendCurrentPlayListIndex() {
		
		Intent intent = new Intent(GET_PLAY_LIST_INDEX);
		intent.putExtra("CurrentPlayListIndex", m_CurrentPlayPos);
		intent.putExtra("AODPlayIte,", m_CurrentPlayItem);
		
		sendBroadcast(intent);
	}
	
	/**
	 * The seek has landed, so getPosition stops reporting the target and the state returns to
	 * PLAY.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
		sendSeekComplete();
		
		m_bisSeeking = false;
		m_PlayerState = STATE_PLAY;
	}
	
	/**
	 * Reads the item from the list at the current index, not m_CurrentPlayItem, so after a user
	 * next or previous while paused it reports the newly selected item. "ContentID" carries the
	 * playlist ID here, unlike in sendPlayBackInfo.
	 */
	private void sendPlayItem() {

		if (m_PlayList == null || m_CurrentPlayPos >= m_PlayList.size())
			return;
		
		Intent intent = new Intent(GET_PLAY_ITEM);
		
		intent.putExtra("ContentID", m_iPlayListID);
		intent.putExtra("PlayListName", m_sPlayListName);
		
		intent.putExtra("AODPlayIte,", m_PlayList.get(m_CurrentPlayPos));
		intent.putExtra("CurrentPlayListIndex", m_CurrentPlayPos);
		
		sendBroadcast(intent);
	}

	////////////////////////////// ----- Static request broadcast
	public static void RequestPauseMedia(Activity activity) {

		// CommandFromUser true lets a UI pause refresh the notification.
		Intent intent = new Intent(PAUSE_ACTION);
		intent.putExtra("CommandFromUser", true);
		
		activity.sendBroadcast(intent);
	}

	public static void RequestCancelNotification(Activity activity) {

		Intent intent = new Intent(CANCEL_NOTIFICATION);
		
		activity.sendBroadcast(intent);
	}

	public static void RequestGetPlayBackInfo(Activity activity, int requester) {

		Intent intent = new Intent(REQUEST_PLAY_BACK_INFO);
		intent.putExtra("InfoRequesterType", requester);
		
		activity.sendBroadcast(intent);
	}

	public static void RequestPlay(Activity activity, int iselectedContent) {

		Intent intent = new Intent(PLAY_ACTION);
		// The index chosen here becomes m_CurrentPlayPos; a SET_PLAY_LIST broadcast must have
		// delivered the list first.
		intent.putExtra(PLAY_LIST_INDEX, iselectedContent);

		activity.sendBroadcast(intent);
		
		Log.i("SP", "Request Play BroadCasted");
	}

	public static void RequestPlayNextPrev(Activity activity, boolean bisNext, int iSelectedContent) {
		
		// The receiver's NEXT and PREV handling moves from the service's own m_CurrentPlayPos.
		if (bisNext) {
			
			Intent intent = new Intent(NEXT_ACTION);
			intent.putExtra(PLAY_LIST_INDEX, iSelectedContent);
			
			activity.sendBroadcast(intent);
		}
		else {
			
			Intent intent = new Intent(PREV_ACTION);
			intent.putExtra(PLAY_LIST_INDEX, iSelectedContent);
			
			activity.sendBroadcast(intent);
		}
	}

	public static void RequestStartPlayer(Activity activity) {
	
		Intent intent = new Intent(START_PLAYER_ACTION);
		
		activity.sendBroadcast(intent);
	}
	
	public static void RequestSetShuffle(Activity activity) {
		
		Intent intent = new Intent(SHUFFLE_ACTION);
		
		activity.sendBroadcast(intent);
	}
	
	public static void RequestSetRepeat(Activity activity) {
		
		Intent intent = new Intent(REPEAT_ACTION);
	
		activity.sendBroadcast(intent);
	}
	
	public static void RequestSeekTime(Activity activity, int position) {
	
		Intent intent = new Intent(SEEK_ACTION);
		// Sent as "AODSeekPosition" and passed to seek(), which drops it unless the player is
		// playing.
		intent.putExtra("AODSeekPosition", position);
		
		activity.sendBroadcast(intent);
	}
	
	public static void RequestShowHideNotification(Activity activity, boolean bisShow) {

		// The service ignores a request to show while it is not playing.
		Intent intent = new Intent(SHOW_HIDE_NOTIFICATION);
		intent.putExtra("AODisShowNotification", bisShow);
		
		activity.sendBroadcast(intent);
	}
	
	public static void RequestPlayItem(Activity activity) {
		
		Intent intent = new Intent(REQUEST_PLAY_ITEM);
		activity.sendBroadcast(intent);
	}
	
	public static void RequestChangePlayList(Activity acitvity) {
		
		Intent intent = new Intent(REQUEST_CHANGE_PLAY_LIST_Item);
		acitvity.sendBroadcast(intent);
	}
	
	/**
	 * The bitmap is stored as is, without comparing the image ID with the current item, and
	 * appears at the next notification refresh.
	 */
	@Override
	public void OnImageDownloadCompleted(Bitmap DownloadedImage, int DownloadedImageID) {

		m_ContentLogo = DownloadedImage;
	}
}
