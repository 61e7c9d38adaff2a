/*
 * Shows the detail screen for one on-demand video content and lets the user buy and play its
 * items. The content ID and history path come from saved state or the launching intent, and a
 * ContentDetailDownloader then fetches the data. OnMediaDetailDownloadComplete stores the content
 * info, payment and item list, and fills the header and item list. OnMetaDataDownloaded needs
 * m_ContentInfo to be set already; it builds the info section and starts the similar-media
 * download. Tapping an item shows it and loads its cover; opening it goes through purchase dialogs
 * when needed, then starts PlayVod with a resume position taken from the recent-play database.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILHistoryBar;
import com.fenvovo.obvaren.ipmediamobile.database.CRecentInfo;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.ondemand.play.PlayVod;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilmenuclient.CILMenuClient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives three kinds of asynchronous results: the content detail download, the similar-media
 * download and the cover image download.
 */
public class VODContentDetail extends BaseActivity 
	implements ContentDetailDownloader.DownloadContentDetailHandler
	, SimilarVODDownloader.DownloadSimilarMediaHandler
	, ImageDownloader.OnImageDownloadedListener
{
	/**
	 * Minimum age of the last stop before a resume backs up: 15 * 60 * 1000 = 900,000 ms.
	 */
	private static final int MINIMUM_MILLISECOND_SPEND_AFTER_LAST_PLAY = 15 * 60 * 1000;
	/**
	 * How far a resume backs up once the last stop is old enough: 60,000 ms.
	 */
	private static final int VIDEO_REVIEW_TIME_MILLIS = 1 * 60 * 1000;
	/**
	 * Two taps on the already-selected item count as an open only if they are less than this many
	 * milliseconds apart.
	 */
	private static final int DOUBLE_CLICK_TIME_DELTA = 1000;//milliseconds
	
	private ScrollView m_ScrollView;
	private TextView m_lblContentTitle;
	private TextView m_lblContentDiscription;
	private TextView m_lblSelectedMediaTitle;
	private TextView m_lblSelectedMediaDuration;
	private TextView m_lblSelectedMediaSeenCount;
	private TextView m_lblBuyContent;
	private TextView m_lblSelectedContentPrice;
	private TextView m_lblMediaDetail;
	private TextView m_lblMediaInfo;
	private TextView m_lblSimilarMedia;
	private RatingBar m_rtbContentRate;
	private ImageButton m_btnBuyContent;
	private ImageView m_imgContentImage;
	private ListView m_lstMediaDetail;
	private ExpandableListView m_exMediaInfo;
	private GridView m_gvSimilarMedia;
	private View m_vwSimilarMediaDivider;
	
	/**
	 * -1 marks a missing ID and makes onCreate finish the screen.
	 */
	private int m_iContentID;
	/**
	 * Comma-separated path shown in the history bar, saved with the instance and passed on to
	 * similar-content screens.
	 */
	private String m_HistoryPath;
	private ArrayList<CMediaDetail> m_DetailsMedia;
	private PaymentControl m_ContentPayment;
	private CMediaDetail m_SelectedContentDetail;
	private ContentDetailDownloader m_ContentDetailDownloader;
	private ImageDownloader m_ImageDownloader;
	private ProgressBar m_prgImageLoading;
	private SimilarVODDownloader m_SimilarMediaDownloader;
	private SimilarVODGridAdapter m_SimilarMediaAdapter;
	private ILHistoryBar m_HistoryBar;
	
	/**
	 * True from onPause or back until onResume; a late similar-media callback cancels its
	 * downloader instead of updating views.
	 */
	private boolean m_bIsFinished;
	/**
	 * Set once setMetaData has attached the info adapter; gates the info toggle and the
	 * similar-media restart in onResume.
	 */
	private boolean m_bisCompleteLoadExMedia;
	private Bitmap m_ContentImage;
	private CILMediaInfo m_ContentInfo;
	/**
	 * Cover picture ID last requested, so selecting an item with the same first cover does not
	 * download it again; -1 means none yet.
	 */
	private int m_DownloadingImageID;
	/**
	 * Time of the previous tap on the item list, used for double-tap detection.
	 */
	private long m_lLastIPGClickTime;
	/**
	 * Records in onPause whether the similar-media download had finished, so onResume knows
	 * whether to restart it.
	 */
	private boolean m_isCompleteDlSimilarMedia;
	/**
	 * Set true once the first batch of similar media has an adapter.
	 */
	public boolean isLoadedCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setParentActivityType(3);
		
		setContentView(R.layout.activity_vod_content_detail);
		// Saved state takes priority over the intent, so a recreated screen keeps the content it
		// showed.
		if(savedInstanceState == null){
			Bundle bundle = getIntent().getExtras();
			if(bundle == null){
				finish();
			}else{
				m_iContentID = bundle.getInt("ContentID",-1);
				m_HistoryPath = bundle.getString("HSBar");
			}	
		}else{
			m_iContentID = savedInstanceState.getInt("ContentID",-1);
			m_HistoryPath = savedInstanceState.getString("HSBar");			
		}
		// A bundle without "ContentID" yields the default -1 and the screen is closed.
		if(m_iContentID == -1){
			finish();
		}	
		// Views must be bound before Init starts the downloader whose callbacks write to them.
		InitControls();
		
		Init();
	}

	private void InitControls() {
		m_ScrollView = (ScrollView)findViewById(R.id.ScrollablePanel);
		m_lblContentTitle = (TextView) findViewById(R.id.lblContentTitle);
		m_lblContentDiscription = (TextView) findViewById(R.id.lblContentDiscription);
		m_lblSelectedMediaTitle = (TextView) findViewById(R.id.lblSelectedContentTitle);
		m_lblSelectedMediaDuration = (TextView) findViewById(R.id.lblSelectedContentDuration);
		m_lblSelectedContentPrice = (TextView) findViewById(R.id.lblSelectedContentPrice);
		m_lblSelectedMediaSeenCount = (TextView) findViewById(R.id.lblSelectedContentSeenCount);
		m_lblBuyContent = (TextView) findViewById(R.id.lblBuyContent);
		m_btnBuyContent = (ImageButton) findViewById(R.id.btnBuyContent);
		m_lblMediaDetail = (TextView) findViewById(R.id.lblMediaDetail);
		m_lblMediaInfo = (TextView) findViewById(R.id.lblMediaInfo);
		m_lblSimilarMedia = (TextView)  findViewById(R.id.lblSimilarMedia);
		m_vwSimilarMediaDivider = (View)  findViewById(R.id.dividerSimilarMedia);
		m_rtbContentRate = (RatingBar)  findViewById(R.id.rtbContentRate);
		m_imgContentImage = (ImageView) findViewById(R.id.imgContentImage);
		m_lstMediaDetail = (ListView) findViewById(R.id.lstMediaDetail);
		m_exMediaInfo = (ExpandableListView) findViewById(R.id.exlsMediaInfo);
		m_gvSimilarMedia = (GridView) findViewById(R.id.gvSimilarMedia);
		m_prgImageLoading = (ProgressBar) findViewById(R.id.prgImageLoading);
		
		
		// The bar is looked up only once, then filled from the comma-separated path received in
		// onCreate.
		if(m_HistoryBar == null )
			m_HistoryBar = (ILHistoryBar) findViewById(R.id.CategoryHistoryBar);
		
		m_HistoryBar.AddAllByCommaSeprate(m_HistoryPath);
		
		m_lblContentTitle.setTypeface(m_Font);
		m_lblSelectedMediaTitle.setTypeface(m_Font);
		m_lblSelectedMediaDuration.setTypeface(m_Font);
		m_lblSelectedMediaSeenCount.setTypeface(m_Font);
		m_lblBuyContent.setTypeface(m_Font);
		m_lblSelectedContentPrice.setTypeface(m_Font);
		m_lblContentDiscription.setTypeface(m_Font);
		m_lblMediaDetail.setTypeface(m_Font);
		m_lblMediaInfo.setTypeface(m_Font);
		m_lblSimilarMedia.setTypeface(m_Font);
		m_lstMediaDetail.setSelected(true);
		 
		// Taps on detail rows go to the selection and double-tap handler below.
		m_lstMediaDetail.setOnItemClickListener(onMediaDetailListItemClick);		
	}
	
	private void Init() {
		// Reset the lifecycle and selection state before a new download starts.
		m_bIsFinished = false;
		m_bisCompleteLoadExMedia = false;
		m_lLastIPGClickTime = 0;
		m_DownloadingImageID = -1;
		// Only one detail download may run; an older one is cancelled before its replacement
		// starts.
		if(m_ContentDetailDownloader != null){
			m_ContentDetailDownloader.CancelThread();
		}
		Log.i("SIM", " Content ID : " +m_iContentID);
		m_ContentDetailDownloader = new ContentDetailDownloader(true,VODContentDetail.this,m_iContentID, this);
		// The thread pool executor lets this task run at the same time as the image and
		// similar-media tasks instead of queuing behind them.
		m_ContentDetailDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}
	
	/**
	 * While the search box is shown the rating bar is hidden, so the title's RIGHT_OF rule is
	 * rewritten to drop the rating bar's id; the else branch restores that anchor.
	 */
	public void OnSearchBoxVisibilityChanged(boolean bVisible){
	if(bVisible){
		m_rtbContentRate.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_lblContentTitle.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF, -1);
		
		m_lblContentTitle.setLayoutParams(lp);
	}else{
		m_rtbContentRate.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_lblContentTitle.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF, m_rtbContentRate.getId());
		
		m_lblContentTitle.setLayoutParams(lp);
	}
} 
	
	protected void onPause(){
		if(m_ContentDetailDownloader != null){
			m_ContentDetailDownloader.CancelThread();
		}
		// The finished state is sampled before cancelling, because after CancelThread the task
		// could no longer tell a completed download from a stopped one.
		if(m_SimilarMediaDownloader != null){
			if(m_SimilarMediaDownloader.getStatus() == AsyncTask.Status.FINISHED)
				m_isCompleteDlSimilarMedia = true;
			else
				m_isCompleteDlSimilarMedia = false;
			m_SimilarMediaDownloader.CancelThread();
		}else{
			m_isCompleteDlSimilarMedia = false;
		}
		// From here on, similar-media callbacks that arrive late cancel their downloader instead
		// of touching views.
		m_bIsFinished = true;
		super.onPause();
	}
	
	protected void onResume(){
		super.onResume();
		this.setParentActivityType(3);
		// Restart the similar download only if it was interrupted and the metadata it normally
		// follows is already loaded; otherwise showContentDetail starts it.
		if(!m_isCompleteDlSimilarMedia && m_bisCompleteLoadExMedia){
			if(m_SimilarMediaDownloader != null){
				m_SimilarMediaDownloader.CancelThread();
			}
			// Same arguments as the start in showContentDetail.
			m_SimilarMediaDownloader = new SimilarVODDownloader(this, m_iContentID, 384,  this);
			m_SimilarMediaDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
		m_bIsFinished = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// These keys must match those read in onCreate and put on the intents that open this
		// screen.
		outState.putInt("ContentID", m_iContentID);
		outState.putString("HSBar", m_HistoryPath);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate; getInt without a default yields 0 if the key is absent.
		m_iContentID = savedInstanceState.getInt("ContentID");
		m_HistoryPath = savedInstanceState.getString("HSBar");
	}
	
	public void OnButtonClick(View v) {
		int ID = v.getId();
		// Each section label toggles its list and swaps the bullet drawable: for the "en" language
		// code the bullet sits on the left, otherwise on the right.
		if(ID == R.id.btnBack){
			onBackPressed();
		}else if(ID == R.id.lblMediaDetail){
			if(m_lstMediaDetail.getVisibility() == View.VISIBLE){
				m_lstMediaDetail.setVisibility(View.GONE);
				if(CSettings.getLangCode() == "en")
					m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_en, 0, 0, 0);
				else
					m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet, 0);
			}else{
				m_lstMediaDetail.setVisibility(View.VISIBLE);
				// An expanded detail list is resized to the summed height of its rows.
				setListViewHeightBasedOnChildren(m_lstMediaDetail);
				if(CSettings.getLangCode() == "en")
					m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
				else
					m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
			}
		}else if(ID == R.id.lblMediaInfo){
			// Ignored until setMetaData has attached an adapter, since setExListHeight reads the
			// adapter's row count.
			if(m_bisCompleteLoadExMedia){
				if(m_exMediaInfo.getVisibility() == View.VISIBLE){
					m_exMediaInfo.setVisibility(View.GONE);
					if(CSettings.getLangCode() == "en")
						m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_en, 0, 0, 0);
					else
						m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet, 0);
				}else{
					m_exMediaInfo.setVisibility(View.VISIBLE);
					setExListHeight(m_exMediaInfo);
					if(CSettings.getLangCode() == "en")
						m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
					else
						m_lblMediaInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
				}
			}
		}else if(ID == R.id.lblSimilarMedia){
			if(m_gvSimilarMedia.getVisibility() == View.VISIBLE){
				m_gvSimilarMedia.setVisibility(View.GONE);
				if(CSettings.getLangCode() == "en")
					m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_en, 0, 0, 0);
				else
					m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet, 0);
			}else{
				m_gvSimilarMedia.setVisibility(View.VISIBLE);
				if(CSettings.getLangCode() == "en")
					m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
				else
					m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
			}
		} else if(ID == R.id.lblBuyContent || ID == R.id.btnBuyContent){
			// Header buy button: whole-content purchase without playing afterwards.
			Vibrate(100);
			BuyContent(false); 
		}
	}

	/**
	 * Call Buy Content Dialog 
	 * @param bPlaySelectedMediaAfterPurchase
	 * 		if it's true then after User Purchase 
	 * 		MOVIE will be open after payment
	 */
	private void BuyContent(final boolean bPlaySelectedMediaAfterPurchase){
		// Does nothing until the detail download has supplied payment data.
		if (m_ContentPayment != null) {
			if (m_ContentPayment.HasSponser){
				ShowContentSponserList(bPlaySelectedMediaAfterPurchase);
			}else{
				// Without sponsors the confirm dialog gets sponsor ID -1, no name or image, and
				// the full price followed by the price unit.
				String sPrice = m_ContentPayment.FullPrice + " " + CSettings.PriceUnit;
				ConfirmBuyContent(bPlaySelectedMediaAfterPurchase, -1, null, null, sPrice,m_ContentInfo.Title);
			}
		}
	}
	
	/**
	 * Show Content's Sponser List
	 * <br>call {@link SelectSponsorDialog} for select Sponser
	 * @param bPlaySelectedMediaAfterPurchase
	 * 		<br>if it's true then after User Purchase 
	 * 		<br>MOVIE will be open after payment
	 */
	private void ShowContentSponserList(final boolean bPlaySelectedMediaAfterPurchase) {
		// The dialog lists the content's sponsor prices; picking one opens the confirm dialog with
		// that sponsor's ID, name, image and price.
		SelectSponsorDialog dialog = new SelectSponsorDialog(VODContentDetail.this, m_ContentPayment.Prices);
		dialog.SetOnSponsorSelectListener(new SelectSponsorDialog.OnSponsorSelectHandler() {
			@Override
			public void OnSponsorSelect(CILMediaPrice SelectedPrice) {
				String sPrice = SelectedPrice.Price + " " + CSettings.PriceUnit;
				ConfirmBuyContent(bPlaySelectedMediaAfterPurchase, SelectedPrice.SponsorID, SelectedPrice.SponsorName, SelectedPrice.SponserImage, sPrice,m_ContentInfo.Title);
			}
		});
		dialog.show();
	}

	/**
	 * Show Content Purchase Dialog
	 * <br>{@link PurchaseDialog} for User Confirm Purchase
	 */
	private void ConfirmBuyContent(final boolean bPlaySelectedMediaAfterPurchase, final int iSponserID,
		final String sSponserName, final Bitmap bmpSponserImage, String sPrice,String sTitle) {
		
		// true here and false in ConfirmBuySelectedMedia tell the dialog whether the whole content
		// or one item is being bought.
		PurchaseDialog dialog = new PurchaseDialog(VODContentDetail.this, true, sSponserName, bmpSponserImage, sTitle, sPrice);
		dialog.SetOnPurchaseConfirmListener(new PurchaseDialog.PurchaseConfirmListener() {
			@Override
			public void OnConfirmPurchase() {
				// On success the local payment state is updated, so the buy button and every
				// item's price label change without a new download.
				if (PerformContentPurchase(iSponserID)){
					m_ContentPayment.IsPurchased = true;
					m_ContentPayment.IsForSale = false;
					SetAllMediaAsPurchased(iSponserID, sSponserName);
					HideBuyContentButton();
					ShowPurchaseSuccess();
					if(bPlaySelectedMediaAfterPurchase){
						PlaySelectedMedia();
					}					
				}else{
					ShowPurchaseFailed();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Send Content Purchase Confirm to Server
	 * 
	 * @param iSponserID	SponserID
	 * @return boolean
	 * <br>true if purchase success
	 * <br>false if purchase fail
	 */
	private boolean PerformContentPurchase(int iSponserID) {
		boolean bSuccess;
		try {
			// Each purchase opens its own connection with the credentials from CSettings and
			// disconnects afterwards.
			CILMenuClient MenuClient = new CILMenuClient();
			MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle, 
					CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword);
			bSuccess = MenuClient.ConfirmVideoContentPurchase(m_iContentID, iSponserID);
			MenuClient.Disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}


	/**
	 * Marks every row in the detail adapter as bought with the given sponsor, then redraws the
	 * list.
	 */
	protected void SetAllMediaAsPurchased(int iSponserID, String sSponserName) {
		VODDetailListAdapter detailAdapter = (VODDetailListAdapter)m_lstMediaDetail.getAdapter();
		int iCount = detailAdapter.getCount();
		for(int iIndex = 0 ; iIndex < iCount ; iIndex++){
			CMediaDetail Item = detailAdapter.getItem(iIndex);
			Item.Payment.SetAsPurchased(getResources(), iSponserID, -1, sSponserName);
		}
		detailAdapter.notifyDataSetChanged();
		// getCheckedItemPosition returns -1 when no row is checked; otherwise the checked row's
		// info panel is refreshed so its price label shows the purchase.
		if(m_lstMediaDetail.getCheckedItemPosition() > -1){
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

	/**
	 * A tap on another row selects it, shows its info and moves the play button to it. A second
	 * tap on the already-selected row opens it only within DOUBLE_CLICK_TIME_DELTA: taps at 5,000
	 * and 5,600 ms (600 < 1000) open it, taps at 5,000 and 6,200 ms do not.
	 */
	AdapterView.OnItemClickListener onMediaDetailListItemClick = new AdapterView.OnItemClickListener() { 

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long clickTime = System.currentTimeMillis();
			Log.i("DC","Click Item");
			// The row is checked before the comparison; m_SelectedContentDetail must already be
			// set, which UpdateContentDetails does.
			m_lstMediaDetail.setItemChecked(position, true);
			
			if(!m_SelectedContentDetail.equals((CMediaDetail)m_lstMediaDetail.getAdapter().getItem(position))){
				m_SelectedContentDetail = (CMediaDetail)m_lstMediaDetail.getAdapter().getItem(position);
				showSelectedMediaInfo(m_SelectedContentDetail);
				((VODDetailListAdapter)m_lstMediaDetail.getAdapter()).setPlayClickListener(onPlayButtonClick,position);
				((VODDetailListAdapter)m_lstMediaDetail.getAdapter()).notifyDataSetChanged();
			}else{
				Log.i("DC","Click on Item"+ clickTime+" LastClick Time : "+m_lLastIPGClickTime);
				if(clickTime-m_lLastIPGClickTime < DOUBLE_CLICK_TIME_DELTA){
					OpenSelectedMedia();
				}
			}
			// Updated on every tap, so the window is always measured from the tap immediately
			// before.
			m_lLastIPGClickTime = System.currentTimeMillis();
			
		}
	};

	 /**
	  * Opens another instance of this screen for the similar content, passing this screen's
	  * history path; the title this screen added to the bar is not part of that path.
	  */
	 AdapterView.OnItemClickListener onSimilarMediaClick = new AdapterView.OnItemClickListener() { 

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CSimilarMedia selectedSimMedia = (CSimilarMedia)m_SimilarMediaAdapter.getItem(position);
			Intent mediaContent = new Intent(VODContentDetail.this, VODContentDetail.class);
			mediaContent.putExtra("ContentID", selectedSimMedia.ContentId);
			mediaContent.putExtra("HSBar", m_HistoryPath);
			startActivity(mediaContent);
		}
	};
	
	View.OnClickListener onPlayButtonClick =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Vibrate(100);
			OpenSelectedMedia();	
		}
	};
	
	/**
	 * Free or bought items play at once. An item not for sale on its own leads to the
	 * whole-content purchase, which plays it afterwards. An item for sale on its own shows its
	 * sponsor list or a confirm dialog with its full price.
	 */
	private void OpenSelectedMedia(){
		if (m_SelectedContentDetail != null) {
			PaymentControl Payment = m_SelectedContentDetail.Payment;
			if (Payment.IsFree || Payment.IsPurchased) {
				PlaySelectedMedia();
			} else if (!Payment.IsForSale) {
				BuyContent(true);
			} else {
				// Payment.IsForSale = true
				if (Payment.HasSponser) {
					// Show Sponsor List
					ShowDetailSponserList(m_SelectedContentDetail);
				} else {
					// Show Price
					String sPrice = Payment.FullPrice + " " + CSettings.PriceUnit;
					ConfirmBuySelectedMedia(m_SelectedContentDetail.ID, -1, null, null, sPrice,m_SelectedContentDetail.Title);
				}
			}
		}
	}

	/**
	 * Same flow as the content sponsor list, but with the item's prices, ID and title.
	 */
	private void ShowDetailSponserList(final CMediaDetail MediaItem) {
		SelectSponsorDialog dialog = new SelectSponsorDialog(VODContentDetail.this, MediaItem.Payment.Prices);
		dialog.SetOnSponsorSelectListener(new SelectSponsorDialog.OnSponsorSelectHandler() {
			@Override
			public void OnSponsorSelect(CILMediaPrice SelectedPrice) {
				String sPrice = SelectedPrice.Price + " " + CSettings.PriceUnit;
				ConfirmBuySelectedMedia(MediaItem.ID, SelectedPrice.SponsorID, SelectedPrice.SponsorName, SelectedPrice.SponserImage, sPrice,MediaItem.Title);
			}
		});
		dialog.show();
	}

	
	private void ConfirmBuySelectedMedia(final int iDetailID, final int iSponserID,
			final String sSponserName, final Bitmap bmpSponserImage, String sPrice, String sTitle) {
		PurchaseDialog dialog = new PurchaseDialog(VODContentDetail.this, false, sSponserName, bmpSponserImage, sTitle, sPrice);
		dialog.SetOnPurchaseConfirmListener(new PurchaseDialog.PurchaseConfirmListener() {
			@Override
			public void OnConfirmPurchase() {
				// A successful item purchase marks only the selected item as bought and always
				// starts playback.
				if (PerformMediaPurchase(iDetailID, iSponserID)) {
					SetCurrentItemAsPurchased(iSponserID, sSponserName);
					ShowPurchaseSuccess();
					PlaySelectedMedia();
				}else{
					ShowPurchaseFailed();
				}
			}
		});
		dialog.show();
	}


	
	/**
	 * Like PerformContentPurchase, but confirms one detail item by its ID.
	 */
	private boolean PerformMediaPurchase(int iDetailID, int iSponserID) {
		boolean bSuccess;
		try {
			CILMenuClient MenuClient = new CILMenuClient();
			MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle, 
					CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword);
			bSuccess = MenuClient.ConfirmVideoPurchase(iDetailID, iSponserID);
			MenuClient.Disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}
	
	/**
	 * Updates only the selected item, then refreshes the checked row's info panel as
	 * SetAllMediaAsPurchased does.
	 */
	protected void SetCurrentItemAsPurchased(int iSponserID, String sSponserName) {
		VODDetailListAdapter detailAdapter = (VODDetailListAdapter)m_lstMediaDetail.getAdapter();
		m_SelectedContentDetail.Payment.SetAsPurchased(getResources(), iSponserID, -1, sSponserName);
		detailAdapter.notifyDataSetChanged();
		if(m_lstMediaDetail.getCheckedItemPosition() > -1){
			CMediaDetail selected = (CMediaDetail)m_lstMediaDetail.getAdapter().getItem(m_lstMediaDetail.getCheckedItemPosition());
			showSelectedMediaInfo(selected);
		}
	}

	private void PlaySelectedMedia() {
		obvaRenDB DB = new obvaRenDB(this);
		
		CRecentInfo info = DB.GetRecentVodPlay(m_SelectedContentDetail.ID);
		if(info != null){
			// Going on steps back VIDEO_REVIEW_TIME_MILLIS once at least
			// MINIMUM_MILLISECOND_SPEND_AFTER_LAST_PLAY has passed since the last stop; starting over plays from 0.
			final long lStopTimeStamp = info.lStopTimeStamp;
			// Stopped at 600,000 ms twenty minutes ago: 20 min >= 15 min gives a 60,000 ms review
			// and a seek to 540,000. Stopped five minutes ago: seek 600,000. A position of 30,000
			// with review is clamped by max to 0.
			int iReviewMillis = (TimeManager.getTime() - lStopTimeStamp >= MINIMUM_MILLISECOND_SPEND_AFTER_LAST_PLAY) ? VIDEO_REVIEW_TIME_MILLIS : 0;
			final int iSeekTimeMillis = Math.max(0, info.iPosition - iReviewMillis);
			// The first listener starts over from 0 and the second resumes at the computed
			// position; both pass the stored stop time.
			new VodResumeDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenVodPlayActivity(0, lStopTimeStamp);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenVodPlayActivity(iSeekTimeMillis, lStopTimeStamp);
				}
			}, null).show();
		}else{
			// With no stored record, playback starts at 0 and the recent-play time is 0.
			OpenVodPlayActivity(0,0);
		}
	}

	/**
	 * 
	 * @param iSeekTimeMillis
	 * 		Time of video in Millisecond that will be seek
	 * @param lRecentPlayTime
	 * 		Recent Play time which found at database
	 */
	private void OpenVodPlayActivity(int iSeekTimeMillis,long lRecentPlayTime){
		Intent playIntent = new Intent(VODContentDetail.this, PlayVod.class);
		// Holds the last downloaded cover, or null if none has arrived yet.
		playIntent.putExtra("VODContentImage", m_ContentImage);
		// The cover ID is passed only when the item has at least one picture.
		if(m_SelectedContentDetail.CoverPictures != null && m_SelectedContentDetail.CoverPictures.length > 0)
			playIntent.putExtra("VODContentImageID", m_SelectedContentDetail.CoverPictures[0]); 
		// Texts are read from the labels, so they describe the item currently shown in the info
		// panel.
		playIntent.putExtra("VODContentTitle", m_lblContentTitle.getText());
		playIntent.putExtra("VODContentDetailTitle",m_lblSelectedMediaTitle.getText());
		playIntent.putExtra("VODContentDescription", m_lblContentDiscription.getText());
		playIntent.putExtra("VODContentDuration", m_lblSelectedMediaDuration.getText());
		playIntent.putExtra("VODContentRate", m_rtbContentRate.getRating());
		
		playIntent.putExtra("VODContentDetailID", m_SelectedContentDetail.ID);
		playIntent.putExtra("VODContentID", m_iContentID);
		
		playIntent.putExtra("VODContentGUID", m_SelectedContentDetail.MediaGuid);
		playIntent.putExtra("VODLastPlayedPosition", iSeekTimeMillis);
		playIntent.putExtra("VODRecentPlayTime", lRecentPlayTime );
		
		
		startActivity(playIntent);
	}

	@Override
	public void OnMetaDataDownloaded(ArrayList<CILMetadata> metaDataList) {
		// A null list is ignored, leaving the info section unloaded and the similar download not
		// started.
		if(metaDataList != null){
			m_ContentInfo.MetadataList = metaDataList;
			showContentDetail();
		}
	}
	
	/**
	 * Builds the info section, then replaces any running similar download with a new one;
	 * exceptions are only printed.
	 */
	private void showContentDetail(){
		try{
			
			setMetaData();
					
			if(m_SimilarMediaDownloader != null){
				m_SimilarMediaDownloader.CancelThread();
			}
			m_SimilarMediaDownloader = new SimilarVODDownloader(this, m_iContentID,384,  this);
			m_SimilarMediaDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void UpdateContentInfo(){
		try{
			// Every step is inside the try, so an exception stops the rest of the header update
			// and is only printed.
			m_lblContentTitle.setText(m_ContentInfo.Title);
			m_rtbContentRate.setRating(m_ContentInfo.Ranking);
			
			m_lblContentDiscription.setText(m_ContentInfo.Description);
			// Appends this content's title to the history bar after the path received in onCreate.
			m_HistoryBar.AddItem(m_ContentInfo.Title);
			
			// Content type 8 selects the movie label for the detail section; any other type
			// selects the serial label.
			if(m_ContentInfo.ContentType == 8){
				m_lblMediaDetail.setText(getString(R.string.ondemand_movie_detail_Label));
			}else {
				m_lblMediaDetail.setText(getString(R.string.ondemand_serial_detail_Label));
			}
			
			// The buy button is shown only when the whole content is for sale.
			if (m_ContentPayment.IsForSale) {
				m_lblBuyContent.setVisibility(View.VISIBLE);
				m_btnBuyContent.setVisibility(View.VISIBLE);
			} else {
				m_lblBuyContent.setVisibility(View.GONE);
				m_btnBuyContent.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void UpdateContentDetails(){
		// A new adapter is built for each download, replacing the previous list.
		VODDetailListAdapter detailAdapter = new VODDetailListAdapter(this, m_DetailsMedia);
		m_lstMediaDetail.setAdapter(detailAdapter);
		m_lstMediaDetail.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The first item is checked and selected by default; an empty list closes the screen,
		// although the caller already returns on that case.
		if(m_DetailsMedia != null && m_DetailsMedia.size() > 0){
			m_lstMediaDetail.setItemChecked(0, true);
			m_SelectedContentDetail = detailAdapter.getItem(0);
		}else{
			finish();
		}
		
		showSelectedMediaInfo(m_SelectedContentDetail);
		
		if(CSettings.getLangCode() == "en")
			m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
		else
			m_lblMediaDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
		
		// Both the detail list and the similar grid start expanded, with the matching bullet
		// drawable.
		m_lstMediaDetail.setVisibility(View.VISIBLE);
		setListViewHeightBasedOnChildren(m_lstMediaDetail);
		
		m_gvSimilarMedia.setVisibility(View.VISIBLE);
		if(CSettings.getLangCode() == "en")
			m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_bullet_expand, 0, 0, 0);
		else
			m_lblSimilarMedia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_bullet_expand, 0);
		
		// Resets the scroll position for the newly loaded content.
		m_ScrollView.scrollTo(0, 0);
		// The play button starts on row 0, the selected row.
		detailAdapter.setPlayClickListener(onPlayButtonClick, 0);
		detailAdapter.notifyDataSetChanged();
	}
	
	private void showSelectedMediaInfo(CMediaDetail MediaDetail){
		if(MediaDetail != null){
			m_lblSelectedMediaTitle.setText(MediaDetail.Title);
			// Items of type 110 show "-" as the view count and a fixed short time string instead
			// of their duration.
			if(MediaDetail.Type == 110) {
				m_lblSelectedMediaSeenCount.setText("-");
				m_lblSelectedMediaDuration.setText(getString(R.string.time_short));
			}else {
				m_lblSelectedMediaSeenCount.setText(MediaDetail.ViewCount);
				m_lblSelectedMediaDuration.setText(MediaDetail.Duration);
			}
			
			// An item without its own description shows the content's description.
			if(MediaDetail.Description != null && !MediaDetail.Description.isEmpty()){
				m_lblContentDiscription.setText(MediaDetail.Description);
			}else{
				m_lblContentDiscription.setText(m_ContentInfo.Description);
			}
			
			// A new download starts only when the first cover differs from the one last requested;
			// the image is cleared and the previous download cancelled, and a repeated cover keeps
			// the current image.
			if(MediaDetail.CoverPictures != null && MediaDetail.CoverPictures.length > 0 && m_DownloadingImageID != MediaDetail.CoverPictures[0]){
				m_imgContentImage.setImageBitmap(null);
				if(m_ImageDownloader != null){
					m_ImageDownloader.CancelThread();
				}
				m_ImageDownloader = new ImageDownloader(VODContentDetail.this, MediaDetail.CoverPictures[0], 384, 384, this);
				m_ImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					
				m_prgImageLoading.setVisibility(View.VISIBLE);
				m_DownloadingImageID = MediaDetail.CoverPictures[0];
			}else if(MediaDetail.CoverPictures == null || MediaDetail.CoverPictures.length == 0){
				m_prgImageLoading.setVisibility(View.GONE);
			}
			
			ShowPaymentInfo(MediaDetail.Payment);						
		}
	}

	/**
	 * Checked in order: free, then bought (naming the sponsor only when its ID is above 0), then
	 * the price text in both remaining branches.
	 */
	private void ShowPaymentInfo(PaymentControl Payment) {
		if (Payment.IsFree) {
			m_lblSelectedContentPrice.setText(getString(R.string.Free));
		} else if (Payment.IsPurchased) {
			if (Payment.PurchasedSponserID > 0) {
				m_lblSelectedContentPrice.setText(getString(R.string.Purchased_By) + " " + Payment.PurchasedSponserName);
			} else {
				m_lblSelectedContentPrice.setText(getString(R.string.Purchased));
			}
		} else if (!Payment.IsForSale) {
			// Show Price
			m_lblSelectedContentPrice.setText(Payment.PriceText);
		} else {
			m_lblSelectedContentPrice.setText(Payment.PriceText);
		}
	}

	private void setMetaData(){
		
		List<CMetaData> metaDataList = PrepareMetaDataforShow();
		
		// All groups are expanded at once, and m_bisCompleteLoadExMedia tells the info toggle and
		// onResume that the adapter exists.
		VODInfoExpandableListAdapter exAdapter = new VODInfoExpandableListAdapter(getApplicationContext(), metaDataList);
        m_exMediaInfo.setAdapter(exAdapter); 
        int count = exAdapter.getGroupCount();
        for (int iGroupIndex = 0; iGroupIndex < count; iGroupIndex++)
        	m_exMediaInfo.expandGroup(iGroupIndex);
        
        m_bisCompleteLoadExMedia = true;
	}
	
	/**
	 * Always starts with the age group holding one child from MpaaRating, adds a subject group
	 * only if there are subjects, then adds one group per metadata caption.
	 */
	private List<CMetaData> PrepareMetaDataforShow(){
		LinkedHashMap<String,ArrayList<String>> m_Items = new LinkedHashMap<String, ArrayList<String>>();
		List<CMetaData> metaDataList = new ArrayList<>();
		
		
		// MPAA Rating  -- Age Group
		CMetaData metaData = new CMetaData(getString(R.string.ondemand_age_group_label));
		metaData.AddChildren(m_ContentInfo.MpaaRating.Title);
		metaDataList.add(metaData);
		
		// Subjects
		if (m_ContentInfo.Subjects != null && m_ContentInfo.Subjects.size() > 0) {
			CMetaData metaData1 = new CMetaData(getString(R.string.ondemand_media_subject_label));
			for (String subject : m_ContentInfo.Subjects) {
				metaData1.AddChildren(subject);
			}
			metaDataList.add(metaData1);
		}
		
		// others
		for(CILMetadata cmetaData : m_ContentInfo.MetadataList){
			if(m_Items.containsKey(cmetaData.Caption)){
				ArrayList<String> list = m_Items.get(cmetaData.Caption);
				list.add(cmetaData.Title);
			}else{
				ArrayList<String> list = new ArrayList<String>();
				list.add(cmetaData.Title);
				m_Items.put(cmetaData.Caption, list);
			}
		}
		for(Map.Entry<String, ArrayList<String>> entry: m_Items.entrySet()){
			CMetaData metaData1 = new CMetaData(entry.getKey());
			for(String childEntry: entry.getValue()){
				metaData1.AddChildren(childEntry);			
			}
			metaDataList.add(metaData1);
		}
		
		return metaDataList;
	}
	
	@Override
	public void OnSimilarMediaDownloadCompleted(
			final ArrayList<CSimilarMedia> SimilarMediaDetail, final boolean bFirstLoad) {
		// The callback may come from a worker thread, so views are touched only inside the
		// UI-thread runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first batch creates the grid adapter and the click listener; later batches
				// assume that adapter exists and only refresh it.
				if(bFirstLoad) {
					Log.i("SIM","Downloaded Sim : "+ SimilarMediaDetail.size());
					m_SimilarMediaAdapter = new SimilarVODGridAdapter(VODContentDetail.this, SimilarMediaDetail);
					m_gvSimilarMedia.setAdapter(m_SimilarMediaAdapter);
					isLoadedCategory = true;
					m_gvSimilarMedia.setOnItemClickListener(onSimilarMediaClick);
				}else {
					// Later batches show the label, divider and grid only while the screen is
					// active and the adapter has items; otherwise the downloader is cancelled.
					if (m_bIsFinished == false) {
						if (m_SimilarMediaAdapter.getCount() > 0) {
							m_SimilarMediaAdapter.notifyDataSetChanged();
							m_lblSimilarMedia.setVisibility(View.VISIBLE);
							m_vwSimilarMediaDivider.setVisibility(View.VISIBLE);
							m_gvSimilarMedia.setVisibility(View.VISIBLE);
						}
					} else {
						m_SimilarMediaDownloader.CancelThread();
					}
				}
			}
		});
	}
	
	/**
	 * Gives the list a fixed height equal to all its rows, measured one by one through the adapter
	 * while reusing a single row view.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter != null) {
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        // Starts at 15 px. Three rows of 100 px with 2 px dividers give 15 + 300 + 2 * 2 = 319
	        // px; with no rows the result is 15 minus one divider height.
	        int totalHeight = 15;
	        View view = null;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            
	            view = listAdapter.getView(i, view, listView);
	            // Only the first row gets explicit layout params, and the reused view keeps them
	            // for the later rows.
	            if (i == 0){
	            	view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	            }
	            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	            totalHeight += view.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	        listView.requestLayout();
	    }
	}
	
	/**
	 * Sizes the list by its flattened row count (groups plus expanded children) at 27 dp per row:
	 * at density 2.0 each row is (int)(54.5) = 54 px, so 10 rows give 540 px.
	 */
	private void setExListHeight(final ExpandableListView exList){
		final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		int count = exList.getAdapter().getCount();
		// each row is 27dp, converted to pixels
		exList.getLayoutParams().height = count * (int)(27 * scale + 0.5f);
		
		// Any group the user collapses is expanded again at once, so the fixed height keeps
		// matching the rows.
		exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				exList.expandGroup(groupPosition);
			}
		});
	} 
	
	public void onBackPressed(){
		// Set before leaving so that a similar-media callback arriving late cancels its
		// downloader.
		m_bIsFinished = true;
		super.onBackPressed();		
	};
	
	@Override
	public void OnImageDownloadCompleted(Bitmap DownloadedImage,
			int downloadedImageID) {
		// The bitmap is kept for the PlayVod intent as well as shown.
		m_prgImageLoading.setVisibility(View.GONE);
		m_ContentImage = DownloadedImage;
		m_imgContentImage.setImageBitmap(m_ContentImage);
	}
	
	@Override
	public void OnMediaDetailDownloadComplete(PaymentControl ContentPayment,
			CILMediaInfo ContentInfo, ArrayList<CMediaDetail> DetailsMedia) {
		// Missing content info or an empty item list closes the screen.
		if(ContentInfo == null || DetailsMedia == null || DetailsMedia.size() == 0){
			finish();
			return;
		}
		// Stop Downloading Similar Media 
		if(m_SimilarMediaDownloader != null){
			m_SimilarMediaDownloader.CancelThread();
		}
		// The fields are set before the two updates below, because both read them.
		m_ContentInfo = ContentInfo;
		m_DetailsMedia = DetailsMedia;
		m_ContentPayment = ContentPayment;
		UpdateContentInfo();
		
		UpdateContentDetails();
	}
	
}
