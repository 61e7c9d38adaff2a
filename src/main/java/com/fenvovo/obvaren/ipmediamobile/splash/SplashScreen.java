/*
 * Decides where the app starts and shows provider logos while it waits. onCreate takes the service
 * provider number from the launch extras or the saved state and stores it in CServiceProvider and
 * the database. It also derives the logo folder name and reads the user count and the service
 * center id from obvaRenDB. A negative service center id jumps straight to Registration or
 * MainLauncher; otherwise the splash layout is shown with logos loaded from external storage. On
 * resume with a positive service center id, it fades the logos in after 700 ms and, after 2500 ms,
 * opens Registration, UserLogin or MainLauncher according to the stored users, finishing itself.
 */
package com.fenvovo.obvaren.ipmediamobile.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.launcher.UserLogin;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.registration.Registration;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.io.File;

public class SplashScreen extends BaseActivity {
	
	/**
	 * Milliseconds before leaving the splash; the fade-in starts at 700 ms and ends at 1700 ms,
	 * 800 ms before this.
	 */
	private final static int HOME_START_DELAY = 2500;
	
	private obvaRenDB m_obvaRenDB;
	/**
	 * Number of stored users, read once in onCreate; it chooses the next screen in SkipSplash and
	 * onResume.
	 */
	private int m_iUserCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CSettings.UpdatePublicKey(getAssets());
		
