/*
 * Loads a TV or radio channel list on a background thread and then fills in each channel's logo
 * and current program guide entry. It tries the local database cache first and falls back to the
 * menu server. DoInThread drives the work for up to eleven attempts and reports through
 * publishProgress codes. onProgressUpdate turns those codes into calls on the registered
 * DownloadChannelListHandler. The constructor sets up the channel list, database handle and time
 * window that all steps share, and the server connection goes through the inherited m_MenuClient.
 * Set the listener before progress arrives, because codes published while no listener is set are
 * dropped.
 */
package com.fenvovo.obvaren.ipmediamobile.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvovo.obvaren.ipmediamobile.channels.play.CILIPG_Mobile;
import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.database.Table_ChannelsTimeshift;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMainMenu;

import java.util.ArrayList;

public class ChannelListLoader extends AsyncSocketTask<Void, Integer, Void>
{
    /**
     * Receives the progress callbacks; while null, every progress code is ignored.
     */
    private DownloadChannelListHandler m_DownloadChannelEvent = null;
    /**
     * Scale for CurrentProgress: a program that is a quarter over gives 250 and a finished one
     * gives 1000.
     */
    private final static int PROGRESS_BAR_MAX = 1000;
    /**
     * Progress codes passed from the worker loop to onProgressUpdate; any other value falls
     * through the switch unhandled.
     */
    private final static int DOWNLOAD_COMPLETED = 1;
    private final static int CHANNEL_INFO_UPDATED = 2;
    private final static int DOWNLOAD_FAILED = 3;
    /**
     * Channel code read from the first '#' field of a menu item's CommandParam; server entries
     * with this code are left out of the list and the cache.
     */
    private final static int CUSTOM_CHANNEL = 9999;

    /**
     * The loop runs while the counter is at least zero, so a value of 10 allows up to eleven
     * attempts before DOWNLOAD_FAILED.
     */
    static final private int MAX_TRY_FOR_DOWNLOAD_CHANNELS = 10;
    /**
     * 3 h × 3600 s × 1000 ms = 10,800,000. It bounds the program guide query to three hours either
     * side of creation time, and times four it gives the 12-hour limit for showing a recent
     * timeshift.
     */
    static final private long THREE_HOURS = 10800000;

    /**
     * Group IDs passed unchanged to QueryTvChannels and QueryRadioChannels.
     */
    static final private int DEFAULT_TV_CHANNEL_GROUPID = 4;
    static final private int DEFAULT_RADIO_CHANNEL_GROUPID = 6;

    /**
     * Rebuilt by each cache read or download. The listener gets this same list object, and its
     * items are then changed in place as logos and guide entries arrive.
     */
    private ArrayList<ChannelItem> m_ChannelList;
    private int m_iChannelLogoSize;
    private BitmapFactory.Options m_opt;
    private obvaRenDB m_obvaRenDB;
    private boolean m_bLoadTvChannels;
    private boolean m_bLoadIpg;
    /**
     * These times are captured once in Init, so every guide lookup in a long run is measured
     * against creation time, not the moment of the query.
     */
    private long m_lCurrentUTCTime;
    private long m_lStartDate;
    private long m_lEndDate;

    /**
     * Called only from onProgressUpdate, one method per progress code.
     */
    public  interface  DownloadChannelListHandler
    {
        void OnDownloadCompleted(ArrayList<ChannelItem> DownloadedChannelList);
        void OnChannelInfoUpdated();
        void OnDownloadFailed();
    }

    public ChannelListLoader(Context context, int iChannelLogoSize, boolean bLoadTvChannels, boolean bLoadIPG)
    {
        m_iChannelLogoSize = iChannelLogoSize;
        m_bLoadTvChannels = bLoadTvChannels;
        m_bLoadIpg = bLoadIPG;
        Init(context);
    }

