/*
 * Keeps an app-wide clock in UTC milliseconds that starts from the device clock, moves on one
 * second per tick of a Handler timer, and is replaced by the menu service's time whenever setTime
 * runs. The first getCurrentTime call starts the timer. Each tick counts m_ExpiredTimeCounter
 * down, and once it goes negative a GetServerTime task connects, queries the time and passes it to
 * setTime, which also stores the daylight-saving window and offsets. The conversion methods use
 * those shared offsets, held in seconds and scaled to milliseconds, to move between UTC and local
 * time.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilmenuclient.CILMenuClient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSystemInfo;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeManager {
    private static final String TAG = "TimeManager";
    private static final int SECOND = 1000;
    /**
     * Ticks between server queries: 600 one-second ticks, about ten minutes.
     */
    private static final int Expired_Time_Second = 10 * 60;
    private static final int MILLIS_IN_A_SEC = 1000;
    /**
     * Starts at 0, so the first tick only drops it to -1 and the first server query starts on the
     * second tick, about two seconds after the timer begins.
     */
    private static int m_ExpiredTimeCounter = 0;
    private static Handler m_TimerHandler;
    private static Runnable m_Timer;
    /**
     * UTC epoch milliseconds; 0 means not yet set, and getCurrentTime then seeds it from
     * System.currentTimeMillis.
     */
    private static long m_lCurrentTimeMilis;
    /**
     * True from onPreExecute to onPostExecute of a GetServerTime task, so ticks in between start
     * no second query.
     */
    private static boolean m_bTryDownloadTime = false;

    private static boolean m_bInited = false;
    private static final Object m_Lock = new Object();
    public static long m_lLocalSummerBeginTime;
    public static long m_lLocalSummerEndTime;
    /**
     * The offsets are in seconds, and every reader multiplies them by MILLIS_IN_A_SEC.
     */
    public static int m_iSummerTimeOffset;
    public static int m_iNormalTimeOffset;
    public static int m_iDefaultTimeOffset;

    private static void InitTimer() {
        if( m_Timer == null ) {
            m_Timer = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (m_ExpiredTimeCounter < 0 && !m_bTryDownloadTime) {
                            // 每10分鐘去服務端獲取時間
                            (new GetServerTime()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        CountTime();
                        m_ExpiredTimeCounter--;
                        // Reposting from inside run makes the timer repeat, and the catch branch
                        // reposts too so one failed tick does not stop the clock.
                        m_TimerHandler.postDelayed(m_Timer, SECOND);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        m_TimerHandler.postDelayed(m_Timer, SECOND);
                    }
                }
            };
        }
        if(m_TimerHandler == null) {
            // Handler() binds to the looper of the calling thread, so the first getCurrentTime
            // call must come from a thread that has one, and ticks then run on that thread.
            m_TimerHandler = new Handler();
        }

        // Removing first leaves only one pending tick even if InitTimer runs again.
        m_TimerHandler.removeCallbacks(m_Timer);
        m_TimerHandler.postDelayed(m_Timer, SECOND);
    }

    public static void setTime(CILSystemInfo DateInfo) {
        synchronized (m_Lock) {
            // Restarting the counter puts the next query 600 ticks after the moment a time
            // arrives.
            m_ExpiredTimeCounter = Expired_Time_Second;
            // The fields are set in a GMT calendar, so the server's date fields are taken as UTC
            // wall-clock time.
            Calendar cal = Calendar.getInstance (TimeZone.getTimeZone("GMT+00:00"));
            cal.set (DateInfo.date.getYear(), DateInfo.date.getMonth(), DateInfo.date.getDate(), DateInfo.date.getHours(), DateInfo.date.getMinutes(), DateInfo.date.getSeconds());
            m_lCurrentTimeMilis = cal.getTimeInMillis();
            m_lLocalSummerBeginTime = DateInfo.SummerBeginTime;
            m_lLocalSummerEndTime = DateInfo.SummerEndTime;
            m_iSummerTimeOffset = DateInfo.SummerLocalTimeOffset;
            m_iNormalTimeOffset = DateInfo.NormalLocalTimeOffset;
            m_iDefaultTimeOffset = DateInfo.DefaultLocalTimeOffset;
        }
    }

    private static void CountTime(){
        synchronized (m_Lock) {
            m_lCurrentTimeMilis += 1000;
        }
    }

    public static long getTime() {
        return getCurrentTime(true);
    }

    /**
     * 取目前時間
     * @param bLocalTime 是否是LocalTimeZone
     */
    public static long getCurrentTime(boolean bLocalTime) {
        synchronized (m_Lock) {
            if (!m_bInited) {
                m_bInited = true;
                InitTimer();
            }
            if (m_lCurrentTimeMilis == 0) {
                m_lCurrentTimeMilis = System.currentTimeMillis();
            }

            long lResult = m_lCurrentTimeMilis;
            if(bLocalTime){
                // With no summer window and a default offset of 28800 s, for example, 28,800,000
                // ms are added.
                lResult += GetDefaultLocalTimeOffset();
            }
            return  lResult;
        }
    }

    /**
     * 依當前是否夏令時間取得本地時差
     */
    public static int GetDefaultLocalTimeOffset() {
        // If either summer bound is zero, there is no daylight-saving rule and the default offset
        // applies, in milliseconds like the other branches.
        if (m_lLocalSummerBeginTime == 0 || m_lLocalSummerEndTime == 0){
            return m_iDefaultTimeOffset*MILLIS_IN_A_SEC;
        } else {
            // The window bounds are local times, so each is moved back to UTC with the offset in
            // force just before it: the begin with the normal offset, the end with the summer
            // offset. For example, a local begin of 10,000,000 ms with a normal offset of 3600 s
            // gives a UTC begin of 6,400,000 ms.
            long lUtcSummerBeginTime = m_lLocalSummerBeginTime - m_iNormalTimeOffset*MILLIS_IN_A_SEC;
            long lUtcSummerEndTime = m_lLocalSummerEndTime - m_iSummerTimeOffset*MILLIS_IN_A_SEC;
            if (m_lCurrentTimeMilis >= lUtcSummerBeginTime && m_lCurrentTimeMilis <= lUtcSummerEndTime) {
                return m_iSummerTimeOffset*MILLIS_IN_A_SEC;
            } else {
                return m_iNormalTimeOffset*MILLIS_IN_A_SEC;
            }
        }
    }

    /**
     * 將指定的當地時間轉換成Utc時間
     */
    public static long ToUtcTime(long lLocalTime) {
        // Unlike ToLocalTime, the input is compared with the local window bounds directly, since
        // it is already a local time.
        if (m_lLocalSummerBeginTime == 0 || m_lLocalSummerEndTime == 0)
            return lLocalTime - (m_iDefaultTimeOffset*MILLIS_IN_A_SEC);
        else if (lLocalTime >= m_lLocalSummerBeginTime && lLocalTime <= m_lLocalSummerEndTime)
            return lLocalTime - (m_iSummerTimeOffset*MILLIS_IN_A_SEC);
        else
            return lLocalTime - (m_iNormalTimeOffset*MILLIS_IN_A_SEC);
    }

    /**
     * 將指定的UTC時間轉換成當地時間
     */
    public static long ToLocalTime(long lUtcTime) {
        if (m_lLocalSummerBeginTime == 0 || m_lLocalSummerEndTime == 0)
            return lUtcTime + (m_iDefaultTimeOffset*MILLIS_IN_A_SEC);
        else {
            long lUtcSummerBeginTime = m_lLocalSummerBeginTime - m_iNormalTimeOffset*MILLIS_IN_A_SEC;
            long lUtcSummerEndTime = m_lLocalSummerEndTime - m_iSummerTimeOffset*MILLIS_IN_A_SEC;
            if (lUtcTime >= lUtcSummerBeginTime && lUtcTime <= lUtcSummerEndTime)
                return lUtcTime + (m_iSummerTimeOffset*MILLIS_IN_A_SEC);
            else
                return lUtcTime + (m_iNormalTimeOffset*MILLIS_IN_A_SEC);
        }
    }

    /**
     * Makes the same choice as GetDefaultLocalTimeOffset, but for the given UTC instant rather
     * than the current clock.
     */
    public static int GetLocaltimeOffsetBySpecificTime(long lUtcTime){
        if (m_lLocalSummerBeginTime == 0 || m_lLocalSummerEndTime == 0)
            return m_iDefaultTimeOffset*MILLIS_IN_A_SEC;
        else {
            long lUtcSummerBeginTime = m_lLocalSummerBeginTime - m_iNormalTimeOffset*MILLIS_IN_A_SEC;
            long lUtcSummerEndTime = m_lLocalSummerEndTime - m_iSummerTimeOffset*MILLIS_IN_A_SEC;
            if (lUtcTime >= lUtcSummerBeginTime && lUtcTime <= lUtcSummerEndTime)
                return m_iSummerTimeOffset*MILLIS_IN_A_SEC;
            else
                return m_iNormalTimeOffset*MILLIS_IN_A_SEC;
        }
    }

    static class GetServerTime extends AsyncSocketTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so ticks during the query do not launch
            // another task.
            m_bTryDownloadTime = true;
        }

        @Override
        protected Void DoInThread() {
            try {
                ConnectToMenuServiceSocket();
                DownloadServerTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CleanSocket();
            // The counter is reset whether or not a time was obtained, so a failed attempt is
            // retried only after another 600 ticks.
            m_ExpiredTimeCounter = Expired_Time_Second;
            m_bTryDownloadTime = false;
        }

        private boolean DownloadServerTime() throws Exception {
            boolean bOk = false;
            // Loops until QueryTime returns without throwing or the task is cancelled; a null
            // reply still ends the loop but leaves the clock unchanged.
            do {
                try {
                    CILSystemInfo SysDate = m_MenuClient.QueryTime();
                    Log.d(TAG, "Query Time Excecuted");
                    bOk = true;
                    if (SysDate != null) {
                        setTime(SysDate);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "System time not available");
                    ex.printStackTrace();
                    try {
                        // Waits 500 ms and reconnects before the next query, so each retry uses a
                        // new connection.
                        Thread.sleep(500);
                    } catch (Exception e) {e.printStackTrace();}
                    ConnectToMenuServiceSocket();
                }
            } while (!bOk && !isCancelled());
            return bOk;
        }

        private boolean ConnectToMenuServiceSocket() throws Exception{
            CleanSocket();
            boolean bOk;
            // Retries every 5 seconds until Connect succeeds or isCancel() is true; with no
            // MenuServiceIP set, no client is made and the loop keeps waiting.
            do {
                bOk = false;
                try {
                    if (CSettings.MenuServiceIP != null && CSettings.MenuServiceIP.length() > 0) {
                        m_MenuClient = new CILMenuClient(5000, 15000);
                        bOk = m_MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle, CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword);
                    }
                    if (!bOk) {
                        Log.d(TAG, "Ooh,Menu service not responding!");
                        Thread.sleep(5 * 1000);
                    } else{
                        Log.d(TAG, "ok,menu service connected");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            } while (!bOk && !isCancel());
            return bOk;
        }

    }
}
