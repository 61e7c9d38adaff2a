package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.splash.SplashScreen;

/**
 * Asks before removing the active account and resetting the data; after the reset the app starts
 * over from the splash.
 */
public class RemoveAccount extends BaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_remove_account);
		SetFont(R.id.lblMessage);
		findViewById(R.id.btnRemove).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	protected boolean AllowAddExtraContainer()
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnRemove)
		{
			obvaRenDB DB = new obvaRenDB(this);
			DB.ResetDB();
			DB.DeleteUser(DB.GetActiveUser().ID);
			// As in Manage accounts, the first user that remains becomes the active one.
			if (DB.GetAllUsers().size() > 0)
				DB.SetActiveUser(DB.GetAllUsers().get(0).ID);
			// The session is marked as not authenticated before the splash starts.
			CSettings.Authenticated = false;
			Intent splash = new Intent(this, SplashScreen.class);
			splash.putExtra("ServiceProvider", CServiceProvider.DEFAULT_SERVICE_PROVIDER);
			// CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
			// return to screens of the removed account.
			splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(splash);
		}
		// Both Remove and Cancel close this screen.
		finish();
	}
}
