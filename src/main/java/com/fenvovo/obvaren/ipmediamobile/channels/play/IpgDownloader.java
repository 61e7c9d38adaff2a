/*
 * Runs a guide query for one channel on the background thread of an AsyncSocketTask and hands the
 * outcome to the listener in onPostExecute. Each returned CILIPG is wrapped in a CILIPG_Mobile
 * whose time offsets come from TimeManager. The task reuses the inherited m_MenuClient and
 * reconnects only when it is null or disconnected. It closes that connection before DoInThread
 * returns.
 */
package com.fenvovo.obvaren.ipmediamobile.channels.play;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;

import java.util.ArrayList;

/**
 * Downloads the programme guide of one TV or radio channel between two UTC times (milliseconds)
 * and reports the whole list, with local start times filled, on the UI thread.
 */
public class IpgDownloader extends AsyncSocketTask<Void, Void, ArrayList<CILIPG_Mobile>>
{
	public interface OnIpgDownloadedListener
	{
		void OnIpgDownloadCompleted(ArrayList<CILIPG_Mobile> IpgList);
		void OnIpgDownloadFailed();
	}

	private static final int MAX_TRY_FOR_DOWNLOAD = 4;

	private long m_lStartDate;
	private long m_lEndDate;
	private boolean m_bIsTv;
	private int m_iChannelID;
	private OnIpgDownloadedListener m_Listener;

	public IpgDownloader(long lStartDate, long lEndDate, boolean bIsTv, int iChannelID, OnIpgDownloadedListener Listener)
	{
		m_lStartDate = lStartDate;
		m_lEndDate = lEndDate;
		m_bIsTv = bIsTv;
		m_iChannelID = iChannelID;
		m_Listener = Listener;
	}

	/**
	 * Up to MAX_TRY_FOR_DOWNLOAD attempts, each on a fresh connection; null when all fail.
	 */
	@Override
	protected ArrayList<CILIPG_Mobile> DoInThread()
	{
		ArrayList<CILIPG_Mobile> Result = null;
		int iTryLeft = MAX_TRY_FOR_DOWNLOAD;

		while (!isCancel() && iTryLeft > 0)
		{
			try
			{
				// When ConnectToMenuService fails, m_MenuClient stays null, so the query below
				// throws a NullPointerException and the catch counts it as a failed attempt.
				if (m_MenuClient == null || !m_MenuClient.IsConnected())
				{
					ConnectToMenuService();
				}

				ArrayList<CILIPG> IpgList;
				// The bounds go to the query in seconds, with any remainder dropped, e.g.
				// 1700000000500 ms gives 1700000000.
				if (m_bIsTv)
					IpgList = m_MenuClient.QueryTvChannelIPGWithScope(m_iChannelID, m_lStartDate / 1000, m_lEndDate / 1000);
				else
					IpgList = m_MenuClient.QueryRadioChannelIPGWithScope(m_iChannelID, m_lStartDate / 1000, m_lEndDate / 1000);

				Result = new ArrayList<CILIPG_Mobile>();
				for (CILIPG Ipg : IpgList)
				{
					CILIPG_Mobile IpgInfo = new CILIPG_Mobile();
					IpgInfo.IPGInfo = Ipg;
					// The offset is taken at each entry's own start and turned from milliseconds
					// into seconds. CreateTime then fills the StartSecLocal that the list adapter
					// uses for its yesterday and tomorrow marks.
					IpgInfo.SetLocalTimeOffset(TimeManager.GetLocaltimeOffsetBySpecificTime(Ipg.StartTimeMilliFromBaseDate) / 1000);
					IpgInfo.CreateTime(TimeManager.GetDefaultLocalTimeOffset() / 1000);
					Result.add(IpgInfo);
				}
				// Zero tries left ends the loop after a success.
				iTryLeft = 0;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// A list half built when an error hit is dropped, so a failed attempt never
				// reports a partial guide.
				Result = null;
				iTryLeft--;
				// The broken connection is closed so the next attempt reconnects. The 200 ms pause
				// is skipped after the last attempt, so four attempts have at most three pauses.
				CleanSocket();
				if (iTryLeft > 0)
					Sleep(200);
			}
		}

		CleanSocket();
		return Result;
	}

	@Override
	protected void onPostExecute(ArrayList<CILIPG_Mobile> Result)
	{
		// A cancelled task calls neither callback.
		if (m_Listener == null || isCancel())
			return;

		// An empty list still counts as completed; only null is a failure.
		if (Result != null)
			m_Listener.OnIpgDownloadCompleted(Result);
		else
			m_Listener.OnIpgDownloadFailed();
	}
}
