/*
 * Background task that fetches up to nine items similar to one content id and loads their images,
 * reporting progress to a listener. DoInThread retries the connection until the inherited menu
 * client is connected, queries the similar list, copies id, title and image id into CSimilarMedia
 * entries, then fills each image from the local cache or the server. Progress calls go straight to
 * the listener on the worker thread: first with bDataReady true once the list is built, then with
 * false for each image and at the end.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSimilarVideoContent;

import java.util.ArrayList;

public class SimilarVODDownloader extends AsyncSocketTask<Void, Integer, Void>
{
	private static final String TAG="SimilarMediaDownloader ***";
	private static final int THREAD_RELOAD_WAIT_MILLIS=100;
	
	private obvaRenDB 	m_obvaRenDB;
	private int 	m_iContentID;
	private int 	m_iMediaImageSize;
	private ArrayList<CSimilarMedia> m_SimilarMedia;
	private ArrayList<CILSimilarVideoContent> m_SimilarMediaDetail;
	private DownloadSimilarMediaHandler m_DownloadListener;
	
	public interface DownloadSimilarMediaHandler
	{
		abstract public void OnSimilarMediaDownloadCompleted(ArrayList<CSimilarMedia> aysSimilarMedias,boolean bDataReady);
	}
	

	public SimilarVODDownloader(Context context,int iContentId,int iMediaImageSize,DownloadSimilarMediaHandler listener) 
	{
		m_iContentID=iContentId;
		m_DownloadListener=listener;
		m_iMediaImageSize=iMediaImageSize;
		m_SimilarMedia= new ArrayList<CSimilarMedia>();
		m_obvaRenDB=new obvaRenDB(context);
	}





	@Override
	protected Void DoInThread()
	{
		try{
			// Sleeps 100 ms before each attempt, and stops once the client reports connected or
			// the task is cancelled.
			do
			{
				Sleep(THREAD_RELOAD_WAIT_MILLIS);
				ConnectToMenuService();
			}
			while(!isCancel() && (m_MenuClient==null || !m_MenuClient.IsConnected()));
			
			// Within this class m_SimilarMediaDetail is only assigned in DownloadSimilarMedia, so
			// this query runs once per task.
			if (!isCancel() && m_SimilarMediaDetail==null)
			{
				DownloadSimilarMedia();
			}
			
			// Value 0 becomes bDataReady true in onProgressUpdate, and any other value becomes
			// false.
			onProgressUpdate(0);
			if (!isCancel() && m_SimilarMediaDetail!=null && m_SimilarMediaDetail.size() > 0)
			{
				DownloadSimilarMediaImageandPreparetoShow();
			}
			
			onProgressUpdate(1);
			// The socket is cleaned on both the normal and the exception path.
			CleanSocket();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			CleanSocket();
		}
		
		return null;
	}

	private void DownloadSimilarMedia() throws Exception
	{
	
		if (m_MenuClient != null && m_MenuClient.IsConnected())
		{
			m_SimilarMediaDetail = GetSimilarMediaData();
			for(CILSimilarVideoContent Media : m_SimilarMediaDetail)
			{
				Sleep(THREAD_RELOAD_WAIT_MILLIS);
				 
				// The size check runs before each add, so at most nine entries are kept and the
				// rest of the result is ignored.
				if (m_SimilarMedia.size()==9)
					return; // Max 9 Media
				
				CSimilarMedia SimMedia=new CSimilarMedia();
				SimMedia.ContentId=Media.ID;
				SimMedia.Title=Media.Title;
				SimMedia.ImageID=Media.ImageID;
				m_SimilarMedia.add(SimMedia);
			}
		}
	}

	
		private void DownloadSimilarMediaImageandPreparetoShow()
	{
		try 
		{
			Bitmap image;
			for(CSimilarMedia SimMedia : m_SimilarMedia)
			{
				Sleep(THREAD_RELOAD_WAIT_MILLIS);
				onProgressUpdate(1);
				// Reconnects when the connection dropped between images, unless the task is
				// cancelled.
				if (!isCancel() && !m_MenuClient.IsConnected())
					ConnectToMenuService();
				try
				{
					//Get Image from cache
					image=m_obvaRenDB.GetImageCache(SimMedia.ImageID, m_iMediaImageSize);
					if (image!=null)
						SimMedia.Image=image;
					else
					{
						//if image not exist in cache then download it
					    image = m_MenuClient.QueryImage(SimMedia.ImageID, m_iMediaImageSize, m_iMediaImageSize);
					    // After a cancel the image is not attached but is still written to the
					    // cache.
					    if (!isCancel())
					    	SimMedia.Image=image;
					    if (image != null)
						{
							//Add it to cache.
					    	m_obvaRenDB.AddImageCache(image, SimMedia.ImageID,m_iMediaImageSize);
						}
					}
					Sleep(50);
				}
				catch(Exception ex)
				{
					// A failed image leaves that entry without an image, reconnects and carries on
					// with the next entry.
					SimMedia.Image=null;
					ConnectToMenuService();
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		try
		{
			// Nothing is reported after cancellation, and listener exceptions are only printed.
			if (m_SimilarMedia!=null && !isCancel())
				m_DownloadListener.OnSimilarMediaDownloadCompleted(m_SimilarMedia, values[0]==0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private ArrayList<CILSimilarVideoContent> GetSimilarMediaData() throws Exception
	{
		boolean bSuccess=false;
		ArrayList<CILSimilarVideoContent> similarMedia=null;
		// Retries without limit until the server returns a non-null list, reconnecting after each
		// failure; returns null only when cancelled first.
		while(!bSuccess && !isCancel())
		{
			try
			{
				similarMedia=m_MenuClient.QuerySimilarVideoContent(m_iContentID);
				if (similarMedia!=null)
					bSuccess=true;
			}
			catch(Exception ex)
			{
				bSuccess=false;
				Log.e(TAG,String.valueOf(ex.getMessage()));
				ex.printStackTrace();
				ConnectToMenuService();
			}
		}
		
		return similarMedia;
	}
}
