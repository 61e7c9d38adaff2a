/*
 * Tests the settings screens reached from the main launcher, plus the older settings screen built
 * on its own. Most tests log in through the base class, then go launcher → settings → target
 * screen with startNext, so each hop fails fast if a click started nothing. Results are read back
 * through a fresh obvaRenDB and the static CSettings fields. Those statics outlive a test, so
 * restorePersian puts the language back after every test.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.registration.CPersonalInfo;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.registration.Registration;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.settings.SettingsWindow_depricate;
import com.fenvovo.obvaren.ipmediamobile.splash.SplashScreen;

import fenvovo.obvaren.ilencryption.CILHash;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings reached from the main launcher: personal information, remove account, language; and the
 * older combined settings screen.
 */
public class SettingsTest extends AppTestBase {

	/** Main launcher → settings → the screen behind the given settings button. */
	private Activity openFromSettings(int iButtonID) {
		// login waits only for CSettings.Authenticated; the items panel turns visible later, so a
		// second wait is needed before the settings button is clicked.
		MainLauncher launcher = login("user1", "pass1");
		waitFor("the launcher items", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		return openFromSettings(launcher, iButtonID);
	}

	/**
	 * This overload serves a launcher that is already showing, such as the one the splash or a
	 * language change brings back.
	 */
	private Activity openFromSettings(Activity launcher, int iButtonID) {
		launcher.findViewById(R.id.btnSettings).performClick();
		Activity settings = startNext(launcher);
		settings.findViewById(iButtonID).performClick();
		return startNext(settings);
	}

	/**
	 * Each call opens a new helper on the Robolectric application, so reads see whatever the
	 * activities under test wrote.
	 */
	private static obvaRenDB db() {
		return new obvaRenDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * CSettings.CurrentLanguageID is static and the language test changes it; 2 is the value
	 * GetAppLang reports after the Persian button.
	 */
	@After
	public void restorePersian() {
		CSettings.CurrentLanguageID = 2;
	}

	@Test
	public void editPersonalInfoShowsAndSavesTheStoredInformation() {
		// The info is stored before the screen opens so the form is filled from it; the trailing 2
		// is read back as WayOfFamilar "2".
		db().SavePersonal("Sara", "Karimi", "1360", "0012345678", 2);
		Activity edit = openFromSettings(R.id.btnEditPersonalInfo);
		EditText txtName = edit.findViewById(R.id.txtName);
		assertEquals("Sara", txtName.getText().toString());
		assertEquals("1360", ((Spinner) edit.findViewById(R.id.spnBirthYear)).getSelectedItem());

		// an emptied field keeps the form open and the stored information
		txtName.setText("");
		edit.findViewById(R.id.btnRegister).performClick();
		// Still not finishing shows the form refused the empty name and saved nothing.
		assertFalse(edit.isFinishing());
		assertEquals("Sara", db().GetPersonalInfo().sName);

		txtName.setText("Reza");
		edit.findViewById(R.id.btnRegister).performClick();

		assertTrue(edit.isFinishing());
		CPersonalInfo info = db().GetPersonalInfo();
		assertEquals("Reza", info.sName);
		assertEquals("Karimi", info.sFamily);
		assertEquals("1360", info.sBirthYear);
		assertEquals("0012345678", info.sNationalCode);
		assertEquals("2", info.WayOfFamilar);
	}

	@Test
	public void removeAccountResetsAndRestartsFromTheSplash() {
		// user2 goes in before login adds user1, so user1 is the last row and becomes active;
		// removing it leaves user2 as the only user.
		addActiveUser("user2", "pass2");
		db().SavePersonal("Sara", "Karimi", "1360", "0012345678", 2);
		Activity remove = openFromSettings(R.id.btnRemoveAccount);
		remove.findViewById(R.id.btnRemove).performClick();

		// Removal clears the personal info as well as the account.
		assertNull(db().GetPersonalInfo().sName);
		assertEquals(1, db().GetAllUsers().size());
		assertEquals("user2", db().GetActiveUser().UserName);
		assertFalse(CSettings.Authenticated);
		Intent splash = shadowOf(remove).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		assertEquals(CServiceProvider.ISEEMA_ID, splash.getIntExtra("ServiceProvider", 0));
		assertTrue(remove.isFinishing());

		// the splash goes on to the user that remains; with no user left, to registration
		MainLauncher launcher = startNext(Robolectric.buildActivity(SplashScreen.class, splash).setup().get());
		// With exactly one user left, the splash opens the launcher for it.
		waitFor("user2's launcher", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		assertEquals("user2", CSettings.UserName);
		// A second removal empties the user table.
		remove = openFromSettings(launcher, R.id.btnRemoveAccount);
		remove.findViewById(R.id.btnRemove).performClick();
		assertTrue(db().GetAllUsers().isEmpty());
		splash = shadowOf(remove).getNextStartedActivity();
		// With no user left, the splash starts Registration.
		assertTrue(startNext(Robolectric.buildActivity(SplashScreen.class, splash).setup().get()) instanceof Registration);
	}

	@Test
	public void cancellingRemoveAccountKeepsEverything() {
		db().SavePersonal("Sara", "Karimi", "1360", "0012345678", 2);
		Activity remove = openFromSettings(R.id.btnRemoveAccount);
		remove.findViewById(R.id.btnCancel).performClick();

		assertEquals("Sara", db().GetPersonalInfo().sName);
		assertTrue(CSettings.Authenticated);
		// No started activity means cancel only closes the screen, with no restart through the
		// splash.
		assertNull(shadowOf(remove).getNextStartedActivity());
		assertTrue(remove.isFinishing());
	}

	@Test
	public void olderSettingsScreenSavesTheEditedLogin() {
		// Built directly, with no login, because this screen is not reached from the launcher.
		Activity screen = Robolectric.buildActivity(SettingsWindow_depricate.class).setup().get();
		((EditText) screen.findViewById(R.id.txtUserName)).setText("user2");
		((EditText) screen.findViewById(R.id.txtPassword)).setText("pass2");
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("user2", CSettings.UserName);
		// The password is stored with the same "$##$" prefix and MD5 hash that addActiveUser and
		// registration use.
		assertEquals("$##$" + CILHash.ComputeHashMD5("pass2"), CSettings.UserPassword);
	}

	@Test
	public void choosingALanguageReloadsTheLauncherInIt() {
		// Persian is set first so the select screen opens in right-to-left resources.
		CSettings.CurrentLanguageID = 2;
		Activity select = openFromSettings(R.id.btnSelectLang);
		assertTrue(select.getResources().getBoolean(R.bool.rtl));

		select.findViewById(R.id.btnEnglish).performClick();

		assertTrue(select.isFinishing());
		// English is stored as language 3.
		assertEquals(3, db().GetAppLang());
		// Choosing a language finishes the select screen and starts a new launcher, which picks up
		// the new locale.
		MainLauncher launcher = startNext(select);
		assertEquals("en", launcher.getResources().getConfiguration().locale.getLanguage());
		assertFalse(launcher.getResources().getBoolean(R.bool.rtl));
		// the launcher comes back logged in, with its search button
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.btnSearch).getVisibility());

		// The second round switches back to Persian from the reloaded launcher.
		select = openFromSettings(launcher, R.id.btnSelectLang);
		select.findViewById(R.id.btnPersian).performClick();

		assertEquals(2, db().GetAppLang());
		launcher = startNext(select);
		// The label now comes from the Persian resources.
		assertEquals("تلویزیون", ((TextView) launcher.findViewById(R.id.lblTv)).getText().toString());
	}
}
