/*
 * Runs a login sequence on a background thread. It first obtains a ticket from the authentication
 * server, then, unless in simple mode, connects to the menu service, syncs the clock, loads and
 * checks server properties, refreshes cached company logos and loads languages. Every retry loop
 * shares one time window that starts when the ticket request begins, so slow early steps leave
 * less time for later ones. Progress is published as (percent, status) pairs and the final outcome
 * as the single value PROGRESS_AUTHENTICATE_COMPLETED, which onProgressUpdate forwards to the
 * registered AuthenticateHandler. On full success the menu service address, handle and credentials
 * are copied into the static CSettings fields.
 */
package com.fenvovo.obvaren.ipmediamobile.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilencryption.TicketState;
import fenvovo.obvaren.ilmenuclient.CILMenuClient;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILStringReplacer;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSystemInfo;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Also acts as the menu client's download listener while logos are fetched, turning byte counts
 * into progress.
 */
public class CAuthenticator extends AsyncSocketTask<Void, Integer , Boolean> implements CILMenuClient.DownloadHandler {
	
	
	
	private static final String TAG = "obvaRen Mobile Authenticator";
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000.
	 */
	private static final long COMPANIES_LOGO_CACHE_EXPIRE_TIME = 1000*60*60*24*1;
	
	/**
	 * Separates the parts of the "config-mobile-update" property value, which holds the version,
	 * the force flag and the download link in that order.
	 */
	private static final String UPDATE_SEPERATOR = "__SEP__";
	/**
	 * 3 * 30 * 1000 = 90,000 ms, so the whole sequence gets 90 seconds measured from
	 * lFirstTimeMakeAuthenticate.
	 */
	private static final int TIME_TO_AUTHENTICATE_MILIS = 3 * 30 * 1000;
	/**
	 * Published as the only progress value to mark completion; being negative, it cannot clash
	 * with the 0 to 100 percentages.
	 */
	public static final int PROGRESS_AUTHENTICATE_COMPLETED = -1;
	public static final int STATUS_LOADING_CONFIG = 0;
	public static final int STATUS_AUTHENTICATING = 1;
	public static final int STATUS_CONNECTING_TO_MENU_SERVICE = 2;
	public static final int STATUS_SYNCING_TIME = 3;
	public static final int STATUS_LOADING_SYSTEM_INFO = 4;
	public static final int STATUS_DOWNLOAD_REGULATOR_LOGO = 5;
	public static final int STATUS_DOWNLOAD_SERVICE_PROVIDER_LOGO = 6;
	public static final int STATUS_DOWNLOAD_ACCESS_PROVIDER_LOGO = 7;
	public static final int STATUS_DOWNLOAD_CONTENT_PROVIDER_LOGO = 8;
	public static final int STATUS_LOAD_LANGUAGES = 9;
	public static final int STATUS_READY = 10;
	
	

	

		
	private AuthenticateTicket m_Ticket;
	private boolean m_bSuccess;
	private boolean m_bUserActivated;
	/**
	 * Start of the shared time window; it is set once in GetMenuServiceHandle and read by every
	 * later retry loop.
	 */
	private long lFirstTimeMakeAuthenticate;
	/**
	 * Base percentage and status of the logo being downloaded, kept so OnDownloading can add its
	 * share on top.
	 */
	private int m_iCurrentProgressValue;
	private int m_iCurrentProgressStatus;
	private AuthenticateHandler m_AuthenticateEvent;
	
	/**
	 * When true, only the ticket and an activation probe are checked, and CSettings is left
	 * untouched.
	 */
	private boolean m_bSimpleAuthenticateMode;
	
	private Context m_ctx;
	
	private String m_sServerIP;
	private String m_sUserName;
	private String m_sPass;
	private String m_sAuthenticateResult_UserHandle;
	private String m_sAuthenticateResult_MenuServiceIP;
	private int m_iAuthenticateResult_MenuServicePort;
	
	
	
	
	/**
	 * The callbacks are invoked from onPreExecute and onProgressUpdate.
	 */
	public interface AuthenticateHandler { 
		public void OnAuthenticateCompleted(AuthenticateTicket ticket,boolean bSuccess,boolean bUserActivated);
		public void OnAuthenticatingProgress(int iProgress,int iStatus);
		public void OnStartAuthenticate();
	}
	
	
	public CAuthenticator(Context ctx,boolean SimpleAuthenticateMode,String sUsername,String sPass,String sServerIP){
		m_ctx = ctx;
		m_bSimpleAuthenticateMode = SimpleAuthenticateMode;
		m_sServerIP = sServerIP;
		m_sUserName = sUsername;
		m_sPass = sPass;
	}
	
