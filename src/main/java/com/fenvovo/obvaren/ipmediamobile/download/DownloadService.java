/*
 * Runs a background loop inside an Android service over an in-memory list of download records,
 * marking each eligible record with status 1 before processing it, until none is left or the
 * service stops. Clients bind through MyBinder to reach the service instance and read the shared
 * list via GetDownloadList. onStartCommand launches the worker, and onDestroy sets a flag and
 * cancels it.
 */
package com.fenvovo.obvaren.ipmediamobile.download;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.fenvovo.obvaren.ipmediamobile.database.Table_ContentDownloads;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadService extends Service {
	
	/**
	 * Each callback receives the download record it concerns.
	 */
	public interface DownloadListener
	{
		public void OnDownloadStarted(Table_ContentDownloads _Download);
		public void OnDownloadProgress(Table_ContentDownloads _Download);
		public void OnDownloadCompleted(Table_ContentDownloads _Download);
	}
	
	private static final String TAG = "obvaRen Download Service"; 
	
	// Binder given to clients
    private final IBinder m_Binder = new MyBinder();      
    /**
     * The same list object is returned by GetDownloadList and scanned by the worker, so entries
     * callers add are seen on the next pass.
     */
    private ArrayList<Table_ContentDownloads> m_DownloadList = new ArrayList<Table_ContentDownloads>();   
    private Downloader m_Downloader;
    /**
     * Written only in onDestroy and read by the worker loop before each pass.
     */
    private boolean m_bIsDistoried;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A new worker starts only when none exists or the last was cancelled or finished, so
		// repeated start requests never run two loops at once.
		if ((m_Downloader == null || m_Downloader.isCancelled() || m_Downloader.getStatus() == AsyncTask.Status.FINISHED))
		{		
			m_Downloader = new Downloader();
			m_Downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// START_STICKY lets the system recreate the service and call this again, possibly with a
		// null intent, which this method never reads.
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{ 
        return m_Binder;
    }  
	
	public ArrayList<Table_ContentDownloads> GetDownloadList()
	{
		return m_DownloadList;
	}
	
	@Override
	public void onDestroy()
	{
		// The flag is set before cancelling so the loop stops at its next check.
		m_bIsDistoried = true;
		
		if (m_Downloader != null)
			m_Downloader.cancel(true);
		
		super.onDestroy();
	}
	
	

	class Downloader extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			boolean bCheckNewDownload = true;
			Table_ContentDownloads NewDownload;

			// Ends when the service is destroyed, this task is cancelled, or a pass finds nothing
			// to pick.
			while ((m_bIsDistoried == false) && (m_Downloader.isCancelled() == false) && bCheckNewDownload)
			{
				UpdateDownloadList();

				NewDownload = PickNewDownload();
				if (NewDownload != null)
				{
					InitNewDownload(NewDownload);
					DownloadContent(NewDownload);
					bCheckNewDownload = true;
				}
				else
				{
					bCheckNewDownload = false;
				}
			}

			return null;
		}

		private void DownloadContent(Table_ContentDownloads NewDownload)
		{
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}
		private void UpdateDownloadList()
		{
		}

		private Table_ContentDownloads PickNewDownload()
		{
			// Returns the first download whose status is neither 2 nor 1
			if (m_DownloadList != null)
			{
				for (Table_ContentDownloads Download : m_DownloadList)
				{
					// With statuses [2, 1, 0] in order, the third record is returned.
					if (Download.Status != 2 && Download.Status != 1)
						return Download;
				}
			}

			return null;
		}

		private void InitNewDownload(Table_ContentDownloads NewDownload)
		{
			// Once set to 1, PickNewDownload no longer returns this record, so each record is
			// taken once per run.
			NewDownload.Status = 1;
		}
	}
	
	
	public class MyBinder extends Binder 
	{
        /**
         * Package-private, so only code in this package can get the service through the binder.
         */
        DownloadService getService() {
            // Return this instance so clients can call public methods
            return DownloadService.this;
        }
    }

}
