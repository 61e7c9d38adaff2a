/*
 * Shows the settings menu and sends taps to the account and language screens. On create it sets
 * fonts, reloads the saved app language from the database into CSettings, and shows the four
 * service-center logos. OnButtonClick matches the tapped view's ID and starts the matching
 * activity with an explicit Intent, while back just finishes. For the edit-info and remove-account
 * options, both the button and its label are accepted.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import java.io.File;

public class SettingsWindow extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_window);
		Init();
		LoadCurrentConfig();			
		ShowLogos();			
	}
	
	private void LoadCurrentConfig()
	{
		obvaRenDB db = new obvaRenDB(this);
		// Refreshing CSettings.CurrentLanguageID here gives SelectLanguage its starting value when
		// it is opened from this screen.
		CSettings.CurrentLanguageID = db.GetAppLang();	
	}
	
	private void ShowLogos()
	{
		ImageView imgRegulator = (ImageView)findViewById(R.id.imgRegulator);
		ImageView imgServiceProvider = (ImageView)findViewById(R.id.imgServiceProvider);
		ImageView imgAccessProvider = (ImageView)findViewById(R.id.imgAccessProvider);
		ImageView imgContentProvider = (ImageView)findViewById(R.id.imgContentProvider);

		imgRegulator.setImageBitmap(LoadImageCache("mobile_logo_hor_regulator_" + CSettings.ServiceCenterID));
		imgServiceProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_service_provider_" + CSettings.ServiceCenterID));
		imgAccessProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_access_provider_" + CSettings.ServiceCenterID));
		imgContentProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_content_provider_" + CSettings.ServiceCenterID));
	}
	
	
	/**
	 * Same path and decoding as in SelectLanguage; a missing file yields a null bitmap and an
	 * empty image view.
	 */
	private Bitmap LoadImageCache(String sImageKey)
	{
		String imageAddress = ( Environment.getExternalStorageDirectory() + File.separator +  CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return BitmapFactory.decodeFile(imageAddress, options);	
	}
	

	
	private void Init()
	{
		((TextView)findViewById(R.id.lblAppTitle)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblRemoveAccount)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblEditPersonalInfo)).setTypeface(m_Font);
		
	}
	
	
	public void OnButtonClick(View v)
	{		
		// An ID not matched below falls through all branches and the tap does nothing.
		int iID = v.getId();
		if (iID == R.id.btnBack)
		{
			// Only this screen closes; unlike SelectLanguage, no other activity is started here.
			finish();
		}
		else if (iID == R.id.btnEditPersonalInfo || iID == R.id.lblEditPersonalInfo)
		{
			ShowEditPersonalInfo();
		}
		else if (iID == R.id.btnRemoveAccount || iID == R.id.lblRemoveAccount)
		{
			ShowRemoveAccount();
		}
		else if (iID == R.id.btnManageAccounts)
		{
			ShowManageAccounts();
		}
		else if (iID == R.id.btnSelectLang)
		{
			ShowSelectLang();
		}

	}
	
	/**
	 * These open their activities on top of this one without finishing it.
	 */
	private void ShowManageAccounts()
	{
		Intent UserManagement = new Intent(this, UserManagementWindow.class);
		startActivity(UserManagement);
	}
	
	private void ShowSelectLang()
	{
		Intent selectLang = new Intent(this, SelectLanguage.class);
		startActivity(selectLang);
	}
	
	private void ShowEditPersonalInfo()
	{
		Intent editPersonal = new Intent(this, EditPersonalInfo.class);
		startActivity(editPersonal);		
	}
	
	private void ShowRemoveAccount()
	{
		Intent removeAccount = new Intent(this, RemoveAccount.class);
		startActivity(removeAccount);	
	}
	

	


}