    private void Init(Context context)
    {
        m_obvaRenDB = new obvaRenDB(context);
        m_opt = new BitmapFactory.Options();
        m_opt.inPurgeable = true;
        m_lStartDate = TimeManager.getCurrentTime(false) - THREE_HOURS;
        m_lEndDate = TimeManager.getCurrentTime(false) + THREE_HOURS;
        m_lCurrentUTCTime = TimeManager.getCurrentTime(false);
        m_ChannelList = new ArrayList<ChannelItem>();
    }

    public void SetEventListener(DownloadChannelListHandler downloadChannelEvent)
    {
        m_DownloadChannelEvent = downloadChannelEvent;
    }

    @Override
    protected Void DoInThread()
    {
        boolean bSuccess = false;
        int iTryLeft = MAX_TRY_FOR_DOWNLOAD_CHANNELS;

        // The loop ends on cancellation or once iTryLeft is set to -1 after success or final
        // failure.
        while ((!isCancelled()) && (iTryLeft >= 0))
        {
            try
            {
                bSuccess = false;
                // First Read from Cache
                if (ReadChannelFromCache())
                {
                    bSuccess = true;
                }
                else
                {
                    // connect to IPMenu
                    if (!isCancel())
                    {
                        if (ConnectToMenuService())
                        {
                            if (!isCancel())
                            {
                                // get Channel list from Server
                                if (DownloadChanelList())
                                {
                                    bSuccess = true;
                                }
                            }

                        }
                    }
                }

                if (bSuccess)
                {
                    // Inform Parent that Operation is Completed Successfully
                    publishProgress(DOWNLOAD_COMPLETED);

                    if (!isCancel())
                    {
                        if ((m_ChannelList != null) && (m_ChannelList.size() > 0))
                        {
                            // load image and ipg of channels
                            DownloadChannelsImageAndIpg();
                        }
                    }
                    // -1 fails the loop condition, so the task finishes after this pass.
                    iTryLeft = -1;
                }
                else if (iTryLeft == 0)
                {
                    // A failure with the counter already at zero was the last allowed attempt.
                    iTryLeft = -1;
                    publishProgress(DOWNLOAD_FAILED);
                }
                else
                {
                    iTryLeft--;
                    Sleep(200);
                }

                // The socket is cleaned after every pass, including a success that has just loaded
                // logos and guide data.
                CleanSocket();
            }
            catch (Exception ex)
            {
                // Any exception, such as a bad channel code from the server, counts as one failed
                // attempt in the same way as a false result.
                ex.printStackTrace();
                CleanSocket();
                if (iTryLeft == 0)
                {
                    iTryLeft = -1;
                    publishProgress(DOWNLOAD_FAILED);
                }
                else
                {
                    iTryLeft--;
                    Sleep(200);
                }
            }
        }

        return null;
    }

    /**
     * Clears the shared list first, so a failed or empty cache read leaves an empty list. Each
     * cached channel gets its timeshift date and cached logo attached before it is added.
     */
    private boolean ReadChannelFromCache() throws InterruptedException {
        boolean bResult = false;
        m_ChannelList = new ArrayList<ChannelItem>();
        // Read Channel List from cache
        ArrayList<ChannelItem> CacheChannelList;
        CacheChannelList = GetChannelListfromCache(m_bLoadTvChannels);

        if ((CacheChannelList != null) && (CacheChannelList.size() > 0))
        {
            ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift = m_obvaRenDB.GetAllChannelsRecentPlayDate();

            for (ChannelItem channel : CacheChannelList)
            {
                // Shift Date
                long lRecentTimeshiftDate = FindRecentTimeshitDate(channel.ChannelCode, ChannelsTimeshift);
                // Example: a channel last played 5 hours ago gives 5 h < 12 h, so the date is
                // kept. A channel with no record gives -1, so the difference is about the whole
                // current time and the fields stay unset.
                if (TimeManager.getCurrentTime(false) - lRecentTimeshiftDate < THREE_HOURS * 4)
                {
                    channel.RecentTimeShiftDate = lRecentTimeshiftDate;
                    channel.RecentTimeshift = CDateTime.GetStringFormattedTimeOfDateMilli(TimeManager.ToLocalTime(lRecentTimeshiftDate));
                }

                // Get Cached Image

                Bitmap CacheLogoImage = m_obvaRenDB.GetImageCache( channel.ChannelLogoImageID, m_iChannelLogoSize);
                if ( CacheLogoImage != null)
                {
                    channel.ChannelLogo = CacheLogoImage;
                }

                m_ChannelList.add(channel);

            }
            bResult = true;
        }
        return bResult;
    }

