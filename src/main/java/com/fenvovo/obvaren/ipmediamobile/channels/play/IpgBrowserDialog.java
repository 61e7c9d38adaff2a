/*
 * A full-screen dialog that lists programme guide entries, marks the one airing at a given play
 * time, and shows details and a downloaded image for the highlighted entry. It also lets the user
 * start playback from an entry's start time. The constructor stores the entries and converts the
 * play time to UTC. onCreate binds the views in init, then starts CShowIPGItems, which flags the
 * airing or next upcoming entry on a background thread and adds the entries to the adapter's list
 * one by one on the UI thread. When that task finishes, the update_Progress runnable advances a
 * play clock by one second per tick, refreshes the current entry's progress and moves on to the
 * next entry when the current one ends. The m_isClosed flag, set by the close paths, stops that
 * runnable from rescheduling and makes the loading task cancel itself.
 */
package com.fenvovo.obvaren.ipmediamobile.channels.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.ArrayList;

/**
 * The Class IpgBrowserDialog.
 */
public class IpgBrowserDialog extends Dialog implements ImageDownloader.OnImageDownloadedListener {

	/** The m_ lst ipg. */
	private ListView m_lstIPG;
	
	/** The m_ ipg list. */
	private ArrayList<CILIPG_Mobile>  m_IpgList;
	
	/** The m_ activity. */
	private Activity m_Activity;
	
	/** The m_ st font. */
	private Typeface m_tf;
	
	/** The m_ MOBIL e_ IPG list. */
	private ArrayList<CILIPG_Mobile> m_MobileIpgList;
	
	/** The m_ ipg adapter. */
	private IpgBrowserDialog_ListAdapter m_IPGAdapter;
	
	/** The m_ selected ipg position. */
	private int m_SelectedIPGPosition;
	
	/** The m_ b ipg rate. */
	private RatingBar m_rbIPGRate;
	
	/** The m_ selected ipg. */
	private CILIPG_Mobile m_SelectedIPG;
	
	/** The m_ l last ipg click time. */
	private long m_lLastIPGClickTime;
	
	/** The Constant DOUBLE_CLICK_TIME_DELTA. */
	private static final int DOUBLE_CLICK_TIME_DELTA = 1000;//milliseconds
	
