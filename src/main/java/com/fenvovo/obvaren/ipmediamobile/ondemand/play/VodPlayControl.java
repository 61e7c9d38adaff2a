/*
 * Runs a background loop that decides which media to hand to a listener: the teasers in m_Teasers
 * first, then the main media. The constructor queues a playlist download, and DoInThread then
 * polls m_iCommand, switching back to sleep after most commands so each request is handled once.
 * PrepareForPlay turns a guid into an authenticated URL, loads that item's quality list once,
 * stores the start time and publishes the item, which onProgressUpdate forwards to the listener.
 * NotifyCurrentMediaCompleted and RequestAuthenticateAgain set the command that the loop acts on
 * next.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilencryption.OndemandAuthenticateTicket;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILTeaser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class VodPlayControl extends AsyncSocketTask<Void, CMediaItem, Void> {
	/**
	 * The playlist text is scanned for this key, and the number after it and its '=' is read as a
	 * bitrate.
	 */
	public static final String BANDWITH_KEY_NAME = "BANDWIDTH";
	
	private final static String TAG = "VodPlayControl";
	
	/**
	 * Command codes polled by DoInThread and set by the public methods.
	 */
	private final static int COMMAND_SLEEP = 1000;
	private final static int COMMAND_DOWNLOAD_PLAYLIST = 1001;
	private final static int COMMAND_AUTHENTICATE_AGAIN = 1002;
	private final static int COMMAND_MOVE_NEXT = 1003;
	
	/**
	 * Read only by DownloadContentAdvertizes when it queries adverts.
	 */
	private int m_iContentID = -1;
	private int m_iDetailID = -1;
	
	private int m_iCommand;
	private VodPlayControlListener m_Listener;
	
	/**
	 * Teasers play in list order, indexed by m_iCurrentPlayingIndex.
	 */
	private ArrayList<CMediaItem> m_Teasers = new ArrayList<CMediaItem>();
	
	/**
	 * A value of -1 means the main media is current; 0 up to size-1 means a teaser.
	 */
	private int m_iCurrentPlayingIndex = -1;
	private CMediaItem m_MainMedia;
	/**
	 * Resume position in milliseconds for the main media; 0 means it has not started, which lets
	 * teasers play first.
	 */
	private int m_iMainMediaLastPlayedPosition;
	/**
	 * Compared with TimeManager.getTime() against CSettings.IntroExpireTime to decide whether
	 * teasers play again.
	 */
	private long m_lMainMediaRecentPlayTime;
	
	private int m_iRequestedTimeSeekMillis;
	
	/**
	 * Set just before publishProgress so that onProgressUpdate sends the matching start time.
	 */
	private int m_iTimeToPlayOnPublish;
	
	public interface VodPlayControlListener
	{
		public void OnRequestPlayMedia(CMediaItem Media, int iTimeMillis);
		
	}
	
	
	public VodPlayControl(int iContentID, int iDetailID, String MediaGuid, int iMainMediaLastPlayedPos, long lMainMediaRecentPlayTime, VodPlayControlListener Listener)
	{
		super();
		
		m_iContentID = iContentID;
		m_iDetailID = iDetailID;
		m_Listener = Listener;
		m_iCurrentPlayingIndex = 0;
		// Type -1 marks the main media apart from teaser types.
		m_MainMedia = new CMediaItem(MediaGuid, -1);
		// The first loop pass downloads the playlist.
		m_iCommand = COMMAND_DOWNLOAD_PLAYLIST;
		m_iMainMediaLastPlayedPosition = iMainMediaLastPlayedPos;
		m_lMainMediaRecentPlayTime = lMainMediaRecentPlayTime;
		
		Log.d(TAG, "Create Vod Control Thread");
	}

	@Override
	protected Void DoInThread() {
		while(!isCancelled())
		{
			try {
				
				switch (m_iCommand) {
				case COMMAND_SLEEP:
					// Idles in 500 ms steps until a public method changes m_iCommand.
					Sleep(500);
				break;
				case COMMAND_DOWNLOAD_PLAYLIST:
					Log.d(TAG, "COMMAND_DOWNLOAD_PLAYLIST");
					// If the connection fails, m_iCommand stays unchanged, so the download is
					// tried again on the next pass.
					DownloadPlaylist();
					
				break;
				case COMMAND_AUTHENTICATE_AGAIN:
					Log.d(TAG, "COMMAND_AUTHENTICATE_AGAIN");
					// Replays the current item from the requested time; an out-of-range index
					// falls back to the main media.
					if (m_iCurrentPlayingIndex > -1 && m_iCurrentPlayingIndex < m_Teasers.size())
					{
						PrepareForPlay(m_Teasers.get(m_iCurrentPlayingIndex), m_iRequestedTimeSeekMillis);
					}
					else
					{
						m_iCurrentPlayingIndex = -1;
						PrepareForPlay(m_MainMedia, m_iRequestedTimeSeekMillis);
					}
					
					m_iCommand = COMMAND_SLEEP;
					
				break;
				case COMMAND_MOVE_NEXT:
					
					// Blocks, retrying until the server accepts the report or the task is
					// cancelled, before the index moves on.
					SubmitPlayedTeaser();
					
					// With two teasers, index 1 becomes 2, which is out of range, so the main
					// media plays from its last position and the index becomes -1.
					m_iCurrentPlayingIndex ++;
						
					Log.d(TAG, "COMMAND_DOWNLOAD_QUALITY --> " + m_iCurrentPlayingIndex);
					
					if (m_iCurrentPlayingIndex > -1 && m_iCurrentPlayingIndex < m_Teasers.size())
					{
						PrepareForPlay(m_Teasers.get(m_iCurrentPlayingIndex), 0);
						m_iCommand = COMMAND_SLEEP;
					}
					else
					{
						m_iCurrentPlayingIndex = -1;
						PrepareForPlay(m_MainMedia, m_iMainMediaLastPlayedPosition);
						m_iCommand = COMMAND_SLEEP;
					}
					
					
				break;
				default:
					
				break;
				}
				
			}  catch (Exception e) {
				
				Log.d(TAG, "Oops!");
				e.printStackTrace();
				CleanSocket();
				Sleep(200);
				
			}
		}
		Log.d(TAG, "EXIT Thread----------------------");
		
		return null;
	}

	/**
	 * Needs m_iCurrentPlayingIndex to be a valid teaser index. The socket is cleaned after every
	 * attempt, whether it succeeded or not.
	 */
	private void SubmitPlayedTeaser()
	{
		boolean bSuccess = false;
		
		while(!isCancelled() && !bSuccess)
		{
			try 
			{
				if (!isCancel() && ConnectToMenuService() && !isCancel())
				{
					Log.d(TAG, "SubmitPlayedTeaser");
					m_MenuClient.SubmitPlayedVideo(m_Teasers.get(m_iCurrentPlayingIndex).Guid);
					bSuccess = true;
				}
				
			    CleanSocket();
			}
			catch(Exception e)
			{
				Log.d(TAG, "Oops!");
				e.printStackTrace();
				CleanSocket();
				Sleep(200);
			}
		}
	}
	
	private void PrepareForPlay(CMediaItem Media, int iTimeMillis)
	{
		
					Log.d(TAG, "PrepareForPlay --> " + Media.Guid);
					// Overwritten on each call so that a new pass value is used after
					// re-authentication.
					Media.MediaPath = AuthenticateMedia(Media.Guid);
					
					// Qualities load once per item; re-authentication reuses them.
					if (Media.Qualities == null)
					{
						Media.Qualities = GetQualities(Media.MediaPath);
					}
					
					m_iTimeToPlayOnPublish = iTimeMillis;
					publishProgress(Media);
				 
				
			
	}
	
	private String AuthenticateMedia(String sGuid)
	{
		
		// Template whose %IP% and %PORT% are filled from the ticket; if the task is cancelled
		// first, it is returned as is.
		String sPath = CSettings.ReplaceOndemandPath(sGuid,0,0);
		
		boolean bSuccess = false;
		
		// Retries every 500 ms until a ticket comes back or the task is cancelled.
		while(!isCancelled() && !bSuccess)
		{
			try
			{
				OndemandAuthenticateTicket PlayPassport = CILEncyption.AuthenticatePlayOD(CSettings.ServerIP, 8080, CSettings.UserName, CSettings.UserPassword, sGuid);
				
				if (PlayPassport != null)
				{
					Log.d(TAG, " ----------------------- Authenticate ok");
					
					sPath = sPath.replace("%IP%", PlayPassport.MenuServiceIP);
					sPath = sPath.replace("%PORT%", String.valueOf(PlayPassport.MenuServicePort));
					sPath = sPath + "?pass=" + PlayPassport.UserHandle;
					bSuccess = true;
				}
				else
				{
					Log.d(TAG, " -------XXXXXXX-------- Authenticate FAILED");
					Sleep(500);
				}
			}
			catch(Exception e)
			{
				Sleep(500);
				e.printStackTrace();
			}
		}
		return sPath;
	}
	
	private boolean DownloadPlaylist() throws Exception
	{
		boolean bSuccess = false;
		
		if (!isCancel() && ConnectToMenuService() && !isCancel()) 
		{
			
			Log.d(TAG, "DownloadPlaylist");
			
			
			//Play Tizers
			int iTimeMillis = 0;
			
			int iTizerCount = m_Teasers.size();
			// Teasers play when the main media has not started, or when its last play is older
			// than IntroExpireTime. Example: position 30000 with a recent last play resumes the
			// main media at 30000.
			if (m_Teasers != null && iTizerCount> 0 && 
			(m_iMainMediaLastPlayedPosition == 0 || (m_iMainMediaLastPlayedPosition > 0 && (TimeManager.getTime() - m_lMainMediaRecentPlayTime) > CSettings.IntroExpireTime)))
			{
				
				Log.d(TAG, "Tizer Count= " + iTizerCount);
				// Always starts with the first teaser at time 0.
				CMediaItem CurrentItem = m_Teasers.get(0);
				m_iCurrentPlayingIndex = 0;
				PrepareForPlay(CurrentItem, iTimeMillis);
				m_iCommand = COMMAND_SLEEP;
			}
			else
			{
				Log.d(TAG, "No Teasers!");
				
				m_iCurrentPlayingIndex = -1;
				CMediaItem CurrentItem = m_MainMedia;					
				PrepareForPlay(CurrentItem, m_iMainMediaLastPlayedPosition);
				m_iCommand = COMMAND_SLEEP;
			}
			
			bSuccess = true;
			
		} 
		
		// Runs whether or not the connection succeeded.
		CleanSocket();
		
		return bSuccess;
	}
	
	private void DownloadContentAdvertizes() throws Exception
	{
		//Advertizes
		ArrayList<CILTeaser> Advertizes = m_MenuClient.QueryContentAdvertize(m_iContentID);
		
		if (Advertizes != null && Advertizes.size() > 0)
		{
			for (CILTeaser Adv : Advertizes)
			{
				// Appends, so calling this again adds duplicate entries.
				m_Teasers.add(new CMediaItem(Adv.Guid, Adv.TeaserType));
			}
		}
	}
	
	/**
	 * Returns four entries when the current minute is even (two of type 0, then two of type 1) and
	 * otherwise only the two type-1 entries.
	 */
	private ArrayList<CILTeaser> GetSamples()
	{
		ArrayList<CILTeaser> Advertizes = new ArrayList<CILTeaser>(); 
		
		Date time=new Date(System.currentTimeMillis());
		int iMin = time.getMinutes();
		
		if (iMin % 2 == 0)
		{
			//Advertizes
			CILTeaser Teaser2 = new CILTeaser();
			Teaser2.Guid = "d5910295-3c7b-41f1-84e9-c6ec74918073";
			Teaser2.TeaserType = 0;
			Advertizes.add(Teaser2);
			
			CILTeaser Teaser1 = new CILTeaser();
			Teaser1.Guid = "a4fbdedc-059a-4d83-b0df-42118ab2a08d";
			Teaser1.TeaserType = 0;
			Advertizes.add(Teaser1);
		}
		
	
		
		CILTeaser Intro1 = new CILTeaser();
		Intro1.Guid = "bbe880a1-3b7f-46fe-9648-46e6cdd6fa93";
		Intro1.TeaserType = 1;
		Advertizes.add(Intro1);
		
		CILTeaser Intro2 = new CILTeaser();
		Intro2.Guid = "63d6066c-f538-40cc-a7dd-974011de493d";
		Intro2.TeaserType = 1;
		Advertizes.add(Intro2);
		
		return Advertizes;
	}
	
	private ArrayList<CVideoQuality> GetQualities(String sMediaPath)
	{
		ArrayList<CVideoQuality> QualitiesList = new ArrayList<CVideoQuality>();

		// Index 0 is the automatic entry with bitrate 0; parsed entries follow in playlist order.
		QualitiesList.add(new CVideoQuality(0,R.drawable.speed_auto, R.drawable.speed_auto_selected, 0));

		boolean bSuccess = false;

		while(!isCancelled() && !bSuccess)
		{
			try 
			{

				URL MediaAudioQualityUrl;

				// Create a URL for the desired page
				MediaAudioQualityUrl = new URL(sMediaPath);

				String qualityStream;
				
				// Read all the text returned by the server
				BufferedReader in = new BufferedReader(new InputStreamReader(MediaAudioQualityUrl.openStream()));

				while ((qualityStream = in.readLine()) != null) 
				{
					if (qualityStream.contains(BANDWITH_KEY_NAME))
					{
						int iBandwidthIndex = qualityStream.indexOf(BANDWITH_KEY_NAME);
						// The value runs from just past "BANDWIDTH=" to the next comma.
						int iCommaIndex = qualityStream.indexOf(",", iBandwidthIndex);
						// The value ends at the next attribute separator, or at the end of the line
						String BitRate = iCommaIndex >= 0
								? qualityStream.substring(iBandwidthIndex + 1 + BANDWITH_KEY_NAME.length(), iCommaIndex)
								: qualityStream.substring(iBandwidthIndex + 1 + BANDWITH_KEY_NAME.length());

						// Example: "BANDWIDTH=1280000,RESOLUTION" yields "1280000", which becomes
						// 1250 after division by 1024.
						int iBitrate = Integer.parseInt(BitRate);
						iBitrate = iBitrate/1024;

						QualitiesList.add(new CVideoQuality(iBitrate,0,0,0));

					}
				}
				
				in.close();
				
				// Icons are set by position, not by bitrate. The loop stops above 0 so the
				// automatic entry keeps its icons. With three parsed entries, index 3 gets hq, 2
				// gets nq and 1 gets lq; with one parsed entry, index 1 is also the last and gets
				// hq.
				for (int iIndex = QualitiesList.size() - 1; iIndex > 0; iIndex--)
				{
					if (iIndex == QualitiesList.size() - 1)
					{
						QualitiesList.get(iIndex).IconResID = R.drawable.speed_hq;
						QualitiesList.get(iIndex).IconSelectedResID = R.drawable.speed_hq_selected;
						QualitiesList.get(iIndex).QualityLevel = 3;
					}
					else if (iIndex == 1)
					{
						QualitiesList.get(iIndex).IconResID = R.drawable.speed_lq;
						QualitiesList.get(iIndex).IconSelectedResID = R.drawable.speed_lq_selected;
						QualitiesList.get(iIndex).QualityLevel = 1;
					}
					else
					{
						QualitiesList.get(iIndex).IconResID = R.drawable.speed_nq;
						QualitiesList.get(iIndex).IconSelectedResID = R.drawable.speed_nq_selected;
						QualitiesList.get(iIndex).QualityLevel = 2;
					}
				}
				
			
				bSuccess = true;

			}
			catch(Exception e)
			{
				try 
				{
					// Waits 200 ms before the whole download is tried again.
					Thread.sleep(200);
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}

		}

		return QualitiesList;
	}
	
	public void NotifyCurrentMediaCompleted()
	{
		Log.d(TAG, "NotifyCurrentMediaCompleted");
		// Acts only while a teaser plays; completion of the main media is ignored.
		if (m_iCurrentPlayingIndex > -1)
		{
			m_iCommand = COMMAND_MOVE_NEXT;
		}
	}
	
	public void RequestAuthenticateAgain(int iLastPlayedTimeMillis)
	{
		Log.d(TAG, "RequestAuthenticateAgain");
		m_iRequestedTimeSeekMillis = iLastPlayedTimeMillis;
		// The loop re-authenticates the current item on its next pass.
		m_iCommand = COMMAND_AUTHENTICATE_AGAIN;
	}
	
	public boolean IsAdvertizePlaying()
	{
		boolean bIsAdvertizePlaying = false;
		
		// True for any teaser index.
		if (m_iCurrentPlayingIndex > -1) bIsAdvertizePlaying = true;
		
		return bIsAdvertizePlaying;
	}
	
	@Override
	protected void onProgressUpdate(CMediaItem... values)
	{
	      try
	      {
	    	  // The listener is skipped once the task is cancelled.
	    	  if (m_Listener != null && !isCancel())
	    	  {
	    		  // Only the first published item is used.
	    		  m_Listener.OnRequestPlayMedia(values[0], m_iTimeToPlayOnPublish);
	    	  }
	    	  
	      } catch (Exception e) {
	            e.printStackTrace();
	      }
	}
}
