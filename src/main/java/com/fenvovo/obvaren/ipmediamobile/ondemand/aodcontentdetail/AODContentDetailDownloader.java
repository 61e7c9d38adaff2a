/*
 * Fetches one audio content's detail and its full metadata list on a worker task, then hands the
 * result to a listener. DoInThread reconnects every 500 ms until a menu client exists or the task
 * is cancelled. It then downloads the detail once and releases the socket. onPostExecute delivers
 * the content only when it was fetched and the task was not cancelled, so a cancelled or failed
 * download produces no callback at all.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILAudioContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMetadata;

import java.util.ArrayList;

public class AODContentDetailDownloader extends AsyncSocketTask<Void, Integer, Void>{

	public interface DownloadAODContentDetailHandler {
		public void OnDownloadCompleted(CILAudioContent currentInfo);
	}
	
	private final static String TAG = "AODContentLoader ***";
	private BitmapFactory.Options m_opt;
	private int m_iContentID;
	private CILAudioContent m_ContentDetail;
	private DownloadAODContentDetailHandler m_DownloadListener;
	
	public AODContentDetailDownloader(Context context, int iContentId, DownloadAODContentDetailHandler listener) {
		Log.i(TAG, "Content Id in ContentDownloader : " + iContentId);
		m_iContentID = iContentId;
		m_DownloadListener = listener;
		Init(context);
	}
	
	private void Init(Context context) {
		m_opt = new BitmapFactory.Options();
		m_opt.inPurgeable = true;
	}
	
	@Override
	protected Void DoInThread() {
		try {
			while(!isCancel() && m_MenuClient == null) {
				ConnectToMenuService();
				Thread.sleep(500);
			}
			
			// Skips the download when a detail is already held, so the task never overwrites a
			// fetched result.
			if(!isCancel() && m_ContentDetail == null) {
				DownloadContentDetail();
			}
			
			// Released on both the normal and the exception path, so the connection never outlives
			// the task.
			CleanSocket();
		} catch (Exception e) {
			e.printStackTrace();
			CleanSocket();
		}
		return null;
	}
	
	private void DownloadContentDetail() throws Exception {
		
		// A client that exists but is not connected leaves m_ContentDetail null, which later
		// suppresses the listener callback.
		if(m_MenuClient != null && m_MenuClient.IsConnected()) {
			m_ContentDetail = GetMediaContentDetail();
			// Metadata is attached into the fetched content's Info, so the listener receives
			// detail and metadata as one object.
			m_ContentDetail.Info.MetadataList = GetMediaMetaData();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if(m_ContentDetail != null) {
				if(!isCancel() && m_DownloadListener != null) {
					m_DownloadListener.OnDownloadCompleted(m_ContentDetail);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retries until the query returns non-null or the task is cancelled, reconnecting after each
	 * exception with no delay between attempts. On cancellation it returns whatever the last
	 * attempt produced, possibly null.
	 */
	private CILAudioContent GetMediaContentDetail() throws Exception {
		CILAudioContent contentDetail = null;
		boolean bSuccess = false;

		while (!bSuccess && !isCancel()) {
			try {
				contentDetail = m_MenuClient.QueryAudioContentDetail(m_iContentID);
				if (contentDetail != null) {
					bSuccess = true;
				}
			} catch (Exception e) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				ConnectToMenuService();
			}
		}
		return contentDetail;
	}
	
	/**
	 * Same retry pattern as the detail query, using the video metadata query with the same content
	 * ID.
	 */
	private ArrayList<CILMetadata> GetMediaMetaData() throws Exception {
		ArrayList<CILMetadata> metaData = null;
		boolean bSuccess = false;

		while (!bSuccess && !isCancel()) {
			try {
				metaData = m_MenuClient.QueryVideoContentMetadataFull(m_iContentID);
				if (metaData != null) {
					bSuccess = true;
				}
			} catch (Exception e) {
				bSuccess = false;
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				ConnectToMenuService();
			}
		}
		return metaData;
	}
}
