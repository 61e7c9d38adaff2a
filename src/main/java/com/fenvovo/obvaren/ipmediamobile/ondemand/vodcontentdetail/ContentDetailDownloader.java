package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.ILProximateViewCount;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContentDetail;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaPrice;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVideoContentDetail;

import java.util.ArrayList;

/**
 * Fetches one content's details on a background thread, builds the payment controls and the UI
 * detail list, then publishes the details and the metadata to the listener on the UI thread.
 */
public class ContentDetailDownloader extends AsyncSocketTask<Void, Integer, Void> {

		
	// ------------------- Constants -----------------------
	private static final String TAG = "ContentLoader ***";	// Log tag name
	private static final int PUBLISH_CONTENT = 1000; 		// Publish all content details for UI
	private static final int PUBLISH_METADATA = 1001; 		// Publish meta-data list for UI
	private static final int SPONSER_IMAGE_SIZE = 64;		// Size of the sponser image to pull up
	
	// ------------------- Helpers -------------------------
	private obvaRenDB m_obvaRenDB; // Database that holds the images cache
	private Context m_Context; // Context
	private BitmapFactory.Options m_opt;
	
	// ------------------- Members -------------------------
	private CILMediaInfo m_ContentInfo; // Content Details
	private DownloadContentDetailHandler m_DownloadListener; // Interface to download result call-back 
	private boolean m_bIsVideo; // Flag that indicates whether the details are for video or audio content
	private ArrayList<CMediaDetail> m_DetailsMedia; // Details for UI
	private int m_iContentID; // Current content id
	private ArrayList<CILMediaPrice> m_MediaPricesList = null; // the price list of the content
	private PaymentControl m_ContentPayment; // The content payment controller
	private ArrayList<CILMetadata> m_MetaDataList;
	private ILProximateViewCount m_ProximateCount;
	
	/**
	 * A callback interface that returns the content details
	 */
	public interface DownloadContentDetailHandler {
		
		/**
		 *  This is a call back function that calls when the download completes successfully.
		 *  @param payment - payment control for the media content
		 *  @param contentInfo - ILMediaContentInfo
		 *  @param mediaDetails - list of media details
		 */
		public void OnMediaDetailDownloadComplete(PaymentControl payment, CILMediaInfo contentInfo,
				ArrayList<CMediaDetail> mediaDetails);
		
