/*
 * Runs a title search against the menu service as an async task, then fetches a cover for each
 * result and reports progress to a SearchResultHandler. DoInThread connects, queries and formats
 * durations, then publishes completion with the result list. It then downloads covers into those
 * same result objects and publishes one event per cover so the listener can refresh. Covers are
 * read from the local image cache first and are written to it after a server fetch. The search and
 * each image fetch are retried up to 10 times.
 */
package com.fenvovo.obvaren.ipmediamobile.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSearchResult;

import java.util.ArrayList;

public class SearchLoader extends AsyncSocketTask<Void, Integer, Void> {

	
	/**
	 * Progress codes sent through publishProgress and mapped to handler calls in onProgressUpdate.
	 */
	private static final int CONTENT_IMAGE_DOWNLOADED = 2;
	private static final int DOWNLOAD_COMPLETED = 1;
	private static final int DOWNLOAD_FAILED = 3;
	private static final int MAX_TRY_FOR_SEARCH = 10;
	private static final int THREAD_WAIT_BITWEEN_IMAGE_DOWNLOAD = 100;
	private static final int MAX_TRY_PER_IMAGE = 10;
	
	private Context m_Ctx;
	private String m_sSearchValue;
	private SearchResultHandler m_SeacrhResultEvent;
	private obvaRenDB m_obvaRenDB;
	private ArrayList<CILSearchResult> m_SearchList;

	public interface SearchResultHandler{
		public void OnSearchCompleted(ArrayList<CILSearchResult> SearchResults);
		public void OnContentImageDownloaded();
		public void OnSearchFailed();
	}

	public SearchLoader(Context ctx, String sSearchValue, SearchResultHandler HomePageEvents) {
		m_sSearchValue = sSearchValue;				
		m_SeacrhResultEvent = HomePageEvents;
		m_Ctx = ctx;
		Init(ctx);
	}
	
	private void Init(Context ctx){
		m_obvaRenDB = new obvaRenDB(ctx);
		m_SearchList = new ArrayList<CILSearchResult>();
	}
	
	@Override
	protected Void DoInThread() {
		// Success sets the counter to -1 to leave the loop. Each failure costs one try, so a
		// service that never answers gets 10 attempts with 9 pauses of 200 ms before
		// OnSearchFailed. A cancelled task leaves the loop without sending any event.
		int iTryLeft = MAX_TRY_FOR_SEARCH;
		while (!isCancelled() && iTryLeft > 0) {
			try {
				if (isCancel() == false) {
					if (!ConnectToMenuService()) {
						throw new Exception("Could not connect to menu service");
					}
					GetSearchResultList();
				}
				// Sends completion once the query ran; the handler may still get an empty or
				// null list.
				if (isCancel() == false) publishProgress(DOWNLOAD_COMPLETED);
				if (isCancel() == false && m_SearchList != null && m_SearchList.size() > 0){
					DownloadContentImages();
				}
				CleanSocket();
				iTryLeft = -1;
			} catch (Exception e) {
				iTryLeft--;
	        	e.printStackTrace();
	        	CleanSocket();
	        	if (iTryLeft == 0){
	        		publishProgress(DOWNLOAD_FAILED);
	        	}
	        	else{
	        		Sleep(200);
	        	}
			}
		}
		return null;
	}

	private void GetSearchResultList() throws Exception {
		// Reconnects if the client is missing or disconnected, then replaces the result list with
		// the server's answer, which may be null or empty.
		if (m_MenuClient == null || !m_MenuClient.IsConnected()){
			ConnectToMenuService();
		}
		m_SearchList = m_MenuClient.QuerySearchByContentTitle(m_sSearchValue);
		if (m_SearchList != null && m_SearchList.size() > 0){
			for (CILSearchResult content:m_SearchList){
    			content.FormattedDuration = CDateTime.GetHumanLanguageTime(CDateTime.GetSecsInDay(content.Duration), m_Ctx.getResources());				
			}
		}
	}

	private void DownloadContentImages() {
		// Only the first image id of each result is fetched, and the 100 ms pause follows every
		// result, whether or not it has an image.
		for (CILSearchResult content:m_SearchList){
			if (content.Images != null && content.Images.length > 0 ){
				content.CoverImage = GetImage(content.Images[0]);
			}
			if (content.CoverImage != null){
				publishProgress(CONTENT_IMAGE_DOWNLOADED);
			}
			Sleep(THREAD_WAIT_BITWEEN_IMAGE_DOWNLOAD);
		}							
	}

	
	private Bitmap GetImage(int iImageID) {
		Bitmap image = null;
		int iTryLeft = MAX_TRY_PER_IMAGE;
		while (!isCancelled() && iTryLeft > 0) {
			try {
				// Get the image from local DB. If its not found in DB then get it from iLServer and store in DB;
				image = m_obvaRenDB.GetImageCache(iImageID, 128);
				if (image == null) {
					if (isCancel() == false && (m_MenuClient == null || !m_MenuClient.IsConnected())) {
						ConnectToMenuService();
					}
					image = m_MenuClient.QueryImage(iImageID, 128, 128);
					// A null reply costs a try and waits 200 ms here, skipping the pause at the
					// bottom of the loop.
					if (image == null) {
						iTryLeft--;
						Sleep(200);
						continue;
					}
					SaveImageCache(image, iImageID, 128);
				}
				return image;
			} catch (Exception ex) {
				iTryLeft--;
				ex.printStackTrace();
				CleanSocket();			
			}

			// After an exception the loop pauses 200 ms unless the tries are used up, in which
			// case null is returned.
			if (iTryLeft == 0){
				image = null;
     		}
     		else{
     		Sleep(200);
     		}			
		}
		return image;
	}

	private void SaveImageCache(Bitmap image, int iImageID, int ISize) {
		if (image != null){
			m_obvaRenDB.AddImageCache(image, iImageID, ISize);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			// Events are dropped when no handler was given or the task is cancelled; exceptions
			// thrown by the handler are printed and not passed on.
			if (m_SeacrhResultEvent != null && isCancel() == false) {
				switch (values[0]) {
				case DOWNLOAD_COMPLETED:
					m_SeacrhResultEvent.OnSearchCompleted(m_SearchList);
					break;
				case CONTENT_IMAGE_DOWNLOADED:
					m_SeacrhResultEvent.OnContentImageDownloaded();
					break;
				case DOWNLOAD_FAILED:
					m_SeacrhResultEvent.OnSearchFailed();
					break;
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
