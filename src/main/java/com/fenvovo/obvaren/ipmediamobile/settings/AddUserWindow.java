/*
 * Runs a screen for adding a user account, showing one registration step at a time as a fragment
 * inside the AddUserLevelsFragment container. On creation it loads the active user's service
 * provider from the database and opens the manual account-creation step straight away. The step
 * fragments report back through the two listener callbacks: choosing a provider reopens the
 * creation step with that provider, and finishing registration stores a new user row and closes
 * the screen. m_iCurrentLevel records the step on show, which drives the paging dots and the back
 * handling.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.registration.CreateAccountManualFragment;
import com.fenvovo.obvaren.ipmediamobile.registration.RegisrationCompleteListener;
import com.fenvovo.obvaren.ipmediamobile.registration.SelectServiceProviderFragment;
import com.fenvovo.obvaren.ipmediamobile.registration.SelectServiceProviderListener;

public class AddUserWindow extends BaseActivity implements RegisrationCompleteListener, SelectServiceProviderListener{

	private static final int LEVEL_SELECT_SP		=	1;
	private static final int LEVEL_CREATE_USER_MANUAL	=	2;
	
	private ImageView m_imgPagingLevel1;
	private ImageView m_imgPagingLevel2;
	
	private int m_iCurrentLevel;
	/**
	 * Starts as the active user's provider and is replaced by OnSelectServiceProvider; it stays
	 * null when the stored service ID is neither 2 nor 4.
	 */
	private CServiceProvider m_SelectedServiceProvider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		InitControls();
		// Must run before LoadLevel, because the creation fragment receives
		// m_SelectedServiceProvider in its constructor.
		LoadDefaultUserandServiceProvider();
		LoadLevel(LEVEL_CREATE_USER_MANUAL);
	}
	
	private void LoadDefaultUserandServiceProvider()
	{
		obvaRenDB db = new obvaRenDB(this);
		Table_Users User = db.GetActiveUser();
		m_SelectedServiceProvider = GetServiceProvider(User.ServiceID);
	}
	
	@Override
	protected boolean AllowAddExtraContainer()
	{
		return false;
	}
	
	private void InitControls()
	{
		m_imgPagingLevel1	= (ImageView)findViewById(R.id.imgPagingLevel1);
		m_imgPagingLevel2	= (ImageView)findViewById(R.id.imgPagingLevel2);
		
		TextView lblAppTitle = (TextView)findViewById(R.id.lblAppTitle);
		lblAppTitle.setTypeface(m_Font);
		
	}
	
	/**
	 * Builds the fragment for the step, registers this activity as its callback, swaps it into the
	 * container and updates the paging dots. An unknown level creates no fragment, so the
	 * container and dots stay as they were.
	 */
	private void LoadLevel(int iLevel)
	{
		Fragment LevelFragment = null;
		
		switch(iLevel)
		{
		case LEVEL_SELECT_SP:
			LevelFragment = new SelectServiceProviderFragment(this.getString(R.string.add_user_select_sp_message), LEVEL_SELECT_SP);
			((SelectServiceProviderFragment)LevelFragment).SelectServiceProviderResult = this;
			break;
			
		case LEVEL_CREATE_USER_MANUAL:
			LevelFragment = new CreateAccountManualFragment(m_SelectedServiceProvider, LEVEL_CREATE_USER_MANUAL);
			((CreateAccountManualFragment)LevelFragment).RegistrationResult = this;
			break;
		}
		
		if(LevelFragment != null)
		{
			FragmentTransaction PageTransaction = this.getFragmentManager().beginTransaction();
			// The provider step fades in and is not put on the back stack. The creation step
			// slides in and is added to the back stack under an empty name.
			if(iLevel == LEVEL_SELECT_SP)
				PageTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_slide_right_exit).replace(R.id.AddUserLevelsFragment, LevelFragment);
			else
				PageTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_right_exit).replace(R.id.AddUserLevelsFragment, LevelFragment).addToBackStack("");
			PageTransaction.commit();
			LoadPaging(iLevel);
		}
		
		// Set even when no fragment was created, so onBackPressed always sees the last requested
		// level.
		m_iCurrentLevel	= iLevel;
	}
	
	private void LoadPaging(int iLevel)
	{
		// Both dots are cleared first so that exactly one shows as selected for either known
		// level.
		m_imgPagingLevel1.setImageResource(R.drawable.paging_empty);
		m_imgPagingLevel2.setImageResource(R.drawable.paging_empty);
		
		switch(iLevel)
		{
		case LEVEL_SELECT_SP:
			m_imgPagingLevel1.setImageResource(R.drawable.paging_selected);
			break;
			
		case LEVEL_CREATE_USER_MANUAL:
			m_imgPagingLevel2.setImageResource(R.drawable.paging_selected);
			break;
		}
	}
	
	@Override
	public void OnSelectServiceProvider(CServiceProvider SelectedServiceProvider) {
		m_SelectedServiceProvider	= SelectedServiceProvider;
		LoadLevel(LEVEL_CREATE_USER_MANUAL);
	}

	@Override
	public void OnRegistrationComplete(int iServiceCenterID, String sServerIP, String sUserName, String sPass) {
		obvaRenDB db = new obvaRenDB(this);
		Table_Users User = new Table_Users();
		User.ServiceID	= iServiceCenterID;
		User.UserName	= sUserName;
		User.Password	= sPass;
		boolean bResult = db.AddUser(User);
		if(bResult)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		
		this.finish();
	}
	
	public void OnButtonClick(View v)
	{
		int iViewId = v.getId();
		if(iViewId == R.id.btnBack)
		{
			this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		switch(m_iCurrentLevel)
		{
		case LEVEL_SELECT_SP:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
			
		case LEVEL_CREATE_USER_MANUAL:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Maps a stored service ID to a provider from the matching CServiceProvider factory, for
	 * example 4 gives the second factory's provider. Any ID other than 2 or 4 returns null.
	 */
	private CServiceProvider GetServiceProvider(int iServiceID)
	{
		CServiceProvider ServiceProvider	= null;
		
		switch(iServiceID)
		{
		case 2:
			ServiceProvider = CServiceProvider.GetIseemaServiceProvider(getResources());
			break;
			
		case 4:
			ServiceProvider = CServiceProvider.GetBehseemaServiceProvider(getResources());
			break;
			
		}
		
		return ServiceProvider;
	}
	
}