    /**
     * Builds the list from server menu items and writes each kept channel into the cache, so the
     * next run can read it from there. The result is true for any non-empty server list, even if
     * every item is a custom channel and the list ends up empty.
     */
    private boolean DownloadChanelList() throws Exception {

        boolean bResult = false;
        // Get Channel List
        ArrayList<CILMainMenu> DownloadMenuList = GetChannelListItems();

        if ((DownloadMenuList  != null) && (DownloadMenuList.size() > 0) && (!isCancel()))
        {
            bResult = true;
            m_ChannelList = new ArrayList<ChannelItem>();
            ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift = m_obvaRenDB.GetAllChannelsRecentPlayDate();

            for (CILMainMenu MenuItem : DownloadMenuList)
            {

                // Example: CommandParam "12#abc" gives code 12 and URL "abc", and "12" alone gives
                // an empty URL. A non-numeric first field throws NumberFormatException, which ends
                // this attempt.
                String[] sLiveCmdParam = MenuItem.CommandParam.split("#");
                int iChannelCode = Integer.parseInt(sLiveCmdParam[0]);
                if (iChannelCode != CUSTOM_CHANNEL) // Don't Add Custom Channel to List
                {
                    ChannelItem channel = new ChannelItem();
                    channel.ChannelTitle = MenuItem.Title;
                    channel.ChannelCode = iChannelCode;
                    channel.ChannelID = MenuItem.ID;
                    channel.ChannelLogoImageID = MenuItem.ImageID;
                    channel.URL = sLiveCmdParam.length > 1 ? sLiveCmdParam[1] : "";


                    // Shift Date
                    long lRecentTimeshiftDate = FindRecentTimeshitDate(channel.ChannelCode, ChannelsTimeshift);
                    if (TimeManager.getTime() - lRecentTimeshiftDate < THREE_HOURS * 4)
                    {
                        channel.RecentTimeShiftDate = lRecentTimeshiftDate;

                        channel.RecentTimeshift = CDateTime.GetStringFormattedTimeOfDateMilli(lRecentTimeshiftDate);
                    }

                    // Get Cached Image
                    Bitmap CacheLogoImage = m_obvaRenDB.GetImageCache( channel.ChannelLogoImageID, m_iChannelLogoSize);
                    if ( CacheLogoImage != null)
                    {
                        channel.ChannelLogo = CacheLogoImage;
                    }

                    m_ChannelList.add(channel);
                    // Add To Cache
                    m_obvaRenDB.AddChannelToCache(channel, m_bLoadTvChannels);
                }
            }
        }
        return bResult;
    }

