/*
 * Background task that gets a bitmap by image ID and width, first from the local database cache
 * and, on a miss, from the menu service through the socket client of its base class. Any server
 * result is stored back in the cache. Parameters come from the full constructor, or from
 * StartDownload after the short one; StartDownload only stores them. When the task finishes
 * without a cancel, the listener gets the bitmap, or null if both sources failed, together with
 * the ID.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

public class ImageDownloader extends AsyncSocketTask<Void, Void, Void> 
{
	//
	// Interface Declaration
	//
	public interface OnImageDownloadedListener
	{
		void OnImageDownloadCompleted(Bitmap DownloadedImage, int ImageId);
	}
	
	//
	// Constant Variable Declaration
	//
	public static final int SMALL_ICON = 32;
	public static final int ICON = 64;
	public static final int THUMBNAIL = 128;
	public static final int LARGE = 384;
	
	//
	// Variables Declaration
	//
	private obvaRenDB m_obvaRenDB;
	private int m_ImageId;
	private Bitmap m_DownloadedImage;
	private OnImageDownloadedListener m_ImageDownloadListener;
	
	private int m_ImageWidth;
	private int m_ImageHeight;
	
	public ImageDownloader(Context context)
	{
		m_obvaRenDB = new obvaRenDB(context);
	}
	
	public ImageDownloader(Context context, int ImageId, int iImageWidth, int iImageHeight, 
			OnImageDownloadedListener DownloadListener)
	{
		m_ImageId = ImageId;
		m_ImageWidth = iImageWidth;
		m_ImageHeight = iImageHeight;
		m_ImageDownloadListener = DownloadListener;
		
		m_obvaRenDB = new obvaRenDB(context);
	}
	
	public void StartDownload(int ImageId, int iImageWidth, int iImageHeight, 
			OnImageDownloadedListener DownloadListener)
	{
		m_ImageId = ImageId;
		m_ImageWidth = iImageWidth;
		m_ImageHeight = iImageHeight;
		m_ImageDownloadListener = DownloadListener; 
	}
	
	@Override
	protected Void DoInThread() 
	{
		DownloadFromCache();
		
		// The server is queried only on a cache miss, and not after a cancel.
		if (!isCancelled() && m_DownloadedImage == null)
		{
			DownloadImageFromServer();
			// If downloaded occurred, add into database
			
			if (m_DownloadedImage != null)
			{
				// Cached under ID and width; the height is sent to the server but is not part of
				// the cache key.
				m_obvaRenDB.AddImageCache(m_DownloadedImage, m_ImageId, m_ImageWidth);
			}
		}
			
		return null;
	}
	
	private void DownloadFromCache()
	{
		if (m_obvaRenDB != null && !isCancelled())
		{
			m_DownloadedImage = m_obvaRenDB.GetImageCache(m_ImageId, m_ImageWidth);
		}
	}
	
	@Override
    protected void onPostExecute(Void result)
	{
		// The socket is released before the callback, even when the task was cancelled.
		CleanSocket();
		if (m_ImageDownloadListener != null && !isCancelled())
		{
			m_ImageDownloadListener.OnImageDownloadCompleted(m_DownloadedImage, m_ImageId);
		}
    }
	
	private void DownloadImageFromServer()
	{
		// Up to three passes: success sets the count to 0 and the decrement below then ends the
		// loop, while a failure waits 200 ms, frees the socket and tries again.
		int iTry = 3;
		
		while (iTry > 0)
		{
			try
			{
				try
				{
					// When isCancel reports true no request is sent, but the pass still uses up
					// one try.
					if (!isCancel())
					{
						ConnectToMenuService();
						m_DownloadedImage = m_MenuClient.QueryImage(m_ImageId, m_ImageWidth, m_ImageHeight);
						iTry = 0;
						CleanSocket();
					}
		            
		            iTry--;
				}
				catch(Exception e)
				{
	                Thread.sleep(200);
	                iTry--;
		            e.printStackTrace();
	            	CleanSocket();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
