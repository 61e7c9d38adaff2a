/*
 * Lets the user pick the app language with two buttons, then saves the choice and reopens the main
 * launcher; back returns to the settings screen instead. onCreate makes the window background
 * transparent, sets fonts and click handlers, copies the current language from CSettings into
 * m_LangID, and loads four cached logo images for the current service center from external
 * storage. A language tap sets m_LangID and saves it through SaveAppLang. It then finishes this
 * activity and starts MainLauncher.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;

import java.io.File;

public class SelectLanguage extends BaseActivity implements View.OnClickListener
{
	/**
	 * Starts as CSettings.CurrentLanguageID and is overwritten with 2 or 3 by the language buttons
	 * just before being saved.
	 */
	private int m_LangID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			
		// The colour string has a zero alpha byte, so the window background is fully transparent,
		// and with the dim flag cleared the screen behind stays undimmed.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00222222")));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		setContentView(R.layout.activity_setting_select_lang);	
		// Init must follow setContentView because it looks up views in the inflated layout.
		Init();
		LoadCurrentConfig();
		ShowLogos();			
	}
	
	private void LoadCurrentConfig()
	{
		m_LangID = CSettings.CurrentLanguageID;
	}

	private void ShowLogos()
	{
		ImageView imgRegulator = (ImageView)findViewById(R.id.imgRegulator);
		ImageView imgServiceProvider = (ImageView)findViewById(R.id.imgServiceProvider);
		ImageView imgAccessProvider = (ImageView)findViewById(R.id.imgAccessProvider);
		ImageView imgContentProvider = (ImageView)findViewById(R.id.imgContentProvider);

		// Each file name is a fixed prefix plus CSettings.ServiceCenterID; for example, ID 5 gives
		// mobile_logo_hor_regulator_5.png in the app folder.
		imgRegulator.setImageBitmap(LoadImageCache("mobile_logo_hor_regulator_" + CSettings.ServiceCenterID));
		imgServiceProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_service_provider_" + CSettings.ServiceCenterID));
		imgAccessProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_access_provider_" + CSettings.ServiceCenterID));
		imgContentProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_content_provider_" + CSettings.ServiceCenterID));
	}

	
	private Bitmap LoadImageCache(String sImageKey)
	{
		String imageAddress = ( Environment.getExternalStorageDirectory() + File.separator +  CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// decodeFile returns null for a missing or undecodable file, and setImageBitmap(null) then
		// leaves that image view empty rather than failing.
		return BitmapFactory.decodeFile(imageAddress, options);	
	}
	
	private void Init()
	{
		SetFont();
		((ImageButton)findViewById(R.id.btnPersian)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btnEnglish)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btnBack)).setOnClickListener(this);		
	}
	
	private void SetFont()
	{
		((TextView)findViewById(R.id.lblMessagePersian)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblMessageEnglish)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblEnglish)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblPersian)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblAppTitle)).setTypeface(m_Font);
	}
	
	private void SaveAppLang()
	{
		obvaRenDB db = new obvaRenDB(this);
		// The choice is written to the database, then mirrored in CSettings, and only then is
		// UpdateResourceLanguage given this activity's Resources.
		db.SaveAppLang(m_LangID);
		CSettings.CurrentLanguageID = m_LangID;				
		CSettings.UpdateResourceLanguage(getResources());
	}
	
	@Override
	public void onClick(View v)
	{		
		int iID = v.getId();
		if (iID == R.id.btnBack)
		{
			finish();
			showSettingWindow();
		}
		else if (iID == R.id.btnPersian)
		{
			m_LangID = 2;
			// Saving comes before finish and the launcher start, so MainLauncher is created with
			// the new language already in CSettings.
			SaveAppLang();
			finish();
			showMainActivity();
		}
		else if (iID == R.id.btnEnglish)
		{
			m_LangID = 3;
			SaveAppLang();
			finish();
			showMainActivity();
		}
	}
	
	@Override
    public void onBackPressed()
    {
		// Hardware back acts like btnBack: this screen closes and a new SettingsWindow is started.
		finish();
		showSettingWindow();
    }
	
	private void showMainActivity()
	{
		Intent main = new Intent(this, MainLauncher.class);
		startActivity(main);
	}
	
	private void showSettingWindow()
	{
		Intent main = new Intent(this, SettingsWindow.class);
		startActivity(main);
	}


}
