/*
 * Fetches the text at a media URL on a background thread and turns every line containing BANDWIDTH
 * into a CVideoQuality entry. Parsed entries are appended after a fixed automatic entry at index
 * 0. After parsing, entries are ranked by position: the last gets level 3, the one at index 1 gets
 * level 1, and those between get level 2, each with matching icons. The listener then hears on the
 * UI thread either the full list or a failure, which is reported when nothing was parsed or the
 * task was cancelled.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.os.AsyncTask;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadMediaQualityList extends AsyncTask<Void, Void, Void> 
{
	//
	// Constant Variable Declaration
	//
	public static final String BANDWITH = "BANDWIDTH";
	
	//
	// Variable Declaration
	//
	private String m_MediaUrl;
	/**
	 * Index 0 always holds the automatic entry added in Init, so the list has one more element
	 * than the number of parsed bandwidths.
	 */
	private ArrayList<CVideoQuality> m_QualityList;
		
	private OnMediaQualityDownloadedListener m_QualityDownloadListener;
	
	public interface OnMediaQualityDownloadedListener
	{
		void OnQualityListDownloadCompleted(ArrayList<CVideoQuality> QualityList);
		
		void OnQualityDownloadFailed();
	}

	public DownloadMediaQualityList(String MediaUrl, OnMediaQualityDownloadedListener Listener, boolean bIsTv)
	{
		m_MediaUrl = MediaUrl;
		m_QualityDownloadListener = Listener;
		Init();
	}
	
	private void Init()
	{
		m_QualityList = new ArrayList<CVideoQuality>();	
		
		// Automatic entry with level 0 and the auto icons; the ranking loop stops before index 0,
		// so this entry is never relabelled.
		m_QualityList.add(new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected,
				0));
	}

	protected Void doInBackground(Void... params) 
	{
		SetThreadName();
		
		if (!isCancelled())
		{
			DownloadQualityFromStream();
		}	
		
		return null;
	}
	
	private void SetThreadName()
	{
		Thread.currentThread().setName(this.getClass().getName());
	}
	
	@Override
    protected void onPostExecute(Void result)
	{
		// A size above one means at least one bandwidth line was parsed; with nothing parsed, or
		// after a cancel, the failure callback runs instead.
		if (m_QualityDownloadListener != null && !isCancelled() && m_QualityList.size() > 1)
		{
			m_QualityDownloadListener.OnQualityListDownloadCompleted(m_QualityList);
		}
		else if (m_QualityDownloadListener != null)
		{
			m_QualityDownloadListener.OnQualityDownloadFailed();
		}
    }
	
	private void DownloadQualityFromStream()
	{
		// Up to three attempts: each MalformedURLException or IOException waits 200 ms and uses
		// one try, while a complete read sets the count to zero to leave the loop.
		int iTry = 3;
		
		while (iTry > 0)
		{
			try
			{			
				URL MediaUrl = new URL(m_MediaUrl);
		        BufferedReader StreamInput = new BufferedReader
		                (new InputStreamReader(MediaUrl.openStream()));
		        String InputStream;
		        String sQuality;
		         
		        while (( InputStream = StreamInput.readLine()) != null)
		        {
		        	if (InputStream.contains(BANDWITH))
		        	{
		        		// Takes everything after "BANDWIDTH" plus one separator character, up to
		        		// the next comma if further attributes follow.
		        		sQuality = InputStream.substring(InputStream.indexOf
		        				(BANDWITH) + BANDWITH.length() + 1);
		        		int iValueEnd = sQuality.indexOf(',');
		        		if (iValueEnd >= 0)
		        		{
		        			sQuality = sQuality.substring(0, iValueEnd);
		        		}

		        		// Example: a line ending in BANDWIDTH=800000,RESOLUTION=640x360 leaves
		        		// 800000 after the comma cut, stored as 800000/1024 = 781 by integer
		        		// division.
		        		m_QualityList.add(new CVideoQuality(Integer.parseInt(sQuality)/1024, 0, 0, 0));
		        	}	        	        	
		        }
		        StreamInput.close();
		        
		        // The highest bandwidth gets the high quality icon, the lowest the low quality icon
				int iQualityIndex;
				// With a single parsed entry the list has size 2, so index 1 is also the last and
				// the first branch gives it level 3 rather than 1.
				for (iQualityIndex = m_QualityList.size() - 1; iQualityIndex > 0; iQualityIndex--)
				{
					if (iQualityIndex == m_QualityList.size() - 1)
					{
						m_QualityList.get(iQualityIndex).IconResID = R.drawable.speed_hq;
						m_QualityList.get(iQualityIndex).IconSelectedResID = R.drawable.speed_hq_selected;
						m_QualityList.get(iQualityIndex).QualityLevel = 3;
					}
					else if (iQualityIndex == 1)
					{
						m_QualityList.get(iQualityIndex).IconResID = R.drawable.speed_lq;
						m_QualityList.get(iQualityIndex).IconSelectedResID = R.drawable.speed_lq_selected;
						m_QualityList.get(iQualityIndex).QualityLevel = 1;
					}
					else
					{
						m_QualityList.get(iQualityIndex).IconResID = R.drawable.speed_nq;
						m_QualityList.get(iQualityIndex).IconSelectedResID = R.drawable.speed_nq_selected;
						m_QualityList.get(iQualityIndex).QualityLevel = 2;
					}
				}
				
				iTry = 0;
			}
			catch (MalformedURLException e)
			{
				try
				{
					Thread.sleep(200);
					iTry--;
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			catch (IOException e)
			{
				try 
	            {
	                Thread.sleep(200);
	                iTry--;
	            }
	            catch (Exception e1)
	            {
	                e1.printStackTrace();
	            }
			}			
		}
	}
}