		// On a fresh launch the provider comes from the starting intent's "ServiceProvider" extra,
		// and on recreation from the saved state; a missing key gives -1.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finish();
			} else {
				CServiceProvider.DEFAULT_SERVICE_PROVIDER = extras.getInt("ServiceProvider", -1);
			}
		} else {
			CServiceProvider.DEFAULT_SERVICE_PROVIDER = savedInstanceState.getInt("ServiceProvider", -1);
		}
		
		// finish() does not return, so the rest of onCreate still runs with -1, giving the folder
		// name ".obvaRen-SP-1".
		if (CServiceProvider.DEFAULT_SERVICE_PROVIDER == -1)
			finish();
		
		m_obvaRenDB = new obvaRenDB(this);
		
		m_iUserCount = m_obvaRenDB.GetAllUsers().size();
		
		// A negative value skips the splash below; otherwise the value is part of every logo file
		// name.
		CSettings.ServiceCenterID = m_obvaRenDB.GetServiceCenterID();
		
		// Logos are read from this folder; provider 3 gives "<external storage>/.obvaRen-SP3/".
		CSettings.APP_FOLDER_NAME = ".obvaRen-SP" + CServiceProvider.DEFAULT_SERVICE_PROVIDER;
		
		// Only a provider number of 0 or more is written, and only when it differs from the stored
		// one.
		if (CServiceProvider.DEFAULT_SERVICE_PROVIDER > -1) {
			if (m_obvaRenDB.GetDefaultServiceProvider() != CServiceProvider.DEFAULT_SERVICE_PROVIDER) {
				m_obvaRenDB.SetDefaultServiceProvider(CServiceProvider.DEFAULT_SERVICE_PROVIDER);
			}
		}
		
		if (CSettings.ServiceCenterID < 0) {
			// skip load resource
			SkipSplash();
		} else {
		
			setContentView(R.layout.activity_splash);
			
			InitControls();
			
			LoadLogos();
		}
	}
	
	private void SkipSplash() {
		
		// No delay and no UserLogin step here: no users leads to Registration, and any users lead
		// to MainLauncher.
		Intent intent = new Intent(this, m_iUserCount == 0 ? Registration.class : MainLauncher.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected boolean AllowAddExtraContainer() {
		return false;
	}

	private ImageView m_imgRegulator;
	private ImageView m_imgServiceProvider;
	private ImageView m_imgAccessProvider;
	private ImageView m_imgContentProviderLogo;
	private ImageView m_imipMedia;
	private ImageView m_imgIlaLogo;
	
	private void InitControls() {
		// These lookups run only after the splash layout is set, so the fields stay null on the
		// skip path.
		m_imgRegulator = (ImageView)findViewById(R.id.imgRegulator);
		m_imgServiceProvider = (ImageView)findViewById(R.id.imgServiceProvider);
		m_imgAccessProvider = (ImageView)findViewById(R.id.imgAccessProvider);
		m_imipMedia = (ImageView)findViewById(R.id.imipMedia);
		m_imgIlaLogo = (ImageView) findViewById(R.id.imgIlaLogo);
		m_imgContentProviderLogo = (ImageView) findViewById(R.id.imgContentProviderLogo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (CSettings.ServiceCenterID > 0) {
			ShowCompaniesLogo();
	
			// Zero users goes to Registration, and two or more without a default user go to
			// UserLogin. One user, or several with a default user, go to MainLauncher; for
			// example, three users and no default open UserLogin.
			if (m_iUserCount == 0) {
				ShowRegistrationActivity();
			} else if (m_iUserCount > 1 && !m_obvaRenDB.IsDefaultUserSet()) {
				ShowUserLoginActivity();
			} else {				
				ShowLauncherActivity();
			}
		}
	}
	
	private void LoadLogos() {
		// Same folder scheme as the settings screen but without "hor_": ServiceCenterID 7 loads
		// "mobile_logo_regulator_7.png".
		m_imgRegulator.setImageBitmap(LoadImageCache("mobile_logo_regulator_" + CSettings.ServiceCenterID));
		m_imgServiceProvider.setImageBitmap(LoadImageCache("mobile_logo_service_provider_" + CSettings.ServiceCenterID));
		m_imgAccessProvider.setImageBitmap(LoadImageCache("mobile_logo_access_provider_" + CSettings.ServiceCenterID));
		m_imgContentProviderLogo.setImageBitmap(LoadImageCache("mobile_logo_content_provider_" + CSettings.ServiceCenterID));
	}
	
	/**
	 * Returns null when the PNG is missing or cannot be decoded.
	 */
	private Bitmap LoadImageCache(String sImageKey) {
		String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    return BitmapFactory.decodeFile(imageAddress, options);
	}
	
	private static final int ILA_LOGO_PREVIEW_DELAY_MILLIS = 700;

	private void ShowCompaniesLogo() {
		// show companies logo
		Handler handler = new Handler();
	    // The Handler is created on the main thread in onResume, so the runnable runs there and
	    // may touch views.
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	// fade-in the companies logo
	        	AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
	        	// A single animation object is shared by all five views; it plays once, from
	        	// transparent to opaque, over 1000 ms.
	        	anim.setDuration(1000);
	        	anim.setRepeatCount(0);
	        	
	        	m_imgRegulator.startAnimation(anim);
	        	m_imgRegulator.setVisibility(View.VISIBLE);
	        	
	        	m_imgServiceProvider.startAnimation(anim);
	        	m_imgServiceProvider.setVisibility(View.VISIBLE);
	        	
	        	m_imgAccessProvider.startAnimation(anim);
	        	m_imgAccessProvider.setVisibility(View.VISIBLE);
	        	
	        	m_imipMedia.startAnimation(anim);
	        	m_imipMedia.setVisibility(View.VISIBLE);
	        	
	        	m_imgIlaLogo.startAnimation(anim);
	        	m_imgIlaLogo.setVisibility(View.VISIBLE);
	        }
	    }, ILA_LOGO_PREVIEW_DELAY_MILLIS);
	}
	
	private void ShowLauncherActivity() {
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
			 public void run() {

		    	Intent LancherActivity = new Intent(SplashScreen.this, MainLauncher.class);
	            SplashScreen.this.startActivity(LancherActivity);
	            // The splash is finished here, so Back from the next screen does not return to it.
	            SplashScreen.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            SplashScreen.this.finish();
		    }
		 }, HOME_START_DELAY);

     }
	
	private void ShowRegistrationActivity() {
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
			 public void run() {

		    	// Same delayed fade transition as the launcher path, but it opens Registration.
		    	Intent activity = new Intent(SplashScreen.this, Registration.class);
	            SplashScreen.this.startActivity(activity);
	            SplashScreen.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            SplashScreen.this.finish();
		    }
		 }, HOME_START_DELAY);

     }
	
	private void ShowUserLoginActivity() {
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
			 public void run() {

		    	// Same delayed fade transition, opening UserLogin so that a user can be chosen.
		    	Intent activity = new Intent(SplashScreen.this, UserLogin.class);
	            SplashScreen.this.startActivity(activity);
	            SplashScreen.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            SplashScreen.this.finish();
		    }
		 }, HOME_START_DELAY);

     }

}