	/**
	 * Must be set before the task executes, or OnStartAuthenticate is not delivered.
	 */
	public void SetEventListener(AuthenticateHandler handler){
		m_AuthenticateEvent = handler;
	}
	
	@Override
	protected void onPreExecute() {
		if(m_AuthenticateEvent != null){
			m_AuthenticateEvent.OnStartAuthenticate();
		}
	}
	
	@Override
	protected Boolean DoInThread() {
		boolean sucessfull = false;
		
		
		try {

				RaiseAuthenticateProgress(0, STATUS_LOADING_CONFIG);
				
				//1-Get Authentication Handle
				GetMenuServiceHandle();

				// Any status other than Success, including a failed authentication, goes straight
				// to the failure branch below.
				if(m_Ticket.Status == TicketState.Success){
					try {
						// if we in simple mode just look to see user is activated or not
						if(m_bSimpleAuthenticateMode){
							// In simple mode a valid ticket alone counts as success; activation is
							// reported separately and may be false.
							sucessfull = true;
							m_bUserActivated = IsUserActivated();
						}else{
							//make connection just in hard-mode
							RaiseAuthenticateProgress(10, STATUS_CONNECTING_TO_MENU_SERVICE);
							if(ConnectToMenuServiceSocket()){
								
								RaiseAuthenticateProgress(12, STATUS_SYNCING_TIME);
								//sync time
								if(SetSystemInfo()){
									
									RaiseAuthenticateProgress(15, STATUS_LOADING_SYSTEM_INFO);
									// Set before the configs load; if a later step fails, the
									// failure branch below resets it to false.
									m_bUserActivated = true;
									// load systems basic configs
									if(LoadBasicConfigs()){
										
										RaiseAuthenticateProgress(99, STATUS_LOAD_LANGUAGES);
										if(LoadLanguages()){
											CSettings.ReloadMacAddress(m_ctx);
											
											Log.i(TAG,"WOW,Let's enjoy obvaRen Technology.");
											sucessfull = true;
											
											RaiseAuthenticateProgress(100, STATUS_READY);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						sucessfull = false;
						CleanSocket();
					}
				}
				
				// When the task is cancelled neither branch runs, so the flags keep their current
				// values; onProgressUpdate then suppresses the callback anyway.
				if(sucessfull && !isCancelled()){
					if(!m_bSimpleAuthenticateMode){
						
						//copy things to settings
						CSettings.Authenticated = true; 
						CSettings.MenuServiceIP = m_sAuthenticateResult_MenuServiceIP;
						CSettings.MenuServicePort = m_iAuthenticateResult_MenuServicePort;
						CSettings.UserHandle = m_sAuthenticateResult_UserHandle;
						CSettings.UserName = m_sUserName;
						CSettings.UserPassword = m_sPass;
						CSettings.ServerIP = m_sServerIP;
					}
					
					m_bSuccess = true;
				}else if(!isCancelled()){
					m_bSuccess = false;
					m_bUserActivated = false;
				}

		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			m_bSuccess = false;
			m_bUserActivated = false;
			CleanSocket();
		}
		
		// Published before returning, so the handler receives the result through onProgressUpdate
		// rather than onPostExecute.
		this.publishProgress(PROGRESS_AUTHENTICATE_COMPLETED);
		return true;
	}
	
	private void RaiseAuthenticateProgress(int iProgress,int iStatus){
		this.publishProgress(iProgress, iStatus);
	}
	
	/**
	 * Probes activation by connecting and issuing a video group query; an exception from either
	 * call yields false.
	 */
	private boolean IsUserActivated(){
		boolean bActivated = false;
		try {
			this.ConnectToMenuServiceSocket();
			this.m_MenuClient.QueryVideoGroups(0);
			bActivated = true;
		} catch (Exception e) {
			bActivated = false;
		}
		return bActivated;
	}
	
	
	/**
	 * Retries only while there is no ticket or the server was unreachable, pausing 5 seconds
	 * between tries. An AuthenticateFailed ticket ends the loop at once, because it matches
	 * neither loop condition. No attempt is made if the server address, user name or password is
	 * empty.
	 */
	private void GetMenuServiceHandle(){
		try {
			lFirstTimeMakeAuthenticate = System.currentTimeMillis();
			if(m_sServerIP.length() > 0 && m_sUserName.length() > 0 && m_sPass.length() > 0){
				RaiseAuthenticateProgress(1, STATUS_AUTHENTICATING);
				
				while((m_Ticket == null || m_Ticket.Status == TicketState.CanNotConnect) && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS && !isCancelled()){
					Log.i(TAG,"Get Handle ->");
					// The port is fixed at 8080; the server address comes from the constructor.
					m_Ticket =	 CILEncyption.Authenticate(m_sServerIP, 8080,m_sUserName, m_sPass);
					
					if(m_Ticket.Status == TicketState.Success && !isCancelled()){
						 m_sAuthenticateResult_MenuServiceIP = m_Ticket.MenuServiceIP;
						 m_iAuthenticateResult_MenuServicePort = m_Ticket.MenuServicePort;
						 m_sAuthenticateResult_UserHandle = m_Ticket.UserHandle;
						 Log.i(TAG,"Ok,I got handle!");
					}else if(m_Ticket.Status == TicketState.CanNotConnect){
						Log.i(TAG,"Oops,Where is my Handle!");
						this.Sleep(5000);
					}else if(m_Ticket.Status == TicketState.AuthenticateFailed){
						Log.i(TAG,"Oops,Authenticate Failed!");
					}
				}
			
			}
				
			// Clears the stored menu service details whenever no successful ticket was obtained.
			if(m_Ticket.Status != TicketState.Success && !isCancelled()){
				 m_sAuthenticateResult_MenuServiceIP = "";
				 m_iAuthenticateResult_MenuServicePort = 0;
				 m_sAuthenticateResult_UserHandle = "";
				Log.i(TAG,"Finally,We can't get handle!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Discards the current client and builds a new one on each attempt, waiting 5 seconds after
	 * each refused or failed connect, until it is connected, cancelled or out of time. Other steps
	 * call this after an error, so it replaces m_MenuClient under them.
	 */
	private boolean ConnectToMenuServiceSocket(){
		// to force clear first
		CleanSocket();
		boolean bOk = false;
		do{
			try {
				
				if(isCancel()){
					return false;
				}
			
				Log.i(TAG,"Connecting to menu service..." + m_sAuthenticateResult_MenuServiceIP);
				
				this.m_MenuClient = new CILMenuClient(5000, 15000);
				bOk = m_MenuClient.Connect(m_sAuthenticateResult_MenuServiceIP, m_iAuthenticateResult_MenuServicePort, m_sAuthenticateResult_UserHandle,CSettings.CurrentLanguageID,m_sUserName,m_sPass);
				
				if(!bOk){
					Log.i(TAG,"Ooh,Menu service not responding");
					this.Sleep(5000);
				}else{
					Log.i(TAG,"ok,menu service connected");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(!isCancelled()){
					try {
						this.Sleep(5000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}	
		}while(!bOk && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS && !isCancelled());
		
		return bOk;
	}
	
	
	/**
	 * Queries the version, the properties and the URL replacer, maps the known property keys into
	 * CSettings, checks the required ones, saves them to the database and refreshes the logos when
	 * needed. Any exception, including a parse error or the version stop check, leads to a 5
	 * second pause and a reconnect before the next try.
	 */
	private boolean LoadBasicConfigs(){
		boolean bOk = false;
		
		String sDeviceInfo = CaptureDeviceInfo();

		do{
			CILVersion MenuServiceVesrion;
			LinkedHashMap<String , String> Props;
			CILStringReplacer StringReplacer;
			
			obvaRenDB DB;
			int iOldServiceCenterID;
			int iNewServiceCenterID;
			String sRegulatorSite;
			String sContentProviderSite;
			String sAccessProviderSite;
			String sServiceProviderSite;
			
	
			try {
				MenuServiceVesrion = m_MenuClient.QueryMenuServiceVersion();
				// A 0.0 version triggers a reconnect; the new client serves the following queries,
				// but the 0.0 version is still stored in CSettings.
				if(MenuServiceVesrion.Major == 0 && MenuServiceVesrion.Minor == 0){
					ConnectToMenuServiceSocket();
				}
				 Props = m_MenuClient.QueryProperties(sDeviceInfo);
				 StringReplacer = m_MenuClient.QueryReplaceUrl();
				
				 CSettings.MenuServiceVersion = MenuServiceVesrion;
				
				DB = new obvaRenDB(m_ctx);
				iOldServiceCenterID = DB.GetServiceCenterID();
				iNewServiceCenterID = -1;
				sRegulatorSite = null;
				sContentProviderSite = null;
				sAccessProviderSite = null;
				sServiceProviderSite = null;
				
				
				// The update flags are reset on each try; the other CSettings values are
				// overwritten only when their key appears.
				CSettings.NewUpdateAvailable = false;
				CSettings.NewUpdateUrl = "";
				CSettings.ForceUpdate = false;
				
				//mapping properites
				if(Props != null && !Props.isEmpty()){
					// The site keys embed iNewServiceCenterID as it stands at that point of the
					// iteration, which follows insertion order. With id 7 read first,
					// "config-mobile-site-regulator_7" matches. If "service-center-id" arrives
					// after a site key, that key is compared against a "_-1" suffix and does not
					// match.
					for(String sKey : Props.keySet()){
						
						if(sKey.equals("service-center-id")){
							iNewServiceCenterID = Integer.parseInt(Props.get(sKey));
						}else if(sKey.equals("config-price-unit")){
							CSettings.PriceUnit = Props.get(sKey);
						}else if(sKey.equals("config-mobile-intro-expire-time-millis")){
							CSettings.IntroExpireTime = Integer.parseInt(Props.get(sKey));
						}else if(sKey.equals("config-mobile-tv-play-url_2")){
							CSettings.TvPlayUrl = Props.get(sKey);
						}else if(sKey.equals("config-mobile-radio-play-url_2")){
							CSettings.RadioPlayUrl = Props.get(sKey);
						}else if(sKey.equals("config-mobile-od-play-url_2")){
							CSettings.OndemandPlayUrl = Props.get(sKey);
						}
						else if(sKey.equals("config-mobile-site-access-provider_" + iNewServiceCenterID)){
							sAccessProviderSite = Props.get(sKey);
						}
						else if(sKey.equals("config-mobile-site-service-provider_" + iNewServiceCenterID)){
							sServiceProviderSite = Props.get(sKey);
						}
						else if(sKey.equals("config-mobile-site-content-provider_" + iNewServiceCenterID)){
							sContentProviderSite = Props.get(sKey);
						}
						else if(sKey.equals("config-mobile-site-regulator_" + iNewServiceCenterID)){
							sRegulatorSite = Props.get(sKey);
						}else if(sKey.equals("config-mobile-update")){
							// For example, "42__SEP__true__SEP__link" with installed versionCode
							// 40 flags a forced update to 42, while an installed 42 or above flags
							// none. A value with fewer than three parts is ignored.
							String[] Parts = Props.get(sKey).split(UPDATE_SEPERATOR);
							if(Parts.length >= 3){
								int iUpdateVersion = Integer.parseInt(Parts[0]);
								boolean bIsForce = Boolean.parseBoolean(Parts[1]);
								String sDownloadLink = Parts[2];
								
								int iCurrentVersion = m_ctx.getPackageManager().getPackageInfo(m_ctx.getPackageName(), 0).versionCode;
								
								if(iUpdateVersion > iCurrentVersion){
									CSettings.NewUpdateAvailable = true;
									CSettings.NewUpdateUrl = sDownloadLink;
									CSettings.ForceUpdate = bIsForce;
								}
							}
						}
						else if( sKey.equals("config-stop-mobile-version"))
						{
							int iCurrentVersion = m_ctx.getPackageManager().getPackageInfo(m_ctx.getPackageName(), 0).versionCode;
							// The listed version and any below it are refused. With installed 40
							// and a stop value of 40 this throws, and the catch below treats that
							// like any other failure, retrying until the window ends.
							int iExpiredVersion = Integer.parseInt(Props.get(sKey));
							if( iCurrentVersion <= iExpiredVersion)
								throw new Exception("This version expired by Northwind Media company.");
						}
					}
				}
				
				
				// set string replace
				CSettings.SetReplaceUrl(StringReplacer);
				
				//make sure all values loaded
				if(iNewServiceCenterID < 0 || IsNullOrEmpty(CSettings.PriceUnit) || IsNullOrEmpty(CSettings.TvPlayUrl) || IsNullOrEmpty(CSettings.RadioPlayUrl) || IsNullOrEmpty(CSettings.OndemandPlayUrl)){
					throw new Exception("Authenticate is incompleted ::: Service Center ID : " + iNewServiceCenterID + " Price Unit : " + CSettings.PriceUnit + " TVURL : " + CSettings.TvPlayUrl + " Radio Url : " + CSettings.RadioPlayUrl + " OnDemand URL : " + CSettings.OndemandPlayUrl);
				}
				
				
				// save basics
				
				DB.SaveServiceCenterInfo(iNewServiceCenterID,sRegulatorSite,sContentProviderSite,sAccessProviderSite,sServiceProviderSite);
				
				DB.SaveAppSettings();
				
				
				
				// Logos are fetched again when the service center changed or the cached expiry has
				// passed; the new expiry is written even if some downloads returned nothing.
				if(iOldServiceCenterID != iNewServiceCenterID || DB.IsCompaniesLogoExpired()){
					LoadCompaniesLogo(iOldServiceCenterID,iNewServiceCenterID);
					
					DB.SetConfig("CompaniesLogoExpireTime", String.valueOf(TimeManager.getTime() + COMPANIES_LOGO_CACHE_EXPIRE_TIME));
				}
				
				
				
				
				CSettings.ServiceCenterID = iNewServiceCenterID;
				
				bOk = true;
			} catch (Exception e) {
				CSettings.isInitialized = false;
				Log.i(TAG,"Ooh,MenuService Version Query or Properties Query or ReplaceUrl Query got some problems");
				e.printStackTrace();
				if(!isCancelled()){
					try {
						this.Sleep(5000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// Each failed try reconnects before the loop condition is checked again.
				ConnectToMenuServiceSocket();
			}	
		}while(!bOk && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS && !isCancelled());
		return bOk;
	}
	
	
	/**
	 * The returned text is passed as the device information argument of QueryProperties.
	 */
	private String CaptureDeviceInfo(){
		return "Salam Chetory Kaveh?!! :-)";
	}
	
	
	/**
	 * Fetches two logos per company in a fixed order, with base percentages 10 apart (19, 29 up to
	 * 89), so OnDownloading can add up to 10 within each slot and stay below the 99 used for
	 * languages.
	 */
	private void LoadCompaniesLogo(int iOldServiceCenterID,int iNewServiceCenterID) throws Exception{
		
		DownloadCompanyLogo(19, STATUS_DOWNLOAD_REGULATOR_LOGO, "mobile_logo_regulator_", iOldServiceCenterID, iNewServiceCenterID);
		
		DownloadCompanyLogo(29, STATUS_DOWNLOAD_REGULATOR_LOGO, "mobile_logo_hor_regulator_", iOldServiceCenterID, iNewServiceCenterID);
		
		
		DownloadCompanyLogo(39, STATUS_DOWNLOAD_SERVICE_PROVIDER_LOGO, "mobile_logo_service_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
		DownloadCompanyLogo(49, STATUS_DOWNLOAD_SERVICE_PROVIDER_LOGO, "mobile_logo_hor_service_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
		
		DownloadCompanyLogo(59, STATUS_DOWNLOAD_ACCESS_PROVIDER_LOGO, "mobile_logo_access_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
		DownloadCompanyLogo(69, STATUS_DOWNLOAD_ACCESS_PROVIDER_LOGO, "mobile_logo_hor_access_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
		
		DownloadCompanyLogo(79, STATUS_DOWNLOAD_CONTENT_PROVIDER_LOGO, "mobile_logo_content_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
		DownloadCompanyLogo(89, STATUS_DOWNLOAD_CONTENT_PROVIDER_LOGO, "mobile_logo_hor_content_provider_", iOldServiceCenterID, iNewServiceCenterID);
		
	}
	
	
	/**
	 * Only a successful download replaces the cache. Both the old and the new center files are
	 * removed first, because AddImagCache never overwrites an existing file. A null bitmap leaves
	 * the existing cache in place.
	 */
	private void DownloadCompanyLogo(int iProgressValue,int iProgressStatus,String sImageKey,int iOldServiceCenterID,int iNewServiceCenterID) throws Exception{
		m_iCurrentProgressValue = iProgressValue;
		m_iCurrentProgressStatus = iProgressStatus;
		
		RaiseAuthenticateProgress(m_iCurrentProgressValue, m_iCurrentProgressStatus);
		
		Bitmap bmp = DownloadImageFromServer(sImageKey + iNewServiceCenterID,384);
		if(bmp != null){
			DeleteImageCache(sImageKey + iOldServiceCenterID);
			DeleteImageCache(sImageKey + iNewServiceCenterID);
			AddImagCache(bmp, sImageKey + iNewServiceCenterID);
		}
	}
	
	private void DeleteImageCache(String sImageKey){
		// Files live under external storage, then APP_FOLDER_NAME, named key.png; the delete
		// result is ignored, so a missing file is not an error.
		String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
		 File f = new File(imageAddress);
		 
		 f.delete();
	}
	
	private void AddImagCache(Bitmap image,String sImageKey) throws IOException{
		
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
        File f = new File(imageAddress);
        // An existing file is left unchanged, which is why callers delete first.
        if (!f.exists()) {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        }
        
        
	}
	
	/**
	 * Registers this object as the download listener before each query. Returns null if time runs
	 * out or the task is cancelled before any query succeeds.
	 */
	private Bitmap DownloadImageFromServer(String sImageKey,int iSize) throws Exception{
		boolean bDownloadSuccess = false;
		Bitmap bmp = null;
		// This loop stops on success, on cancellation or when the shared time window runs out,
		// reconnecting after each failure.
		while(!bDownloadSuccess && !isCancel() && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS){
			try{
				m_MenuClient.DownloadEvent = this;
				bmp = m_MenuClient.QueryImage(sImageKey);
				bDownloadSuccess = true;
			}catch(Exception ex){
				try {
					this.Sleep(200);
					ex.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ConnectToMenuServiceSocket();
			}
		}
		return bmp;
	}

	@Override
	public void OnDownloading(long lDownloadedBytes, long lTotalBytes) {
		int iNewProgressValue = m_iCurrentProgressValue;
		// Adds a share scaled to the range 0 to 10. For example, base 39 with 512 of 1024 bytes
		// gives 39 + 5 = 44.
		iNewProgressValue += (int)(10.0f * lDownloadedBytes / lTotalBytes);
		RaiseAuthenticateProgress(iNewProgressValue, m_iCurrentProgressStatus);
	}
	
	private boolean IsNullOrEmpty(String sText){
		return sText == null || sText.trim().length() == 0;
	}
	
	/**
	 * A query that succeeds but returns null still counts as success and leaves the device time
	 * unchanged.
	 */
	private boolean SetSystemInfo(){
		boolean bOk = false;
		do{
			try {
				
				CILSystemInfo SysDate = m_MenuClient.QueryTime();
				
				bOk = true;
				
				if(SysDate != null){
					TimeManager.setTime(SysDate);
				}
				
			} catch (Exception e) {
				Log.i(TAG,"Ooh,System time and info not available");
				e.printStackTrace();
				if(!isCancelled()){
					try {
						this.Sleep(5000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				ConnectToMenuServiceSocket();
			}	
		}while(!bOk && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS && !isCancelled());
		return bOk;
	}
	
	
	/**
	 * Stores the language list in CSettings.AllLanguages; a failure pauses 5 seconds and
	 * reconnects, like the other steps.
	 */
	private boolean LoadLanguages(){
		
		boolean bOk = false;
		do{
			try {
				
				CSettings.AllLanguages = m_MenuClient.QueryLanguages();
				
				bOk = true;
				
			} catch (Exception e) {
				Log.i(TAG,"Ooh,Can not download languages");
				e.printStackTrace();
				if(!isCancelled()){
					try {
						this.Sleep(5000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				ConnectToMenuServiceSocket();
			}	
		}while(!bOk && System.currentTimeMillis() - lFirstTimeMakeAuthenticate <= TIME_TO_AUTHENTICATE_MILIS && !isCancelled());
		return bOk;
		
	}
	

	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// A single-value publish is the completion marker; every other publish carries the status
		// in values[1].
		int iProgress = values[0];
		// A cancelled task reports nothing, not even completion.
		if(!this.isCancelled() && m_AuthenticateEvent != null){
			if(iProgress == PROGRESS_AUTHENTICATE_COMPLETED ){
				m_AuthenticateEvent.OnAuthenticateCompleted(m_Ticket,m_bSuccess,m_bUserActivated);
			}else{
				int iStatus = values[1];
				m_AuthenticateEvent.OnAuthenticatingProgress(iProgress,iStatus);
			}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// CleanSocket is called after every run, whatever the outcome.
		CleanSocket();
		if(m_bSuccess){
			TimeManager.getTime();
		}
	}
}
