/*
 * Older combined settings form for user name, password, server IP and language. onCreate wraps its
 * setup in a try, so an exception there is printed rather than rethrown. The fields are filled
 * from CSettings and the language from the database, and the radio buttons mirror m_LangID. Save
 * writes the connection fields to CSettings and the language to the database, then reopens
 * MainLauncher. Cancel, btnBack and hardware back reopen MainLauncher without saving.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;

import fenvovo.obvaren.ilencryption.CILHash;

public class SettingsWindow_depricate extends BaseActivity
{
	/**
	 * Kept in fields because setLangState flips them on every language change.
	 */
	private RadioButton m_rdoPersian, m_rdoEnglish;
	/**
	 * 2 for Persian and 3 for English, matching setLangState and the radio handlers.
	 */
	private int m_LangID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings_dep);
			InitControls();
			LoadCurrentConfig();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void InitControls()
	{
		TextView lblAppTitle = (TextView) findViewById(R.id.lblAppTitle);
		lblAppTitle.setTypeface(m_Font);

		m_rdoPersian = (RadioButton) findViewById(R.id.rdoPersian);
		m_rdoEnglish = (RadioButton) findViewById(R.id.rdoEnglish);
		m_rdoPersian.setTypeface(m_Font);
		m_rdoEnglish.setTypeface(m_Font);
	}

	private void LoadCurrentConfig()
	{
		EditText txtUserName = (EditText) findViewById(R.id.txtUserName);
		EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
		EditText txtServerIP = (EditText) findViewById(R.id.txtServerIP);

		txtUserName.setTypeface(m_Font);
		txtPassword.setTypeface(m_Font);
		txtServerIP.setTypeface(m_Font);

		((TextView) findViewById(R.id.lblUserName)).setTypeface(m_Font);
		((TextView) findViewById(R.id.lblPassword)).setTypeface(m_Font);
		((TextView) findViewById(R.id.lblServerIP)).setTypeface(m_Font);
		((TextView) findViewById(R.id.lblMultiLang)).setTypeface(m_Font);

		((Button) findViewById(R.id.btnSave)).setTypeface(m_Font);
		((Button) findViewById(R.id.btnCancel)).setTypeface(m_Font);

		txtUserName.setText(CSettings.UserName);
		// The password box starts empty, so leaving it blank on save keeps CSettings.UserPassword
		// unchanged.
		txtPassword.setText("");
		txtServerIP.setText(CSettings.ServerIP);

		// load language settings
		obvaRenDB db = new obvaRenDB(this);
		m_LangID = db.GetAppLang();
		CSettings.CurrentLanguageID = m_LangID;
		setLangState();
	}

	private void setLangState()
	{
		// Any ID other than 2 or 3 matches no case, so both radios keep their current state.
		switch (m_LangID)
		{
		case 2: // persian
			m_rdoPersian.setChecked(true);
			m_rdoEnglish.setChecked(false);
			break;

		case 3: // english
			m_rdoPersian.setChecked(false);
			m_rdoEnglish.setChecked(true);
			break;

		}
	}

	public void OnButtonClick(View v)
	{
		int iID = v.getId();
		if (iID == R.id.btnBack || iID == R.id.btnCancel)
		{
			finish();
			showMainActivity();
		}
		else if (iID == R.id.btnSave)
		{
			// save configuration and return
			SaveSettings();
			finish();
			showMainActivity();
		}
		else if (iID == R.id.rdoPersian)
		{
			// Radio taps only update m_LangID and the radios; nothing is written until btnSave.
			m_LangID = 2;
			setLangState();
		}
		else if (iID == R.id.rdoEnglish)
		{
			m_LangID = 3;
			setLangState();
		}

	}

	private void SaveSettings()
	{
		obvaRenDB db = new obvaRenDB(this);
		SaveConnectionSettings(db);
		// Connection fields are stored first, then the language, which also updates CSettings and
		// resources.
		SaveAppLang(db);
	}

	private void SaveConnectionSettings(obvaRenDB db)
	{
		EditText txtUserName = (EditText) findViewById(R.id.txtUserName);
		EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
		EditText txtServerIP = (EditText) findViewById(R.id.txtServerIP);

		String sUserName = txtUserName.getText().toString();
		String sPassword = txtPassword.getText().toString();
		String sServerIP = txtServerIP.getText().toString();
		String sStoredPassword = "";

		// A blank box skips hashing, so the previous CSettings.UserPassword stays; a typed
		// password becomes "$##$" followed by its MD5 hash.
		if (sPassword != null && sPassword.length() > 0)
		{
			sStoredPassword = "$##$" + CILHash.ComputeHashMD5(sPassword);
			CSettings.UserPassword = sStoredPassword;
		}

		// The user name, a newly typed password and the server IP reach CSettings, where the screen
		// loads them from. Authenticated is reset so that the next use has to log in again.
		CSettings.UserName = sUserName;
		CSettings.ServerIP = sServerIP;
		CSettings.Authenticated = false;
	}

	private void SaveAppLang(obvaRenDB db)
	{
		db.SaveAppLang(m_LangID);
		CSettings.CurrentLanguageID = m_LangID;
		CSettings.UpdateResourceLanguage(getResources());
	}

	@Override
	public void onBackPressed()
	{
		finish();
		showMainActivity();
	}

	private void showMainActivity()
	{
		Intent main = new Intent(this, MainLauncher.class);
		startActivity(main);
	}

}
