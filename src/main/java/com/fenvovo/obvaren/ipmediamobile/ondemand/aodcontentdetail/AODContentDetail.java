/*
 * Shows one audio-on-demand content item with its track list, cover image, grouped metadata and
 * purchase state, and drives its playback through AODPlayService. ContentDetailDownloader and
 * ImageDownloader deliver results to callbacks here, which fill the views unless the screen has
 * been left. Playback requests go out as static AODPlayService calls and a "PlayList" broadcast,
 * and the service's replies arrive in MyReceiver, which writes the shared position, playing flags
 * and playlist index. Three Handler loops poll once a second to refresh progress, wait for the
 * download, or wait for playback to resume, and stop rescheduling once m_bisFinished is set; a
 * fourth polls every 100 ms until the service reports it has started. A drag-sortable panel adds
 * free or purchased tracks to a playlist kept in obvaRenDB.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILHistoryBar;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.CMediaDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.CMetaData;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.ContentDetailDownloader;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.PaymentControl;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.PurchaseDialog;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.SelectSponsorDialog;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import fenvovo.obvaren.ilmenuclient.CILMenuClient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for the detail and image downloaders, the playlist adapter's remove
 * button, the playlist chooser and the network-loss dialog's exit and retry buttons.
 */
public class AODContentDetail extends BaseActivity
		implements ContentDetailDownloader.DownloadContentDetailHandler, ImageDownloader.OnImageDownloadedListener
		, AODContentDetail_PlayListAdapter.onPlayListItemClick
		, SelectPlayListDialog.OnPlayListSelectHandler, LoadingDialog.NetworkHandler {
	private final static String TAG = "******AOD Content Detail &&";
	/**
	 * Progress is a fraction of 1000: the display divides the position by
	 * m_selectedContentDuration, and seeking multiplies the progress back by it.
	 */
	private static final int PROGRESS_BAR_MAX = 1000;
	private static final int TOAST_DURATION = 2000;

	private View m_PlayListPanel, m_StreamLoadingPanel;
	private DragSortListView m_lstPlayList;
	private TextView m_lblPlayListTitle, m_lblPlayListItemCount
			, m_lblContentTitle, m_lblContentDiscription
			, m_lblMediaDetail, m_lblMediaInfo
			, m_lblPlayContentTitle, m_lblPlayContentDuration, m_lblPlayContentCurrentPos
			, m_lblSelectedContentPrice, m_lblSelectedMediaTitle, m_lblBuyContent;
			
	private ImageView m_imgPlayListLogo, m_imgContentImage;
	private SeekBar m_skbProgress;
	private ImageButton m_btnPausePlay, m_btnBuyContent;
	private RatingBar m_rtbContentRate;
	private ListView m_lstMediaDetail;
	private ExpandableListView m_exMediaInfo;
	private ScrollView m_ScrollView;
	private ProgressBar m_prgImageLoading;

	private ILHistoryBar m_HistoryBar;

	private AODDetailListAdapter m_DetailListAdapter;
	private AODContentDetail_PlayListAdapter m_PlayListAdapter;
	
	private CMediaDetail m_SelectedContentDetail;
	private ArrayList<CMediaDetail> m_DetailsMedia;

	/**
	 * Set by onPause, the final back press and onDestroy; the Handler loops and the download
	 * callback check it so they stop touching views of a screen that has been left.
	 */
	private boolean m_bisFinished;
	/**
	 * m_bisDragging is true while the seek bar is held; m_bisSeeking lasts from a seek request
	 * until GetSeekComplete; m_bisPlaybackPaused marks a pause that playAudio resumes instead of
	 * restarting; m_bisPlayListSend records that the track list was broadcast; m_bisInPlaying
	 * mirrors the service flag that hides the loading panel.
	 */
	private boolean m_bisDragging, m_bisPlaying, m_bisPaused, m_bisPlaybackPaused, m_bisPlayListSend, m_bisSeeking, m_bisInPlaying;
	/**
	 * Set by the ServiceStarted broadcast and cleared by ReleaseService and InitVariable;
	 * wait_play waits on it.
	 */
	private boolean m_ServiceStarted;

	/**
	 * m_CurrentPlayPos is the service-reported position, divided by 1000 for the time label;
	 * m_selectedContentDuration comes from CDateTime.getDuration and is the divisor for the seek
	 * bar.
	 */
	private int m_CurrentPlayPos, m_selectedContentDuration;
	/**
	 * Height of one measured detail row plus 10, set by setListViewHeightBasedOnChildren and
	 * multiplied by a track index to scroll the page to that track.
	 */
	private int m_iListItemHeight;
	/**
	 * m_iPlayContentID and m_iPlayContentDetailID identify what the service is playing; comparing
	 * the first with m_iContentID decides whether this screen shows live playback.
	 * m_selectedContentPosition is the service's playlist index, -1 when none.
	 */
	private int m_iContentID, m_iPlayContentID, m_iPlayContentDetailID,m_iPlayListID, m_selectedContentPosition;

	private Bitmap m_ContentImage;

	private String m_HistoryPath;

	private CILMediaInfo m_ContentInfo;

	private CILPlayList m_PlayList;
	private CILPlayListItem m_CurrentPlayItem;
	private PaymentControl m_ContentPayment;
	
	private BroadcastReceiver m_Receiver;

	private ContentDetailDownloader m_ContentDetailDownloader;
	private ImageDownloader m_ImageDownloader;

	/**
	 * Reorders the database first, handing it the list still in its old order, then moves the item
	 * in memory so the adapter matches. For from 0 and to 2 the first item is removed and
	 * reinserted at index 2 of the shortened list, ending third; equal positions change nothing.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				obvaRenDB db = new obvaRenDB(AODContentDetail.this);
				db.ChangePlayListItemOrder(m_PlayList.PlayListItems, from, to);
				CILPlayListItem item = m_PlayList.PlayListItems.get(from);
				m_PlayList.PlayListItems.remove(item);
				m_PlayList.PlayListItems.add(to, item);
				m_PlayListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Deletes the row's item by its _id and reloads the whole playlist from the database rather
	 * than editing the in-memory list; any error is only printed.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			try {
				obvaRenDB db = new obvaRenDB(AODContentDetail.this);
				db.DeleteItemFromPlayList(m_PlayList.ID, m_PlayList.PlayListItems.get(which)._id);
				LoadPlayList(m_PlayList.ID);
				m_lstPlayList.invalidate();

				Vibrate(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_NavigationDrawerParameter.putBoolean("CanKillService", false);

		setParentActivityType(5);

		setContentView(R.layout.activity_aod_content_detail);

		// A fresh launch reads the content ID and comma-separated history path from the intent; a
		// recreated activity reads them from the bundle written in onSaveInstanceState. A missing
		// ID reads as -1.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finish();
			} else {
				m_iContentID = extras.getInt("ContentID", -1);
				m_HistoryPath = extras.getString("HSBar");
			}
		} else {
			m_iContentID = savedInstanceState.getInt("ContentID", -1);
			m_HistoryPath = savedInstanceState.getString("HSBar");
		}

		// -1 marks an absent content ID, so the screen closes.
		if (m_iContentID == -1) {
			finish();
		}

		// Controls are bound before Init starts the download, because its completion callback
		// writes into them.
		InitControls();
		InitVariable();
		Init();

		
	}

	/**
	 * Binds the views, hides the stream-loading and playlist panels until they are needed, and
	 * wires the detail list clicks and the seek bar. The history bar is looked up only while
	 * unset, since onResume can call this again.
	 */
	private void InitControls() {
		InitTextView();
		setPlayListView();

		m_imgPlayListLogo = (ImageView) findViewById(R.id.imgPlayListLogo);

		m_ScrollView = (ScrollView) findViewById(R.id.ScrollablePanel);

		m_skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		m_btnPausePlay = (ImageButton) findViewById(R.id.btnPausePlay);

		m_rtbContentRate = (RatingBar) findViewById(R.id.rtbContentRate);

		m_imgContentImage = (ImageView) findViewById(R.id.imgContentImage);

		m_btnBuyContent = (ImageButton) findViewById(R.id.btnBuyContent);
		m_lstMediaDetail = (ListView) findViewById(R.id.lstMediaDetail);
		m_exMediaInfo = (ExpandableListView) findViewById(R.id.exlsMediaInfo);

		m_prgImageLoading = (ProgressBar) findViewById(R.id.prgImageLoading);

		m_StreamLoadingPanel = findViewById(R.id.StreamLoadPanel);
		m_StreamLoadingPanel.setVisibility(View.GONE);

		m_PlayListPanel = findViewById(R.id.PlayListPanel);
		m_PlayListPanel.setVisibility(View.GONE);

		if (m_HistoryBar == null) {
			m_HistoryBar = (ILHistoryBar) findViewById(R.id.CategoryHistoryBar);
		}

		m_lstMediaDetail.setSelected(true);
		m_lstMediaDetail.setOnItemClickListener(onMediaDetailListItemClick);

		m_skbProgress.setMax(PROGRESS_BAR_MAX);

		m_skbProgress.setOnSeekBarChangeListener(onProgressChange);
	}

	/**
	 * Rows are dragged by their playListRow view and removed by tapping btnRemove; those gestures
	 * end in onDrop and onRemove.
	 */
	private void setPlayListView() {
		m_lstPlayList = (DragSortListView) findViewById(R.id.lstPlayList);
		m_lstPlayList.setDropListener(onDrop);
		m_lstPlayList.setRemoveListener(onRemove);

		DragSortController controller = new DragSortController(m_lstPlayList);
		controller.setDragHandleId(R.id.playListRow);
		controller.setClickRemoveId(R.id.btnRemove);

		m_lstPlayList.setFloatViewManager(controller);
		m_lstPlayList.setOnTouchListener(controller);
		m_lstPlayList.setDragEnabled(true);

		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(2);

		m_lstPlayList.setSelected(true);
	}

	private void InitTextView() {
		m_lblPlayListTitle = (TextView) findViewById(R.id.lblPlayListTitle);
		m_lblPlayListItemCount = (TextView) findViewById(R.id.lblPlayListItemCount);
		m_lblContentTitle = (TextView) findViewById(R.id.lblContentTitle);
		m_lblContentDiscription = (TextView) findViewById(R.id.lblContentDiscription);
		m_lblMediaDetail = (TextView) findViewById(R.id.lblMediaDetail);
		m_lblMediaInfo = (TextView) findViewById(R.id.lblMediaInfo);
		m_lblPlayContentTitle = (TextView) findViewById(R.id.lblPlayeContentTitle);
		m_lblPlayContentDuration = (TextView) findViewById(R.id.lblTotalTime);
		m_lblPlayContentCurrentPos = (TextView) findViewById(R.id.lblElapsedTime);
		m_lblSelectedContentPrice = (TextView) findViewById(R.id.lblSelectedContentPrice);
		m_lblSelectedMediaTitle=(TextView)findViewById(R.id.lblSelectedContentTitle);
		m_lblBuyContent=(TextView)findViewById(R.id.lblBuyContent);

		// All labels use the inherited m_Font typeface.
		m_lblPlayListTitle.setTypeface(m_Font);
		m_lblPlayListItemCount.setTypeface(m_Font);
		m_lblContentTitle.setTypeface(m_Font);
		m_lblContentDiscription.setTypeface(m_Font);
		m_lblMediaDetail.setTypeface(m_Font);
		m_lblMediaInfo.setTypeface(m_Font);
		m_lblPlayContentTitle.setTypeface(m_Font);
		m_lblPlayContentDuration.setTypeface(m_Font);
		m_lblPlayContentCurrentPos.setTypeface(m_Font);
		m_lblSelectedMediaTitle.setTypeface(m_Font);
		m_lblBuyContent.setTypeface(m_Font);
		m_lblSelectedContentPrice.setTypeface(m_Font);

		TextView lblStreamLoad = (TextView) findViewById(R.id.lblStreamLoadMessage);
		lblStreamLoad.setTypeface(m_Font);
	}

	/**
	 * Starts the details download on the thread pool, so it runs alongside the cover image
	 * download, after cancelling any earlier one; TryAgain reuses this after a network failure.
	 */
	private void Init() {

		if (m_ContentDetailDownloader != null) {
			m_ContentDetailDownloader.CancelThread();
		}

		m_ContentDetailDownloader = new ContentDetailDownloader(false, this, m_iContentID, this);
		m_ContentDetailDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void OnSearchBoxVisibilityChanged(boolean bVisible) {
		// While the search box shows, the rating bar is hidden and the title's RIGHT_OF rule no
		// longer names it; when the box hides, the bar returns and the title is placed right of it
		// again.
		if (bVisible) {
			m_rtbContentRate.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_lblContentTitle.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, -1);
			m_lblContentTitle.setLayoutParams(lp);
		} else {
			m_rtbContentRate.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_lblContentTitle.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, m_rtbContentRate.getId());
			m_lblContentTitle.setLayoutParams(lp);
		}
	}

	/**
	 * Resets playback tracking to nothing playing. m_iPlayListID starts at -2 so it cannot equal
	 * m_iContentID even when that holds the missing-ID value -1. m_CurrentPlayItem gets an empty
	 * item so showSelectedMediaInfo can read its DetailID before the service reports one.
	 */
	private void InitVariable() {
		m_bisFinished = false;
		m_bisDragging = false;
		m_bisPlaying = false;
		m_bisPaused = false;
		m_bisPlaybackPaused = false;
		m_bisPlayListSend = false;
		m_bisSeeking = false;
		m_bisInPlaying = false;
		m_ServiceStarted = false;
		m_iListItemHeight = 0;

		m_PlayListAdapter = null;
		m_PlayList = null;
		m_CurrentPlayItem = new CILPlayListItem();

		m_iPlayContentDetailID = -1;
		m_iPlayContentID = -1;
		m_iPlayListID = -2;
		m_selectedContentPosition = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels a pending details download; m_bisFinished below also keeps a late result from
		// touching views.
		if (m_ContentDetailDownloader != null) {
			m_ContentDetailDownloader.CancelThread();
		}

		// Pairs with the registration at the end of onResume.
		unregisterReceiver(m_Receiver);

		m_bisPaused = true;
		m_bisFinished = true;
		
		Log.d("PS"," On Pause Call in Detail");
		// When this screen's content is loaded in the service but nothing plays, the notification
		// is cancelled and the service stopped so an idle player is not left running; the
		// CSettings flag is kept in step.
		if(!m_bisPlaying && (m_iContentID == m_iPlayContentID) && (!AODPlayService.isPlaying))
		{
			Log.d("PS"," On Pause Call in Detail IF");
			AODPlayService.RequestCancelNotification(this);
			stopService(new Intent(this, AODPlayService.class));
			CSettings.IsAODPlayServiceRunning = false;
		}
		
		CSettings.HistoryPath = m_HistoryPath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setParentActivityType(5);
		m_PlayListPanel.setVisibility(View.GONE);
		
		Log.d("PS"," On Resume Call in Detail");

		// Leaving the paused state re-enables the loops and callbacks gated by m_bisFinished.
		if (m_bisPaused) {
			m_bisPaused = false;
			m_bisFinished = false;
		}

		// With no service running, one is started and local state reset to idle; otherwise
		// requester type 1 asks the service for its state, answered by the GetPlayBackInfo
		// broadcast.
		if (!CSettings.IsAODPlayServiceRunning && (!AODPlayService.isPlaying)) {
			startService(new Intent(this, AODPlayService.class));
			CSettings.IsAODPlayServiceRunning = true;

			InitVariable();
			m_btnPausePlay.setImageResource(R.drawable.aod_play_normal);
			m_skbProgress.setProgress(0);
		} else {
			AODPlayService.RequestGetPlayBackInfo(this, 1);
		}

		// A null title label means the controls were never bound, so they are bound and the
		// download restarted.
		if (m_lblContentTitle == null) {
			InitControls();
			Init();
		}

		// Registered on every resume because onPause unregisters it.
		registerBroadcastReciever();
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		// Rebuilds the breadcrumb from the comma-separated path; UpdateContentInfo appends the
		// content title once the download finishes.
		m_HistoryBar.ClearList();
		m_HistoryBar.AddAllByCommaSeprate(m_HistoryPath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate and onRestoreInstanceState.
		outState.putInt("ContentID", m_iContentID);
		outState.putString("HSBar", m_HistoryPath);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		m_iContentID = savedInstanceState.getInt("ContentID", -1);
		m_HistoryPath = savedInstanceState.getString("HSBar");
	}

	private void registerBroadcastReciever() {
		// Service replies and connectivity changes all arrive through MyReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("GetDuration");
		filter.addAction("GetPlayBackState");
		filter.addAction("GetPlayBackInfo");
		filter.addAction("GetSeekComplete");
		filter.addAction("GetPlayListIndex");
		filter.addAction("ServiceStarted");
		filter.addAction("ReleaseService");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		m_Receiver = new MyReceiver();
		try
		{
			// From API 33 the flagged form is used, with RECEIVER_NOT_EXPORTED so other apps
			// cannot deliver these actions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(m_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(m_Receiver, filter);
			}
		}catch (Exception ex)
		{
			// A failed registration is only logged, leaving service replies unhandled.
			ex.printStackTrace();
		}
		
	}

	public void OnButtonClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.btnBack) {
			onBackPressed();
		} else if (viewId == R.id.btnPrev) {
			playNextPrev(false);
		} else if (viewId == R.id.btnNext) {
			playNextPrev(true);
		} else if (viewId == R.id.btnPausePlay) {
			// Play keeps the current progress (false), which lets playAudio resume a paused track
			// instead of restarting it.
			HideAddtoPlayListPanel();

			if (!m_bisPlaying)
				OpenSelectedMedia(false);
			else
				pause();
		} else if (viewId == R.id.btnPlayList) {
			// The panel toggles only once the details list exists; closing it tells the service
			// through RequestChangePlayList.
			if (m_DetailListAdapter != null) {
				if (m_PlayListPanel.getVisibility() == View.VISIBLE) {
					HideAddtoPlayListPanel();
					AODPlayService.RequestChangePlayList(this);
				} else {
					ShowAddtoPlayListPanel();
				}
			}

		} else if (viewId == R.id.lblMediaDetail) {
			// Collapses or expands the track list; expanding remeasures it so its fixed height
			// fits every row.
			if (m_lstMediaDetail.getVisibility() == View.VISIBLE) {
				m_lstMediaDetail.setVisibility(View.GONE);
				m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet, 0);
			} else {
				m_lstMediaDetail.setVisibility(View.VISIBLE);
				setListViewHeightBasedOnChildren(m_lstMediaDetail);
				m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
			}
		} else if (viewId == R.id.lblMediaInfo) {
			// Metadata toggles only once ShowMetadata has set an adapter.
			if (m_exMediaInfo.getAdapter() != null) {
				if (m_exMediaInfo.getVisibility() == View.VISIBLE) {
					m_exMediaInfo.setVisibility(View.GONE);
					m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet, 0);
				} else {
					m_exMediaInfo.setVisibility(View.VISIBLE);
					setExListHeight((ExpandableListView) m_exMediaInfo);
					m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
				}
			}
		} else if (viewId == R.id.playListInfoView) {
			showSelectPlayListDialog();
		}
		else if (viewId == R.id.lblBuyContent
				|| viewId == R.id.btnBuyContent) {
			Vibrate(100);
			BuyContent(false);
		}
	}

	//region Buy
	private void BuyContent(final boolean bPlaySelectedMediaAfterPurchase) {
		// Does nothing until the download has supplied payment info. Sponsored content first asks
		// for a sponsor price; otherwise the full price plus unit is confirmed, with -1 and nulls
		// standing for no sponsor.
		if(m_ContentPayment != null) {
			if (m_ContentPayment.HasSponser) {
				ShowContentSponserList(bPlaySelectedMediaAfterPurchase);
			} else {
				String sPrice = String.valueOf(m_ContentPayment.FullPrice) + " " + CSettings.PriceUnit;
				ConfirmBuyContent(bPlaySelectedMediaAfterPurchase, -1, null, null, sPrice, m_ContentInfo.Title);
			}
		}
	}

	private void ShowContentSponserList(final boolean bPlaySelectedMediaAfterPurchase) {
		// The chosen price's sponsor ID, name and image go on to the confirmation dialog.
		SelectSponsorDialog dialog=new SelectSponsorDialog(this, m_ContentPayment.Prices);
		dialog.SetOnSponsorSelectListener(new SelectSponsorDialog.OnSponsorSelectHandler() {
			@Override
			public void OnSponsorSelect(CILMediaPrice SelectedPrice) {
				String sPrice = String.valueOf(SelectedPrice.Price) + " " + CSettings.PriceUnit;
				ConfirmBuyContent(bPlaySelectedMediaAfterPurchase
						, SelectedPrice.SponsorID
						, SelectedPrice.SponsorName
						, SelectedPrice.SponserImage
						, sPrice, m_ContentInfo.Title);
			}
		});
		dialog.show();
	}

	/**
	 * On confirmation the purchase runs; success marks the content and every track purchased,
	 * hides the buy controls and, when asked, plays the selected track from the start.
	 */
	private void ConfirmBuyContent(final boolean bPlaySelectedMediaAfterPurchase
			, final int iSponserID, final String sSponserName, Bitmap bmpSponserImage
			, String sPrice, String sTitle){

		PurchaseDialog dialog=new PurchaseDialog(this
				, true, sSponserName, bmpSponserImage, sTitle, sPrice);

		dialog.SetOnPurchaseConfirmListener(new PurchaseDialog.PurchaseConfirmListener() {
			@Override
			public void OnConfirmPurchase() {
				if (PerformContentPurchase(iSponserID)) {
					m_ContentPayment.IsPurchased = true;
					m_ContentPayment.IsForSale = false;
					SetAllMediaAsPurchased(iSponserID, sSponserName);
					HideBuyContentButton();
					ShowPurchaseSuccess();
					if (bPlaySelectedMediaAfterPurchase)
						PlaySelectedMedia(true);
				} else {
					ShowPurchaseFailed();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens a menu-service session with the stored credentials, confirms the purchase of the whole
	 * content m_iContentID with the given sponsor, and disconnects; any exception counts as
	 * failure.
	 */
	private boolean PerformContentPurchase(int iSponserID) {
		boolean bSuccess = false;
		try {
			CILMenuClient MenuClient = new CILMenuClient();
			MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle
					, CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword);

			bSuccess = MenuClient.ConfirmAudioContentPurchase(m_iContentID, iSponserID);

			MenuClient.Disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Marks each adapter item purchased with the sponsor, then refreshes the price label of the
	 * checked row, if one is checked.
	 */
	protected void SetAllMediaAsPurchased(int iSponserID, String sSponserName) {
		AODDetailListAdapter detailAdapter = (AODDetailListAdapter)m_lstMediaDetail.getAdapter();
		CMediaDetail Item;
		int iCount = detailAdapter.getCount();
		for (int iIndex = 0 ; iIndex < iCount; iIndex++){
			Item = (CMediaDetail)detailAdapter.getItem(iIndex);
			Item.Payment.SetAsPurchased(getResources(), iSponserID, -1, sSponserName);
		}
		detailAdapter.notifyDataSetChanged();
		if (m_lstMediaDetail.getCheckedItemPosition() > -1) {
			CMediaDetail selected = (CMediaDetail)m_lstMediaDetail.getAdapter().getItem(m_lstMediaDetail.getCheckedItemPosition());
			showSelectedMediaInfo(selected);
		}
	}

	protected void HideBuyContentButton() {
		m_lblBuyContent.setVisibility(View.GONE);
		m_btnBuyContent.setVisibility(View.GONE);
	}

	protected void ShowPurchaseSuccess() {
		ShowToast(R.string.buy_success_message);
	}

	protected void ShowPurchaseFailed() {
		ShowToast(R.string.buy_failed_message);
	}
	//endregion

	//region MetaData
	@Override
	public void OnMetaDataDownloaded(ArrayList<CILMetadata> metaDataList) {
		// A null list is ignored, leaving earlier metadata in place.
		if (metaDataList != null) {
			m_ContentInfo.MetadataList = metaDataList;
			ShowMetadata();
		}
	}

	/**
	 * Builds the grouped metadata and expands every group; setExListHeight later keeps them
	 * expanded.
	 */
	private void ShowMetadata() {
		List<CMetaData> metaDataList = PrepareMetaDataforShow();

		AODInfoExpandableListAdapter exAdapter = new AODInfoExpandableListAdapter(getApplicationContext(), metaDataList);
		m_exMediaInfo.setAdapter(exAdapter);

		int count = exAdapter.getGroupCount();
		for ( int iGroupIndex = 0; iGroupIndex < count; iGroupIndex++) {
			m_exMediaInfo.expandGroup(iGroupIndex);
		}
	}

	/**
	 * Groups come in this order: age rating, then subjects if any, then one group per metadata
	 * caption in first-seen order, which the LinkedHashMap keeps. For entries (Actor, A), (Genre,
	 * G), (Actor, B) the result ends with Actor holding A and B, then Genre holding G.
	 */
	private List<CMetaData> PrepareMetaDataforShow() {
		LinkedHashMap<String, ArrayList<String>> m_Items = new LinkedHashMap<String, ArrayList<String>>();
		List<CMetaData> metaDataList = new ArrayList<CMetaData>();

		CMetaData metaData;
		metaData = new CMetaData(getString(R.string.ondemand_age_group_label)); 
		metaData.AddChildren(m_ContentInfo.MpaaRating.Title);
		metaDataList.add(metaData);

		if (m_ContentInfo.Subjects != null && m_ContentInfo.Subjects.size() > 0) {
			metaData = new CMetaData(getString(R.string.ondemand_media_subject_label));
			for (String subject : m_ContentInfo.Subjects) {
				metaData.AddChildren(subject);
			}
			metaDataList.add(metaData);
		}

		for (CILMetadata cmetaData : m_ContentInfo.MetadataList) {
			if (m_Items.containsKey(cmetaData.Caption)) {
				ArrayList<String> list = m_Items.get(cmetaData.Caption);
				list.add(cmetaData.Title);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(cmetaData.Title);
				m_Items.put(cmetaData.Caption, list);
			}
		}

		for (Map.Entry<String, ArrayList<String>> entry : m_Items.entrySet()){
			metaData = new CMetaData(entry.getKey());
			for (String childEntry : entry.getValue()){
				metaData.AddChildren(childEntry);
			}
			metaDataList.add(metaData);
		}

		return metaDataList;
	}
	//endregion

	//region Cover Image
	@Override
	public void OnImageDownloadCompleted(Bitmap DownloadedImage, int downloadedImageID) {
		// Hides the spinner shown by UpdateCoverImage and keeps the bitmap.
		m_prgImageLoading.setVisibility(View.GONE);

		m_ContentImage = DownloadedImage;
		m_imgContentImage.setImageBitmap(m_ContentImage);
	}

	private void UpdateCoverImage() {
		// Only the first image ID is fetched, at 384 by 384, and only while the screen is active;
		// an earlier image download is cancelled first.
		if ((m_ContentInfo.Images != null) && (m_ContentInfo.Images.length > 0) && (!m_bisFinished)) {
			if (m_ImageDownloader != null) {
				m_ImageDownloader.CancelThread();
			}

			m_ImageDownloader = new ImageDownloader(AODContentDetail.this
					, m_ContentInfo.Images[0], 384, 384, this);

			m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			m_prgImageLoading.setVisibility(View.VISIBLE);
		} else {
			m_prgImageLoading.setVisibility(View.GONE);
		}
	}
	//endregion

	//region Download Content Detail
	@Override
	public void OnMediaDetailDownloadComplete(PaymentControl ContentPayment, CILMediaInfo ContentInfo, ArrayList<CMediaDetail> DetailsMedia) {
		// Missing info or an empty track list closes the screen. Results are stored even after the
		// screen is left, but views update only while it is active.
		if (ContentInfo == null || DetailsMedia == null || DetailsMedia.size() == 0) {
			finish();
			return;
		}

		m_ContentInfo = ContentInfo;
		m_DetailsMedia = DetailsMedia;
		m_ContentPayment=ContentPayment;

		if (!m_bisFinished) {
			UpdateContentInfo();
			UpdateContentDetails();
			UpdateCoverImage();
		}
	}

	private void UpdateContentInfo() {
		// Buy controls show only while the content as a whole is for sale; any exception is
		// printed and skips the remaining updates.
		try {
			m_lblContentTitle.setText(m_ContentInfo.Title);
			m_rtbContentRate.setRating(m_ContentInfo.Ranking);
			m_lblContentDiscription.setText(m_ContentInfo.Description);
			m_HistoryBar.AddItem(m_ContentInfo.Title);

			if(m_ContentPayment.IsForSale)
			{
				m_lblBuyContent.setVisibility(View.VISIBLE);
				m_btnBuyContent.setVisibility(View.VISIBLE);
			}
			else
			{
				m_lblBuyContent.setVisibility(View.GONE);
				m_btnBuyContent.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void UpdateContentDetails()	{
		// A new adapter is made on each call; update_play_info calls this again once playback info
		// has arrived.
		m_DetailListAdapter = new AODDetailListAdapter(AODContentDetail.this, m_DetailsMedia);
		m_lstMediaDetail.setAdapter(m_DetailListAdapter);

		m_lstMediaDetail.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// When the service plays this content the playing track is selected; otherwise the first
		// track.
		if(m_iContentID==m_iPlayContentID) 
		{
			ShowCurrentPlayContentInfo();
		}
		else
		{
			m_lstMediaDetail.setItemChecked(0, true);
		 	m_SelectedContentDetail = (CMediaDetail) m_DetailListAdapter.getItem(0);
		 	showSelectedMediaInfo(m_SelectedContentDetail);
		}
		
		// The bullet sits on the left for English and on the right for other languages.
		if ("en".equals(CSettings.getLangCode())) {
			m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
		} 
		else {
			m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
		}
		m_lstMediaDetail.setVisibility(View.VISIBLE);
		// Measuring sets m_iListItemHeight for the scroll below: with 60 px rows the stored height
		// is 70, so index 3 scrolls to 210.
		setListViewHeightBasedOnChildren(m_lstMediaDetail);
		m_ScrollView.scrollTo(0, m_iListItemHeight * m_selectedContentPosition);
		
	}
	//endregion

	//region Play Audio
	final Handler WaitPlayHandler = new Handler();
	/**
	 * Polls every 100 ms until the ServiceStarted broadcast sets m_ServiceStarted, then calls
	 * playAudio, which now takes the service-running branch; exceptions also retry after 100 ms.
	 */
	Runnable wait_play = new Runnable() {
		@Override
		public void run() {
			try {
				if (m_ServiceStarted) {
					playAudio();
				} else {
					WaitPlayHandler.postDelayed(wait_play, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();

				WaitPlayHandler.postDelayed(wait_play, 100);
			}
		}
	};

	/**
	 * Works in two passes. If the service is not marked running, it registers the receiver, starts
	 * the service, resets state and leaves wait_play to call back. Once running, it sends the
	 * track list if not yet sent, then resumes the paused track when it is still the selected one,
	 * or asks the service to play the selected adapter position from zero.
	 */
	private void playAudio() {
		try {
			// An empty or missing list skips everything below, including the pause icon and the
			// progress loop.
			if(m_DetailsMedia == null || m_DetailsMedia.size()==0) return;

			Log.d("SP", "service is runnig : " + CSettings.IsAODPlayServiceRunning);

			if (CSettings.IsAODPlayServiceRunning == false) 
			{
				registerBroadcastReciever();

				WaitPlayHandler.post(wait_play);
				startService(new Intent(this, AODPlayService.class));
				CSettings.IsAODPlayServiceRunning = true;

				// InitVariable also clears m_ServiceStarted, so wait_play keeps waiting for the
				// new service's broadcast.
				InitVariable();
				m_bisPlayListSend = false;
				m_bisPlaybackPaused = false;

				Log.d("SP", "Service Created Again");
			} 
			else 
			{
				if (m_bisPlayListSend == false) 
				{
					sendPlayList();
				}

				if (m_bisPlaybackPaused && m_iPlayContentDetailID==m_SelectedContentDetail.ID)
				{
					Log.d("PA", "want Resume to Play ");

					m_bisPlaybackPaused = false;
					start();
				} 
				else
				{
					Log.d("PA", "Start new to Play ");

					AODPlayService.RequestPlay(this,m_DetailListAdapter.getPosition(m_SelectedContentDetail));
					ResetProgress();
				}

				// Refreshes the divisor used by the progress arithmetic in update_info.
				m_selectedContentDuration = CDateTime.getDuration(m_SelectedContentDetail.DurationTime);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after either branch: the button shows pause, the progress loop restarts in one
		// second and the screen counts as playing.
		m_btnPausePlay.setImageResource(R.drawable.aod_pause_normal);

		updatePlayContentInfo.removeCallbacks(update_info);
		updatePlayContentInfo.postDelayed(update_info, 1000);

		m_bisPlaying = true;

	}

	private void ShowCurrentPlayContentInfo() {
		// A service playlist ID equal to this content means its tracks were already sent, so
		// playAudio does not resend them.
		if (m_iContentID == m_iPlayListID) m_bisPlayListSend = true;

	 	int iCount = m_DetailListAdapter.getCount();

		// Looks for the row whose item ID is the playing detail; without a match the previous
		// selection stays.
		for(int iDetailIndex = 0; iDetailIndex < iCount; iDetailIndex++ )
	 	{
	 		if(m_iPlayContentDetailID == m_DetailListAdapter.getItemId(iDetailIndex))
			{
				m_lstMediaDetail.setItemChecked(iDetailIndex, true);
				m_SelectedContentDetail = (CMediaDetail) m_DetailListAdapter.getItem(iDetailIndex);
			 	showSelectedMediaInfo(m_SelectedContentDetail);
	 			break;
	 		}
	 	}
	 	
	 	m_selectedContentDuration = CDateTime.getDuration(m_SelectedContentDetail.DurationTime);

		if (m_bisPlaying) {
			m_btnPausePlay.setImageResource(R.drawable.aod_pause_normal);

			updatePlayContentInfo.removeCallbacks(update_info);
			updatePlayContentInfo.postDelayed(update_info, 1000);
		} else {

			// Paused playback shows the last position, e.g. 50000 over a duration of 200 gives 250
			// of 1000, and is marked paused so Play resumes it; update_Loading then polls until
			// playback starts again.
			m_skbProgress.setProgress(m_CurrentPlayPos / (m_selectedContentDuration));
			m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(m_CurrentPlayPos/ 1000));

			m_bisPlaybackPaused = true;

			updateLoading.removeCallbacks(update_Loading);
			updateLoading.postDelayed(update_Loading, 500);
		}

	}

	private void showSelectedMediaInfo(CMediaDetail selectedContent) {
		if (selectedContent != null) {
			// The adapter is told both the selected and the playing track and gets the row
			// play-button listener.
			m_DetailListAdapter.setSelectedItem(selectedContent.ID, m_CurrentPlayItem.DetailID, onSelectedContentPlayClick);
			// A track without its own description falls back to the content's.
			if (selectedContent.Description != null && !selectedContent.Description.isEmpty())
				m_lblContentDiscription.setText(selectedContent.Description);
			else
				m_lblContentDiscription.setText(m_ContentInfo.Description);

			m_lblPlayContentTitle.setText(selectedContent.Title);
			m_lblPlayContentDuration.setText(CDateTime.getLenghtfromDate(selectedContent.DurationTime));
			
			m_lblSelectedMediaTitle.setText(selectedContent.Title);
			ShowPaymentInfo(selectedContent.Payment);

		}
	}

	private void ShowPaymentInfo(PaymentControl Payment) {
		// Checked in order free, purchased, for sale; a purchase through a sponsor (ID above 0)
		// names that sponsor. Items neither free, purchased nor for sale still show PriceText.
		if(Payment.IsFree)
			m_lblSelectedContentPrice.setText(getString(R.string.Free));
		else if(Payment.IsPurchased)
			if(Payment.PurchasedSponserID>0)
				m_lblSelectedContentPrice.setText(getString(R.string.Purchased_By)+" "+Payment.PurchasedSponserName);
			else
				m_lblSelectedContentPrice.setText(getString(R.string.Purchased));
		else if(Payment.IsForSale)
			m_lblSelectedContentPrice.setText(Payment.PriceText);
		else
			m_lblSelectedContentPrice.setText(Payment.PriceText);
	}

	View.OnClickListener onSelectedContentPlayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Vibrate(100);
			OpenSelectedMedia(true);
		}
	};

	/**
	 * Free or purchased tracks play at once. A track not sold on its own goes through buying the
	 * whole content and then plays. A track for sale is bought alone, through a sponsor choice
	 * when it has sponsors.
	 */
	private void OpenSelectedMedia(boolean bResetProgress) {
		if(m_SelectedContentDetail != null){
			PaymentControl Payment=m_SelectedContentDetail.Payment;
			if(Payment.IsFree || Payment.IsPurchased){
				PlaySelectedMedia(bResetProgress);
			} else if ( !Payment.IsForSale){
				BuyContent(true);
			} else {
				if (Payment.HasSponser) {
					ShowDetailSponserList(m_SelectedContentDetail);
				} else {
					String sPrice = String.valueOf(Payment.FullPrice) + " " + CSettings.PriceUnit;
					ConfirmBuySelectedMedia(m_SelectedContentDetail.ID, -1, null, null, sPrice, m_SelectedContentDetail.Title);
				}
			}
		}
	}

	/**
	 * Same flow as ShowContentSponserList but for a single track and its own prices.
	 */
	private void ShowDetailSponserList(final CMediaDetail MediaItem) {
		SelectSponsorDialog dialog=new SelectSponsorDialog(this, MediaItem.Payment.Prices);
		dialog.SetOnSponsorSelectListener(new SelectSponsorDialog.OnSponsorSelectHandler() {
			@Override
			public void OnSponsorSelect(CILMediaPrice SelectedPrice) {
				String sPrice = String.valueOf(SelectedPrice.Price) + " " + CSettings.PriceUnit;
				ConfirmBuySelectedMedia(MediaItem.ID
						, SelectedPrice.SponsorID
						, SelectedPrice.SponsorName, SelectedPrice.SponserImage
						, sPrice, MediaItem.Title);
			}
		});
		dialog.show();
	}

	/**
	 * Success marks just this track purchased and plays it from the start.
	 */
	private void ConfirmBuySelectedMedia(final int iDetailID, final int iSponserID, final String sSponserName, Bitmap bmpSponserImage
			, String sPrice, String sTitle) {

		PurchaseDialog dialog=new PurchaseDialog(this
				, false, sSponserName, bmpSponserImage, sTitle, sPrice);

		dialog.SetOnPurchaseConfirmListener(new PurchaseDialog.PurchaseConfirmListener() {
			@Override
			public void OnConfirmPurchase() {
				if (PerformMediaPurchase(iDetailID, iSponserID)){
					SetCurrentItemAsPurchased(iSponserID, sSponserName);
					ShowPurchaseSuccess();
					PlaySelectedMedia(true);
				} else {
					ShowPurchaseFailed();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Same session pattern as PerformContentPurchase, confirming a single track by detail ID; any
	 * exception counts as failure.
	 */
	private boolean PerformMediaPurchase(int iDetailID, int iSponserID) {
		boolean bSuccess = false;
		try {
			CILMenuClient MenuClient = new CILMenuClient();
			MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle
					, CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword);

			bSuccess = MenuClient.ConfirmAudioPurchase(iDetailID, iSponserID);

			MenuClient.Disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Only the selected track is marked purchased, then the checked row's price label is
	 * refreshed.
	 */
	protected void SetCurrentItemAsPurchased(int iSponserID, String sSponserName) {
		AODDetailListAdapter detailAdapter = (AODDetailListAdapter)m_lstMediaDetail.getAdapter();
		m_SelectedContentDetail.Payment.SetAsPurchased(getResources(), iSponserID, -1, sSponserName);
		detailAdapter.notifyDataSetChanged();
		if (m_lstMediaDetail.getCheckedItemPosition() > -1) {
			CMediaDetail selected = (CMediaDetail)m_lstMediaDetail.getAdapter().getItem(m_lstMediaDetail.getCheckedItemPosition());
			showSelectedMediaInfo(selected);
		}
	}
	
	private void PlaySelectedMedia(boolean bResetProgress){
		if(bResetProgress) ResetProgress();
		playAudio();
		HideAddtoPlayListPanel();
	}
	

	//endregion

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Gives the list a fixed height equal to every row measured at unspecified height, plus
		// dividers and 15 px; three 60 px rows with 2 px dividers give 15 + 180 + 4 = 199. One
		// view is recycled across positions.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) { 
			return; 
			} 
		else { 
			int desiredWidth = View.MeasureSpec.makeMeasureSpec( listView.getWidth(), View.MeasureSpec.UNSPECIFIED); 
			int totalHeight = 15; 
			View view = null; 
			int iCount = listAdapter.getCount();
			for (int i = 0; i < iCount; i++) {
				view = listAdapter.getView(i, view, listView);
				// Only the first view gets explicit layout params; reused for later rows it keeps
				// them.
				if (i == 0) 
				{ view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
				} 
				
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				
				// Ends as the last row's height; 10 is added after the loop.
				m_iListItemHeight=view.getMeasuredHeight();
				totalHeight += view.getMeasuredHeight();
				
				}
			
				
				ViewGroup.LayoutParams params = listView.getLayoutParams(); 
				params.height = (listView.getDividerHeight() * (iCount - 1)) + totalHeight; 
				listView.setLayoutParams(params); 
				listView.requestLayout();
				
				m_iListItemHeight += 10;
				}
		}

	 private void setExListHeight(final ExpandableListView exList) {
		    // One 28 dp row per adapter row, rounded to pixels: at density 2, 28 × 2 + 0.5
		    // truncates to 56, so 3 rows give 168 px.
		    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		    exList.getLayoutParams().height = exList.getAdapter().getCount() * (int) (28 * scale + 0.5f);
		    // Groups are kept expanded: a collapsed group is expanded again
		    exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

		        @Override
		        public void onGroupCollapse(int groupPosition) {
		            exList.expandGroup(groupPosition);
		        }
		    });
		}
	 
		@Override
		public void onBackPressed() {
			// Back first closes the playlist panel and notifies the service; only a later back
			// leaves the screen.
			if (m_PlayListPanel.getVisibility() == View.VISIBLE)
			{
				HideAddtoPlayListPanel();
				AODPlayService.RequestChangePlayList(this);
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			}
			else
			{
				m_bisFinished = true;
				CSettings.HistoryPath = m_HistoryPath;
				// An idle player of this content loses its notification when the screen is left.
				if(!m_bisPlaying && (m_iContentID == m_iPlayContentID ))
				{
					AODPlayService.RequestCancelNotification(this);
				}
	
				super.onBackPressed();
			}
			
		}

		@Override
		protected void onDestroy() {
			// Stops pending loop iterations from touching views of a destroyed activity.
			m_bisFinished = true;
			super.onDestroy();
		}

		private void playNextPrev(boolean isNext) {
			// The track list is sent first if needed, since the service steps within it relative
			// to the index it last reported in m_selectedContentPosition.
			if (!m_bisPlayListSend) {
				sendPlayList();
			}

			m_CurrentPlayPos = 0;

			if (m_bisPlaybackPaused) {
				m_bisPlaybackPaused = false;
			}

			if (m_iContentID == m_iPlayListID) {
				AODPlayService.RequestPlayNextPrev(this, isNext, m_selectedContentPosition);
			} else {
				AODPlayService.RequestPlayNextPrev(this, isNext, m_selectedContentPosition);
			}

			ResetProgress();
		}

		private void ResetProgress() {
			m_CurrentPlayPos = 0;
			m_skbProgress.setProgress(0);
			m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(0));
		}

		private void start() {
			// Resumes the paused player rather than starting a new track.
			AODPlayService.RequestStartPlayer(this);
			m_bisPlaying = true;
		}

		private void pause() {
			// Marks the pause as resumable and refreshes rows so the playing marker updates.
			m_btnPausePlay.setImageResource(R.drawable.aod_play_normal);
			m_bisPlaybackPaused = true;
			m_bisPlaying = false;
			AODPlayService.RequestPauseMedia(this);
			m_StreamLoadingPanel.setVisibility(View.GONE);
			m_DetailListAdapter.notifyDataSetChanged();
		}

		private int getCurrentPosition() {
			// Reports 0 while not playing.
			return m_bisPlaying ? m_CurrentPlayPos : 0;
		}

		private void seekTo(int pos) {
			// m_bisSeeking stays set until GetSeekComplete, so update_info does not write the old
			// position back over the bar before the seek lands.
			m_bisSeeking = true;
			AODPlayService.RequestSeekTime(this, pos);
		}

		private void sendPlayList() {
			// Broadcasts the playable tracks under the action PlayList, named with the content
			// title, and records that they were sent.
			Intent intent = new Intent("PlayList");
			intent.putExtra("PlayListName", m_ContentInfo.Title);
			ArrayList<CILPlayListItem> playList = createPlayList();
			intent.putExtra("AODPlayList", playList);
			sendBroadcast(intent);
			m_bisPlayListSend = true;
			playList.clear();
			Log.d("SP", "play list send");
		}

		// Only free or purchased items go into the playlist
		private ArrayList<CILPlayListItem> createPlayList() {
			// Each entry carries this content's first image and the history path; lDuration is the
			// track length in seconds.
			ArrayList<CILPlayListItem> playList = new ArrayList<CILPlayListItem>();
			for (CMediaDetail media : m_DetailsMedia) {
				if (!media.Payment.IsFree && !media.Payment.IsPurchased) {
					continue;
				}
				CILPlayListItem play = new CILPlayListItem();
				play.DetailID = media.ID;
				play.MainContentID = m_iContentID;
				play.Title = media.Title;
				play.Duration = media.DurationTime;
				play.Guid = media.MediaGuid;
				play.ImageID = m_ContentInfo.Images[0];
				play.lDuration = GetTotalSeconds(media.DurationTime);
				play.Description = m_ContentInfo.Title;
				play.HistoryBarContent = m_HistoryPath;
				playList.add(play);
			}
			return playList;
		}

		final Handler updatePlayContentInfo = new Handler();
		/**
		 * Runs each second while playing or paused. If the service stopped without a user pause,
		 * the UI resets to idle and the loop stops rescheduling. Otherwise progress is written
		 * unless the bar is held or a seek is pending, and the loading panel shows until the
		 * service reports playing at a non-zero position. A zero duration throws in the division
		 * and the catch reschedules.
		 */
		Runnable update_info = new Runnable() {
			@Override
			public void run() {
				try {
					if (m_bisFinished) return;

					if (!AODPlayService.isPlaying && !m_bisPlaybackPaused) {
						m_btnPausePlay.setImageResource(R.drawable.aod_play_normal);
						ResetProgress();
						m_selectedContentPosition = -1;
						m_DetailListAdapter.setSelectedItem(0, -1, null);
						m_DetailListAdapter.notifyDataSetChanged();
					} else {
						if (m_bisPlaying) {
							if (!m_bisDragging && !m_bisSeeking) {
								Log.d("PS"," Current pos : " + (getCurrentPosition()/1000) + " isInPlay : " + m_bisInPlaying + " inPlay : " + m_bisPlaying);
								m_skbProgress.setProgress(getCurrentPosition() / m_selectedContentDuration);
								m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(getCurrentPosition() / 1000));

								if (m_bisInPlaying && (getCurrentPosition() != 0)) {
									m_StreamLoadingPanel.setVisibility(View.GONE);
								} else {
									m_StreamLoadingPanel.setVisibility(View.VISIBLE);
								}
							}
						}

						updatePlayContentInfo.postDelayed(update_info, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();

					updatePlayContentInfo.postDelayed(update_info, 1000);
				}
			}
		};

		SeekBar.OnSeekBarChangeListener onProgressChange = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to duration × progress, the reverse of the display division: a duration of
				// 200 and progress 250 seek to 50000, labelled as 50000 / 1000 = 50.
				m_bisSeeking = true;
				m_bisDragging = false;

				int currentProg = seekBar.getProgress();
				m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(m_selectedContentDuration * currentProg / 1000));
				seekTo(m_selectedContentDuration * currentProg);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Keeps update_info from overwriting the bar while it is held.
				m_bisDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for programmatic updates too, so the label follows both the user and
				// update_info.
				int currentProg = progress;
				m_lblPlayContentCurrentPos.setText(CDateTime.getLenghtfromInt(m_selectedContentDuration * currentProg / 1000));
			}
		};

		/**
		 * GetDuration delivers the position, in-play flag and playlist index; GetPlayBackState the
		 * play state; GetPlayBackInfo the full state, applied only when it concerns this content;
		 * GetPlayListIndex moves the selection to the track the service moved to.
		 */
		public class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("GetDuration")) {
					Bundle extras = intent.getExtras();
					m_CurrentPlayPos = extras.getInt("AODPlayDuration", 0);
					m_bisInPlaying = extras.getBoolean("IsInPlaying");
					m_selectedContentPosition = extras.getInt("CurrentPlayListIndex");
				} else if (action.equals("GetPlayBackState")) {
					Bundle extras = intent.getExtras();
					m_bisPlaying = extras.getBoolean("AODPlayBackState");

					if (!m_bisPlaying) {
						m_btnPausePlay.setImageResource(R.drawable.aod_play_normal);
						m_StreamLoadingPanel.setVisibility(View.GONE);
						// A stop reported by the service becomes a resumable pause.
						m_bisPlaybackPaused = true;
					}
					else
						m_btnPausePlay.setImageResource(R.drawable.aod_pause_normal);
				} else if (action.equals("GetPlayBackInfo")) {
					Bundle extras = intent.getExtras();
					int recieverType=extras.getInt("InfoRequesterType");
					// Requester types 0 and 1 are accepted; onResume and RequestPlayInfo ask with
					// 1.
					if(recieverType == 1 || recieverType == 0){
						m_iPlayContentID = extras.getInt("ContentID");
						m_iPlayContentDetailID = extras.getInt("AODPlayContentID");
					
						// Check Current Item is Playing Item
						if(m_iPlayContentID == m_iContentID) {
							m_CurrentPlayItem = (CILPlayListItem) extras.getSerializable("AODPlayIte,");
							m_bisInPlaying = extras.getBoolean("IsInPlaying");
			
							m_bisPlaying = extras.getBoolean("AODisPlaying");
							m_CurrentPlayPos = extras.getInt("AODPlayDuration", 0);
			
							m_selectedContentPosition = extras.getInt("CurrentPlayListIndex");
			
							m_selectedContentDuration = CDateTime.getDuration(m_CurrentPlayItem.Duration);
			
							if (!m_bisPlaying) {
								m_btnPausePlay.setImageResource(R.drawable.aod_play_normal);
								m_bisPlaying = false;
								m_StreamLoadingPanel.setVisibility(View.GONE);
							}
							
							m_iPlayListID = extras.getInt("PlayListID");

							// Waits until the download has filled the adapter, then reapplies
							// UpdateContentDetails with the new state.
							updatePlayBackInfo.removeCallbacks(update_play_info);
							updatePlayBackInfo.postDelayed(update_play_info, 1000);
						}
					}
				} else if (action.equals("GetSeekComplete")) {
					m_bisSeeking = false;
				} else if (action.equals("GetPlayListIndex")) {
					Bundle extras = intent.getExtras();
					int index = extras.getInt("CurrentPlayListIndex");
					// Ignores indices outside the current track list, including any that arrive
					// before the download.
					if (m_DetailListAdapter == null || index < 0 || index >= m_DetailListAdapter.getCount()) {
						return;
					}
					m_selectedContentPosition = index;
					m_lstMediaDetail.setItemChecked(m_selectedContentPosition, true);
					m_SelectedContentDetail = (CMediaDetail) m_DetailListAdapter.getItem(m_selectedContentPosition);
					m_lstMediaDetail.setSelection(m_selectedContentPosition - 1);
					showSelectedMediaInfo(m_SelectedContentDetail);
					m_ScrollView.scrollTo(0, m_iListItemHeight * m_selectedContentPosition);
				} else if (action.equals("ServiceStarted")) {
					m_ServiceStarted = true;
				} else if (action.equals("ReleaseService")) {
					// A released service drops all playback state to idle.
					m_ServiceStarted = false;
					ResetPlayInfo();
				} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					// Only a loss of network is reported; the dialog's buttons lead to OnExit or
					// TryAgain.
					if (CNetworkChecker.isNetworkAvailable(getApplicationContext()) == false) {
						ShowNetworkunAvailableDialog();			
					}
				}
			}

		}

		AdapterView.OnItemClickListener onMediaDetailListItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position , final long id) {
				m_lstMediaDetail.setItemChecked(position, true);
				// Tapping the already selected row changes nothing.
				if(!m_SelectedContentDetail.equals((CMediaDetail) m_lstMediaDetail.getAdapter().getItem(position))) {
					m_SelectedContentDetail = (CMediaDetail) m_lstMediaDetail.getAdapter().getItem(position);
					m_DetailListAdapter.setSelectedItem(m_SelectedContentDetail.ID, m_CurrentPlayItem.DetailID, onSelectedContentPlayClick);
					showSelectedMediaInfo(m_SelectedContentDetail);
				}
			}
		};

		final Handler updatePlayBackInfo = new Handler();
		/**
		 * Retries each second until the adapter has tracks, then runs UpdateContentDetails once
		 * and stops.
		 */
		Runnable update_play_info = new Runnable() {
			@Override
			public void run() {
				try {
					m_CurrentPlayPos += 1;
					if (m_bisFinished) return;

					if (m_DetailListAdapter != null && m_DetailListAdapter.getCount() > 0) {
						UpdateContentDetails();
					} else {
						updatePlayBackInfo.postDelayed(update_play_info, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					updatePlayBackInfo.postDelayed(update_play_info, 1000);
				}
			}
		};

		final Handler updateLoading = new Handler();
		/**
		 * While paused, asks the service for its state each second; once a reply shows playing,
		 * hands over to update_info and stops.
		 */
		Runnable update_Loading = new Runnable() {
			@Override
			public void run() {
				try {
					if (m_bisFinished) return;

					if (m_bisPlaying) {
						m_btnPausePlay.setImageResource(R.drawable.aod_pause_normal);

						updatePlayContentInfo.removeCallbacks(update_info);
						updatePlayContentInfo.postDelayed(update_info, 1000);
					} else {
						updateLoading.postDelayed(update_Loading, 1000);
						RequestPlayInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();

					updateLoading.postDelayed(update_Loading, 1000);
				}
			}
		};

		//region col list
		private void ShowAddtoPlayListPanel()
		{
			// Switches detail rows into add mode with addToPlayListListener and clears the header
			// until LoadPlayList fills it.
			m_PlayListPanel.setVisibility(View.VISIBLE);

			m_DetailListAdapter.setAddtoPlayListMode(true, addToPlayListListener);
			m_DetailListAdapter.notifyDataSetChanged();

			m_lblPlayListTitle.setText("");
			m_lblPlayListItemCount.setText("");
			m_imgPlayListLogo.setImageBitmap(null);

			LoadPlayList();
		}

		private void HideAddtoPlayListPanel()
		{
			m_PlayListPanel.setVisibility(View.GONE);
			// Turns add mode off so rows return to normal.
			m_DetailListAdapter.setAddtoPlayListMode(false, null);
			m_DetailListAdapter.notifyDataSetChanged();
		}

		AODDetailListAdapter.AddItemtoPlayListHandler addToPlayListListener = new AODDetailListAdapter.AddItemtoPlayListHandler() {
			@Override
			public void OnAddClicked(CMediaDetail item) {
				// Needs a loaded playlist and a free or purchased track. Order is one-based after
				// the last item: with 4 items the new one gets 5. On success the list is reloaded
				// from the database and scrolled to its end.
				if (m_PlayList == null){
					Toast.makeText(AODContentDetail.this, getString(R.string.playlist_add_error_message), TOAST_DURATION).show();
				} else {
					if(!item.Payment.IsFree && !item.Payment.IsPurchased){
						ShowToast(R.string.aod_add_to_playlist_without_purchase_error);
					}
					else{
						CILPlayListItem playListItem = new CILPlayListItem();
						playListItem.MainContentID = m_iContentID;
						playListItem.DetailID = item.ID;
						playListItem.Title = item.Title;
						playListItem.Description = m_ContentInfo.Title;
						playListItem.Duration = item.DurationTime;
						playListItem.Guid = item.MediaGuid;
						playListItem.ImageID = m_ContentInfo.Images[0];
						playListItem.lDuration = GetTotalSeconds(item.DurationTime);
						playListItem.HistoryBarContent = m_HistoryPath;
						playListItem.Order = m_PlayList.PlayListItems.size() + 1;

						obvaRenDB db = new obvaRenDB(AODContentDetail.this);

						if (db.AddItemtoPlayList(playListItem, m_PlayList.ID)) {
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(200);

							LoadPlayList(m_PlayList.ID);

							m_lstPlayList.setSelection(m_PlayList.PlayListItems.size() - 1);

							m_lblPlayListItemCount.setText(String.valueOf(m_PlayList.PlayListItems.size()));
						}
					}
				}
			}
		};

		//endregion

		private void ResetPlayInfo() {
			// Brings position and all playback flags back to idle.
			ResetProgress();
			InitVariable();
		}
		
		private int GetTotalSeconds(Date dt)
		{
			// Uses only the time of day: 01:02:03 gives 3600 + 120 + 3 = 3723; the date part is
			// ignored.
			return dt.getHours() * 3600 + dt.getMinutes() * 60 + dt.getSeconds();
		}

		// Request to get Current PlayList Info 
		// From Service
		private void RequestPlayInfo()
		{
			// Type 1 matches the requester types MyReceiver accepts.
			AODPlayService.RequestGetPlayBackInfo(this, 1);
		}
		
		@Override
		public void OnExit() {
			finish();
		}
	
		@Override
		public void TryAgain() {
			// Restarts the details download after a network failure.
			Init();
		}
	
		private void ShowNetworkunAvailableDialog() {
	
			LoadingDialog loadingDialog = new LoadingDialog(this, 1);	
			loadingDialog.setNetworkHandler(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
	
			loadingDialog.show();
		}
	
		private void LoadPlayList() {
			// Loads the playlist last saved by onPlayListSelect. If that one is gone but others
			// exist, GetPlayList is asked with -1; with no playlists the management screen opens
			// and add mode is turned off.
			m_lstPlayList.setAdapter(null);

			obvaRenDB db = new obvaRenDB(this);
			m_PlayList = db.GetPlayList(db.GetLastPlayListId());

			if (m_PlayList != null) {
				m_PlayList.PlayListItems = db.GetPlayListItem(m_PlayList.ID);
				m_lblPlayListTitle.setText(m_PlayList.NAME);
				m_lblPlayListItemCount.setText(String.valueOf(m_PlayList.ITEM_COUNT));
				m_imgPlayListLogo.setImageResource(CSettings.getPlayListImageID(m_PlayList.ImageName));
				m_PlayListAdapter = new AODContentDetail_PlayListAdapter(this, m_PlayList.PlayListItems, onRemove);
				m_lstPlayList.setAdapter(m_PlayListAdapter);
				m_lstPlayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else {
				if (db.GetAllPlayList().size() > 0) {
					m_PlayList = db.GetPlayList(-1);

					m_PlayList.PlayListItems = db.GetPlayListItem(m_PlayList.ID);
					m_lblPlayListTitle.setText(m_PlayList.NAME);
					m_lblPlayListItemCount.setText(String.valueOf(m_PlayList.ITEM_COUNT));
					m_imgPlayListLogo.setImageResource(CSettings.getPlayListImageID(m_PlayList.ImageName));
					m_PlayListAdapter = new AODContentDetail_PlayListAdapter(this, m_PlayList.PlayListItems, onRemove);
					m_lstPlayList.setAdapter(m_PlayListAdapter);
					m_lstPlayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				} else {
					Intent intent = new Intent(this, PlayListManagement.class);
					startActivity(intent);

					// Disable add to playlist
					m_DetailListAdapter.setAddtoPlayListMode(false, addToPlayListListener);
				}
			}
		}

		/**
		 * Reloads the given playlist and its items from the database and rebuilds the adapter; a
		 * missing playlist leaves the list empty.
		 */
		private void LoadPlayList(int playListID) {
			obvaRenDB db = new obvaRenDB(this);

			m_PlayList = new CILPlayList();
			m_PlayList = db.GetPlayList(playListID);

			m_lstPlayList.setAdapter(null);

			if (m_PlayList != null) 
			{
				m_PlayList.PlayListItems = db.GetPlayListItem(m_PlayList.ID);

				m_lblPlayListTitle.setText(m_PlayList.NAME);
				m_lblPlayListItemCount.setText(String.valueOf(m_PlayList.ITEM_COUNT));
				m_imgPlayListLogo.setImageResource(CSettings.getPlayListImageID(m_PlayList.ImageName));

				m_PlayListAdapter = null;
				m_PlayListAdapter = new AODContentDetail_PlayListAdapter(this,
						m_PlayList.PlayListItems, onRemove);

				m_lstPlayList.setAdapter(m_PlayListAdapter);
				m_lstPlayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			}
		}

		@Override
		public void OnRemoveClick(int itemId) {
	
			obvaRenDB db = new obvaRenDB(this);
			// Reloads the last saved playlist, which onPlayListSelect keeps equal to the one
			// shown.
			db.DeleteItemFromPlayList(m_PlayList.ID, itemId);
			
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(100);

			LoadPlayList();
		}

		private void showSelectPlayListDialog() {

			SelectPlayListDialog selectDialog = new SelectPlayListDialog(this, this);
			selectDialog.show();
		}

		@Override
		public void onPlayListSelect(int playListID) 
		{
			// The choice is saved so LoadPlayList() reopens it next time.
			obvaRenDB db = new obvaRenDB(this);
			
			LoadPlayList(playListID);
			
			db.SaveLastPlayListId(playListID);
		}
}
