/*
 * Runs a full-screen player for live and time-shifted TV channels. The channel arrives from intent
 * extras or saved state, and the stored quality and scale choices pick the stream path. onResume
 * starts a guide download that repeats, a stall watchdog that checks once a second, the controller
 * wiring and playback; playback errors and prepare timeouts schedule a delayed restart. The server
 * ticket is fetched each time the video view confirms a media URL, and is added to stream and
 * quality-list URLs as a pass parameter. onPause saves preferences and tears down all background
 * work through ReleaseAll, and m_bisFinished makes any runnable still queued do nothing.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelFragment;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.DownloadMediaQualityList;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.common.QualityClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.ScaleClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.common.TvTimeshiftWindow;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILTVController;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVideoView;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.CILEncyption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class PlayTV extends BaseActivity implements View.OnClickListener, TvTimeshiftWindow.TimeChange, IpgDownloader.OnIpgDownloadedListener, IpgBrowserDialog.OnPlayIPGListener, ImageDownloader.OnImageDownloadedListener, DownloadMediaQualityList.OnMediaQualityDownloadedListener, ILTVController.PlayTVChannelHandler, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ILVideoView.OnTimeoutListener, LoadingDialog.NetworkHandler, ILVideoView.OnConfirmMediaUrl
{
	/**
	 * Wait in milliseconds before the restart runnable runs after an error or prepare timeout.
	 */
	private static final int DELA_PLAY_MILLIS = 5000;
	private static final int CHECK_STREAM_INTERVAL = 1000;
	/**
	 * Stalled checks allowed before a restart: the counter starts at 30 and restarts only when it
	 * drops below zero, so about 31 one-second checks pass.
	 */
	private static final int RE_REQUEST_TIME_INTERVAL = 30;
	/**
	 * The loading indicator appears once the counter is at or below 25, which is from the fifth
	 * stalled check onward (30 to 25).
	 */
	private static final int LOADING_SHOW_TIME = 25;
	/**
	 * Added to the last TV time when the restart runnable finds the video view in state 999.
	 */
	private static final int SEEK_MILLIS_IN_TIMEOUT = 60000;
	
	private static final int IPG_EXPIRE_MILLIS = 600000; //10mins

	private ILVideoView m_VideoView;
	private ILTVController m_TvController;

	private ChannelItem m_PlayChannel;
	private Bitmap m_ChannelLogo;
	/**
	 * Set by ReleaseAll and cleared in onResume; every runnable checks it, so work queued before a
	 * pause does nothing.
	 */
	private boolean m_bisFinished;
	/**
	 * Set when a guide download succeeds or fails; lets ShowIpgDialog tell "still loading" from
	 * "empty".
	 */
	private boolean m_bIPGDownloadFinished;
	/**
	 * Once the quality list for the current channel has been fetched, InitChannelInfo skips
	 * fetching it again; a channel switch resets it.
	 */
	private boolean m_bisDownloadedQuality;

	/**
	 * Stream path for the current channel code and quality bandwidth; it is rebuilt whenever
	 * either one changes.
	 */
	private String m_TVPath;
	private IpgDownloader m_IpgDownloader;
	private ImageDownloader m_ImageDownloader;

	/**
	 * Each handler is paired with a runnable below; both are created lazily by the Init methods
	 * and set to null by ReleaseAll, so the next InitPlayer builds them again.
	 */
	private Handler m_CheckStreamHandler;
	private Handler m_DelayPlayChannelHandler;
	private Handler m_AutoIpgDownloader;
	private Runnable m_Delay_Play;
	private Runnable m_Stream_Check;
	private Runnable m_AutoIpgDownloadProc;
	
	private BroadcastReceiver m_Receiver;
	
	private int m_VideoScaleType;
	private CVideoQuality m_VideoQuality;
	/**
	 * Position recorded at the previous watchdog tick; the same position while not paused counts
	 * as a stall.
	 */
	private long m_lLastMediaPosition;
	private int m_iTimesLeftToTryAgain;

	private obvaRenDB m_obvaRenDB;
	
	private final static String TAG = "TvPlayer******";
	private final static int TOAST_MESSAGE_SHOW_TIME = 2000;
	/**
	 * Ticket from the last ConfirmMediaUrl call; AddPassPort returns null until it is set.
	 */
	private AuthenticateTicket m_PlayPassport;
	private DownloadMediaQualityList m_DownloadQuality;

	/**
	 * LoadPlayBackInfo also calls this directly to apply the saved scale again after preparation.
	 */
	ScaleClickHandler onScaleClick = new ScaleClickHandler() 
	{
		@Override
		public void OnScaleClick(int scaleID) 
		{
			m_VideoView.SetVideoLayoutOption(scaleID);
			m_TvController.SetScaleLabel(scaleID);
			m_TvController.HideScaleOptions();
			m_VideoScaleType = scaleID;
		}
	};
	
	/**
	 * SaveTimeShift runs first so that RecentTimeShiftDate holds the current position, and
	 * InitTVController then restarts at that point with the new quality path.
	 */
	QualityClickHandler onQualityClick = new QualityClickHandler()
	{
		@Override
		public void OnQualityClick(CVideoQuality Quality)
		{
			SaveTimeShift();
			SetCurrentQuality(Quality);
			InitTVController();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A fresh launch reads the channel from intent extras and finishes when there are none; a
		// recreated activity reads the saved bundle. Any exception is only logged.
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_tv_player);
			AODPlayService.RequestCancelNotification(this);
			
			Init();
			if (savedInstanceState == null)
			{
				Bundle bundlePrice = getIntent().getExtras();
				if (bundlePrice == null) 
				{
					finish();
				}
				else
				{
					LoadChannelInfo(bundlePrice);
				}
			} 
			else 
			{
				LoadChannelInfo(savedInstanceState);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected boolean AllowAddExtraContainer()
	{
		return false;
	}

	/**
	 * Resets per-session state; the retry counter starts full so the first stall does not restart
	 * at once.
	 */
	private void Init()
	{
		m_obvaRenDB = new obvaRenDB(this);
		m_VideoView = (ILVideoView) findViewById(R.id.surface_view);
		m_TvController = new ILTVController(this);

		m_PlayChannel = new ChannelItem();
		m_ChannelLogo = null;
		m_bisFinished = false;
		m_bIPGDownloadFinished = false;
		m_bisDownloadedQuality = false;
		m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
	}

	/**
	 * Android calls this between onStart and onResume, so InitPlayer runs here and then again from
	 * onResume; the Init methods reuse existing handlers and drop pending callbacks.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		LoadChannelInfo(savedInstanceState);
		InitPlayer();
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reads the keys written by SaveChannelInfo. A missing RecentTimeShiftDate defaults to 0,
	 * which SaveTimeShift uses to mean not time-shifted. Quality and scale come from the database,
	 * not the bundle.
	 */
	private void LoadChannelInfo(Bundle savedInstanceState)
	{
		m_PlayChannel.ChannelCode = savedInstanceState.getInt("ChannelCode");
		m_PlayChannel.ChannelID = savedInstanceState.getInt("ChannelID");
		m_PlayChannel.ChannelTitle = savedInstanceState.getString("ChannelTitle");
		m_PlayChannel.ChannelLogoImageID = savedInstanceState.getInt("ChannelLogoImageID");

		m_PlayChannel.RecentTimeShiftDate = savedInstanceState.getLong("RecentTimeShiftDate", 0);

		obvaRenDB db = new obvaRenDB(this);
		m_VideoQuality = db.GetTVQuality();
		m_VideoScaleType = db.GetTVScaleType();
		m_TVPath = CSettings.GetTvPathByChannelCodeAndQuality(m_PlayChannel.ChannelCode, m_VideoQuality.Bandwidth);
	}

	@Override
	protected void onResume()
	{
		// The flag is cleared before InitPlayer so the runnables it sets up are allowed to run.
		m_bisFinished = false;
		m_TvController.IsDestroyed = false;
		if (CNetworkChecker.isNetworkAvailable(this))
		{
			DownloadCurrentChannelImage();
			InitPlayer();
		} 
		else
		{
			ShowNetworkUnavailableDialog();
		}
		// Registered on every resume and unregistered in onPause, so there is at most one receiver
		// while the activity is in the foreground.
		registerBroadcastReciever();
		super.onResume();
	}

	/**
	 * The dialog cannot be dismissed, so the user must pick one of its callbacks: TryAgain
	 * restarts playback, OnExit finishes the activity.
	 */
	private void ShowNetworkUnavailableDialog() 
	{
		LoadingDialog loadingDialog = new LoadingDialog(this, 1);
		loadingDialog.setNetworkHandler(this);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * Each run fetches the guide for 12 hours before the current time to 24 hours after it,
	 * cancels the previous download, and posts itself again 10 minutes later. Removing callbacks
	 * before posting keeps a single chain running.
	 */
	private void InitAutoIpgDownloader()
	{
		if (m_AutoIpgDownloadProc == null)
		{
			m_AutoIpgDownloadProc = new Runnable()
			{
				public void run()
				{
					long lStartDate = TimeManager.getCurrentTime(false) - 43200000L;
					long lEndDate = TimeManager.getCurrentTime(false) + 86400000L;
					if (m_IpgDownloader != null)
					{
						m_IpgDownloader.CancelThread();
					}
					m_IpgDownloader = new IpgDownloader(lStartDate, lEndDate, true, m_PlayChannel.ChannelID, PlayTV.this);
					m_IpgDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

					m_AutoIpgDownloader.postDelayed(m_AutoIpgDownloadProc, IPG_EXPIRE_MILLIS);
				}
			};
		}
		if (m_AutoIpgDownloader == null)
		{
			m_AutoIpgDownloader = new Handler();
		}

		m_AutoIpgDownloader.removeCallbacks(m_AutoIpgDownloadProc);
		m_AutoIpgDownloader.post(m_AutoIpgDownloadProc);
	}

	/**
	 * Any earlier logo download is cancelled; the 64x64 result arrives in
	 * OnImageDownloadCompleted.
	 */
	private void DownloadCurrentChannelImage()
	{
		if (m_ImageDownloader != null)
		{
			m_ImageDownloader.CancelThread();
		}
		m_ImageDownloader = new ImageDownloader(this, m_PlayChannel.ChannelLogoImageID, 64, 64, this);
		m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * The watchdog and restart handlers must exist before InitTVController starts playback,
	 * because onPrepared posts to m_CheckStreamHandler and onError posts to
	 * m_DelayPlayChannelHandler.
	 */
	private void InitPlayer()
	{
		InitAutoIpgDownloader();
		InitStreamChecker();
		InitTVController();
		InitPlayWithDelay();
	}

	/**
	 * Builds the restart runnable and drops any pending run; only onError and OnPrepareTimeout
	 * schedule it.
	 */
	private void InitPlayWithDelay()
	{
		if (m_Delay_Play == null)
		{
			m_Delay_Play = new Runnable()
			{
				public void run()
				{
					try
					{
						if (!m_bisFinished)
						{
							if(m_TvController != null && m_PlayChannel != null) InitChannelInfo();
							int iSeekTime = 0;
							if(m_VideoView.GetCurrentState() == 999)
							{
								iSeekTime = SEEK_MILLIS_IN_TIMEOUT;
							}
							// A restart always falls back to the Auto quality with bandwidth 0,
							// which rebuilds m_TVPath before it is set on the view.
							CVideoQuality AutoQuality = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
							SetCurrentQuality(AutoQuality);
							m_VideoView.SetVideoPath(m_TVPath);
							// Time-shifted playback resumes at the last TV time, plus one minute
							// in state 999; otherwise the controller jumps to live.
							if(m_PlayChannel != null && m_TvController.isTimeShift()) m_VideoView.StartTV(m_VideoView.GetLastTvTime()+ iSeekTime);
							else m_TvController.GoToLive(true);
							m_TvController.ShowLoading(true);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		}
		if (m_DelayPlayChannelHandler == null)
		{
			m_DelayPlayChannelHandler = new Handler();
		}
		m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
	}

	/**
	 * Builds the once-a-second watchdog and drops any pending run; onPrepared starts the loop.
	 */
	private void InitStreamChecker()
	{
		if (m_Stream_Check == null)
		{
			m_Stream_Check = new Runnable()
			{
				public void run()
				{
					try
					{
						if (!m_bisFinished)
						{
							// Restart the stream when playback has stalled for too many checks
							if(!m_VideoView.isInPlaying() || (m_lLastMediaPosition == m_VideoView.GetCurrentPosition() && !m_VideoView.IsPaused()))
							{
								// Example: after 31 stalled ticks the counter goes from 30 to -1
								// and the stream restarts; a healthy tick in between resets it to
								// 30.
								m_iTimesLeftToTryAgain--;
								if(m_iTimesLeftToTryAgain < 0)
								{
									if(m_PlayChannel != null) m_VideoView.StartTV(m_VideoView.GetLastTvTime());
									else m_TvController.GoToLive(true);
									m_TvController.ShowLoading(true);
									m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
									// The loop is not posted again here; it resumes when the
									// restarted stream fires onPrepared.
									return;
								} 
								else if(m_iTimesLeftToTryAgain <= LOADING_SHOW_TIME)
								{
									m_TvController.ShowLoading(true);
								}
							}
							else
							{
								m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
								m_TvController.ShowLoading(false);
							}

							// Stored for comparison on the next tick, one second later.
							m_lLastMediaPosition = m_VideoView.GetCurrentPosition();
							m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Posting again after an exception keeps the watchdog alive.
						m_CheckStreamHandler.postDelayed(m_Stream_Check, CHECK_STREAM_INTERVAL);
					}
				}
			};
		}
		if (m_CheckStreamHandler == null)
		{
			m_CheckStreamHandler = new Handler();
		}
		m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
	}

	/**
	 * The quality-list URL is the channel's base path with '@' replaced and the ticket added. With
	 * no ticket yet, Path is null and no download starts, but the saved scale and quality icon are
	 * still applied.
	 */
	private void InitChannelInfo()
	{
		m_TvController.SetChannelInfo(m_PlayChannel.ChannelTitle, m_ChannelLogo);
		m_TvController.SetOnScaleOptionClickHandler(onScaleClick, m_VideoScaleType);
		if(!m_bisDownloadedQuality)
		{
			Uri Path = AddPassPort(ReplaceTimeshift(CSettings.GetTvPathByChannelCode(m_PlayChannel.ChannelCode)));
			if(Path != null)
			{
				if(m_DownloadQuality != null) m_DownloadQuality.cancel(true);
				m_DownloadQuality = new DownloadMediaQualityList(Path.toString(), this, true);
				m_DownloadQuality.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			LoadPlayBackInfo();
		}
	}
	
	private String ReplaceTimeshift(String sMediaPath)
	{
		// Every '@' becomes '0', for example "a@b" becomes "a0b".
		return sMediaPath.replace("@", "0");
	}

	/**
	 * Wires every controller and video-view callback, then starts playback at the stored
	 * time-shift point (converted to local time) or at 0 when none is stored. The database entry
	 * is then reset to 0; SaveTimeShift writes it again on back, pause or a quality or channel
	 * change.
	 */
	private void InitTVController()
	{
		m_TvController.SetOnTimeshiftButtonClickListener(this);
		m_TvController.SetOnIpgButtonClickListener(this);
		m_TvController.SetSelectChannelListener(this);
		m_TvController.ChannelID = m_PlayChannel.ChannelID;
		m_TvController.ShowLoading(true);
		m_TvController.SetChannelInfo(m_PlayChannel.ChannelTitle, m_ChannelLogo);
		m_TvController.SetOnBackClickListener(this);
		m_TvController.SetOnQualityOptionClickHandler(onQualityClick);

		m_VideoView.SetMediaController(m_TvController);
		m_VideoView.SetVideoPath(m_TVPath);
		m_VideoView.setOnErrorListener(this);
		m_VideoView.setOnPreparedListener(this);
		m_VideoView.SetOnTimeoutListener(this);
		m_VideoView.SetOnConfirmMediaUrlListener(this);
		if(m_PlayChannel.RecentTimeShiftDate == 0) m_VideoView.StartTV(0);
		else m_VideoView.StartTV(TimeManager.ToLocalTime(m_PlayChannel.RecentTimeShiftDate));
		m_VideoView.requestFocus();
		m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, 0);
	}

	/**
	 * Each successful preparation resets the retry counter and restarts the watchdog from a clean
	 * state. A NullPointerException stops playback instead of leaving a half-set-up stream.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		try
		{
			Log.d(TAG, "onPrepared -------------------- ");
			if(m_TvController != null && m_PlayChannel != null) InitChannelInfo();
			m_iTimesLeftToTryAgain = RE_REQUEST_TIME_INTERVAL;
			m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
			m_CheckStreamHandler.post(m_Stream_Check);
			LoadPlayBackInfo();
		}
		catch(NullPointerException ex)
		{
			m_VideoView.stopPlayback();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Authenticates against the server on port 8080 for the current channel each time a URL is
	 * confirmed. On success the URL placeholders are filled in; on failure the URL is returned
	 * unchanged.
	 */
	@Override
	public Uri ConfirmMediaUrl(Uri MediaPath)
	{	
		m_PlayPassport = CILEncyption.AuthenticatePlayTV(CSettings.ServerIP, 8080, CSettings.UserName, CSettings.UserPassword, m_PlayChannel.ChannelCode);
		if(m_PlayPassport != null)
		{
			Log.d(TAG, " -----------------------" + " Authenticate ok");
			String sPath = MediaPath.toString();
			MediaPath = AddPassPort(sPath);
		}
		else Log.d(TAG, " -------XXXXXXX--------" + " Authenticate FAILED");
		return MediaPath;
	}
	
	/**
	 * Example: a path ending in "%IP%:%PORT%/ch" with service IP A, port 9000 and handle H becomes
	 * "A:9000/ch?pass=H". Null is returned without a ticket or path.
	 */
	private Uri AddPassPort(String sPath)
	{
		if(m_PlayPassport != null && sPath != null)
		{
			return Uri.parse(sPath.replace("%IP%", m_PlayPassport.MenuServiceIP).replace("%PORT%", String.valueOf(m_PlayPassport.MenuServicePort)) + "?pass=" + m_PlayPassport.UserHandle);
		}
		return null;
	}

	/**
	 * Stops the watchdog and schedules one restart after 5 s unless the activity is finishing.
	 * Returning true tells MediaPlayer the error is handled, so no completion callback follows.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.d(TAG, "ERROR OCURRE what->" + what + "  extra->" + extra);
		m_TvController.ShowLoading(true);
		if(m_DelayPlayChannelHandler != null) m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
		if(m_CheckStreamHandler != null) m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		if(!m_bisFinished && m_DelayPlayChannelHandler != null) m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
		return true;
	}

	/**
	 * Handled like an error: the watchdog stops and one delayed restart is queued.
	 */
	@Override
	public void OnPrepareTimeout()
	{
		Log.d(TAG, "OnTimeout -------------------- *************************");
		m_TvController.ShowLoading(true);
		if(m_DelayPlayChannelHandler != null) m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
		if(m_CheckStreamHandler != null) m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		if(!m_bisFinished) m_DelayPlayChannelHandler.postDelayed(m_Delay_Play, DELA_PLAY_MILLIS);
	}

	@Override
	public void OnTVChannelSelected(ChannelItem selectedChannel, boolean bisTvChannel)
	{
		//Refresh play TV
		if (m_PlayChannel.ChannelCode != selectedChannel.ChannelCode)
		{
			SaveTimeShift();
			m_PlayChannel = selectedChannel;
			m_ChannelLogo = BitmapFactory.decodeResource(getResources(), R.drawable.tv_default);
			if (m_PlayChannel.ChannelLogoImageID != 0)
			{
				DownloadCurrentChannelImage();
			} 
			else
			{
				m_PlayChannel.ChannelLogo = null;
			}

			m_TVPath = CSettings.GetTvPathByChannelCodeAndQuality(m_PlayChannel.ChannelCode, m_VideoQuality.Bandwidth);
			m_bisDownloadedQuality = false;
			InitPlayer();
		}
	}

	// Click
	@Override
	public void onClick(View v)
	{
		// Language resources are refreshed before any dialog text is loaded.
		CSettings.UpdateResourceLanguage(getResources());
		switch (v.getId())
		{
			case R.id.btnTimeshift:
				ShowTimeshiftWindow();
				m_TvController.HideExtraInfo();
				m_TvController.ChangeVisibility(0);
				break;
			case R.id.btnIpgList:
				ShowIpgDialog();
				m_TvController.HideExtraInfo();
				m_TvController.ChangeVisibility(1);
				break;
			case R.id.btnBack:
				onBackPressed();
				break;
		}
	}

	//Key pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			m_TvController.SetVolume(false);
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			m_TvController.SetVolume(true);
		} 
		else
		{
			if(keyCode == KeyEvent.KEYCODE_MENU)
			{
				handleMenuButton();
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * When unlocked, the menu key shows the controller and channel list or hides an open list;
	 * when locked, it only changes the controller's visibility.
	 */
	private void handleMenuButton()
	{
		if(!m_TvController.IsLocked() && !m_TvController.IsChannelMenuShowing)
		{
			m_TvController.ShowController();
			m_TvController.ShowChannels();
		}
		else if(!m_TvController.IsLocked()) m_TvController.HideChannels();
		else m_TvController.ChangeVisibility(4);
	}

	// Leaves the player unless the controller is locked
	@Override
	public void onBackPressed()
	{
		if (!m_TvController.IsLocked())
		{
			// The position is saved before stopping, while the view still reports the current TV
			// time.
			SaveTimeShift();
			m_VideoView.stopPlayback();
			super.onBackPressed();
		} 
		else
		{
			m_TvController.ChangeVisibility(4);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		SaveTimeShift();
		SaveChannelInfo(outState);
		outState.putInt("TopVisibleItemPosition", m_TvController.TopVisibleChannelPosition);
		super.onSaveInstanceState(outState);
	}

	private void SaveChannelInfo(Bundle outState)
	{
		outState.putInt("ChannelCode", m_PlayChannel.ChannelCode);
		outState.putInt("ChannelID", m_PlayChannel.ChannelID);
		outState.putString("ChannelTitle", m_PlayChannel.ChannelTitle);
		outState.putInt("ChannelLogoImageID", m_PlayChannel.ChannelLogoImageID);

		outState.putLong("RecentTimeShiftDate", m_PlayChannel.RecentTimeShiftDate);
	}

	/**
	 * The current TV time is converted to UTC and stored only while time-shifted; otherwise 0 is
	 * stored, so the next start goes live.
	 */
	private void SaveTimeShift()
	{
		long lCurrentPlayUtcTime = m_VideoView.GetCurrentTvTime();
		lCurrentPlayUtcTime = TimeManager.ToUtcTime(lCurrentPlayUtcTime);
		if (m_TvController.isTimeShift())
		{
			m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, lCurrentPlayUtcTime);
			m_PlayChannel.RecentTimeShiftDate = lCurrentPlayUtcTime;
		} 
		else
		{
			m_obvaRenDB.SetChannelRecentPlayDate(m_PlayChannel.ChannelCode, 0);
			m_PlayChannel.RecentTimeShiftDate = 0;
		}
	}

	private void ShowTvChannels()
	{
		ChannelFragment fragment = new ChannelFragment();
		Bundle data = new Bundle();
		data.putBoolean("LoadTvChannels", true);
		fragment.setArguments(data);
		getFragmentManager().beginTransaction().add(R.id.ChannelListFragment, fragment).commit();
	}

	/**
	 * Takes three GMT calendar readings (now, the current play time, and 12 hours before now) and
	 * passes them to the window with today's date.
	 */
	private void ShowTimeshiftWindow()
	{
		long lNow = TimeManager.getTime();
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
		cal.setTimeInMillis(lNow);
		int iMaxSecs = CDateTime.GetSecsInDay(cal);
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
		cal.setTimeInMillis(m_VideoView.GetCurrentTvTime());
		int iCurrentSecs = CDateTime.GetSecsInDay(cal);
		
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
		cal.setTimeInMillis(lNow - 43200000L);
		int iMinSecs = CDateTime.GetSecsInDay(cal);

		TvTimeshiftWindow TimeShiftWindow = new TvTimeshiftWindow(this, iMaxSecs , iMinSecs, iCurrentSecs,
				CDateTime.RemoveTodayTime(lNow));
		TimeShiftWindow.SetOnSelectTimeListener(this);
		TimeShiftWindow.show();
	}

	/**
	 * A guide that is present opens the browser at the current play time. Without a guide, the
	 * toast shows "loading" until a download has finished and "empty" after that.
	 */
	private void ShowIpgDialog()
	{
		try 
		{
			ArrayList<CILIPG_Mobile> IpgList = m_TvController.GetIpgList();
			if (IpgList != null && IpgList.size() > 0) 
			{
				long lCurrentPlayUtcTime = m_VideoView.GetCurrentTvTime();
				IpgBrowserDialog ipgDialog = new IpgBrowserDialog(this, IpgList, lCurrentPlayUtcTime, this);
				ipgDialog.setCancelable(false);
				ipgDialog.setCanceledOnTouchOutside(false);
				ipgDialog.show();
			}
			else if (!m_bIPGDownloadFinished)
			{
				Toast loadingToast = Toast.makeText(getApplicationContext(), getString(R.string.ipg_list_loading_message),
						TOAST_MESSAGE_SHOW_TIME);
				loadingToast.show();
			} 
			else
			{
				Toast emptyToast = Toast.makeText(getApplicationContext(), getString(R.string.ipg_list_empty_message),
						TOAST_MESSAGE_SHOW_TIME);
				LinearLayout toastLayout = (LinearLayout) emptyToast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				if(toastLayout.getChildCount() > 0) toastTV.setSingleLine(true);
				emptyToast.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The chosen time is passed to the view and the controller's visibility is changed.
	 */
	@Override
	public void OnTimeSet(long lSelectedTime)
	{
		m_VideoView.StartTV(lSelectedTime);
		m_TvController.ChangeVisibility(0);
	}

	@Override
	public void OnIpgDownloadCompleted(ArrayList<CILIPG_Mobile> IpgList)
	{
		// Marks the guide as finished, so an empty list shows the empty message rather than
		// "loading".
		m_TvController.UpdateIpgList(IpgList);
		m_bIPGDownloadFinished = true;
	}

	@Override
	public void OnPlaySelectedIPG(long lSelectedIPGStartTime)
	{
		m_VideoView.StartTV(lSelectedIPGStartTime);
		m_TvController.ChangeVisibility(0);
	}

	// Image Downloader
	@Override
	public void OnImageDownloadCompleted(Bitmap downloadedImage, int downloadedImageID)
	{
		// A null image keeps the previous logo, but the title is still refreshed.
		if (downloadedImage != null)
		{
			m_ChannelLogo = downloadedImage;
		}
		if (m_TvController != null && m_PlayChannel != null) m_TvController.SetChannelInfo(
				m_PlayChannel.ChannelTitle, m_ChannelLogo);
	}

	@Override
	protected void onPause()
	{
		// Preferences are saved before ReleaseAll, and the controller is marked destroyed.
		// Unregistering is wrapped in case registration had failed.
		SavePlayBackInfo();
		m_TvController.IsDestroyed = true;
		ReleaseAll();
		m_VideoView.stopPlayback();
		try
		{
			unregisterReceiver(m_Receiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Persists the scale and quality that LoadChannelInfo reads on the next start.
	 */
	private void SavePlayBackInfo()
	{
		obvaRenDB db = new obvaRenDB(this);
		db.SaveTVScaleType(m_VideoScaleType);
		db.SaveTVQuality(m_VideoQuality);
	}

	private void LoadPlayBackInfo()
	{
		onScaleClick.OnScaleClick(m_VideoScaleType);
		m_TvController.SetQualityIcon(m_VideoQuality.IconResID);
	}

	/**
	 * The flag is set first so any runnable already on the queue is skipped. Handlers and
	 * runnables are set to null so InitPlayer builds fresh ones.
	 */
	private void ReleaseAll()
	{
		m_bisFinished = true;
		if(m_AutoIpgDownloader != null && m_AutoIpgDownloadProc != null) m_AutoIpgDownloader.removeCallbacks(m_AutoIpgDownloadProc);
		m_AutoIpgDownloader = null;
		m_AutoIpgDownloadProc = null;

		if(m_IpgDownloader != null) m_IpgDownloader.CancelThread();
		m_IpgDownloader = null;

		if(m_ImageDownloader != null) m_ImageDownloader.CancelThread();
		m_ImageDownloader = null;

		if(m_DownloadQuality != null) m_DownloadQuality.cancel(true);
		m_DownloadQuality = null;

		if(m_CheckStreamHandler != null && m_Stream_Check != null) m_CheckStreamHandler.removeCallbacks(m_Stream_Check);
		m_CheckStreamHandler = null;
		m_Stream_Check = null;

		if(m_DelayPlayChannelHandler != null && m_Delay_Play != null) m_DelayPlayChannelHandler.removeCallbacks(m_Delay_Play);
		m_DelayPlayChannelHandler = null;
		m_Delay_Play = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_TvController.IsControllerShowing = false;
	}

	/**
	 * Called from the network dialog; repeats onResume's playback steps without registering the
	 * receiver again.
	 */
	@Override
	public void TryAgain()
	{
		DownloadCurrentChannelImage();
		InitPlayer();
	}

	@Override
	public void OnExit()
	{
		finish();
	}

	/**
	 * Only updates the path and icon; callers restart playback themselves.
	 */
	protected void SetCurrentQuality(CVideoQuality Quality)
	{
		m_VideoQuality = Quality;
		m_TVPath = CSettings.GetTvPathByChannelCodeAndQuality(m_PlayChannel.ChannelCode, m_VideoQuality.Bandwidth);
		m_TvController.HideQualityOptions();
		m_TvController.SetQualityIcon(m_VideoQuality.IconResID);
	}

	/**
	 * Gives the controller the list and the current selection, then rebuilds the path. The
	 * controller restarts only when the video is not playing and its position is unchanged or it
	 * is not paused.
	 */
	@Override
	public void OnQualityListDownloadCompleted(ArrayList<CVideoQuality> quality)
	{
		m_bisDownloadedQuality = true;
		m_TvController.SetOnQualityOptionClickHandler(onQualityClick, quality, m_VideoQuality);
		m_TVPath = CSettings.GetTvPathByChannelCodeAndQuality(m_PlayChannel.ChannelCode, m_VideoQuality.Bandwidth);
		m_TvController.SetQualityIcon(m_VideoQuality.IconResID);
		if(!m_VideoView.isInPlaying() && (m_lLastMediaPosition == m_VideoView.GetCurrentPosition() || !m_VideoView.IsPaused())) InitTVController();
	}

	@Override
	public void OnQualityDownloadFailed()
	{
		m_TvController.SetQualityToAuto();
	}

	@Override
	public void OnIpgDownloadFailed()
	{
		// Also counts as finished, so ShowIpgDialog shows the empty message.
		m_bIPGDownloadFinished = true;
	}
	
	//	Receiving events
	private void registerBroadcastReciever()
	{
		// A new receiver is created on each call and saved for onPause to unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		m_Receiver = new MyReceiver();
		try
		{
			registerReceiver(m_Receiver, filter);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reacts only to losing connectivity by showing the retry dialog; regaining the network
	 * triggers nothing until the user taps retry.
	 */
	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				if(!CNetworkChecker.isNetworkAvailable(getApplicationContext()))
				{					
					ShowNetworkUnavailableDialog();
				}
			}
		}
	}

}
