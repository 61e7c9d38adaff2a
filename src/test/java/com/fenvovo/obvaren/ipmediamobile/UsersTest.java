/*
 * Tests switching, adding and removing accounts on the user management screen. openUserManagement
 * logs in and follows launcher, settings and accounts by their buttons. users() then reads every
 * stored user, marking the active one with "*", so each test can compare the stored state after
 * its clicks. The tests also check the session state in CSettings: switching logs in as the new
 * user, removing another user keeps the session, and removing the active user ends it.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.settings.AddUserWindow;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.settings.UserManagementWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Switch, add and remove users from settings' account management.
 */
public class UsersTest extends AppTestBase {

	/** Main launcher → settings → manage accounts, as the buttons do. */
	private UserManagementWindow openUserManagement(String sUserName, String sPassword) {
		// Waits for the launcher items before pressing settings; each startNext builds the screen
		// the previous one started.
		MainLauncher launcher = login(sUserName, sPassword);
		waitFor("the launcher items", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		launcher.findViewById(R.id.btnSettings).performClick();
		Activity settings = startNext(launcher);
		settings.findViewById(R.id.btnManageAccounts).performClick();
		return startNext(settings);
	}

	/**
	 * Names in GetAllUsers order, with "*" after the active user; for example, ["user1*", "user2"]
	 * means user1 is active.
	 */
	private static List<String> users() {
		List<String> names = new ArrayList<>();
		for (Table_Users user : new obvaRenDB(RuntimeEnvironment.getApplication()).GetAllUsers())
			names.add(user.UserName + (user.IsActive ? "*" : ""));
		return names;
	}

	/** Checks a user's row and confirms its removal in the dialog. */
	private static void removeUser(UserManagementWindow window, int iRow) {
		ListView list = window.findViewById(R.id.lstUserList);
		list.performItemClick(null, iRow, iRow);
		window.findViewById(R.id.btnRemoveUser).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnUpdate).performClick();
	}

	@Test
	public void addedUserBecomesTheLoggedInUserWhenSwitchedTo() {
		UserManagementWindow window = openUserManagement("user1", "pass1");
		window.findViewById(R.id.btnAddUser).performClick();

		// The add screen is requested for a result, so the test builds AddUserWindow from the
		// recorded intent itself.
		ShadowActivity.IntentForResult request = shadowOf(window).getNextStartedActivityForResult();
		AddUserWindow addUser = Robolectric.buildActivity(AddUserWindow.class, request.intent).setup().get();
		((EditText) addUser.findViewById(R.id.txtUserName)).setText("user2");
		((EditText) addUser.findViewById(R.id.txtPassword)).setText("pass2");
		addUser.findViewById(R.id.btnActivate).performClick();
		// A successful activation finishes the add screen; its result code must be RESULT_OK.
		waitFor("the new user's activation", addUser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(addUser).getResultCode());
		// Robolectric does not return the result on its own, so the test hands it back to the
		// management window.
		shadowOf(window).receiveResult(request.intent, Activity.RESULT_OK, null);
		// The new user is stored but not made active.
		assertEquals(List.of("user1*", "user2"), users());

		ListView list = window.findViewById(R.id.lstUserList);
		assertEquals(2, list.getAdapter().getCount());
		waitFor("the two rows", () -> list.getChildCount() == 2);
		// Tapping user2's row shows its login button.
		list.performItemClick(null, 1, 1);
		waitFor("the row's login button", () -> list.getChildCount() == 2
				&& list.getChildAt(1).findViewById(R.id.btnActivate).getVisibility() == View.VISIBLE);
		// Pressing the row's login button makes user2 the active user and finishes the window.
		list.getChildAt(1).findViewById(R.id.btnActivate).performClick();
		assertTrue(window.isFinishing());
		assertEquals(List.of("user1", "user2*"), users());

		// The screen started on switching then logs in as user2, using the handle the server gives
		// that user.
		startNext(window);
		waitFor("user2's login", () -> CSettings.Authenticated);
		assertEquals("user2", CSettings.UserName);
		assertEquals(server.getMenuHandle("user2"), CSettings.UserHandle);
	}

	@Test
	public void removingAnotherUserKeepsTheSession() {
		// user2 is added before user1 logs in, so user2 is row 0 of the list.
		addActiveUser("user2", "pass2");
		UserManagementWindow window = openUserManagement("user1", "pass1");

		// Row 0, user2, is not the active user, so the session must survive.
		removeUser(window, 0);

		assertEquals(List.of("user1*"), users());
		// The message text has a "%" where the user's name goes.
		assertEquals(window.getString(R.string.user_mgr_user_deleted_message).replace("%", "user2"), ShadowToast.getTextOfLatestToast());
		ListView list = window.findViewById(R.id.lstUserList);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(CSettings.Authenticated);

		// No row is checked now, so Remove and Activate do nothing.
		waitFor("the list without user2", () -> list.getCheckedItemPosition() == ListView.INVALID_POSITION);
		// The current latest dialog is kept, so the test can show that neither button opens a new
		// one.
		Dialog confirm = ShadowDialog.getLatestDialog();
		window.findViewById(R.id.btnRemoveUser).performClick();
		window.findViewById(R.id.btnActivate).performClick();
		assertEquals(confirm, ShadowDialog.getLatestDialog());
		assertFalse(window.isFinishing());
		assertEquals(List.of("user1*"), users());
	}

	@Test
	public void removingTheActiveUserActivatesTheFirstRemainingOne() {
		addActiveUser("user2", "pass2");
		UserManagementWindow window = openUserManagement("user1", "pass1");

		// The active user's row is the checked one.
		removeUser(window, 1);

		assertEquals(List.of("user2*"), users());
		// Removing the active user logs the session out, and user2 becomes the active user.
		assertFalse(CSettings.Authenticated);
	}
}
