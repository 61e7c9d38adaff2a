/*
 * Shows a bottom-anchored failure dialog in one of three states chosen at construction, and builds
 * the matching layout in onCreate. In the network-off state it offers Wi-Fi, mobile-data and
 * cancel buttons and polls connectivity every 500 ms. It calls the NetworkHandler's TryAgain once
 * a network appears, or OnExit on cancel. In the connection and authentication states it counts
 * down from 20 once a second on a label and reports to the TryAgainConnectHandler: true on expiry
 * or the try-again button, false on exit or back. Both timers run on Handlers created with the
 * dialog, and each normal tick reposts itself only while the dialog is showing.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LoadingDialog  extends Dialog{		
		
	/**
	 * State codes passed to the constructor and matched in onCreate; any other value, such as the
	 * 0 set by the context-only constructor, builds no layout.
	 */
	public static final int NETWORK_OFF_STATE=1;
	public static final int CONNECTION_NOT_AVAILABLE_STATE=2;
	public static final int AUTHENTICATE_FAILED=3;
	
	
	/**
	 * Delay in milliseconds between connectivity checks in the network-off state.
	 */
	private static final int CHECK_NETWORK_INTERVAL=500;
	private int m_iDialogState;
	private Typeface m_font;
	private TextView m_lblMessage;
	private WifiManager m_WifiManager;

	/**
	 * The reflected setMobileDataEnabled(boolean) method and the internal service object it is
	 * invoked on, both filled by InvokeMobileDataEnableMethod and left null if that lookup fails.
	 */
	private Method m_SetMobileDataEnabledMethod;
	private Object m_ConnectivityManager;
	private ImageButton m_btnTurnOnWifi;
	private ImageButton m_btnTurnOnGPRS;
	private ImageButton m_btnCancel;
	
	
	View.OnClickListener onWifiButtonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks the platform to turn Wi-Fi on, then disables the button so it cannot be pressed
			// again and swaps in an animated drawable; the cast requires wifi_flashing to be an
			// animation-list resource. The resulting connection is detected later by
			// network_Check, not here.
			m_WifiManager.setWifiEnabled(true);
			v.setEnabled(false);
			m_btnTurnOnWifi.setImageResource(R.drawable.wifi_flashing);
				
			AnimationDrawable anim=(AnimationDrawable)m_btnTurnOnWifi.getDrawable();
			anim.start();
			ShowToast(R.string.turn_wifi_message);
		}
		
	};

	
	View.OnClickListener onGPRSButtonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// If the reflective lookup failed, this invoke throws and the catch only logs it,
				// so the button stays enabled with no animation or toast.
				m_SetMobileDataEnabledMethod.invoke(m_ConnectivityManager, true);
				v.setEnabled(false);
				m_btnTurnOnGPRS.setImageResource(R.drawable.data_mobile_flashing);
				
				AnimationDrawable anim=(AnimationDrawable)m_btnTurnOnGPRS.getDrawable();
				anim.start();
				ShowToast(R.string.turn_gprs_message);			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	View.OnClickListener onCancelButtonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// There is no null check here, so setNetworkHandler must have been called before
			// cancel can be pressed.
			dismiss();
			m_NetworkHandler.OnExit();
		}
	};
	
	/********************************************************************************************/
	/******************************* Network failed handlers ************************************/	
	/********************************************************************************************/
	private NetworkHandler m_NetworkHandler;
	
	/**
	 * Callbacks for the network-off state: TryAgain when polling finds a network, OnExit on cancel
	 * or back.
	 */
	public interface NetworkHandler 
	{
		public void TryAgain();
		public void OnExit();
	}
	
	public void setNetworkHandler(NetworkHandler h) 
	{
		m_NetworkHandler=h;
	}
	
	/********************************************************************************************/
	/********************************* Network state switch ************************************/	
	/********************************************************************************************/
	final Handler CheckNetworkHandler = new Handler();
    /**
     * Polls connectivity. On success it dismisses and hands control to TryAgain; otherwise it
     * reposts itself every 500 ms while the dialog is showing. Any exception, including one from
     * the callback, schedules another check.
     */
    Runnable network_Check = new Runnable() {   
         @Override
         public void run() {
        	 try
        	 {
	             if (CNetworkChecker.isNetworkAvailable(getContext()))
	             {
	             	dismiss();
	             	m_NetworkHandler.TryAgain();
	             }
	             else if (isShowing())
	             {
	             	CheckNetworkHandler.postDelayed(network_Check,CHECK_NETWORK_INTERVAL);
	             }
        	 }
             catch(Exception e)
             {
             	CheckNetworkHandler.postDelayed(network_Check,CHECK_NETWORK_INTERVAL);
            	e.printStackTrace();
             }
         }
    };
	
    
    /********************************************************************************************/
 	/******************************* Connection not exist failed ******************************/	
 	/********************************************************************************************/
    private static final int COUNTER_INTERVAL=1000;
    /**
     * Seconds left before an automatic retry; both countdown layouts set it to 20.
     */
    private int m_iTryAgainCounter;
    private TryAgainConnectHandler m_TryAgainHandler;
	
    public interface TryAgainConnectHandler 
	{
		/**
		 * Called when the user click try again / exit buttons
		 * @param bTryAgain If true the try again button clicked
		 * Otherwise the exit button clicked
		 */
		public void OnCoonectionErrorButtonClicked(boolean bTryAgain);
	}
    
    final Handler ConnectionCounterHandler = new Handler();
    /**
     * Ticks once a second. Traced from 20: ticks 1 to 20 lower the label from 19 to 0. Tick 21,
     * about 21 seconds after onCreate, finds 0, reports true and dismisses. If a button dismisses
     * the dialog earlier, the next nonzero tick fails the isShowing check and the countdown stops
     * without reporting.
     */
    Runnable connection_counter = new Runnable() {   
         @Override
         public void run() {
        	 try
        	 {
	             if (m_iTryAgainCounter==0)
	             {
	             	if (m_TryAgainHandler!=null)
	            	{
	            		// Counter expired, try again automatically
	            		m_TryAgainHandler.OnCoonectionErrorButtonClicked(true);
	            	}
	             	dismiss();
	             }
	             else  if (isShowing())
	             {
	            	m_iTryAgainCounter--;
	             	m_lblTryAgain.setText(String.valueOf(m_iTryAgainCounter));
	             	ConnectionCounterHandler.postDelayed(connection_counter,COUNTER_INTERVAL);
	             }
        	 }
             catch(Exception e)
             {
            	ConnectionCounterHandler.postDelayed(connection_counter,COUNTER_INTERVAL);
            	e.printStackTrace();
             }        	 
         }
    };
    
    
    /**
     * Both buttons notify the handler first and then dismiss, so the handler runs while the dialog
     * is still open.
     */
    View.OnClickListener onTryAgainButtonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if (m_TryAgainHandler!=null)
				{
					// Try again button clicked
					m_TryAgainHandler.OnCoonectionErrorButtonClicked(true);
				}
				dismiss();
			} 
			catch (Exception ex ) 
			{
				ex.printStackTrace();
			}
		}
	};
	
	View.OnClickListener onExitButtonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if (m_TryAgainHandler!=null)
				{
					// Exit button clicked
					m_TryAgainHandler.OnCoonectionErrorButtonClicked(false);
				}
				dismiss();
			} 
			catch (Exception ex ) 
			{
				ex.printStackTrace();
			}
		}
	};
	
	private TextView m_lblTryAgain;
	private ImageButton m_btnTryAgain;
	private ImageButton m_btnExit;
	
	
	@Override
	public void show() {
		super.show();
		// After show the dialog put the width to match parent and the height to wrap content
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT
				 , android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		
	}
	
	/********************************************************************************************/
 	/******************************************* Dialog itself ********************************/	
 	/********************************************************************************************/

	public LoadingDialog(Context context,int iDialogState) {
		super(context,R.style.full_screen_dialog);
		CSettings.UpdateResourceLanguage(context.getResources()); //required for the Dialog languages
		// Window styling is applied in the constructor, before onCreate runs, so every state
		// layout shares the footer background, the dimmed backdrop and the bottom position.
		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.footer_dialog_background)));
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setGravity(Gravity.BOTTOM);
		Init(context);
		// Stored before show, which triggers onCreate, where this value selects the layout.
		m_iDialogState=iDialogState;
	}
	
	/**
	 * Same setup as the two-argument constructor, plus the handler used by the countdown states
	 * and by back press.
	 */
	public LoadingDialog(Context context,int iDialogState,TryAgainConnectHandler h) {
		super(context,R.style.full_screen_dialog);
		CSettings.UpdateResourceLanguage(context.getResources()); //required for the Dialog languages
		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.footer_dialog_background)));
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setGravity(Gravity.BOTTOM);
		Init(context);
		m_iDialogState=iDialogState;
		m_TryAgainHandler=h;
	}
	
		
	/**
	 * Skips the window background, dim flag and bottom gravity set by the other constructors.
	 */
	public LoadingDialog(Context context) {
		super(context,R.style.full_screen_dialog);
		CSettings.UpdateResourceLanguage(context.getResources()); //required for the Dialog languages
		Init(context);
		// State 0 matches no case in onCreate, so no content view is set. InitCommonControl then
		// finds no lblMessage and skips setting its font.
		m_iDialogState=0;
	}
	
	private void Init(Context context) 
	{
		// The font asset path comes from the font string resource; the typeface is applied to the
		// message and countdown labels.
		m_font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_WifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		InvokeMobileDataEnableMethod(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (m_iDialogState) 
		{
			case NETWORK_OFF_STATE:
				CreateNetworkFailedLayout();
				break;
				
			case CONNECTION_NOT_AVAILABLE_STATE:
				CreateConnectionFailedLayout();
				break;
			case AUTHENTICATE_FAILED:
				CreateAuthenticateFailedLayout();
		}
		// Runs after the state layout so lblMessage can be found in it; the null check tolerates
		// layouts without that id.
		InitCommonControl();
	}


	private void CreateNetworkFailedLayout() 
	{
		setContentView(R.layout.network_not_available_dialog);
		InitNetworkSwitchButtons();
		// The first check runs 500 ms after creation; network_Check schedules all later ones
		// itself.
		CheckNetworkHandler.postDelayed(network_Check, CHECK_NETWORK_INTERVAL);		
	}


	private void InitCommonControl() 
	{
		m_lblMessage=(TextView)findViewById(R.id.lblMessage);
		if (m_lblMessage!=null)
		{
			m_lblMessage.setTypeface(m_font);
		}
	}


	private void InitNetworkSwitchButtons() 
	{
		m_btnTurnOnWifi=(ImageButton)findViewById(R.id.btnTurnWifiOn);
		m_btnTurnOnGPRS=(ImageButton)findViewById(R.id.btnTurnGPRSOn);
		m_btnCancel=(ImageButton)findViewById(R.id.btnCancel);
		
		// If the network layout lacks any of these ids, findViewById returns null and these calls
		// throw.
		m_btnTurnOnWifi.setOnClickListener(onWifiButtonClick);
		m_btnTurnOnGPRS.setOnClickListener(onGPRSButtonClick);
		m_btnCancel.setOnClickListener(onCancelButtonClick);
	}
	
	
	protected void ShowToast(int iStringResID)
	{
		Toast.makeText(getContext(), getContext().getString(iStringResID), Toast.LENGTH_SHORT).show();
	}
	
	private void InvokeMobileDataEnableMethod(Context context) 
	{
		try {
            // Reads the private mService field declared on the runtime ConnectivityManager class,
            // then looks up setMobileDataEnabled(boolean) on that object's class, making both
            // accessible. getDeclaredField and getDeclaredMethod search only the exact class, not
            // superclasses. Any failure leaves both fields null and is only logged.
            final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class connectivityManagerClass = Class.forName(conman.getClass().getName());
            final Field iConnectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            m_ConnectivityManager = iConnectivityManagerField.get(conman);
            final Class iConnectivityManagerClass = Class.forName(m_ConnectivityManager.getClass().getName());
            m_SetMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            m_SetMobileDataEnabledMethod.setAccessible(true);
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
		
	}
	
	
	/********************************************************************************************/
 	/******************************* Connection not exist failed ******************************/	
 	/********************************************************************************************/
	private void CreateConnectionFailedLayout() 
	{
		setContentView(R.layout.connection_not_available_dialog);
		// Starting value of the countdown shown in lblTryAgain; see connection_counter for the
		// timing.
		m_iTryAgainCounter=20; // Count down 20 Sec before trying again
		InitConnectionFailedButton();
		// The first tick comes after 1000 ms, so the label shows 20 for one full second.
		ConnectionCounterHandler.postDelayed(connection_counter, COUNTER_INTERVAL);
	}
	
	private void InitConnectionFailedButton() 
	{	
		m_btnTryAgain=(ImageButton)findViewById(R.id.btnTryAgain);
		m_btnExit=(ImageButton)findViewById(R.id.btnExit);
		m_lblTryAgain=(TextView)findViewById(R.id.lblTryAgain);
		// lblTryAgain must exist in this layout; a missing id throws here.
		m_lblTryAgain.setTypeface(m_font);
		m_lblTryAgain.setText(String.valueOf(m_iTryAgainCounter));
		m_btnTryAgain.setOnClickListener(onTryAgainButtonClick);
		m_btnExit.setOnClickListener(onExitButtonClick);
	}
	
	
	
	/********************************************************************************************/
 	/****************************** Authenticate not exist failed ****************************/	
 	/********************************************************************************************/
	
	private void CreateAuthenticateFailedLayout()
	{
		// Same countdown flow as the connection layout with a different layout resource; both
		// reuse the try-again and exit listeners.
		setContentView(R.layout.authenticate_failed_dialog);
		m_iTryAgainCounter=20; // Count down 20 Sec before trying again
		InitAuthenticateFailedButton();
		ConnectionCounterHandler.postDelayed(connection_counter, COUNTER_INTERVAL);
	}


	private void InitAuthenticateFailedButton() 
	{
		m_btnTryAgain=(ImageButton)findViewById(R.id.btnTryAgain);
		m_btnExit=(ImageButton)findViewById(R.id.btnExit);
		m_lblTryAgain=(TextView)findViewById(R.id.lblTryAgain);
		m_lblTryAgain.setTypeface(m_font);
		m_lblTryAgain.setText(String.valueOf(m_iTryAgainCounter));
		m_btnTryAgain.setOnClickListener(onTryAgainButtonClick);
		m_btnExit.setOnClickListener(onExitButtonClick);		
	}


	@Override
	public void onBackPressed() {
		
		// Back press reports exit to whichever handlers are set, each guarded by a null check,
		// then dismisses before calling the base implementation.
		if (m_TryAgainHandler!=null)
		{
			// Exit button clicked
			m_TryAgainHandler.OnCoonectionErrorButtonClicked(false);
		}

		dismiss();
		if (m_NetworkHandler!=null)
		{
		m_NetworkHandler.OnExit();
		}
		super.onBackPressed();	
	}
}
