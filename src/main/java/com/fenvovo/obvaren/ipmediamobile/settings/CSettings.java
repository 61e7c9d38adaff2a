/*
 * Holds app-wide state and constants in public static fields, shared by every screen: session
 * details, play URL templates, language selection and update flags. Its static helpers build
 * playback URLs by filling the "####", "#" and "@" placeholders in the stored templates. They also
 * tag request URLs with the device MAC and user name, switch the resource locale to match
 * CurrentLanguageID, and load the public key from assets. Callers must fill TvPlayUrl,
 * RadioPlayUrl and OndemandPlayUrl before asking for paths. They must also call UpdatePublicKey
 * before GetPublicKey returns a key.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILLanguage;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILStringReplacer;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVersion;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class  CSettings {
	
	public static final String PASSWORD_HASH_PREFIX = "$##$";
	
	public static boolean isInitialized = false;
	
	public static int GoToCategoryID = -1;
	public static boolean Authenticated = false;
	public static String ServerIP = "";
	public static String UserName = "";
	public static String UserPassword = "";

	public static String MenuServiceIP = "";
	
	public static final int DEFAULT_AUTHENTICATE_SERVER_PORT = 8080;
	public static final String ENGLISH_LANG_CODE	= "en";
	public static final String PERSIAN_LANG_CODE	= "fa";
	
	public static final int PERSIAN_LANG_ID		=	2;
	public static final int ENGLISH_LANG_ID		=	3;
	
	/**
	 * Despite the name, the value is 12 hours in milliseconds: 12*60*1000*60 = 43,200,000.
	 */
	public static final int IPG_AVAILABLE_TIME_SHIFT_SECS	= 12 * 60 * 1000 * 60 ;
	
	/**
	 * 24 hours in milliseconds: 86,400,000.
	 */
	public static final int IPG_NEXT_PREVIEW_SECS = 24 * 60 * 1000 * 60 ;
	
	public static final int MAX_TIMESHIFT_HOURS = 12;
	
	public static final String AUTO_PLAY_BACK_QUALITY_LABEL = "AUTO";
	public static final String HIGH_PLAY_BACK_QUALITY_LABEL = "HQ";
	public static final String MEDIUM_PLAY_BACK_QUALITY_LABEL = "MQ";
	public static final String LOW_PLAY_BACK_QUALITY_LABEL = "LQ";
	
	public static final String SPECIFIC_URL_QUALITY = "-#";
	
	public static final int HIGH_PLAY_BACK_QUALITY_ICON = R.drawable.speed_hq;
	public static final int MEDIUM_PLAY_BACK_QUALITY_ICON = R.drawable.speed_nq;
	public static final int LOW_PLAY_BACK_QUALITY_ICON = R.drawable.speed_lq;
	public static final int AUTO_PLAY_BACK_QUALITY_ICON = R.drawable.speed_auto;

	public static int CurrentLanguageID = 2;
	public static ArrayList<CILLanguage> AllLanguages;
	public static CILVersion MenuServiceVersion;
	
	public static int MenuServicePort = 0;
	
	public static String UserHandle = "";
	public static String PriceUnit = "";
	public static int IntroExpireTime = 0;
	public static String TvPlayUrl = "";
	public static String RadioPlayUrl = "";
	public static String OndemandPlayUrl = "";
	public static String HistoryPath = "";
	public static boolean IsAODPlayServiceRunning = false;
	public static int LoadedContentCategoryID = 0;
	public static int ServiceCenterID = -1;

	public static String APP_FOLDER_NAME = ".obvaRen";

	
	public static final String REGISTERATION_GSM_NUMBER = "000";
	public static final String REGISTERATION_GSM_NUMBER_DISPLAY = "000";
	
	/**
	 * Both timeouts are in milliseconds: 5,000 to connect and 15,000 to send or receive.
	 */
	public static final int SOCKET_CONNECTION_TIMEOUT = 5 * 1000;
	public static final int SOCKET_SEND_RECIEVE_TIMEOUT = 3 * 5 * 1000;
	
	public static final boolean	ENABLE_CACHE_CHANNELS			= true;
	public static final boolean	ENABLE_CACHE_CONTENT_CATEGORY	= true;

	public static final int MOVIE_CONTENT			= 8;
	public static final int SERIAL_CONTENT			= 11;
	public static final int TRAILER_CONTENT_TYPE	= 110;
	public static final int MASTER_CONTENT_DETAIL_TYPE	= 0;	
	
	public static final int NOTIFICATION_PLAY_AOD	= 1;
	
	public static final int TOAST_DURATION_ONE_SECOND = 1 * 1000;
	
	public static boolean ForceUpdate	= false;
	public static boolean NewUpdateAvailable	= false;
	public static String	NewUpdateUrl		= "";
	public static boolean	NewUpdateNeverMind	= false;
	
	public static final String LOGO_SERVICE_PROVIDER_IMAGE_KEY	 = "mobile_logo_service_provider_";
	public static final String LOGO_HOR_SERVICE_PROVIDER_IMAGE_KEY	 = "mobile_logo_hor_service_provider_";
	public static final String LOGO_CONTENT_PROVIDER_IMAGE_KEY	 = "mobile_logo_content_provider_";
	public static final String LOGO_HOR_CONTENT_PROVIDER_IMAGE_KEY	 = "mobile_logo_hor_content_provider_";
	public static final String LOGO_ACCESS_PROVIDER_IMAGE_KEY	 = "mobile_logo_access_provider_";
	public static final String LOGO_HOR_ACCESS_PROVIDER_IMAGE_KEY	 = "mobile_logo_hor_access_provider_";
	public static final String LOGO_REGULATOR_IMAGE_KEY			= "mobile_logo_regulator_";
	public static final String LOGO_HOR_REGULATOR_IMAGE_KEY			= "mobile_logo_hor_regulator_";
	
	private static byte[] m_byaPublicKey;
	
	private static CILStringReplacer m_StringReplacer;
	
	/**
	 * Returns the default time zone's offset from UTC, in milliseconds, at the instant lTime.
	 * Daylight saving is included, so a zone at UTC+3:30 gives 12,600,000.
	 */
	public static int GetTimeOffset(long lTime)
	{
		return (int)(Calendar.getInstance().getTimeZone().getOffset(lTime));
	}
	
	
	/**
	 * Only ENGLISH_LANG_ID is left-to-right; Persian and any unknown ID count as right-to-left.
	 */
	public synchronized static boolean IsCurrentLanguageRtl()
	{
		boolean bRtl = true;
				switch(CSettings.CurrentLanguageID)
				{
				case CSettings.ENGLISH_LANG_ID:
					bRtl = false;
					break;
				case CSettings.PERSIAN_LANG_ID:
				default:
					break;	
				}
		return bRtl;
	
	}
	
	
	/**
	 * A null argument is ignored, so once a replacer is set it cannot be cleared through this
	 * method.
	 */
	public static void SetReplaceUrl(CILStringReplacer StringReplacer)
	{
		if(StringReplacer != null)
		{
			m_StringReplacer = StringReplacer;
		}
	}
	
	/**
	 * Falls back to returning the URL unchanged until SetReplaceUrl has supplied a replacer.
	 */
	public static String ReplaceUrl(String sOrgUrl)
	{
		Log.i("RU",	"Org Radio URL : " + sOrgUrl);
		if(m_StringReplacer != null)
		{
			return m_StringReplacer.ReplaceUrl(sOrgUrl);
		}
		else
		{
			return sOrgUrl;
		}
	}
	
	private static String m_sMac = null;
	
	/**
	 * Loads the MAC on first use, or whenever the cached value is empty. A null or empty sText
	 * yields "". Otherwise the MAC and user name are appended with "&" if sText already has a
	 * query, else "?": "a/b" becomes "a/b?mac=aabbccddeeff&usr=name".
	 */
	public static String AddMacAndUserName(Context ctx, String sText)
	{
		if(m_sMac == null || (m_sMac != null && m_sMac.length() == 0))
		{
			ReloadMacAddress(ctx);
		}
		
		if(sText != null && sText.length() > 0)
		{		
			if(sText.contains("?"))
			{
				return sText + "&mac=" + m_sMac + "&usr=" + UserName;				
			}
			else
			{
				return sText + "?mac=" + m_sMac + "&usr=" + UserName;				
			}
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Tries Wi-Fi first, then the eth0 sysfs file, then twelve zeros. Colons are stripped, so
	 * "aa:bb:cc:dd:ee:ff" is cached as "aabbccddeeff". If an exception escapes, the cached value
	 * keeps its previous state.
	 */
	public static void ReloadMacAddress(Context ctx)
	{
		try {
		//try to get MAC address from Wifi
		String sMac = GetWifiMacAddress(ctx);
		
		//get MAC address by File Access
		if(sMac == null)
		{
			sMac = GetMacByFileAccess();
		}
		
		if(sMac == null)
		{
			sMac = "000000000000";
		}
				
		m_sMac = sMac.replace(":", "");
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static String GetWifiMacAddress(Context ctx) {
	    String wifiMac = null;
		WifiManager mgr =(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE) ;
		if(mgr != null)
		{
			WifiInfo wInfo =mgr.getConnectionInfo();
			if(wInfo != null)
			{
				wifiMac = wInfo.getMacAddress();
			}
		}
		
	    return wifiMac;
	}
	
	private static  String GetMacByFileAccess()
	{
		String sMac  = null;
		try{
		// Reads only the first line of the interface address file; any read error is reported as
		// null so the caller moves on to the fallback.
		BufferedReader br = new BufferedReader( new FileReader("/sys/class/net/eth0/address"));
		sMac = br.readLine();
		br.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			sMac = null;
		}
		
		return sMac;
	}
	
	public static byte[] GetPublicKey()
	{
		return m_byaPublicKey;
	}
	
	/**
	 * Reads the whole "obvaren.pub" asset into m_byaPublicKey and hands the same bytes to
	 * CILEncyption. On failure the stack trace is printed and the previous key is kept.
	 */
	public static void UpdatePublicKey(AssetManager AssetMgr)
	{
		try {
			InputStream is = AssetMgr.open("obvaren.pub");
			m_byaPublicKey = new byte[is.available()];
			is.read(m_byaPublicKey);
			is.close();
			CILEncyption.SetPublicKey(m_byaPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A nonzero quality extends the code with a dash and a four-digit quality. For channel 12 and
	 * quality 3, every "####" becomes "0012-0003"; quality 0 gives just "0012". Errors leave the
	 * result "".
	 */
	public static String GetTvPathByChannelCodeAndQuality(int iChannelCode, int quality)
	{
		String sPath = "";
		try {
			if(quality != 0)
			{
				sPath = TvPlayUrl
					.replace("####",String.format(Locale.US,"%04d",iChannelCode) + "-" + String.format(Locale.US,"%04d",quality));
			}
			else
			{
				sPath = TvPlayUrl
						.replace("####",String.format(Locale.US,"%04d",iChannelCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sPath;
	}	
	
	/**
	 * Channel 7 fills every "####" with "0007".
	 */
	public static String GetTvPathByChannelCode(int iChannelCode)
	{
		String sPath = "";
		try {
			sPath = TvPlayUrl
					.replace("####",String.format(Locale.US,"%04d",iChannelCode));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sPath;
	}
	
	
	public static String GetRadioPathByChannelCode(int iChannelCode)
	{
		String sPath = "";
		try {
			Log.i("RP",	" Play Url : " + RadioPlayUrl);
			sPath = RadioPlayUrl
					.replace("####",String.format(Locale.US,"%04d",iChannelCode));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sPath;
	}
	
	public static String GetRadioPathByChannelCode(int iChannelCode, int quality)
	{
		String sPath = "";
		try {
			if(quality != 0)
			{
				sPath = RadioPlayUrl
					.replace("####",String.format(Locale.US,"%04d",iChannelCode) + "-" + String.format(Locale.US,"%04d",quality));
			}
			else
			{
				sPath = RadioPlayUrl
						.replace("####",String.format(Locale.US,"%04d",iChannelCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sPath;
	}

	/**
	 * Every "#" becomes the GUID and every "@" the two-digit language, so language 2 gives "02".
	 * For a nonzero quality the last five characters, the ".m3u8" extension when the template ends
	 * with it, are replaced by "-0003.m3u8" for quality 3. Any exception yields "".
	 */
	public static String ReplaceOndemandPath(String GUID, int quality, int iSelectedLanguage)
	{
		String sResult;
		
		try {
			sResult = OndemandPlayUrl.replace("#", GUID).replace("@", String.format(Locale.US,"%02d",iSelectedLanguage));
			
			if(quality != 0)
			{
				String sQuality = SPECIFIC_URL_QUALITY.replace("#", String.format(Locale.US,"%04d",quality)+".m3u8");
				sResult			= sResult.substring(0, sResult.length() - 5) + sQuality;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sResult	= "";
		}

		return sResult;
	}
	
	/**
	 * sPath must contain ".m3u8", otherwise indexOf gives -1 and substring throws. The quality tag
	 * goes just before the first ".m3u8": "x/v.m3u8" with quality 3 becomes "x/v-0003.m3u8", and
	 * quality 0 leaves the path unchanged.
	 */
	public static String AddQuality(String sPath, int quality)
	{
		Log.i("VOD",	" Requested URL Before Set Quality : " + sPath + " Selected QA : " + quality);
		
		int iExtentionIndex = sPath.indexOf(".m3u8");
		String sLeftPath	= sPath.substring(0, iExtentionIndex);
		String sRightPath	= sPath.substring(iExtentionIndex, sPath.length());
		String sQuality		= "";
		if(quality != 0)
		{
			sQuality = SPECIFIC_URL_QUALITY.replace("#", String.format(Locale.US,"%04d",quality));
		}
		
		String sResult = sLeftPath + sQuality + sRightPath;
		Log.i("VOD",	" Requested URL After Set Quality : " + sResult);

		return sResult;
	}
	

	
	/**
	 * Any ID other than English maps to the Persian code.
	 */
	public static String getLangCode() {
		
		String sLangCode = PERSIAN_LANG_CODE;
		
		switch(CurrentLanguageID)
		{
		case PERSIAN_LANG_ID:
			sLangCode = PERSIAN_LANG_CODE;
			break;
			
		case ENGLISH_LANG_ID:
			sLangCode = ENGLISH_LANG_CODE;
			break;
			
			default:
				sLangCode = PERSIAN_LANG_CODE;
		}
			
		
	    return sLangCode;
	}
	
	@SuppressWarnings("deprecation")
	public static void UpdateResourceLanguage(Resources res) {
		Configuration config = res.getConfiguration();
		Locale locale = new Locale(getLangCode());
		Locale.setDefault(locale);
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	
	/**
	 * Reads the hour, minute and second fields of the Date in the local time zone. Seconds appear
	 * only when hours are zero. With labels "h", "m", "s" and "and", 1:05:30 gives "1 h and 5 m",
	 * 0:00:45 gives "45 s", and a null Date gives "".
	 */
	public static String GetStringTime(Date duration,String hourLabel, String minuteLabel, String secondLabel, String andLabel)
	{
		String sResult = "";
		if(duration != null)
		{
			sResult = "";
			int iHours = duration.getHours();
			int iMinutes = duration.getMinutes();
			int iSecond = duration.getSeconds();
			sResult += iHours > 0 ? iHours + " " + hourLabel : "";
			sResult += sResult.length() > 0 && iMinutes > 0 ?  " " + andLabel + " " : "";
			sResult += iMinutes > 0 ? iMinutes + " " + minuteLabel : "" ;
			
			if(iHours <= 0)
			{
				sResult += sResult.length() > 0 && iSecond > 0 ?  " " + andLabel + " " : "";
				sResult += iSecond > 0 ? iSecond + " " + secondLabel : "" ;
			}
	       }

		return sResult;
	}
	
	/**
	 * A CurrentLanguageID of 0 means no language has been chosen, so the stored one is read from
	 * the database. The field starts at PERSIAN_LANG_ID, so this happens only after something sets
	 * it to 0.
	 */
	public static void UpdateLanguageAndResources(Activity activity)
	{
		if(CSettings.CurrentLanguageID == 0)
		{
			obvaRenDB db = new obvaRenDB(activity);
			CSettings.CurrentLanguageID = db.GetAppLang();
		}					

		CSettings.UpdateResourceLanguage(activity.getResources());
	}
	
	/**
	 * Null or unknown names fall back to playlist_icon1; getPlayListImageName below performs the
	 * reverse mapping with the same default.
	 */
	public static int getPlayListImageID(String imageName)
	{
		if (imageName == null)
		{
			return R.drawable.playlist_icon1;
		} else
		if (imageName.equals("playlist_icon1"))
		{
			return R.drawable.playlist_icon1;
		} else
		if (imageName.equals("playlist_icon2"))
		{
			return R.drawable.playlist_icon2;
		} else
		if (imageName.equals("playlist_icon3"))
		{
			return R.drawable.playlist_icon3;
		} else
		if (imageName.equals("playlist_icon4"))
		{
			return R.drawable.playlist_icon4;
		} else
		if (imageName.equals("playlist_icon5"))
		{
			return R.drawable.playlist_icon5;
		} else
		{
			return R.drawable.playlist_icon1;
		}
	}
	
	public static String getPlayListImageName(int imageID)
	{
		if (imageID == R.drawable.playlist_icon1)
		{
			return "playlist_icon1";
		} else
		if (imageID == R.drawable.playlist_icon2)
		{
			return "playlist_icon2";
		} else
		if (imageID == R.drawable.playlist_icon3)
		{
			return "playlist_icon3";
		} else
		if (imageID == R.drawable.playlist_icon4)
		{
			return "playlist_icon4";
		} else
		if (imageID == R.drawable.playlist_icon5)
		{
			return "playlist_icon5";
		} else
		{
			return "playlist_icon1";
		}
	}
}
