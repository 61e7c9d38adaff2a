/*
 * Drives a compact on-demand audio player bar: it shows the current track's title, length and
 * position, and forwards play, pause, next, previous and detail requests to AODPlayService. The
 * fragment only sends requests; the service answers through broadcasts that MyReceiver copies into
 * the fields, and those fields then drive the labels, icon and progress bar. Two handler loops run
 * on the main thread. update_Loading polls for playback info every 500 ms while nothing plays.
 * update_info then refreshes the position once per second. onResume starts or queries the service
 * and registers the receiver, and onPause unregisters it and sets m_bIsFinished, which stops both
 * loops.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class PlayAODControl_dep extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onPause and cleared in onResume; while true, both runnables stop reposting and
	 * MyReceiver drops every broadcast.
	 */
	private boolean m_bIsFinished;
	private boolean m_bisPaused;
	/**
	 * True when the next play press should resume the paused player through start() rather than
	 * ask the service to play the playlist entry again.
	 */
	private boolean m_bisPlaybackPaused;
	/**
	 * Comes from the GET_DURATION broadcast; together with a non-zero position it switches the
	 * progress bar from indeterminate to a real value.
	 */
	private boolean m_bisInPlaying;
	private boolean m_bisPlaying;
	private Activity m_CurrentActivity;
	private BroadcastReceiver m_Receiver;
	
	private ImageButton m_btnPausePlay;
	private ProgressBar m_pbAODProgress;
	private TextView m_lblPlayContentTitle;
	private TextView m_lblPlayContentDuration;
	private TextView m_lblPlayContentCurrentPos;
	
	private String m_sPlayContentTitle;
	private String m_sPlayContentLenght;
	private String m_sHistoryBarContent;
	private int m_iPlayContentLenght;
	/**
	 * Last position reported by the service; the code divides it by 1000 for the time label, so
	 * 65000 shows as 65.
	 */
	private int m_CurrentPlayPos;
	/**
	 * Playlist index of the current track; it is sent back with play and next/previous requests so
	 * the service knows where to start.
	 */
	private int m_PlayContentPosition;
	private int m_iPlayContentID;
	private int m_iContentID;
	
	/**
	 * Also used as the literal 1 in the hasMessages(1) checks, so the two must stay equal.
	 */
	private static final int RUNABLE_ACTIVE = 1;	
	private static final int PROGRESS_BAR_MAX = 1000;
	private static final int SHOW_MEDIA_CONTENT_CODE = 1;
	public static final String GET_DURATION = "GetDuration";
	public static final String GET_PLAY_BACK_INFO = "GetPlayBackInfo";
	public static final String GET_PLAY_STATE = "GetPlayBackState";
	public static final String GET_SEEK_COMPLETE = "GetSeekComplete";
	public static final String GET_PLAY_LIST_INDEX = "GetPlayListIndex";
	
	final Handler updatePlayContentInfo = new Handler();
	/**
	 * Refreshes the bar and the position label, then reposts itself every second until the
	 * fragment is finished, even after an exception.
	 */
	Runnable update_info = new Runnable() {
		public void run() {

			try {
				if(!m_bIsFinished)
				{
					if(m_bisPlaying)
					{
						// The bar max is PROGRESS_BAR_MAX (1000), so it fills in proportion only
						// if the length value is the total length divided by 1000; for example,
						// position 150000 with length 300 gives 500, half the bar.
						m_pbAODProgress.setProgress(getCurrentPosition() / m_iPlayContentLenght);
						m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(getCurrentPosition() / 1000));
						if(m_bisInPlaying && (getCurrentPosition() != 0))
							m_pbAODProgress.setIndeterminate(false);
						else
							m_pbAODProgress.setIndeterminate(true);
					}
					updatePlayContentInfo.postDelayed(update_info, 1000);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				updatePlayContentInfo.postDelayed(update_info, 1000);
			}
		}
	};
	
	final Handler updateLoading = new Handler();
	/**
	 * Waits for playback to begin. While not playing it asks the service for playback info and
	 * checks again after 500 ms. Once playing, it shows the pause icon, starts update_info, and
	 * stops reposting itself.
	 */
	Runnable update_Loading = new Runnable() {
		public void run() {

			try {
				if(!m_bIsFinished)
				{
					if(m_bisPlaying)
					{
						m_btnPausePlay.setImageResource(R.drawable.aod_pause_small_normal);;
						// update_info is posted only when no message with code 1 is queued; the
						// empty RUNABLE_ACTIVE message sent next is what this check looks for.
						if(!updatePlayContentInfo.hasMessages(1)){
							updatePlayContentInfo.postDelayed(update_info, 1000);
							updatePlayContentInfo.sendEmptyMessage(RUNABLE_ACTIVE);
						}
					}
					else
					{
						updateLoading.postDelayed(update_Loading, 500);
						RequestPlayInfo();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				updateLoading.postDelayed(update_Loading, 500);
			}
		}
	};

	
	public PlayAODControl_dep() {
		super();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Init must run first because the service calls below use the activity it stores, and
		// InitControls must run before any broadcast can touch the views.
		View RootView = inflater.inflate(R.layout.fragment_aod_play_control, container, false);
		Init();
		InitControls(RootView);
		InitVariable();
		
		return RootView;
    }

    private void Init() {
		m_CurrentActivity = getActivity();
	}
	 
	private void InitControls(View root) {
		InitTextView(root);
		m_btnPausePlay = (ImageButton)root.findViewById(R.id.btnPausePlay);
		m_pbAODProgress = (ProgressBar)root.findViewById(R.id.pbAODProgress);
		m_btnPausePlay.setOnClickListener(this);
		root.findViewById(R.id.btnPrev).setOnClickListener(this);
		root.findViewById(R.id.btnNext).setOnClickListener(this);
		m_pbAODProgress.setMax(PROGRESS_BAR_MAX); 
		m_pbAODProgress.setIndeterminate(true); 
		m_pbAODProgress.setOnClickListener(this);
	}
	
	private void InitTextView(View root) {
		m_lblPlayContentTitle = (TextView)root.findViewById(R.id.lblMediaTitle);
		m_lblPlayContentDuration = (TextView)root.findViewById(R.id.lblTotalTime);
		m_lblPlayContentCurrentPos = (TextView)root.findViewById(R.id.lblCurrentTime);
		
		m_lblPlayContentTitle.setTypeface(m_Font);
		m_lblPlayContentDuration.setTypeface(m_Font);
		m_lblPlayContentCurrentPos.setTypeface(m_Font);
		m_lblPlayContentTitle.setOnClickListener(this);
	}

	private void InitVariable() {
		m_bIsFinished = false;
		m_bisPlaying = false;
		m_bisPaused = false;
		m_bisPlaybackPaused = false;
		m_bisInPlaying = false;
	}

	@Override
    	public void onPause(){
		// Pairs with the registration made at the end of each onResume, so every resume needs a
		// matching pause.
		m_CurrentActivity.unregisterReceiver(m_Receiver);
        m_bisPaused = true;
        m_bIsFinished = true;
        // The service is stopped only when nothing is playing, so audio keeps going while the
        // fragment is hidden.
        if(!m_bisPlaying)
        {
        	AODPlayService.RequestCancelNotification(m_CurrentActivity);
        	m_CurrentActivity.stopService(new Intent(m_CurrentActivity, AODPlayService.class));
        	CSettings.IsAODPlayServiceRunning = false;
        }
        super.onPause();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		if (m_bisPaused) {
			m_bisPaused = false;
		}
		
		m_bIsFinished = false;
		// CSettings.IsAODPlayServiceRunning is a shared flag. If it is false, the service is
		// started fresh and the UI is reset to the idle play state; if it is true, the service is
		// asked for its current state, and the answer arrives as GET_PLAY_BACK_INFO.
		if(!CSettings.IsAODPlayServiceRunning)
		{
			m_CurrentActivity.startService(new Intent(m_CurrentActivity, AODPlayService.class));
			CSettings.IsAODPlayServiceRunning = true;
			InitVariable();
			m_btnPausePlay.setImageResource(R.drawable.aod_play_small_normal);
			m_pbAODProgress.setProgress(0);
		}
		else
		{
			AODPlayService.RequestGetPlayBackInfo(m_CurrentActivity, 0);
		}
		registerBroadcastReciever();
		
	}
	
	private void registerBroadcastReciever()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_DURATION);
		filter.addAction(GET_PLAY_STATE);
		filter.addAction(GET_PLAY_BACK_INFO);
		filter.addAction(GET_SEEK_COMPLETE);
		filter.addAction(GET_PLAY_LIST_INDEX);
		m_Receiver = new MyReceiver();
		m_CurrentActivity.registerReceiver(m_Receiver, filter);
	}
	
	/**
	 * Handles the five actions registered above. Each branch copies extras into fields, and only
	 * the full-info and playlist-index branches redraw through showContentDetail.
	 */
	public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
        	if(!m_bIsFinished)
        	{
        		if(action.equals(GET_DURATION))
            	{
        			Bundle extras = intent.getExtras();
                    // Despite the action name, this extra is stored as the current position, not
                    // as a duration.
                    m_CurrentPlayPos = extras.getInt("AODPlayDuration", 0);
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
                    m_iPlayContentID = extras.getInt("ContentID");
            		m_bisPlaying = extras.getBoolean("AODisPlaying");
            		m_CurrentPlayPos = extras.getInt("AODPlayPosition");
            		m_PlayContentPosition = extras.getInt("CurrentPlayListIndex");
            		m_sPlayContentTitle = extras.getString("AODPlayContentTitle");
            		m_iPlayContentLenght = extras.getInt("AODPlayContentIntLenght");
            		m_sPlayContentLenght = extras.getString("AODPlayContentStringLenght");
            		m_sHistoryBarContent = extras.getString("HSBar");
            		showContentDetail();
            	}
            	else if(action.equals(GET_PLAY_LIST_INDEX))
            	{
            		Bundle extras = intent.getExtras();
            		m_PlayContentPosition = extras.getInt("CurrentPlayListIndex");
            		String title = extras.getString("AODPlayContentTitle");
            		// An empty title keeps the previous track's title and lengths and skips the
            		// redraw, so only the index changes.
            		if(!title.isEmpty())
            		{
            			m_sPlayContentTitle = title;
            			m_iPlayContentLenght = extras.getInt("AODPlayContentIntLenght");
                		m_sPlayContentLenght = extras.getString("AODPlayContentStringLenght");
                		showContentDetail();
            		}
            	}
            }
        }
    }
	
	private void showContentDetail() {
		try{
			setMainContentDetail();
			setContentDetail();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resumes the player if it was paused; otherwise it asks the service to play the entry at
	 * m_PlayContentPosition and zeroes the progress display. Either way it then marks playback as
	 * running and makes sure the refresh loop is posted, even if the request threw.
	 */
	private void playAudio() {
		try{
			if(m_bisPlaybackPaused){
				m_bisPlaybackPaused = false;
				start();
			}
			else{
				AODPlayService.RequestPlay(m_CurrentActivity, m_PlayContentPosition);
				ResetProgress();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		m_btnPausePlay.setImageResource(R.drawable.aod_pause_small_normal);
		if(!updatePlayContentInfo.hasMessages(1))
		{
			updatePlayContentInfo.postDelayed(update_info, 1000);
			updatePlayContentInfo.sendEmptyMessage(RUNABLE_ACTIVE);
		}
		m_bisPlaying = true;
	}

	private void setMainContentDetail() {
		try
		{
			m_lblPlayContentTitle.setText(m_sPlayContentTitle);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void setContentDetail() {
		ShowCurrentPlayContentInfo();
	}

	/**
	 * When playing, it only makes sure the refresh loop runs. When stopped, it draws the saved
	 * position once, marks the state as paused so the next press resumes, and restarts the polling
	 * loop. removeCallbacks leaves just one pending copy of that loop.
	 */
	private void ShowCurrentPlayContentInfo() {
		showSelectedMediaInfo();
		if(m_bisPlaying)
		{
			m_btnPausePlay.setImageResource(R.drawable.aod_pause_small_normal);
			if(!updatePlayContentInfo.hasMessages(1))
			{
				updatePlayContentInfo.postDelayed(update_info, 1000);
				updatePlayContentInfo.sendEmptyMessage(RUNABLE_ACTIVE);
			}
		}
		else
		{
			m_pbAODProgress.setIndeterminate(false);
			m_pbAODProgress.setProgress(m_CurrentPlayPos / m_iPlayContentLenght);
			m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(m_CurrentPlayPos / 1000));
			m_bisPlaybackPaused = true;
			updateLoading.removeCallbacks(update_Loading);
			updateLoading.postDelayed(update_Loading, 500);
		}
	}

	private void showSelectedMediaInfo() {
		m_lblPlayContentTitle.setText(m_sPlayContentTitle);
		m_lblPlayContentDuration.setText(m_sPlayContentLenght);
	}

	private void playNextPrev(boolean isNext) 
	{
		// Clearing the paused flag makes a later play press send a fresh play request instead of
		// resuming the old track.
		m_CurrentPlayPos = 0;
		if(m_bisPlaybackPaused){
			m_bisPlaybackPaused = false;
		}
		AODPlayService.RequestPlayNextPrev(m_CurrentActivity, isNext, m_PlayContentPosition);
		ResetProgress();
	}
	
	private void ResetProgress()
	{
		m_CurrentPlayPos = 0;
		m_pbAODProgress.setProgress(0);
		m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(0));
	}
	
	private void start() {
		AODPlayService.RequestStartPlayer(m_CurrentActivity);
		m_bisPlaying = true;
	}
	
	private void pause() {
		m_btnPausePlay.setImageResource(R.drawable.aod_play_small_normal);
		m_bisPlaybackPaused = true;
		m_bisPlaying = false;
		AODPlayService.RequestPauseMedia(m_CurrentActivity);
	}
	
	private int getCurrentPosition() 
	{
		// Reports 0 whenever playback is not running, so the refresh loop never advances the bar
		// from a stale position.
		return m_bisPlaying?m_CurrentPlayPos:0;
	}
	
	private void RequestPlayInfo()
	{
		AODPlayService.RequestGetPlayBackInfo(m_CurrentActivity, 0);
	}
	
	public void onClick(View v) 
	{
		int iID = v.getId();
		if(iID == R.id.btnPrev)
		{
			playNextPrev(false);
		}
		else if(iID == R.id.btnNext)
		{
			playNextPrev(true);
		}
		else if(iID == R.id.btnPausePlay)
		{
			if(!m_bisPlaying){
				playAudio();
			}
			else{
				pause();
			}
		}
		else if(iID == R.id.lblMediaTitle || iID == R.id.pbAODProgress)
		{
			Intent mediaContent = new Intent(getActivity(), AODContentDetail.class);
			mediaContent.putExtra("ContentID", m_iPlayContentID);
            mediaContent.putExtra("HSBar", m_sHistoryBarContent);
            startActivityForResult(mediaContent, SHOW_MEDIA_CONTENT_CODE);
		}
	}
}
