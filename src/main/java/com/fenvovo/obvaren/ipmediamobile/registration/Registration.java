/*
 * Runs a registration wizard as one activity that swaps step fragments into a single container.
 * onCreate sets the provider logo, opens the database, reads a default service provider and loads
 * the welcome step. Each step fragment reports back through onClick, OnSelectServiceProvider or
 * OnRegistrationComplete, and these call LoadLevel to show the next step. LoadLevel and
 * onBackPressed share three fields: m_iCurrentLevel (the step shown), m_iLevelNumber (the
 * highlighted paging dot) and m_SelectedServiceProvider, which decides whether the provider list
 * appears at all. Pressing finish opens MainLauncher.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class Registration extends BaseActivity implements View.OnClickListener, RegisrationCompleteListener, SelectServiceProviderListener {
	private obvaRenDB m_obvaRenDB;

	/**
	 * Step codes passed to LoadLevel; their numbers only identify steps and are not the display
	 * order, which m_iLevelNumber tracks instead.
	 */
	private static final int LEVEL_SELECT_LANGUAGE = 0;
	private static final int LEVEL_WELCOME = 1;
	private static final int LEVEL_FINISH = 6;
	private static final int LEVEL_MORE_INFO = 5;
	private static final int LEVEL_CREATE_USER_MANUAL = 4;
	private static final int LEVEL_SELECT_SP = 2;
	private static final int LEVEL_CREATE_USER = 3;
	/**
	 * One-based index of the highlighted paging dot, stepped by LoadLevel and lowered on each back
	 * press. With a default provider the steps run welcome 1, manual account 2, more info 3,
	 * finish 4; without one, the provider list takes 2 and the rest shift to 3, 4 and 5.
	 */
	private int m_iLevelNumber = 0;

	private ImageView imgPagingLevel1;
	private ImageView imgPagingLevel2;
	private ImageView imgPagingLevel3;
	private ImageView imgPagingLevel4;
	private ImageView imgPagingLevel5;
	/**
	 * Step code last loaded, read by onBackPressed to decide where back leads.
	 */
	private int m_iCurrentLevel;
	/**
	 * Null when the database holds no default provider of 2 or 4, in which case the user must pick
	 * one from the list.
	 */
	private CServiceProvider m_SelectedServiceProvider;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registeration);

		// InitDB must run before InitDefaultServiceProvider, which queries m_obvaRenDB. That call
		// must run before InitControls, which hides the fifth dot when a default provider exists.
		InitVersionCustomization();
		InitDB();
		InitDefaultServiceProvider();
		InitControls();

		LoadLevel(LEVEL_WELCOME);

	}

	private void InitVersionCustomization()
	{
		// Switches on a constant, so only the values 2 and 4 replace the layout's logo; any other
		// value leaves the image as inflated.
		switch (CServiceProvider.DEFAULT_SERVICE_PROVIDER)
		{
		case 2:
			((ImageView)findViewById(R.id.imgServiceProvider)).setImageResource(CServiceProvider.GetIseemaServiceProvider(getResources()).LogoHorResID);
			break;

		case 4:
			((ImageView)findViewById(R.id.imgServiceProvider)).setImageResource(CServiceProvider.GetBehseemaServiceProvider(getResources()).LogoHorResID);
			break;
		}

	}

	private void InitDB()
	{
		m_obvaRenDB = new obvaRenDB(this);
	}

	private void InitDefaultServiceProvider()
	{
		// Reset first so that a stored value other than 2 or 4 leaves no provider selected,
		// including when onBackPressed calls this again.
		m_SelectedServiceProvider = null;
		int iDefaultSP = m_obvaRenDB.GetDefaultServiceProvider();
		switch (iDefaultSP)
		{
		case 2:
			m_SelectedServiceProvider = CServiceProvider.GetIseemaServiceProvider(getResources());
			break;

		case 4:
			m_SelectedServiceProvider = CServiceProvider.GetBehseemaServiceProvider(getResources());
			break;
		}
	}

	@Override
	protected boolean AllowAddExtraContainer()
	{
		return false;
	}

	private void InitControls()
	{
		imgPagingLevel1 = (ImageView)findViewById(R.id.imgPagingLevel1);
		imgPagingLevel2 = (ImageView)findViewById(R.id.imgPagingLevel2);
		imgPagingLevel3 = (ImageView)findViewById(R.id.imgPagingLevel3);
		imgPagingLevel4 = (ImageView)findViewById(R.id.imgPagingLevel4);
		imgPagingLevel5 = (ImageView)findViewById(R.id.imgPagingLevel5);

		// A preset provider skips the provider-list step and leaves four steps, so the fifth dot
		// is hidden.
		if (m_SelectedServiceProvider != null)
			imgPagingLevel5.setVisibility(View.GONE);

	}

	/**
	 * Builds the fragment for iLevel, wires this activity in as its listener, swaps it into the
	 * container and records iLevel as current. The listener fields are set before the commit, so
	 * the fragment already has them when its view is built.
	 */
	private void LoadLevel(int iLevel)
	{
		Fragment LevelFragment = null;

		switch (iLevel)
		{
		case LEVEL_SELECT_LANGUAGE:
			LevelFragment = new SelectLanguageFragment();
			((SelectLanguageFragment)LevelFragment).ButtonClickListener = this;
			break;

		// Entering the welcome step resets the dot to 1 and stores and applies language 2 before
		// the fragment is created.
		case LEVEL_WELCOME:
			m_iLevelNumber = 1;
			m_obvaRenDB.SaveAppLang(2);
			CSettings.CurrentLanguageID = 2;
			CSettings.UpdateResourceLanguage(getResources());
			LevelFragment = new WelcomeFragment();
			((WelcomeFragment)LevelFragment).StartButtonClickListener = this;
			break;

		case LEVEL_SELECT_SP:
			// With a preset provider the list is skipped by recursing into the manual-account
			// step. The return leaves m_iCurrentLevel as that inner call set it, not
			// LEVEL_SELECT_SP.
			if (m_SelectedServiceProvider == null)
			{
				m_iLevelNumber++;
				LevelFragment = new SelectServiceProviderFragment(null, m_iLevelNumber);
				((SelectServiceProviderFragment)LevelFragment).SelectServiceProviderResult = this;
			}
			else
			{
				LoadLevel(LEVEL_CREATE_USER_MANUAL);
				return;
			}
			break;

		// Unlike the other steps after welcome, this one does not advance m_iLevelNumber.
		case LEVEL_CREATE_USER:
			LevelFragment = new CreateAccountFragment();
			((CreateAccountFragment)LevelFragment).ManualSendButtonClickListener = this;
			((CreateAccountFragment)LevelFragment).RegistrationResult = this;
			break;

		case LEVEL_CREATE_USER_MANUAL:
			m_iLevelNumber++;
			LevelFragment = new CreateAccountManualFragment(m_SelectedServiceProvider, m_iLevelNumber);
			((CreateAccountManualFragment)LevelFragment).RegistrationResult = this;
			break;

		case LEVEL_MORE_INFO:
			m_iLevelNumber++;
			LevelFragment = new PersonalInformationFragment(m_iLevelNumber);
			((PersonalInformationFragment)LevelFragment).ButtonClickListener = this;
			break;

		case LEVEL_FINISH:
			m_iLevelNumber++;
			LevelFragment = new CompleteRegistrationFragment(m_iLevelNumber);
			((CompleteRegistrationFragment)LevelFragment).ButtonClickListener = this;
			break;
		}

		if (LevelFragment != null)
		{
			FragmentTransaction PageTransaction = getFragmentManager().beginTransaction();
			// The welcome page replaces the container without joining the back stack, so back on
			// it is handled by finish() in onBackPressed; each later step is added so that
			// super.onBackPressed can pop it.
			if (iLevel == LEVEL_WELCOME)
			{
				PageTransaction = PageTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_slide_right_exit).replace(R.id.RegisterationLevelsFragment, LevelFragment);
			}
			else
			{
				PageTransaction = PageTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_right_exit).replace(R.id.RegisterationLevelsFragment, LevelFragment).addToBackStack("");
			}
			PageTransaction.commit();
			RefreshPaging();
		}

		m_iCurrentLevel = iLevel;
	}

	/**
	 * Clears all five dots, then fills the one for m_iLevelNumber. A value outside 1 to 5, such as
	 * 0 after backing out of welcome, leaves every dot empty.
	 */
	private void RefreshPaging()
	{
		imgPagingLevel1.setImageResource(R.drawable.paging_empty);
		imgPagingLevel2.setImageResource(R.drawable.paging_empty);
		imgPagingLevel3.setImageResource(R.drawable.paging_empty);
		imgPagingLevel4.setImageResource(R.drawable.paging_empty);
		imgPagingLevel5.setImageResource(R.drawable.paging_empty);

		switch (m_iLevelNumber)
		{
		case 1:
			imgPagingLevel1.setImageResource(R.drawable.paging_selected);
			break;

		case 2:
			imgPagingLevel2.setImageResource(R.drawable.paging_selected);
			break;

		case 3:
			imgPagingLevel3.setImageResource(R.drawable.paging_selected);
			break;

		case 4:
			imgPagingLevel4.setImageResource(R.drawable.paging_selected);
			break;

		case 5:
			imgPagingLevel5.setImageResource(R.drawable.paging_selected);
			break;
		}
	}

	@Override
	public void OnSelectServiceProvider(CServiceProvider SelectedServiceProvider)
	{
		 m_SelectedServiceProvider = SelectedServiceProvider;
		LoadLevel(LEVEL_CREATE_USER_MANUAL);
	}

	@Override
	public void onClick(View v)
	{
		int iID = v.getId();

		// Both language buttons and both labels lead to the welcome step; SelectLanguageFragment
		// has already saved the chosen language by then.
		if (iID == R.id.btnPersian || iID == R.id.lblPersian || iID == R.id.btnEnglish || iID == R.id.lblEnglish)
		{
			LoadLevel(LEVEL_WELCOME);
		}

		else if (iID == R.id.btnStart)
		{
			LoadLevel(LEVEL_SELECT_SP);
		}

		else if (iID == R.id.btnManualSend)
		{
			LoadLevel(LEVEL_CREATE_USER_MANUAL);
		}
		
		else if (iID == R.id.btnSkip || iID == R.id.btnRegister)
		{
			LoadLevel(LEVEL_FINISH);
		}
		
		else if (iID == R.id.btnFinish)
		{
			ShowLauncherWindow();
		}
		
	}
	
	private boolean CanSendMessage()
    {
    	TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// True only when the SIM reports the ready state.
    	return (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY);
    }
	
	/**
	 * Starts MainLauncher with a fade transition but does not finish this activity.
	 */
	private void ShowLauncherWindow()
	{
		Intent LancherActivity = new Intent(this, MainLauncher.class);
		startActivity(LancherActivity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void OnRegistrationComplete(int iServiceCenterID, String sServerIP, String sUserName, String sPass)
	{		
		// Saves the new account as active with the given service id, user name and password, then
		// moves on to the personal-information step.
		obvaRenDB db =new obvaRenDB(this);
		Table_Users User = new Table_Users();
		User.ServiceID = iServiceCenterID;
		User.UserName = sUserName;
		User.Password = sPass;
		User.IsActive = true;	
		db.AddUser(User);

		LoadLevel(LEVEL_MORE_INFO);
	}
	
	@Override
	public void onBackPressed()
	{	
		// The dot index drops on every back press before the switch runs, even when the activity
		// is about to finish.
		m_iLevelNumber--;

		switch (m_iCurrentLevel)
		{
		// From welcome the activity finishes, and because of the break, control still reaches
		// super.onBackPressed below.
		case LEVEL_WELCOME:
			finish();
			break;

		case LEVEL_SELECT_SP:
			// Leaving the provider list reloads the database default, which discards a provider
			// picked from the list.
			InitDefaultServiceProvider();
			m_iCurrentLevel = LEVEL_WELCOME;
			RefreshPaging();
			break;

		// Both account steps move back to the provider-list state; super.onBackPressed then
		// restores the earlier fragment by popping the back stack.
		case LEVEL_CREATE_USER:
			m_iCurrentLevel = LEVEL_SELECT_SP;
			RefreshPaging();
			break;

		case LEVEL_CREATE_USER_MANUAL:
			m_iCurrentLevel = LEVEL_SELECT_SP;
			RefreshPaging();
			break;

		case LEVEL_FINISH:
			m_iCurrentLevel = LEVEL_MORE_INFO;
			RefreshPaging();
			break;

		// Once the account is saved, back from personal information ends the activity and returns
		// early, so the back stack is not popped.
		case LEVEL_MORE_INFO:
			finish();
			return;
		}


		super.onBackPressed();
	}
}
