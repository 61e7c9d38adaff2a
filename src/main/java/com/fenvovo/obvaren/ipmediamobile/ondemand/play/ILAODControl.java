/*
 * Drives an audio-on-demand controller drawer by sending play, pause, next/previous and stop
 * requests to AODPlayService through its static Request methods, and by redrawing from the
 * broadcasts that the service sends back. onCreateView must run Init before InitControl because
 * the controls need the typeface and AudioManager it sets. onResume registers MyReceiver and asks
 * for playback info. The receiver fills the fields and calls showContentDetail, while a one-second
 * Handler loop redraws progress until m_bIsFinished is set. Repeat and shuffle live in static
 * flags on AODPlayService, and the service-running state lives in CSettings, so this fragment only
 * mirrors them.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.ILQuickMenu;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayListItem;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.PlayListManagement;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class ILAODControl extends BaseFragment implements View.OnClickListener, ImageDownloader.OnImageDownloadedListener, SeekBar.OnSeekBarChangeListener, BaseActivity.OnKeyDownHandler
{
	
	/**
	 * Broadcast action names; the receiver built in registerBroadcastReciever only filters
	 * duration, play state and playback info.
	 */
	public static final String GET_PLAY_BACK_INFO = "GetPlayBackInfo";
	public static final String GET_DURATION = "GetDuration";
	public static final String GET_PLAY_STATE = "GetPlayBackState";
	public static final String GET_SEEK_COMPLETE = "GetSeekComplete";
	public static final String GET_PLAY_LIST_INDEX = "GetPlayListIndex"; 
	
	private static final int TOAST_SHOW_TIME = 1000;
	private static final int PROGRESS_BAR_MAX = 1000;
	
	private TextView m_lblAODTitle;
	private TextView m_lblAODCategory;
	private TextView m_lblCurrentTime;
	private TextView m_lblTotalTime;
	private TextView m_lblALbumTitle;
	private ProgressBar m_pbProgress;
	private ImageButton m_btnPlay;
	private ImageButton m_chkRepeat;
	private ImageButton m_chkShuffle;
	private ImageButton m_btnEndPlay;
	private ImageView m_imgAlbumLogo;
	private ImageView m_imgAODLogo;
	private SeekBar m_skbVolume;
	
	/**
	 * Display form of the current item's duration, shown in the total time label.
	 */
	private String m_sPlayContentLenght;
	/**
	 * Drives the play/pause icon and whether the update loop redraws progress; pause sets it
	 * locally, and GET_PLAY_STATE and playback-info broadcasts overwrite it.
	 */
	private boolean m_bisPlaying;
	private Activity m_CurrentActivity;
	/**
	 * Numeric duration from CDateTime.getDuration; it is the divisor for per-mille progress, so 0
	 * leaves progress at 0.
	 */
	private int m_iPlayContentLenght;
	private CILPlayListItem m_CurrentPlayItem;
	private ImageDownloader m_ImageDownloader;
	private int m_iPlayListID;
	private String m_iAlbumImageName;
	private String m_sAlbumName;
	private Typeface m_tf;
	/**
	 * Once true, broadcasts are ignored and the update loop stops rescheduling itself; onResume
	 * clears it.
	 */
	private boolean m_bIsFinished;
	/**
	 * Reported by the service; the progress bar stays indeterminate until this is true and the
	 * position is non-zero.
	 */
	private boolean m_bisInPlaying;
	/**
	 * Guards unregisterReceiver so that a receiver that was never registered is not unregistered.
	 */
	private boolean m_bisRegisterReceiver;
	private AudioManager m_AudioManager;
	private BroadcastReceiver m_Receiver;
	private int m_PlayContentPosition;//Current Playing position of content in play list
	/**
	 * Playback position in milliseconds as reported by the service; next/previous resets it to 0.
	 */
	private int m_CurrentPlayPos;
	private ILQuickMenu.AodPlayerHandler m_PlayerHandler;


	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		View RootView = inflater.inflate(R.layout.aod_controller_drawer, container, false);
		Init();
		InitControl(RootView);
		return RootView;
	}
	
	private void Init()
	{
		m_CurrentActivity = getActivity();
		m_tf = Typeface.createFromAsset(m_CurrentActivity.getAssets(), m_CurrentActivity.getString(R.string.font));
		m_bisInPlaying = false;
		m_bIsFinished = false;
		m_bisPlaying = false;
		m_CurrentPlayPos = 0;
		m_AudioManager = (AudioManager)m_CurrentActivity.getSystemService(Context.AUDIO_SERVICE);
		
	}
	
	private void InitControl(View Root)
	{
		m_imgAODLogo = (ImageView)Root.findViewById(R.id.imgAODLogo);
		m_lblAODTitle = (TextView)Root.findViewById(R.id.lblAODTitle);
		m_lblAODCategory = (TextView)Root.findViewById(R.id.lblAODCategory);
		m_lblALbumTitle = (TextView)Root.findViewById(R.id.lblAlbumTitle);
		
		m_pbProgress = (ProgressBar)Root.findViewById(R.id.pbElapsedTime);
		m_btnPlay = (ImageButton)Root.findViewById(R.id.btnPlay);
		m_lblTotalTime = (TextView)Root.findViewById(R.id.lblTotalTime);
		m_lblCurrentTime = (TextView)Root.findViewById(R.id.lblCurrentTime);
		m_imgAlbumLogo = (ImageView)Root.findViewById(R.id.imgAlbumLogo);
		m_skbVolume = (SeekBar)Root.findViewById(R.id.skbVolume);
		m_btnEndPlay = (ImageButton)Root.findViewById(R.id.btnEndPlay);
		m_chkRepeat = (ImageButton)Root.findViewById(R.id.chkRepeat);
		m_chkShuffle = (ImageButton)Root.findViewById(R.id.chkShuffle);
		
		m_btnPlay.setOnClickListener(this);
		m_lblALbumTitle.setOnClickListener(this);
		m_imgAlbumLogo.setOnClickListener(this);
		m_btnEndPlay.setOnClickListener(this);
		m_imgAODLogo.setOnClickListener(this);
		m_lblAODTitle.setOnClickListener(this);
		m_lblAODCategory.setOnClickListener(this);
		m_pbProgress.setOnClickListener(this);
		m_chkShuffle.setOnClickListener(this);
		m_chkRepeat.setOnClickListener(this);
		Root.findViewById(R.id.btnPrev).setOnClickListener(this);
		Root.findViewById(R.id.btnNext).setOnClickListener(this);
		Root.findViewById(R.id.imgVolumeHigh).setOnClickListener(this);
		Root.findViewById(R.id.imgVolumeLow).setOnClickListener(this);
		

		m_pbProgress.setMax(PROGRESS_BAR_MAX); //Progress is an int, so a max of 1000 gives per-mille resolution
		m_pbProgress.setIndeterminate(true);

		m_skbVolume.setMax(m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		m_skbVolume.setProgress(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		m_skbVolume.setOnSeekBarChangeListener(this);

		//setFontType (face)
		m_lblALbumTitle.setTypeface(m_tf);
		m_lblAODTitle.setTypeface(m_tf);
		m_lblAODCategory.setTypeface(m_tf);
		m_lblTotalTime.setTypeface(m_tf);
		m_lblCurrentTime.setTypeface(m_tf);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		m_bIsFinished = false;
		// The receiver is registered only while the service runs; requester type 2 tags this
		// request so MyReceiver accepts the reply.
		if(CSettings.IsAODPlayServiceRunning)
		{
			registerBroadcastReciever();
			AODPlayService.RequestGetPlayBackInfo(m_CurrentActivity,2);
			m_chkRepeat.setImageResource(AODPlayService.bisRepeat?R.drawable.repeat_enabled:R.drawable.repeat_disabled); // set the Repeat status
			m_chkShuffle.setImageResource(AODPlayService.bisShuffle?R.drawable.shuffle_enabled:R.drawable.shuffle_disabled); // set the Shuffle status
		}
		else
		{
			// Keeps onPause from unregistering a receiver that was not registered on this resume.
			m_bisRegisterReceiver= false;
		}
		((BaseActivity)m_CurrentActivity).setOnKeyDownHandler(this);
	}

	@Override
	public void onPause() 
	{
		
		// When KillController already ran, the receiver was already unregistered, so this is
		// skipped.
		if(!m_bIsFinished)
		{
			UnregisterAudioServiceBroadcast();
			
		}
		// Stops the update loop and makes any late broadcast a no-op until the next onResume.
		m_bIsFinished = true;
		((BaseActivity)m_CurrentActivity).setOnKeyDownHandler(null);
		super.onPause();
	}
	
	/**
	 * Public shutdown for the host: it stops updates and drops the receiver without stopping the
	 * service.
	 */
	public void KillController()
	{
		m_bIsFinished = true;
		UnregisterAudioServiceBroadcast();
	}
	
	/**
	 * Fully ends playback: it cancels the notification, stops the service, clears the running flag
	 * in CSettings, removes this fragment and tells the handler. SetAODPLayerHandler must have
	 * been called first, because m_PlayerHandler is used without a check.
	 */
	private void killPlayService()
	{
		m_bIsFinished = true;
		AODPlayService.RequestCancelNotification(m_CurrentActivity);
		m_CurrentActivity.stopService(new Intent(m_CurrentActivity,AODPlayService.class));
		CSettings.IsAODPlayServiceRunning = false;
		getActivity().getFragmentManager().beginTransaction().remove(this).commit();
		m_PlayerHandler.OnAodClosed();
	}
	
	private void UnregisterAudioServiceBroadcast()
	{
		try
		{
			// All three conditions are needed: the activity, a created receiver and a prior
			// registration.
			if(m_CurrentActivity!=null && m_Receiver!=null && m_bisRegisterReceiver)
			{
				m_CurrentActivity.unregisterReceiver(m_Receiver);
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnPrev:
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				playNextPrev(false);
				break;
			case R.id.btnNext:
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				playNextPrev(true);
				break;
			case R.id.btnPlay:
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				if(!m_bisPlaying)
				{
					playAudio();
				}
				else
				{
					pause();
				}
				break;
			case R.id.imgAODLogo:
			case R.id.lblAODTitle:
			case R.id.lblAODCategory:
			case R.id.pbElapsedTime:
				// No item has arrived from the service yet, so there is nothing to open.
				if(m_CurrentPlayItem == null) break;
				Intent mediaContent = new Intent(getActivity(),AODContentDetail.class);
				// The detail screen is keyed by the item's main content id and its history bar
				// content.
				mediaContent.putExtra("ContentID", m_CurrentPlayItem.MainContentID);
				mediaContent.putExtra("HSBar", m_CurrentPlayItem.HistoryBarContent);
				startActivity(mediaContent);
				break;

			case R.id.lblAlbumTitle:
			case R.id.imgAlbumLogo:
				Intent audioAlbumPlaylist = new Intent(m_CurrentActivity,PlayListManagement.class);
				startActivity(audioAlbumPlaylist);
				break;
			case R.id.chkRepeat:
				// The service reads this static flag directly; onResume reads it back to set the
				// icon, so the icon stays in step with the service after a restart of the view.
				AODPlayService.bisRepeat=!AODPlayService.bisRepeat; // toggle value of repeat
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				m_chkRepeat.setImageResource(AODPlayService.bisRepeat?R.drawable.repeat_enabled:R.drawable.repeat_disabled); // set the Repeat status
				if(AODPlayService.bisRepeat)Toast.makeText(m_CurrentActivity, getString(R.string.repeat_set), TOAST_SHOW_TIME).show();
				else Toast.makeText(m_CurrentActivity, getString(R.string.repeat_unset), TOAST_SHOW_TIME).show();
				break;
			case R.id.chkShuffle:
				AODPlayService.bisShuffle =!AODPlayService.bisShuffle; // toggle value of Shuffle
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				m_chkShuffle.setImageResource(AODPlayService.bisShuffle?R.drawable.shuffle_enabled:R.drawable.shuffle_disabled); // set the Shuffle status
				if(AODPlayService.bisShuffle)Toast.makeText(m_CurrentActivity, getString(R.string.shuffle_set), TOAST_SHOW_TIME).show();
				else Toast.makeText(m_CurrentActivity, getString(R.string.shuffle_unset), TOAST_SHOW_TIME).show();
				break;
			case R.id.btnEndPlay:
				((Vibrator)m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				// Unlike KillController, this stops the service itself.
				killPlayService();
				break;
			case R.id.imgVolumeHigh:
				SetVolume(true);
				break;
			case R.id.imgVolumeLow:
				SetVolume(false);
				break;
		}
	}
	
		/**
		 * Sends the current playlist index with the direction, so the service can pick the
		 * neighbour item; progress is cleared at once so the old position isn't shown until the
		 * new item's info arrives.
		 */
		private void playNextPrev(boolean isNext)
		{
			m_CurrentPlayPos = 0;
			AODPlayService.RequestPlayNextPrev(m_CurrentActivity,isNext, m_PlayContentPosition);
			ResetProgress();
		}
		
		private void ResetProgress()
		{
			m_CurrentPlayPos = 0;
			m_pbProgress.setProgress(0);
			m_lblCurrentTime.setText(CDateTime.getLenghtfromInt(0));
		}

		
  
		/**
		 * Created on the thread that builds the fragment, so update_info runs there and can touch
		 * the views.
		 */
		final Handler updatePlayContentInfo = new Handler ();
		
		Runnable update_info = new Runnable()
		{
			
			@Override
			public void run() 
			{
				try
				{
					// Returning without posting is the only way the loop ends; it starts again
					// only when playAudio or showContentDetail posts it.
					if(!m_bIsFinished)
					{
						if(m_bisPlaying)
						{
							SetPlayProgressValue();
						}
						updatePlayContentInfo.postDelayed(update_info, 1000);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					// Reschedules even after an error, so one failed redraw doesn't stop the loop.
					updatePlayContentInfo.postDelayed(update_info, 1000);
				}
			}
		};
		
		View.OnClickListener onPlayClick =  new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				ResetProgress();
				playAudio();
			}
		}; 
		
		/**
		 * Starts the service only when not already playing, but always switches the icon to pause
		 * and marks playing. Removing pending callbacks before posting keeps a single one-second
		 * chain running.
		 */
		private void playAudio()
		{

			try
			{
				if(!m_bisPlaying)
				{
					start();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			    
			m_btnPlay.setImageResource(R.drawable.aod_pause_normal);
			updatePlayContentInfo.removeCallbacks(update_info);
			updatePlayContentInfo.postDelayed(update_info, 1000);
			m_bisPlaying = true;	
		}
		
		private void start()
		{
			AODPlayService.RequestStartPlayer(m_CurrentActivity);
			m_bisPlaying = true;
		}
		
	   /**
	    * The local state changes before the request, so the UI responds at once; a later
	    * GET_PLAY_STATE broadcast can still override m_bisPlaying.
	    */
	   private void pause()
	   {
		   m_btnPlay.setImageResource(R.drawable.aod_play_normal);
	       m_bisPlaying = false;
	       AODPlayService.RequestPauseMedia(m_CurrentActivity);
	   }
		
		private int getCurrentPosition() 
		{
			return m_CurrentPlayPos;
		}

		
		/**
		 * Needs m_CurrentPlayItem to be non-null; MyReceiver sets it together with the length,
		 * album name and image name before calling here.
		 */
		private void showContentDetail()
		{
			m_lblAODTitle.setText(m_CurrentPlayItem.Title);
			m_lblTotalTime.setText(m_sPlayContentLenght);
			m_lblAODCategory.setText(m_CurrentPlayItem.Description);
			m_lblALbumTitle.setText(m_sAlbumName);
			
			// The album logo comes from a bundled resource chosen by the image name, not from a
			// download.
			m_imgAlbumLogo.setImageResource(CSettings.getPlayListImageID(m_iAlbumImageName));
			if(m_bisPlaying)
			{
				m_btnPlay.setImageResource(R.drawable.aod_pause_normal);
			}
			else
			{
				m_btnPlay.setImageResource(R.drawable.aod_play_normal);
			}
			SetPlayProgressValue();
		
			// An ImageID of 0 means no logo is downloaded and the previous logo stays; otherwise
			// the previous downloader is cancelled and a new 128x128 download for this item starts
			// on the thread pool.
			if(m_CurrentPlayItem.ImageID != 0)
			{
				if(m_ImageDownloader!=null)
				{
					m_ImageDownloader.CancelThread();
				}
					m_ImageDownloader = new ImageDownloader(m_CurrentActivity,m_CurrentPlayItem.ImageID,128,128,this);
					m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			}
			
			// Restarts the one-second loop from now, with any earlier pending post removed.
			updatePlayContentInfo.removeCallbacks(update_info);
			updatePlayContentInfo.postDelayed(update_info, 1000);
			
		}
		
		private void SetPlayProgressValue() 
		{
			int iCurrentPos = getCurrentPosition();
			// The position in milliseconds over the length in seconds gives per-mille progress,
			// e.g. 30000 / 180 gives 166.
			int iCurrentProgress = m_iPlayContentLenght > 0 ? (iCurrentPos/m_iPlayContentLenght) : 0;
			//Position is in milliseconds; divide to show the time in seconds
			m_lblCurrentTime.setText(CDateTime.getLenghtfromInt(iCurrentPos/1000));
			
			Log.i("AOD", "Current Pos : " + iCurrentPos + " Lenght : " + m_iPlayContentLenght + "Current progress : " + iCurrentProgress);
			
			// A position of 0 or a service that is not yet playing keeps the bar indeterminate,
			// for example while buffering or just after next/previous.
			if(m_bisInPlaying && iCurrentPos!=0)
			{
				m_pbProgress.setIndeterminate(false);
			}
			else
			{ 
				m_pbProgress.setIndeterminate(true);
			}
			m_pbProgress.setProgress(iCurrentProgress);
		}
		
		/**
		 * Builds a new receiver on each call and keeps the latest in m_Receiver, which is the one
		 * UnregisterAudioServiceBroadcast removes.
		 */
		private void registerBroadcastReciever()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(GET_DURATION);
			filter.addAction(GET_PLAY_STATE);
			filter.addAction(GET_PLAY_BACK_INFO);
			m_Receiver = new MyReceiver();
			m_CurrentActivity.registerReceiver(m_Receiver,filter);
			m_bisRegisterReceiver = true;
		}
		
		@Override
		public void OnImageDownloadCompleted(Bitmap DownloadedImage,int DownloadedImageID) 
		{
			m_imgAODLogo.setImageBitmap(DownloadedImage);
		}
		
		/**
		 * Also fires when setVolume moves the bar from code, so the stream volume is set here with
		 * ALLOW_RINGER_MODES before setVolume applies its own flag.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,AudioManager.FLAG_ALLOW_RINGER_MODES);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		
		/**
		 * Copies service broadcasts into the fragment's fields; a broadcast is dropped when the
		 * controller is finished, has no action or carries no extras.
		 */
		public class MyReceiver extends BroadcastReceiver  
		{
			
			@Override
		    public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				
				if(!m_bIsFinished && action != null && intent.getExtras() != null)
				{
					if(action.equals(GET_DURATION))
					{
						Bundle extras = intent.getExtras();
						// The position arrives in milliseconds with a default of 0; only the label
						// and bar change on the next loop tick, not at once.
						m_CurrentPlayPos = extras.getInt("AODPlayDuration",0);
						m_bisInPlaying = extras.getBoolean("IsInPlaying");
					}
					else if(action.equals(GET_PLAY_STATE))
					{
						Bundle extras = intent.getExtras();
						m_bisPlaying = extras.getBoolean("AODPlayBackState");
					}
					else if(action.equals(GET_PLAY_BACK_INFO))
					{
						Bundle extras = intent.getExtras();
						int recieverType = extras.getInt("InfoRequesterType");
						//If the request sender is this fragment (2) or the service broadcast on its own (0), update the values
						Object playItem = extras.getSerializable("AODPlayIte,");
						// Type 2 answers this fragment's request and type 0 is an unsolicited
						// update; other requester types belong to other screens and are ignored,
						// as is a payload that is not a CILPlayListItem.
						if((recieverType == 2 || recieverType == 0) && playItem instanceof CILPlayListItem)
						{
							m_CurrentPlayItem = (CILPlayListItem)playItem;
							m_bisInPlaying = extras.getBoolean("IsInPlaying");
							m_bisPlaying = extras.getBoolean("AODisPlaying");
							m_CurrentPlayPos = extras.getInt("AODPlayDuration");
							// Stored so that playNextPrev can tell the service where in the
							// playlist the current item sits.
							m_PlayContentPosition = extras.getInt("CurrentPlayListIndex");
							// The numeric duration and its display text both come from the item's
							// Duration field, through different CDateTime helpers.
							m_iPlayContentLenght = CDateTime.getDuration(m_CurrentPlayItem.Duration);
							m_sPlayContentLenght = CDateTime.getLenghtfromDate(m_CurrentPlayItem.Duration);
							m_iPlayListID = extras.getInt("PlayListID");
							m_sAlbumName = extras.getString("PlayListName");
							m_iAlbumImageName = extras.getString("AODLogoImageName");
							showContentDetail();
						}
					}
				}
				}
			};
		

		/**
		 * Consumes only the volume keys, stepping the music stream by one; other keys return false
		 * so they count as unhandled.
		 */
		@Override
		public boolean OnFragmentKeyDown(int keyCode, KeyEvent event) 
		{
			boolean isHandled = true;
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				SetVolume(false);
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				SetVolume(true);
			}
			else
			{
				isHandled = false;
			}
			return isHandled;
		}

		/**
		 * Steps from the stream's current volume, not from the seek bar, so changes made outside
		 * the app are respected.
		 */
		public void SetVolume(boolean isUp) 
		{
			if(!isUp)
			{
				setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
	
			}
			else if(isUp)
			{
				setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
				
			}
		}
		
		private void setVolume(int volume)
		{
			// Zero or below is clamped to 0, for example current volume 0 minus one gives -1,
			// which becomes 0; muting uses FLAG_REMOVE_SOUND_AND_VIBRATE.
			if(volume <= 0)
			{
				m_skbVolume.setProgress(0);
				m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			else
			{
				m_skbVolume.setProgress(volume);
				m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
			}
		}
		
		/**
		 * Must be set before End Play is pressed, because killPlayService notifies this handler.
		 */
		public void SetAODPLayerHandler(ILQuickMenu.AodPlayerHandler handler)
		{
			m_PlayerHandler = handler;
		}

}
