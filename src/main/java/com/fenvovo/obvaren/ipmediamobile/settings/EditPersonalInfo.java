package com.fenvovo.obvaren.ipmediamobile.settings;

import android.os.Bundle;
import android.view.View;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.registration.PersonalInformationFragment;

/**
 * Shows the personal information kept in the database in the registration's own form; saving
 * or skipping closes the screen.
 */
public class EditPersonalInfo extends BaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_personal_info);

		PersonalInformationFragment PersonalInfo = new PersonalInformationFragment(1);
		// Both of the fragment's buttons report to this activity.
		PersonalInfo.ButtonClickListener = this;
		getFragmentManager().beginTransaction().replace(R.id.EditPersonalInfoFragment, PersonalInfo).commit();
	}

	@Override
	protected boolean AllowAddExtraContainer()
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// Every click closes the screen, because the view that was clicked is not checked.
		finish();
	}
}
