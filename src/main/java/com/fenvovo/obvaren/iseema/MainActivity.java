package com.fenvovo.obvaren.iseema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.splash.SplashScreen;

/**
 * The app's launcher: opens the splash screen for this service provider and closes.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Intent splash = new Intent(this, SplashScreen.class);
		// This is the same extra key that RemoveAccount uses when it starts the splash.
		splash.putExtra("ServiceProvider", CServiceProvider.ISEEMA_ID);
		startActivity(splash);
		// Finishing here keeps this screen out of the back stack behind the splash.
		finish();
	}
}