		/**
		 *  This is a call back function that calls when the meta-data download completes.
		 *  @param MetaData - Array List of CILMetadata that was downloaded
		 */
		public void OnMetaDataDownloaded(ArrayList<CILMetadata> MetaData);
	}
	
	
	/**
	 * Constructor
	 * @param bIsVideo - Flag that indicates whether the details are for video or audio content
	 * @param Context - Application Context
	 * @param iContentID - Current content id
	 * @param DownloadListener - Listener that will get the callback in case of download completed
	 */
	public ContentDetailDownloader(boolean bIsVideo, Context Context, 
			 int iContentID, DownloadContentDetailHandler DownloadListener){
		m_bIsVideo = bIsVideo;
		m_iContentID = iContentID;
		m_DownloadListener = DownloadListener;
		m_Context = Context;
		this.Init();
	}

	
	/**
	 * Init function for the downloader
	 */
	private void Init(){
		m_opt = new BitmapFactory.Options();
		// Only kept in the options object; decoding here goes through the cache and the menu
		// client, so this setting never reaches them.
		m_opt.inPurgeable = true;
		m_ProximateCount = new ILProximateViewCount(m_Context.getResources());
		m_obvaRenDB = new obvaRenDB(m_Context);
	}
	
	
	/**
	 * The method that is doing all the background work. This is the download thread that 
	 * connect to the menu server and download all the details of the desired content.
	 * In addition, the method bulids the 'PaymentControl' and define which items should be available.
	 */
	@Override
	protected Void DoInThread() {
		try {
			// Conect to media server
			do {
				// Retries the connection every 100 ms until it is connected or cancelled. If
				// cancelled first, the steps below still run with no connection.
				if (!this.ConnectToMenuService()) {
					this.Sleep(100);
				}
			} while (!isCancel() && (m_MenuClient == null || !m_MenuClient.IsConnected()));
			// Download content details
			DownloadContentDetail();
			// Download the price list of the content
			DownloadPriceList();
			// update the content price list
			UpdateContentPrices();
			// Update the payment control for each detail item
			UpdateDetailPrices();
			// Notify control on completion of details
			this.onProgressUpdate(PUBLISH_CONTENT);
			// Gives the UI thread a short head start on the details before metadata is queried.
			this.Sleep(100);
			// Download MetaData List
			if (!isCancel()){
				DownloadMetaDataList();	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after both success and any caught exception, so the socket is always released.
		CleanSocket();
		return null;
	}

	
	/**
	 * This is the main method that download all the content details.
	 * The details downloading to CMediaDetail arrays
	 * @throws Exception
	 */
	private void DownloadContentDetail() throws Exception {
		// When cancelled, m_DetailsMedia and m_ContentInfo stay null, and the next steps can
		// throw. The catch in DoInThread absorbs that.
		if (!this.isCancel()) {
			m_DetailsMedia = new ArrayList<CMediaDetail>();
			// If its Video Content
			if (m_bIsVideo) {
				// Download Content details
				CILVideoContent ContentDetail = GetVideoContentDetail();
				// Store details
				m_ContentInfo = ContentDetail.Info;
				// Add Content Trailer
				AddContentTrailer();
				// Add Video details
				AddVideoDetails(ContentDetail);
			} else {
				CILAudioContent ContentDetail = GetAudioContentDetail();
				// Store details
				m_ContentInfo = ContentDetail.Info;
				// Add Audio details
				AddAudioDetails(ContentDetail);
			}
		}
	}

	
	
	/**
	 * Add Video details
	 * @param ContentDetail - Video content details
	 */
	private void AddVideoDetails(CILVideoContent ContentDetail){
		CMediaDetail MediaDetail;
		for (final CILVideoContentDetail Detail : ContentDetail.Details) {
			MediaDetail = new CMediaDetail();
			MediaDetail.ID = Detail.DetailID;
			MediaDetail.Title = Detail.Title;
			MediaDetail.MediaGuid = Detail.Guid;
			MediaDetail.Type = Detail.Type;
			MediaDetail.Duration = CDateTime.GetHumanLanguageTime(
					CDateTime.GetSecsInDay(Detail.Duration), m_Context.getResources());
			MediaDetail.DurationTime = Detail.Duration;
			MediaDetail.Description = Detail.Description;
			// These are the server's own lists, not copies, so changing a selection list here also
			// changes the content object.
			MediaDetail.Audios = Detail.AudioLanguageList;
			MediaDetail.Subtitles = Detail.SubtitleLanguageList;
			MediaDetail.ViewCount = m_ProximateCount.GenerateProximateViewCount(Detail.ViewCount, CSettings.IsCurrentLanguageRtl());
			MediaDetail.CoverPictures = Detail.ImagesID;
			m_DetailsMedia.add(MediaDetail);
		}
	}
	
	
	/**
	 * Add Audio details
	 * @param ContentDetail - Audio content details
	 */
	private void AddAudioDetails(CILAudioContent ContentDetail){
		for (final CILAudioContentDetail Detail : ContentDetail.Details) {
			final CMediaDetail MediaDetail = new CMediaDetail();
			MediaDetail.ID = Detail.DetailID;
			MediaDetail.Title = Detail.Title;
			MediaDetail.MediaGuid = Detail.Guid;
			MediaDetail.Type = Detail.Type;
			MediaDetail.Duration = CDateTime.GetHumanLanguageTime(
					CDateTime.GetSecsInDay(Detail.Duration), m_Context.getResources());
			MediaDetail.DurationTime = Detail.Duration;
			MediaDetail.Description = Detail.Description;
			MediaDetail.ViewCount = m_ProximateCount.GenerateProximateViewCount(Detail.ViewCount, CSettings.IsCurrentLanguageRtl());
			m_DetailsMedia.add(MediaDetail);
		}
		
	}
	
	
	/**
	 * Add content trailer
	 */
	private void AddContentTrailer(){
		if ((m_ContentInfo != null) && (m_ContentInfo.TrailerGuid != null)
				&& (m_ContentInfo.TrailerGuid.length() > 0)
				&& (!isCancelled())){
			final CMediaDetail TrailerItem = new CMediaDetail();
			// ID -1 and type 110 mark the trailer. It is added before the real details, so it is
			// always first in the list.
			TrailerItem.ID = -1;
			TrailerItem.Title = m_Context.getString(R.string.play_trailer_media_Label);
			TrailerItem.MediaGuid = m_ContentInfo.TrailerGuid;
			// Trailer media type
			TrailerItem.Type = 110;
			TrailerItem.Duration = "";
			TrailerItem.CoverPictures = m_ContentInfo.Images;
			// Add payment control to trailer item
			TrailerItem.Payment = new PaymentControl(
					 0, 0, 
					 null, false, false, 0, 0, "", -1, -1, "", m_Context.getResources(),
					 m_bIsVideo);
			// Add the trailer item to the details list
			m_DetailsMedia.add(TrailerItem);
		}
	}
	
	
	/**
	 * Download the list of media price
	 * @throws Exception
	 */
	private void DownloadPriceList() throws Exception{
		if (!this.isCancel()) {
			m_MediaPricesList = GetMediaPricesList();
		}
		// Also throws when cancelled before the fetch, because the list is then still null.
		if ((m_MediaPricesList == null) || (m_MediaPricesList.size() == 0)){
			throw new Exception("Empty Price List!");
		}
	}
	
	
	/**
	 * Download the list of media metadata items
	 * @throws Exception
	 */
	private void DownloadMetaDataList() throws Exception {
		// Skipped quietly when the connection has dropped; no metadata callback is sent then.
		if ((m_MenuClient != null) && (m_MenuClient.IsConnected())) {
			m_MetaDataList = this.GetMediaMetaData();
			this.onProgressUpdate(PUBLISH_METADATA);
		}
	}
	
	
	/**
	 * UI - Update the main content prices
	 * @throws Exception
	 */
	private void UpdateContentPrices() throws Exception{
		if (!this.isCancel()) {
			// Update Payment control for the main content
			m_ContentPayment = new PaymentControl(
					0, 0, m_MediaPricesList, false, false, 0, 
					m_ContentInfo.ContentType, CSettings.PriceUnit, -1, -1, "", m_Context.getResources(),
					m_bIsVideo);
		}
		// Get the sponsers images, if exists
		if (m_ContentPayment.HasSponser){ // if any of the prices has a sponser
			for (CILMediaPrice Price : m_ContentPayment.Prices){
				if ((Price.SponsorID > 0) && (Price.SponsorImageID > 0) && (!isCancelled()))
				{
					Price.SponserImage = GetSponserImage(Price.SponsorImageID);
				}
			}
		}
	}
	
	
	/**
	 * UI - Get the sponser image bitmap
	 * @throws Exception
	 */
	private Bitmap GetSponserImage(int iSponserImageID) throws Exception{
		int iImageSize = SPONSER_IMAGE_SIZE;
		Bitmap SponserImage = null;
		boolean bSuccess = false;
		// Retries with no limit or delay after an error until a query gets an answer or the task is
		// cancelled. The result is null on cancel or when the server has no image.
		while (!bSuccess && !this.isCancel()){
			try{
				// The local cache is checked first; a server image is stored under the same id and
				// size, 64, for the next lookup.
				SponserImage = m_obvaRenDB.GetImageCache(iSponserImageID, iImageSize);
				if (SponserImage == null){
					SponserImage = m_MenuClient.QueryImage(iSponserImageID, iImageSize, iImageSize); 
					if (SponserImage != null){
						m_obvaRenDB.AddImageCache(SponserImage, iSponserImageID, iImageSize);
					}
				} 
				bSuccess = true;
			} catch (Exception ex) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				try {
					// A failed reconnect is only logged, so the loop keeps trying.
					ConnectToMenuService();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return SponserImage;
	}
	
	
	/**
	 * UI - Update the payment control of each detail item
	 * @throws Exception
	 */
	private void UpdateDetailPrices() throws Exception{
		if (!this.isCancelled()) {
			boolean bAllItemsAreFreeOrPurchased = true;
			// Set for each detail the correct payment object
			for (final CMediaDetail MediaDetail : m_DetailsMedia) {
				MediaDetail.Payment = new PaymentControl(
						MediaDetail.ID, MediaDetail.Type, null, false, true, 0,
						m_ContentInfo.ContentType, CSettings.PriceUnit, -1, -1, "", m_Context.getResources(),
						m_bIsVideo);
				// SetPayment returns the real free-or-purchased result.
				boolean bIsFreeOrPurchased = SetPayment(MediaDetail);
				if (!bIsFreeOrPurchased){
					bAllItemsAreFreeOrPurchased = false;
				}
				// If there are no Cover Pictures in this item, get it from the content
				if (((MediaDetail.CoverPictures == null) || (MediaDetail.CoverPictures.length == 0))
						&& (m_ContentInfo != null)){
					MediaDetail.CoverPictures = m_ContentInfo.Images;
				}
				// Get the sponsers images, if exists
				if (MediaDetail.Payment.HasSponser){ // if any of the prices has a sponser
					for (CILMediaPrice Price : MediaDetail.Payment.Prices){
						if ((Price.SponsorID > 0) && (Price.SponsorImageID > 0) && (!isCancelled()))
						{
							Price.SponserImage = GetSponserImage(Price.SponsorImageID);
						}
					}
				}
			}
			if (bAllItemsAreFreeOrPurchased){
				m_ContentPayment.IsForSale = false;
			}
		}
	}
	
	
	/**
	 * Get the payment object for a specific media detail
	 * @param MediaDetail - Media detail that needs a payment control
	 * @return true if content is Free or Purchased
	 */
	private boolean SetPayment(CMediaDetail MediaDetail){
		// This options object is never used.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		MediaDetail.Payment = new PaymentControl(
				MediaDetail.ID, MediaDetail.Type, m_MediaPricesList, 
				m_ContentPayment.IsPurchased, m_ContentPayment.IsFree, m_ContentPayment.FullPrice, 
				m_ContentInfo.ContentType, CSettings.PriceUnit,
				m_ContentPayment.PurchasedSponserID, m_ContentPayment.PurchasedSponserImageID, 
				m_ContentPayment.PurchasedSponserName, m_Context.getResources(),
				m_bIsVideo);
		// return is free or purchased for the round
		return MediaDetail.Payment.IsFree || MediaDetail.Payment.IsPurchased;
	}
	
	
	/**
	 * Call Back Function for the background thread. the function check if the cancel method was fired.
	 * If not - notify the listener
	 */
    protected void onProgressUpdate(final Integer... values) { 
    	 ((Activity) m_Context).runOnUiThread(new Runnable() {
	        	public void run() {
	        		try {
	        			if (!isCancel()) {
				        	switch(values[0]){
				        		case PUBLISH_CONTENT :
				        			m_DownloadListener.OnMediaDetailDownloadComplete(m_ContentPayment,  m_ContentInfo, m_DetailsMedia);
				        			break;
				        		case PUBLISH_METADATA :
				        			// A null metadata list, for example after a cancel, produces
				        			// no callback.
				        			if (m_MetaDataList != null){
				        				m_DownloadListener.OnMetaDataDownloaded(m_MetaDataList);
				        			}
				        			break;
				        	}
	        			}
	        		} catch (Exception ex) {
	        			ex.printStackTrace();
	        		}
	        	}
	        });   
    }

    
    /**
	 * Download media detail of a Video Content
     * @return Video Content details
	 * @throws Exception
	 */
    private CILVideoContent GetVideoContentDetail() throws Exception {
    	CILVideoContent contentDetail = null;
		boolean bSuccess = false;
		// Keeps retrying after errors, reconnecting each time, and gives up only on cancel; then
		// it returns null.
		while (!bSuccess && !this.isCancel()) {
			try {
				contentDetail = m_MenuClient.QueryVideoContentDetail(m_iContentID);
				if (contentDetail != null) {
					bSuccess = true;
				}
			} catch (Exception ex) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				this.ConnectToMenuService();
			}
		}
		return contentDetail;
    }
    
    
    /**
	 * Download media detail of an Audio Content
     * @return Audio Content details
	 * @throws Exception
	 */
    private CILAudioContent GetAudioContentDetail() throws Exception {
    	CILAudioContent contentDetail = null;
		boolean bSuccess = false;
		while (!bSuccess && !this.isCancel()) {
			try {
				contentDetail = m_MenuClient.QueryAudioContentDetail(m_iContentID);
				if (contentDetail != null) {
					bSuccess = true;
				}
			} catch (Exception ex) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				this.ConnectToMenuService();
			}
		}
		return contentDetail;
    }
    
    
    /**
	 * Download array of CILMediaPrice of that media
     * @return array of CILMediaPrice 
	 * @throws Exception
	 */
    private ArrayList<CILMediaPrice> GetMediaPricesList() throws Exception {
    	ArrayList<CILMediaPrice> Prices = null;
		boolean bSuccess = false;
		while (!bSuccess && !this.isCancel()) {
			try {
				if (m_bIsVideo)
					Prices = m_MenuClient.QueryVideoContentPrice(m_iContentID);
				else
					Prices = m_MenuClient.QueryAudioContentPrice(m_iContentID);
				// An empty price list counts as a failure, just like an exception. The socket is
				// rebuilt after a 100 ms pause before the next try.
				if ((Prices != null) && (Prices.size() > 0)) {
					bSuccess = true;
				} else {
					this.CleanSocket();
					this.Sleep(100);
					this.ConnectToMenuService();
				}
			} catch (Exception ex) {
				this.CleanSocket();
				bSuccess = false;
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				this.Sleep(100);
				this.ConnectToMenuService();
			}
		}
		return Prices;
    }
    
    
    /**
	 * Download array of CILMetadata
     * @return array of CILMetadata 
	 * @throws Exception
	 */
    private ArrayList<CILMetadata> GetMediaMetaData() throws Exception {
    	ArrayList<CILMetadata> MetaData = null;
		boolean bSuccess = false;
		while (!bSuccess && !this.isCancel()) {
			try {
				// Always uses the video metadata query, even for audio content.
				MetaData = m_MenuClient.QueryVideoContentMetadataFull(m_iContentID);
				if (MetaData != null) {
					bSuccess = true;
				}
			} catch (Exception ex) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				this.ConnectToMenuService();
			}
		}
		return MetaData;
    }
}