    /**
     * Each channel's logo and guide steps have their own catch, so one failing channel does not
     * stop the rest. CHANNEL_INFO_UPDATED is published at most once per channel, and only when
     * something was set.
     */
    private void DownloadChannelsImageAndIpg()
    {
        try
        {
            for (ChannelItem channel : m_ChannelList)
            {
                // Load Logo
                if (!isCancel())
                {
                    boolean bDataChanged = false;
                    try
                    {
                        // Only channels without a cached logo and with a positive image ID are
                        // queried on the server.
                        if ((channel.ChannelLogo == null) && (channel.ChannelLogoImageID > 0 )) {
                            if ((!isCancel() && m_MenuClient == null) || (false == m_MenuClient.IsConnected()))
                            {
                                ConnectToMenuService();
                            }

                            Bitmap image = m_MenuClient.QueryImage(channel.ChannelLogoImageID,m_iChannelLogoSize,m_iChannelLogoSize);
                            if ((false == isCancel()) && (image != null))
                            {
                                bDataChanged = true;
                                channel.ChannelLogo = image;
                                //add to cache
                                m_obvaRenDB.AddImageCache(channel.ChannelLogo, channel.ChannelLogoImageID, m_iChannelLogoSize);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Load IPG
                    try
                    {
                        if (m_bLoadIpg)
                        {
                            if ((!isCancel() && m_MenuClient == null) || (!m_MenuClient.IsConnected()))
                            {
                                ConnectToMenuService();
                            }

                            // A null result, for example after cancellation or a failed lookup,
                            // leaves the channel's previous guide entry in place.
                            CILIPG_Mobile ipg = findCurrentIPG(channel.ChannelID);

                            if (ipg != null)
                            {
                                bDataChanged = true;
                                channel.CurrentIPG = ipg;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (bDataChanged)
                    {
                        publishProgress(CHANNEL_INFO_UPDATED);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the guide list in order and stops at the first entry that spans the current time
     * (playing) or, failing that, the first that starts later (selected only). If neither is
     * found, the last entry examined is returned with default flags. Example progress: started 15
     * min ago with Length 3600 s gives 900000 / 3600000 × 1000 = 250. An upcoming entry gives a
     * negative value. Returns null on cancellation or any exception.
     */
    private CILIPG_Mobile findCurrentIPG(int channelID)
    {
        CILIPG_Mobile IpgInfo = null;
        try
        {
            ArrayList<CILIPG> IpgList = GetIpglist(channelID);

            if ((!isCancel()) && IpgList != null)
            {
                int iIPGCount  = IpgList.size();

                for(int i=0; i < iIPGCount; i++ )
                {
                    if (isCancel()) return null;

                    IpgInfo = new CILIPG_Mobile();
                    IpgInfo.IPGInfo = IpgList.get(i);

                    if (IpgInfo.IPGInfo.StartTimeMilliFromBaseDate <= m_lCurrentUTCTime &&
                            IpgInfo.getEndTimeinMilis() >= m_lCurrentUTCTime)
                    {
                        IpgInfo.isPlaying = true;
                        IpgInfo.isSelected = true;
                        IpgInfo.SetLocalTimeOffset(TimeManager.GetLocaltimeOffsetBySpecificTime(IpgInfo.IPGInfo.StartTimeMilliFromBaseDate) / 1000);
                        IpgInfo.CreateTime(TimeManager.GetDefaultLocalTimeOffset() / 1000);
                        IpgInfo.CurrentProgress = (int)(((float)(m_lCurrentUTCTime - IpgInfo.IPGInfo.StartTimeMilliFromBaseDate) / (float)(IpgList.get(i).Length*1000)) * PROGRESS_BAR_MAX);
                        break;
                    }
                    else if (!IpgInfo.isPlaying && (IpgInfo.IPGInfo.StartTimeMilliFromBaseDate > m_lCurrentUTCTime))
                    {
                        IpgInfo.isSelected = true;
                        IpgInfo.SetLocalTimeOffset(TimeManager.GetLocaltimeOffsetBySpecificTime(IpgInfo.IPGInfo.StartTimeMilliFromBaseDate) / 1000);
                        IpgInfo.CreateTime(TimeManager.GetDefaultLocalTimeOffset() / 1000);
                        IpgInfo.CurrentProgress = (int)(((float)(m_lCurrentUTCTime - IpgInfo.IPGInfo.StartTimeMilliFromBaseDate) / (float)(IpgList.get(i).Length*1000)) * PROGRESS_BAR_MAX);
                        break;
                    }
                }

                if (!isCancel() && false == m_MenuClient.IsConnected())
                {
                    ConnectToMenuService();
                }

                // Just to Free buffer
                Thread.sleep(70);
                if (!isCancel() && IpgInfo != null && IpgInfo.IPGInfo != null && IpgInfo.IPGInfo.ImagesID != null && IpgInfo.IPGInfo.ImagesID.length > 0)
                {
                    // Only the first image ID of the chosen entry is fetched, at 128 by 128.
                    IpgInfo.IPGImage = m_MenuClient.QueryImage(IpgInfo.IPGInfo.ImagesID[0], 128, 128);
                }

                if (isCancel()) return null;

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            IpgInfo = null;
        }

        return IpgInfo;
    }

    /**
     * Tries the scoped guide query up to four times and sends the window bounds in seconds. Each
     * failure sleeps 200 ms, then disconnects and reconnects. After the fourth failure it returns
     * an empty list, and it returns null if cancelled before any query.
     */
    private ArrayList<CILIPG> GetIpglist(int channelID) throws Exception {
        ArrayList<CILIPG> IpgList = null;
        int dwTryCount = 4;
        while (dwTryCount > 0 && (!isCancel()))
        {
            try
            {
                if (m_bLoadTvChannels)
                    IpgList = m_MenuClient.QueryTvChannelIPGWithScope(channelID, m_lStartDate / 1000, m_lEndDate / 1000);
                else
                    IpgList = m_MenuClient.QueryRadioChannelIPGWithScope(channelID, m_lStartDate / 1000, m_lEndDate / 1000);

                dwTryCount = 0;
            }
            catch (Exception ex)
            {
                try
                {
                    ex.printStackTrace();
                    Sleep(200);
                    dwTryCount--;
                    if (dwTryCount == 0)
                    {
                        IpgList = new ArrayList<CILIPG>();
                    }
                    else
                    {
                        // Disconnect
                        if (m_MenuClient != null)
                            m_MenuClient.Disconnect();

                        // Connect
                        ConnectToMenuService();
                    }
                }
                catch (Exception ex2)
                {
                    ex2.printStackTrace();
                    // connect
                    ConnectToMenuService();
                }
            }
        }

        return IpgList;
    }

    /**
     * Linear search that returns the first matching channel's date, or -1 when the list is null,
     * empty or has no match.
     */
    private  long FindRecentTimeshitDate(int ChannelCode, ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift)
    {
        if (ChannelsTimeshift != null && ChannelsTimeshift.size() > 0)
        {
            for(Table_ChannelsTimeshift Channel : ChannelsTimeshift)
            {
                if (Channel.ChannelCode == ChannelCode)
                {
                    return Channel.RecentPlayDate;
                }
            }
        }
        return -1;
    }

    /**
     * Turns a progress code into the matching listener call; nothing is called while cancelled,
     * and listener exceptions are caught here.
     */
    @Override
	protected void onProgressUpdate(Integer... values)
	{
        try
        {
            if (m_DownloadChannelEvent != null && !isCancel())
            {
                switch (values[0])
                {
                    case DOWNLOAD_COMPLETED:
                        {
                            m_DownloadChannelEvent.OnDownloadCompleted(m_ChannelList);
                        }
                        break;
                    case CHANNEL_INFO_UPDATED:
                        {
                            m_DownloadChannelEvent.OnChannelInfoUpdated();
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        {
                            m_DownloadChannelEvent.OnDownloadFailed();
                        }
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}

    /**
     * Returns whatever the server returns, which may be null or empty; DownloadChanelList treats
     * both as failure.
     */
    private ArrayList<CILMainMenu> GetChannelListItems() throws Exception
    {
        ArrayList<CILMainMenu> ChannelList = null;
        if (m_bLoadTvChannels)
            ChannelList = m_MenuClient.QueryTvChannels(DEFAULT_TV_CHANNEL_GROUPID);
        else
            ChannelList = m_MenuClient.QueryRadioChannels(DEFAULT_RADIO_CHANNEL_GROUPID);

        return ChannelList;
    }

    /**
     * Exceptions are swallowed and give null, which ReadChannelFromCache treats like an empty
     * cache, so the server is used.
     */
    private ArrayList<ChannelItem> GetChannelListfromCache(boolean isTVChannel)
    {
        ArrayList<ChannelItem> channels = null;
        try
        {
            channels = m_obvaRenDB.GetChannelListFromCache(isTVChannel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return channels;
    }

}
