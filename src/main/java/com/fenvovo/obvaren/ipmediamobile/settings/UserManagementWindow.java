/*
 * Lets the user pick, activate, add and delete the app's local user accounts stored in obvaRenDB,
 * and shows four provider logos read as PNG files from external storage. onCreate styles the title
 * and buttons, builds the list adapter from the database, checks the active user's row and
 * remembers its index in m_ActiveUserPosition. Later actions read the ListView's checked position
 * to decide which user they act on. Activating or deleting writes to the database and clears the
 * shared CSettings.Authenticated flag, while adding goes through AddUserWindow and then rebuilds
 * the list. Leaving the screen opens Registration when no users remain, otherwise SettingsWindow.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.registration.Registration;
import com.fenvovo.obvaren.ipmediamobile.update.DialogUpdate;

import java.io.File;

public class UserManagementWindow extends BaseActivity {
	
	private UserListAdapter m_UserListAdapter;
	private ListView m_lstUserList;
	/**
	 * Index of the active user's row; a tap on that row passes -1 to SetSelectedUser instead of
	 * its position. Starts at 0, is set by SetActiveUserAsSelected and becomes -1 once the last
	 * user is deleted.
	 */
	private int m_ActiveUserPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_management);

		Init();
		
		ShowLogos();
	}
	
	private void ShowLogos() {
		ImageView imgRegulator = (ImageView) findViewById(R.id.imgRegulator);
		ImageView imgServiceProvider = (ImageView) findViewById(R.id.imgServiceProvider);
		ImageView imgAccessProvider = (ImageView) findViewById(R.id.imgAccessProvider);
		ImageView imgContentProvider = (ImageView) findViewById(R.id.imgContentProvider);
		
		imgRegulator.setImageBitmap(LoadImageCache("mobile_logo_hor_regulator_" + CSettings.ServiceCenterID));
		imgServiceProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_service_provider_" + CSettings.ServiceCenterID));
		imgAccessProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_access_provider_" + CSettings.ServiceCenterID));
		imgContentProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_content_provider_" + CSettings.ServiceCenterID));
	}
	
	private Bitmap LoadImageCache(String sImageKey) {
		// Builds <external storage>/<APP_FOLDER_NAME>/<key>.png, so with APP_FOLDER_NAME
		// ".obvaRen-SP3" and ServiceCenterID 7 the regulator logo is
		// ".../.obvaRen-SP3/mobile_logo_hor_regulator_7.png". decodeFile returns null when the
		// file is absent or cannot be decoded, and the ImageView then shows no image.
		String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    return BitmapFactory.decodeFile(imageAddress, options);
	}
	
	private void Init() {
		((TextView)findViewById(R.id.lblAppTitle)).setTypeface(m_Font);
		((Button)findViewById(R.id.btnAddUser)).setTypeface(m_Font);
		((Button)findViewById(R.id.btnRemoveUser)).setTypeface(m_Font);
		((Button)findViewById(R.id.btnActivate)).setTypeface(m_Font);
		InitList();
	}
	
	private void InitList() {
		obvaRenDB DB = new obvaRenDB(this);
		// The adapter holds the users as read from the database at this moment; the delete path
		// updates both the database and this adapter so the two stay in step.
		m_UserListAdapter = new UserListAdapter(this, DB.GetAllUsers());
		m_lstUserList = (ListView) findViewById(R.id.lstUserList);
		m_lstUserList.setAdapter(m_UserListAdapter);
		m_lstUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The single-choice mode set below makes checking this row uncheck the previous
				// one; SwitchUser and the delete path read this checked position.
				m_lstUserList.setItemChecked(position, true);
				// The active user's row gets -1 and any other row gets its own position, each with
				// onLoginClick; the adapter is then told to redraw its rows.
				if (position != m_ActiveUserPosition)
					m_UserListAdapter.SetSelectedUser(position, onLoginClick);
				else
					m_UserListAdapter.SetSelectedUser(-1, onLoginClick);
				m_UserListAdapter.notifyDataSetChanged();
			}
		});
		m_lstUserList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		SetActiveUserAsSelected();
		
		initButtons();
	}
	
	/**
	 * Checks the first user flagged IsActive and records its index; if no user is active, nothing
	 * is checked and m_ActiveUserPosition keeps its previous value.
	 */
	private void SetActiveUserAsSelected() {
		int iCount = m_UserListAdapter.getCount();
		for(int iIndex = 0; iIndex < iCount; iIndex++) {
			Table_Users User = m_UserListAdapter.getItem(iIndex);
			if (User.IsActive) {
				m_lstUserList.setItemChecked(iIndex, true);
				m_UserListAdapter.SetSelectedUser(-1, onLoginClick);
				m_ActiveUserPosition = iIndex;
				break;
			}
		}
	}
	
	private void initButtons() {
		int iUserCount = m_UserListAdapter.getCount();
		// The remove button is enabled only while at least one user is listed.
		if (iUserCount == 0)
			findViewById(R.id.btnRemoveUser).setEnabled(false);
		else
			findViewById(R.id.btnRemoveUser).setEnabled(true);
	}
	
	/**
	 * Dispatches on the clicked view's id to one of four actions; any other id does nothing.
	 */
	public void OnButtonClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.btnBack) {
			CloseUserManagement();
		} else if (viewId == R.id.btnActivate) {
			SwitchUser();
		} else if (viewId == R.id.btnAddUser) {
			ShowAddUserWindow();
		} else if (viewId == R.id.btnRemoveUser) {
			RemoveSelectedUser();
		}
	}
	
	/**
	 * Handed to the adapter through SetSelectedUser, so a click inside a row activates the checked
	 * user just as the Activate button does.
	 */
	View.OnClickListener onLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SwitchUser();
		}
	};
	
	private void SwitchUser() {
		// With nothing checked this is ListView.INVALID_POSITION (-1), for which getItem returns
		// null.
		int iItemPos = m_lstUserList.getCheckedItemPosition();
		Table_Users User = m_UserListAdapter.getItem(iItemPos);
		if (User != null) {
			if (User.IsActive) {
				ShowToast(R.string.user_mgr_already_actived_message);
			} else {
				// Activating a user who is already active only shows a toast; otherwise the
				// database switch happens before the screen closes.
				obvaRenDB DB = new obvaRenDB(this);
				DB.SetActiveUser(User.ID);
				CSettings.Authenticated = false;
				DB.SetDefaultUser(false);
				finish();
				Intent main = new Intent(getApplicationContext(), MainLauncher.class);
				// CLEAR_TOP with SINGLE_TOP reuses a MainLauncher already in the task and removes
				// the activities above it, instead of stacking a new one; finish() above only
				// marks this activity to close, so startActivity still runs.
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(main);
			}
		}
	}
	
	/**
	 * Runs when the delete is confirmed in the dialog, and reads the checked row again at that
	 * moment.
	 */
	final View.OnClickListener OnConfirmUserDeleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int iItemPos = m_lstUserList.getCheckedItemPosition();
			Table_Users User = m_UserListAdapter.getItem(iItemPos);
			
			if (User != null) {
				
				obvaRenDB DB = new obvaRenDB(UserManagementWindow.this);
				
				if (DB.DeleteUser(User.ID)) {
					
					String sDeleteSuccessMessage = getString(R.string.user_mgr_user_deleted_message);
					// String.replace swaps every '%' for the name, so "User % deleted" with user
					// name guest becomes "User guest deleted".
					sDeleteSuccessMessage = sDeleteSuccessMessage.replace("%", User.UserName);
					ShowToast(sDeleteSuccessMessage);
					
					// The user is removed from the adapter first so that the count checks below
					// see only the remaining users.
					m_UserListAdapter.remove(User);
					
					// Deleting the active user while others remain makes the first remaining user
					// active, both in the database and in memory, and checks its row. Emptying the
					// list disables removal instead. Deleting an inactive user with others left
					// needs nothing more.
					if (User.IsActive && m_UserListAdapter.getCount() > 0) {
						m_UserListAdapter.notifyDataSetChanged();
						Table_Users FirstUser = m_UserListAdapter.getItem(0);
						DB.SetActiveUser(FirstUser.ID);
						FirstUser.IsActive = true;
						CSettings.Authenticated = false;
						m_lstUserList.setItemChecked(0, true);
						m_UserListAdapter.notifyDataSetChanged();
					} else if (m_UserListAdapter.getCount() == 0) {
						UserManagementWindow.this.findViewById(R.id.btnRemoveUser).setEnabled(false);
						m_ActiveUserPosition = -1;
					}
				}
			}
		}
		
	};
	
	private void RemoveSelectedUser() {
		// With no row checked the user is null and no dialog opens.
		Table_Users User = m_UserListAdapter.getItem(m_lstUserList.getCheckedItemPosition());
		if (User == null)
			return;
		DialogUpdate dialog = new DialogUpdate(this,
				getString(R.string.user_mgr_delete_confirm_message).replace("%", User.UserName),
				R.drawable.button_cancel,
				R.drawable.button_ok,
				null,
				OnConfirmUserDeleteClick,
				null);
		dialog.show();
	}
	
	private void ShowAddUserWindow() {
		Intent AddUser = new Intent(this, AddUserWindow.class);
		// onActivityResult reacts to any RESULT_OK without checking this request code.
		startActivityForResult(AddUser, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			InitList();
			
			// Exactly one user after an add means the list had been empty, so that user is made
			// active; with more users the existing active user stays.
			if (m_UserListAdapter.getCount() == 1) {
				// it is first user, therefore we should set the default user.
				obvaRenDB DB = new obvaRenDB(this);
				Table_Users FirstUser = m_UserListAdapter.getItem(0);
				DB.SetActiveUser(FirstUser.ID);
				FirstUser.IsActive = true;
				m_UserListAdapter.notifyDataSetChanged();
				CSettings.Authenticated = false;
				m_lstUserList.setItemChecked(0, true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		CloseUserManagement();
	}
	
	private void CloseUserManagement() {
		// The Back key and btnBack both end here.
		if (m_UserListAdapter.getCount() == 0) {
			finish();
			ShowRegistrationWindow();
		} else {
			finish();
			ShowSettingWindow();
		}
	}
	
	private void ShowSettingWindow() {
		Intent main = new Intent(this, SettingsWindow.class);
		startActivity(main);
	}
	
	private void ShowRegistrationWindow() {
		Intent register = new Intent(this, Registration.class);
		startActivity(register);
	}

}
