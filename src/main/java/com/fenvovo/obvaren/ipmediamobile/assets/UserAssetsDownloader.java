/*
 * Fetches the user's media assets from the menu service and hands them to a
 * DownloadAssetListHandler. DoInThread connects, queries the last 31 days and publishes a result
 * code, retrying on exceptions up to MAX_TRY_FOR_DOWNLOAD times. onProgressUpdate turns that code
 * into the matching handler call.
 */
package com.fenvovo.obvaren.ipmediamobile.assets;

import android.text.format.DateUtils;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;

import java.util.ArrayList;

public class UserAssetsDownloader extends AsyncSocketTask<Void, Integer, Void>
{
	public interface DownloadAssetListHandler 
	{
		public void OnDownloadCompleted(ArrayList<CILUserMediaAsset> AssetList);
		public void OnDownloadFailed();
	}
	
	private static final int DOWNLOAD_COMPLETED = 1000;
	private static final int DOWNLOAD_FAILED = 2000;
	private static final int MAX_TRY_FOR_DOWNLOAD = 10;
	
	private DownloadAssetListHandler m_DownloadAssetsEvent;
	private ArrayList<CILUserMediaAsset> m_AssetsList = new ArrayList<CILUserMediaAsset>();
	
	public UserAssetsDownloader(DownloadAssetListHandler DownloadAssetsEvent)
	{
		m_DownloadAssetsEvent = DownloadAssetsEvent;
	}
	
	@Override
	protected Void DoInThread() 
	{
		int iTryLeft = MAX_TRY_FOR_DOWNLOAD;
		
		while (!isCancelled() && iTryLeft > 0)
		{
			try 
			{
				if(!isCancel())
					ConnectToMenuService();
					
				if(!isCancel())
					DownloadAssetList();
				
				if(!isCancel())
					publishProgress(DOWNLOAD_COMPLETED);
				
				CleanSocket();
				// Setting -1 ends the loop after success or cancellation, since the loop only runs
				// while iTryLeft is above 0.
				iTryLeft = -1;
			}
			catch (Exception e) 
			{
				iTryLeft--;
				e.printStackTrace();
				CleanSocket();
				
				// With 10 tries, the tenth exception brings iTryLeft to 0, reports the failure
				// once and ends the loop; earlier failures call Sleep(200) before trying again.
				if(iTryLeft == 0)
					publishProgress(DOWNLOAD_FAILED);
				else
					Sleep(200);
			}
		}
		
		return null;
	}
	
	private void DownloadAssetList() throws Exception
	{
		long lEndScope = System.currentTimeMillis() / 1000;
		// The window is in seconds and spans 31 days, so the start is about 2,678,400 seconds
		// before the end.
		long lStartScope = (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 31) / 1000;
		m_AssetsList = m_MenuClient.QueryUserMediaAsset(lStartScope, lEndScope);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		try
		{
			// publishProgress delivers this on the main thread, and nothing is reported once the
			// task is cancelled or when no handler was given.
			if(m_DownloadAssetsEvent != null && !isCancel())
			{
				switch(values[0])
				{
				case DOWNLOAD_COMPLETED:
					m_DownloadAssetsEvent.OnDownloadCompleted(m_AssetsList);
					break;
					
				case DOWNLOAD_FAILED:
					m_DownloadAssetsEvent.OnDownloadFailed();
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