	/** The on ipg list click. */
	AdapterView.OnItemClickListener onIPGListClick = new AdapterView.OnItemClickListener() {
		
		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			
			long clickTime = System.currentTimeMillis();
			
			// A click on another row only selects it and shows its info; a second click on the
			// already selected row within DOUBLE_CLICK_TIME_DELTA plays it. For example, clicks at
			// 0 ms and 700 ms on the same row play, while clicks at 0 ms and 1200 ms do nothing.
			if(m_SelectedIPGPosition!=position){
				
				m_SelectedIPGPosition = position;
				// The position indexes m_MobileIpgList directly because that is the list the
				// adapter was built on.
				m_SelectedIPG = m_MobileIpgList.get(position);
				((IpgBrowserDialog_ListAdapter)m_lstIPG.getAdapter()).setSelectedIPGPosition(position);
				ShowSelectedIPGInfo(m_SelectedIPG);
				m_lstIPG.setItemChecked(position, true);
			}else if(clickTime - m_lLastIPGClickTime < DOUBLE_CLICK_TIME_DELTA){
				PlaySelectedIPG();
			}
				
			m_lLastIPGClickTime = System.currentTimeMillis();
		}
	};
	
	/** The m_ img ipg image. */
	private ImageView m_imgIPGImage; 
	
	/** The m_tv ipg desc. */
	private TextView m_tvIPGDesc;
	
	/** The m_btn cancel. */
	private Button m_btnCancel;
	
	/** The m_ downloader. */
	private ImageDownloader m_ImageDownloader;
	
	/** The m_pb ipg image. */
	private ProgressBar m_pbIPGImage;
	
	/** The m_ l current play utc time. */
	private long m_lCurrentPlayUtcTime;
	
	/** The m_ currenti pg. */
	private CILIPG_Mobile m_CurrentIPG;
	
	/** The m_ currenti pg position. */
	private int m_CurrentIPGPosition;
	
	/** The m_ IPG play listener. */
	private OnPlayIPGListener m_PlayIPGListener;
	
	/** The m_is closed. */
	private boolean m_isClosed;
	
	/** The on ipg click. */
	IpgBrowserDialog_ListAdapter.OnIPGPlayButtonListener onIPGClick = new IpgBrowserDialog_ListAdapter.OnIPGPlayButtonListener(){

		/* (non-Javadoc)
		 * @see com.fenvovo.obvaren.ipmediamobile.channels.play.IpgBrowserDialog_ListAdapter.OnIPGPlayButtonListener#OnIPGPlayClick()
		 */
		@Override
		public void OnIPGPlayClick() {
			// Playing needs a listener and an entry chosen as current by the loading task, but the
			// start time passed on is that of m_SelectedIPG, the row the user highlighted.
			if(m_PlayIPGListener!=null && m_CurrentIPG!=null){
				
				// Entries starting after the present time from TimeManager.getCurrentTime(false)
				// cannot be played yet, so a toast explains instead.
				if(m_SelectedIPG.IPGInfo.StartTimeMilliFromBaseDate > TimeManager.getCurrentTime(false))
				{
					Toast toastMessage = Toast.makeText(m_Activity,R.string.modal_cant_play_message, TOAST_MESSAGE_SHOW_TIME);
					toastMessage.show();
				}
				else{
					// The stored UTC start time is converted back with TimeManager.ToLocalTime
					// before it reaches the listener.
					m_PlayIPGListener.OnPlaySelectedIPG(TimeManager.ToLocalTime(m_SelectedIPG.IPGInfo.StartTimeMilliFromBaseDate));
					// The flag is set before cancel so that a pending update_Progress tick does
					// not post itself again.
					m_isClosed = true;
					IpgBrowserDialog.this.cancel();
				}
			}
		}
	};
	
	/**
	 * The Interface OnPlayIPGListener.
	 */
	public static interface OnPlayIPGListener{
		
		/**
		 * On play selected ipg.
		 *
		 * @param selectedIPGStartTime the local start time of the selected ipg
		 */
		public void OnPlaySelectedIPG(long selectedIPGStartTime);
	}
	
	/** The Play listener. */
	 View.OnClickListener PlayIPG = new View.OnClickListener() {
			
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				// Tapping the detail image plays the highlighted entry just as a double-click on
				// its row does.
				PlaySelectedIPG();
				
			}
		};
		
		/** The Dialog on cancel listener*/
		 DialogInterface.OnCancelListener onDialogCancel = new DialogInterface.OnCancelListener() {
			
			/* (non-Javadoc)
			 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
			 */
			@Override
			public void onCancel(DialogInterface arg0) {
				// Marking the dialog closed here covers cancels that skip the other handlers, and
				// it stops the tick chain and the loading task.
				m_isClosed = true;
			}
		};
		
		 
		 /** The Dialog on dismiss listener */
		 DialogInterface.OnDismissListener onDialogDismiss = new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					// Dismissal is handled the same way, so closing the dialog by any route leaves
					// nothing rescheduled.
					m_isClosed = true;
				}
			};
			
	/** The Cancel IPG button listener. */
	View.OnClickListener CancelIPGDialog = new View.OnClickListener() {
		
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Mark closed before cancelling so update_Progress ends on its next run.
			m_isClosed = true;
			cancel();
		}
	};
	
	/** The Constant TOAST_MESSAGE_SHOW_TIME. */
	private static final int TOAST_MESSAGE_SHOW_TIME = 3000; // 3 seconds
	
	/** The Constant TAG. */
	private static final String TAG = "IPGBrowserDialog******";
	
	/** The Constant PROGRESS_BAR_MAX. */
	private static final int PROGRESS_BAR_MAX = 1000;
	
	/** The Constant PLAY_TIME_CHANGE. */
	private static final int PLAY_TIME_CHANGE = 1000; // 1 Second
	
	/** The Progress handler. */
	final Handler ProgressHandler = new Handler();
	
	/** The Update_ progress. */
	Runnable update_Progress = new Runnable() {

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				
				// The clock is advanced by PLAY_TIME_CHANGE per tick rather than read from the
				// system, so it follows the playback position handed to the constructor.
				m_lCurrentPlayUtcTime += PLAY_TIME_CHANGE;
				
				// With no entries there is nothing to track, so the dialog closes; onDialogCancel
				// then sets m_isClosed.
				if(m_MobileIpgList.size() == 0){
					
					IpgBrowserDialog.this.cancel();
					
				}else{
					// This is the first case, where the current entry is airing at the clock time.
					// Its progress is elapsed time over length, scaled to PROGRESS_BAR_MAX; for
					// example, 900000 ms into an 1800 s entry gives 900000 / 1800000 * 1000 = 500.
					if(m_CurrentIPG != null && m_CurrentIPG.isPlaying && m_CurrentIPG.IPGInfo.StartTimeMilliFromBaseDate <= m_lCurrentPlayUtcTime && m_CurrentIPG.getEndTimeinMilis() >= m_lCurrentPlayUtcTime)
					{
						m_MobileIpgList.get(m_CurrentIPGPosition).CurrentProgress = (int)((m_lCurrentPlayUtcTime - m_MobileIpgList.get(m_CurrentIPGPosition).IPGInfo.StartTimeMilliFromBaseDate )
								/ ((float)(m_MobileIpgList.get(m_CurrentIPGPosition).IPGInfo.Length * 1000))* PROGRESS_BAR_MAX);
						m_IPGAdapter.notifyDataSetChanged();
						if(m_SelectedIPG == null){
							m_SelectedIPG = m_CurrentIPG;
						}
					}else if(m_CurrentIPG != null && m_CurrentIPG.getEndTimeinMilis() < m_lCurrentPlayUtcTime)
					{
						// This is the second case, where the current entry has ended: its flags
						// are cleared and the next position in the list becomes current and
						// selected.
						m_MobileIpgList.get(m_CurrentIPGPosition).isPlaying = false;
						m_MobileIpgList.get(m_CurrentIPGPosition).isSelected = false;
						m_CurrentIPGPosition += 1;
						m_CurrentIPG = m_MobileIpgList.get(m_CurrentIPGPosition);
						m_MobileIpgList.get(m_CurrentIPGPosition).isSelected = true;
						
						// The new entry is flagged as playing only once its start has been
						// reached; otherwise the third case flags it on a later tick.
						if(m_CurrentIPG.IPGInfo.StartTimeMilliFromBaseDate<= m_lCurrentPlayUtcTime)
						{
							m_MobileIpgList.get(m_CurrentIPGPosition).isPlaying = true;
						}
						
						ShowSelectedIPGInfo(m_CurrentIPG);
						
						// The checked row follows the new entry only when the user's selection was
						// the current entry.
						if(m_SelectedIPG == m_CurrentIPG){
							m_lstIPG.setItemChecked(m_CurrentIPGPosition, true);
						}
						
						m_IPGAdapter.notifyDataSetChanged();
					}else if(m_CurrentIPG != null && m_CurrentIPG.IPGInfo.StartTimeMilliFromBaseDate <= m_lCurrentPlayUtcTime){
						m_CurrentIPG.isPlaying = true;
					}
					
					// Rescheduling happens only while the dialog is open, so the chain of
					// one-second ticks ends at the first tick after closing.
					if(!m_isClosed){
						ProgressHandler.postDelayed(update_Progress,PLAY_TIME_CHANGE);
					}
				}
				
			} catch (Exception e) {
				// Any exception ends the tick chain, because the reschedule sits inside the try.
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			} 
			
		}
	};

	/**
	 * Instantiates a new ipg browser dialog.
	 *
	 * @param activity the activity
	 * @param ipgDataList the ipg data list
	 * @param currentPlayUtcTime the current play MliliSecond UTC time
	 * @param playIPGListener the Play IPG OnPlayIPGListener
	 */
	public IpgBrowserDialog(Activity activity,ArrayList<CILIPG_Mobile> ipgDataList,long currentPlayUtcTime,OnPlayIPGListener playIPGListener) {
		super(activity,R.style.full_screen_dialog);
		m_Activity = activity;
		m_IpgList = ipgDataList;
		// The play time is kept in UTC milliseconds, the unit it is compared against in each
		// entry's StartTimeMilliFromBaseDate.
		m_lCurrentPlayUtcTime = TimeManager.ToUtcTime(currentPlayUtcTime);
		m_PlayIPGListener = playIPGListener ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        	super.onCreate(savedInstanceState);
        	
			// The resource language is updated before the layout is inflated so that its strings
			// use the configured language.
			CSettings.UpdateResourceLanguage(m_Activity.getResources());
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.ipg_info_modal);
    		// The window fills the screen with a translucent dark background and no dimming of the
    		// activity behind it.
    		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa222222")));
    		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
    		// init must run before the task and the listeners, since both use the views it looks
    		// up.
    		init();
    		// The task's onPreExecute creates m_MobileIpgList, which onItemClick and
    		// update_Progress read.
    		new CShowIPGItems().execute();
    		setEventListeners();
        }catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Inits the IPG data and controls.
	 */
	private void init(){
		m_tf = Typeface.createFromAsset(m_Activity.getAssets(),m_Activity.getString(R.string.font));
		m_isClosed = false;
		m_lstIPG = (ListView)findViewById(R.id.lstIPG);
		m_rbIPGRate = (RatingBar)findViewById(R.id.selectedIPGRate);
		m_imgIPGImage = (ImageView)findViewById(R.id.imgSelectedIPGImage);
		m_tvIPGDesc = (TextView)findViewById(R.id.tvSelectedIPGDesc);
		m_btnCancel =(Button)findViewById(R.id.btnCancel);
		m_pbIPGImage = (ProgressBar)findViewById(R.id.pbImage);
		m_tvIPGDesc.setTypeface(m_tf);
		((TextView)findViewById(R.id.tvModalTitleLabel)).setTypeface(m_tf);
		m_btnCancel.setTypeface(m_tf);
		m_lstIPG.setSelected(true);
		((TextView)findViewById(R.id.tvIPGTitle)).setTypeface(m_tf);
		((TextView)findViewById(R.id.tvIPGLenght)).setTypeface(m_tf);
		((TextView)findViewById(R.id.tvIPGStartTime)).setTypeface(m_tf);
		((TextView)findViewById(R.id.tvIPGItemInfo)).setTypeface(m_tf);

		// The selection starts as a new empty entry, and the loading task replaces it with the
		// current entry when it finds one.
		m_SelectedIPG = new CILIPG_Mobile();
		// With zero as the last click time, the first click can never count as a double-click.
		m_lLastIPGClickTime = 0;
	}
	
	/**
	 * Sets the event listeners.
	 */
	private void setEventListeners(){
		m_lstIPG.setOnItemClickListener(onIPGListClick);
		m_btnCancel.setOnClickListener(CancelIPGDialog);
		m_imgIPGImage.setOnClickListener(PlayIPG);
		setOnCancelListener(onDialogCancel);
		setOnDismissListener(onDialogDismiss);
	}
	
	/**
	 * Play selected ipg.
	 */
	private void PlaySelectedIPG(){
		// Both a listener and a current entry found by the loading task are needed; without a
		// current entry, nothing happens.
		if(m_PlayIPGListener!=null && m_CurrentIPG != null){
			
			if(m_SelectedIPG.IPGInfo.StartTimeMilliFromBaseDate > TimeManager.getCurrentTime(false))
			{
				Toast toastMessage = Toast.makeText(m_Activity,R.string.modal_cant_play_message, TOAST_MESSAGE_SHOW_TIME);
				toastMessage.show();
			}
			else{
				m_PlayIPGListener.OnPlaySelectedIPG(TimeManager.ToLocalTime(m_SelectedIPG.IPGInfo.StartTimeMilliFromBaseDate));
				m_isClosed = true;
				IpgBrowserDialog.this.cancel();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The back key closes the dialog through cancel after marking it closed, so onDialogCancel
		// also runs.
		m_isClosed = true;
		IpgBrowserDialog.this.cancel();
	}
	
	/**
	 * The Class CShowIPGItems.
	 */
	private class CShowIPGItems extends AsyncTask<Void, CILIPG_Mobile, Boolean>{

		/** The m_ mobile ipg. */
		private CILIPG_Mobile m_MobileIPG;
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
	    protected void onPreExecute()  
	    {
			// The adapter is bound to this same list object, so entries added in onProgressUpdate
			// appear once notifyDataSetChanged is called.
			m_MobileIpgList =  new ArrayList<CILIPG_Mobile>();
			m_IPGAdapter = new IpgBrowserDialog_ListAdapter(m_Activity,m_MobileIpgList,onIPGClick);
			m_lstIPG.setAdapter(m_IPGAdapter);
			m_lstIPG.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Row 0 is checked before any rows exist; onPostExecute checks the real current row
			// once loading ends.
			m_lstIPG.setItemChecked(0, true);
	    }
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
	    @Override
		protected Boolean doInBackground(Void... arg0) {
	    	try{
		    	int ipgCount = m_IpgList.size();
		    	
		    	for(int ipgIndex=0 ; ipgIndex <ipgCount;++ipgIndex){
		    		
		    		m_MobileIPG = new CILIPG_Mobile();
		    		
		    		// The flags below are set on the caller's own entry objects from m_IpgList,
		    		// because the element replaces the instance made on the line above.
		    		m_MobileIPG = m_IpgList.get(ipgIndex);
		    		
		    		// An entry airing at the play time becomes the current and selected entry, and
		    		// any later airing entry overrides an earlier one.
		    		if(m_MobileIPG.IPGInfo.StartTimeMilliFromBaseDate <= m_lCurrentPlayUtcTime && m_MobileIPG.getEndTimeinMilis() >= m_lCurrentPlayUtcTime){
		    			m_MobileIPG.isPlaying = true;
		    			m_MobileIPG.isSelected = true;
		    			m_MobileIPG.CurrentProgress = (int)((m_lCurrentPlayUtcTime - m_MobileIPG.IPGInfo.StartTimeMilliFromBaseDate )
		    					/ ((float)(m_MobileIPG.IPGInfo.Length * 1000))* PROGRESS_BAR_MAX);
		    			m_CurrentIPG = m_MobileIPG;
		    			m_CurrentIPGPosition = ipgIndex;
		    			m_SelectedIPG = m_CurrentIPG;
		    		}else if(m_CurrentIPG == null && m_MobileIPG.IPGInfo.StartTimeMilliFromBaseDate > m_lCurrentPlayUtcTime){
		    			m_MobileIPG.isSelected = true;
		    			m_MobileIPG.CurrentProgress = (int)((m_lCurrentPlayUtcTime - m_MobileIPG.IPGInfo.StartTimeMilliFromBaseDate )
		    					/ ((float)(m_MobileIPG.IPGInfo.Length * 1000))* PROGRESS_BAR_MAX);
		    			m_CurrentIPG = m_MobileIPG;
		    			m_CurrentIPGPosition = ipgIndex;
		    			m_SelectedIPG = m_CurrentIPG;
		    		}else{
		    			m_MobileIPG.isPlaying = false;
		    		}
		    		
		    		// Each entry is passed to the UI thread, since only there may the adapter's
		    		// list be changed.
		    		publishProgress(m_MobileIPG);
		    	}
	    	}catch (Exception e) {
	    		Log.e(TAG, e.getMessage());
	    		e.printStackTrace();
			}
	    			    	
			// The result is true even when the loop ended in an exception; onPostExecute ignores
			// it apart from passing it to super.
			return true;
		}

	    
	    /* (non-Javadoc)
	     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	     */
	    @Override
	    protected void onProgressUpdate(CILIPG_Mobile... values) {
	    	super.onProgressUpdate(values);
	    	
	    	// A closed dialog cancels the task, yet the entry just published is still added below.
	    	if(m_isClosed){
	    		this.cancel(true);
	    	}
	    	m_MobileIpgList.add(values[0]);
	    	m_IPGAdapter.notifyDataSetChanged();
	    	
	    }
		
	    /* (non-Javadoc)
	     * @see android.os.AsyncTask#onPostExecute(Result)
	     */
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	    	 super.onPostExecute(result);
	    	 
	    	 // Without a current entry only the tick is started; with an empty list, the first
	    	 // tick closes the dialog.
	    	 if(m_CurrentIPG==null)
	    	 {
	    		
	    		 ProgressHandler.postDelayed(update_Progress,PLAY_TIME_CHANGE);
	    			    		 
	    	 }else{
	    		 // The current entry's row is looked up in the adapter, then checked and scrolled
	    		 // into view.
	    		 m_lstIPG.setItemChecked(m_IPGAdapter.getPosition(m_CurrentIPG), true);
	    		 m_lstIPG.setSelection(m_IPGAdapter.getPosition(m_CurrentIPG));
	    		 m_rbIPGRate.setRating(m_CurrentIPG.IPGInfo.Ranking);
	    		 ((IpgBrowserDialog_ListAdapter)m_lstIPG.getAdapter()).setSelectedIPGPosition(m_IPGAdapter.getPosition(m_CurrentIPG));
	    		 m_SelectedIPGPosition = m_IPGAdapter.getPosition(m_CurrentIPG);
	    		 if(m_CurrentIPG.IPGInfo.Desc!=null){
	    			 m_tvIPGDesc.setText(m_CurrentIPG.IPGInfo.Desc);
	    		 }
	    		 // The first image ID is downloaded at 128 by 128, and an earlier download is
	    		 // stopped through CancelThread before a new one starts.
	    		 if(m_CurrentIPG.IPGInfo.ImagesID != null && m_CurrentIPG.IPGInfo.ImagesID.length > 0){
	    			 if(m_ImageDownloader != null){
	    				 m_ImageDownloader.CancelThread();
	    			 }
	    			 m_ImageDownloader = new ImageDownloader(m_Activity, m_CurrentIPG.IPGInfo.ImagesID[0],128,128, IpgBrowserDialog.this);
	    			 m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		 }else{
	    			 m_pbIPGImage.setVisibility(View.GONE);
	    		 }
	    		 
	    		 // The once-per-second progress tick starts only after all entries have been
	    		 // added.
	    		 ProgressHandler.postDelayed(update_Progress,PLAY_TIME_CHANGE);
		    	
	    	 }
	    	 
	    }
	}

	/**
	 * Display the IPG media information for the current selected IPG item in the IPG list.
	 *
	 * @param selectedIPG the selected ipg
	 */
	private void ShowSelectedIPGInfo(CILIPG_Mobile selectedIPG){
		// The spinner is shown and the image hidden until OnImageDownloadCompleted reports back.
		m_rbIPGRate.setRating(selectedIPG.IPGInfo.Ranking);
		m_pbIPGImage.setVisibility(View.VISIBLE);
		m_imgIPGImage.setVisibility(View.INVISIBLE);
		
		if(selectedIPG.IPGInfo.Desc!=null){
			m_tvIPGDesc.setText(selectedIPG.IPGInfo.Desc);
		}else{
			// The text is cleared so that the previous entry's description does not stay on
			// screen.
			m_tvIPGDesc.setText("");
		}

		if(selectedIPG.IPGInfo.ImagesID != null && selectedIPG.IPGInfo.ImagesID.length > 0){
			 if(m_ImageDownloader != null){
				 m_ImageDownloader.CancelThread();
			 }
			 m_ImageDownloader = new ImageDownloader(m_Activity, selectedIPG.IPGInfo.ImagesID[0],128,128, this);
			 m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 }else{
			 // With no image ID the spinner is hidden, and the image view stays invisible.
			 m_pbIPGImage.setVisibility(View.GONE);
		 }
		
	}

	
	/* (non-Javadoc)
	 * @see com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader.OnImageDownloadedListener#OnImageDownloadCompleted(android.graphics.Bitmap, int)
	 */
	@Override
	public void OnImageDownloadCompleted(Bitmap downloadedImage,int downloadedImageID) {
		// The spinner is hidden whether or not a bitmap arrived; on null, the image view stays
		// hidden.
		m_pbIPGImage.setVisibility(View.GONE);
		if(downloadedImage != null){
			m_imgIPGImage.setImageBitmap(downloadedImage);
			m_imgIPGImage.setVisibility(View.VISIBLE);
		}
	}
}
