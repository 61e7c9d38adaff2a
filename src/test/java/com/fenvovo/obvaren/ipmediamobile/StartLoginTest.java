/*
 * Tests the first-start path: splash, registration with its server check, the SMS that carries an
 * account, the choice between saved users, and login to the launcher against the base class's menu
 * server. Screens are driven by clicks. The click helper then advances the main looper's clock.
 * Work on background threads is awaited with waitFor. Outcomes are read from obvaRenDB, the static
 * CSettings fields and what the server recorded.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.launcher.UserLogin;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.registration.Registration;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.settings.SettingsWindow;
import com.fenvovo.obvaren.ipmediamobile.splash.SplashScreen;
import com.fenvovo.obvaren.iseema.MainActivity;

import fenvovo.obvaren.ilencryption.CILHash;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import menuserver.MenuServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start, splash, registration (and its SMS), user choice and login to the main launcher.
 */
public class StartLoginTest extends AppTestBase {

	/**
	 * Idling one second of looper time runs posted and delayed UI work before the next assertion;
	 * background tasks are not awaited here.
	 */
	private static void click(Activity screen, int iViewID) {
		screen.findViewById(iViewID).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * INVISIBLE and GONE both count as not visible.
	 */
	private static boolean visible(Activity screen, int iViewID) {
		return screen.findViewById(iViewID).getVisibility() == View.VISIBLE;
	}

	/**
	 * peekNextStartedActivity does not consume the intent, so startNext can still take it once the
	 * splash moves on.
	 */
	private static Activity splashNext(Activity splash) {
		waitFor("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return startNext(splash);
	}

	@Test
	public void newInstallRegistersAndReachesLauncher() {
		// MainActivity hands straight on to SplashScreen.
		Activity screen = startNext(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(screen instanceof SplashScreen);
		// With no saved user, the splash goes to registration.
		screen = splashNext(screen);
		assertTrue(screen instanceof Registration);

		click(screen, R.id.btnStart);
		// the splash saved the provider, so registration goes straight to the account fragment
		((EditText) screen.findViewById(R.id.txtUserName)).setText("user1");
		((EditText) screen.findViewById(R.id.txtPassword)).setText("wrong");
		// A wrong password shows the failure message and saves no user.
		click(screen, R.id.btnActivate);
		// The later lambdas need an effectively final reference, and screen was reassigned above.
		Activity registration = screen;
		waitFor("the refusal", () -> visible(registration, R.id.lblErrorMessage));
		assertEquals(screen.getString(R.string.registration_register_authenticate_failed),
				((TextView) screen.findViewById(R.id.lblErrorMessage)).getText().toString());
		assertTrue(new obvaRenDB(screen).GetAllUsers().isEmpty());

		((EditText) screen.findViewById(R.id.txtPassword)).setText("pass1");
		click(screen, R.id.btnActivate);
		// The skip button appearing marks the switch to the personal-info level.
		waitFor("activation", () -> registration.findViewById(R.id.btnSkip) != null);
		List<Table_Users> users = new obvaRenDB(screen).GetAllUsers();
		assertEquals(1, users.size());
		assertEquals("user1", users.get(0).UserName);
		assertEquals("$##$" + CILHash.ComputeHashMD5("pass1"), users.get(0).Password);
		assertEquals(CServiceProvider.ISEEMA_ID, users.get(0).ServiceID);
		// The new account is saved already active.
		assertTrue(users.get(0).IsActive);
		// Register with the personal fields empty marks them and stays; Skip leaves them out
		click(screen, R.id.btnRegister);
		// The error label and the remaining skip button show the empty form was refused.
		assertTrue(visible(screen, R.id.lblErrorMessage));
		assertNotNull(screen.findViewById(R.id.btnSkip));
		assertNull(new obvaRenDB(screen).GetPersonalInfo().sName);
		click(screen, R.id.btnSkip);
		click(screen, R.id.btnFinish);

		// Finish starts the launcher, which logs in with the saved account.
		Activity launcher = startNext(screen);
		assertTrue(launcher instanceof MainLauncher);
		waitFor("login", () -> visible(launcher, R.id.LauncherItemsPanel));
		assertEquals("user1", CSettings.UserName);
	}

	@Test
	public void registrationStartsAgainWhenTheScreenTurns() {
		// Keeping the controller lets recreate rebuild the activity, as a screen rotation would.
		ActivityController<Registration> controller = Robolectric.buildActivity(Registration.class).setup();
		click(controller.get(), R.id.btnStart);
		click(controller.get(), R.id.btnServiceProvider1);
		// the shown account level is built again without its provider, then the welcome replaces it
		controller.recreate();
		// After recreate, get returns the new instance, which starts again at the first level.
		Activity screen = controller.get();
		click(screen, R.id.btnStart);
		click(screen, R.id.btnServiceProvider1);
		((EditText) screen.findViewById(R.id.txtUserName)).setText("user1");
		((EditText) screen.findViewById(R.id.txtPassword)).setText("pass1");
		click(screen, R.id.btnActivate);
		waitFor("activation", () -> screen.findViewById(R.id.btnSkip) != null);
		click(screen, R.id.btnSkip);
		// Back keeps every level's fragment, so the framework builds each one again
		controller.recreate();
		// The idle lets the rebuilt fragments attach before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(controller.get().findViewById(R.id.btnStart));
		// the account stays, so the launcher logs it in (and the clock's server query can finish)
		MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class).setup().get();
		waitFor("login", () -> visible(launcher, R.id.LauncherItemsPanel));
	}

	/** An SMS as the system hands it on: one GSM deliver PDU from a national number, its text in UCS-2. */
	private static void receiveSms(String sFrom, String sText) {
		// The PDU is assembled byte by byte and passed as the single element of the "pdus" extra.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The address length byte counts digits, not bytes: 9 for "200000002".
		pdu.writeBytes(new byte[] {0, 0x04, (byte) sFrom.length(), (byte) 0x81});
		// An odd digit count is padded with F so the digits pair up; "200000002" becomes
		// "200000002F".
		String sDigits = sFrom.length() % 2 == 0 ? sFrom : sFrom + "F";
		// Each pair is written with its digits swapped; "98" is parsed as hex "89" and written as
		// 0x89.
		for (int i = 0; i < sDigits.length(); i += 2)
			pdu.write(Integer.parseInt("" + sDigits.charAt(i + 1) + sDigits.charAt(i), 16));
		// protocol, UCS-2, the time 26-12-18 12:34:56
		pdu.writeBytes(new byte[] {0, 0x08, 0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x65, 0});
		// The length byte is the UTF-16BE byte count, so "Welcome" (7 characters) gives 14.
		byte[] byaText = sText.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(byaText.length);
		pdu.writeBytes(byaText);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}));
		// The broadcast is delivered on the main looper, so idling it runs the receiver before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void providerSmsGivesTheAccountAndOtherTextFromItIsIgnored() {
		// Text from this sender leaves the user name untouched.
		receiveSms("200000002", "Welcome");
		assertEquals("", CSettings.UserName);
		// From the longer number, the text is parsed for "User:" and "Password:", with and without
		// a space after the colon.
		receiveSms("98200000002", "User: 020123456789012\nPassword:secret");
		assertEquals("020123456789012", CSettings.UserName);
		assertEquals("secret", CSettings.UserPassword);
	}

	@Test
	public void splashLetsPickOneOfSeveralUsers() {
		// Each call makes its user active, so user2, added last, is active at the start.
		addActiveUser("user1", "pass1");
		addActiveUser("user2", "pass2");
		obvaRenDB DB = new obvaRenDB(RuntimeEnvironment.getApplication());
		DB.SetConfig(DB.SERVICE_CENTER_ID, "1");
		// The same intent, carrying the provider id, starts both splashes.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("ServiceProvider", CServiceProvider.ISEEMA_ID);

		Activity splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
		Activity screen = splashNext(splash);
		assertTrue(screen instanceof UserLogin);
		// the splash closes, so Back from the user choice leaves the app instead of reopening it
		assertTrue(splash.isFinishing());
		ListView list = screen.findViewById(R.id.lstUserList);
		assertEquals(2, list.getCount());
		// The checked row is user2, the active user.
		assertEquals(1, list.getCheckedItemPosition());

		// pick user1 (its row shows its login button), keep it as the default and log in
		waitFor("the two rows", () -> list.getChildCount() == 2);
		// Clicking user1's row selects it and reveals that row's login button.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		waitFor("user1's login button", () -> list.getChildCount() == 2
				&& list.getChildAt(0).findViewById(R.id.btnActivate).getVisibility() == View.VISIBLE);
		click(screen, R.id.lblCheckBoxDefault);
		((View) screen.findViewById(R.id.lblCheckBoxDefault).getParent()).findViewById(R.id.btnActivate).performClick();
		// Logging in from the row makes user1 the active user.
		assertEquals("user1", DB.GetActiveUser().UserName);
		assertTrue(DB.IsDefaultUserSet());
		Activity launcher = startNext(screen);
		assertTrue(launcher instanceof MainLauncher);
		waitFor("login", () -> visible(launcher, R.id.LauncherItemsPanel));
		// The last handle request sent to the server carried user1's name.
		assertTrue(server.getLastHandleLine().startsWith("MENU\tuser1\t"));

		// with a default user the splash opens the launcher
		screen = splashNext(Robolectric.buildActivity(SplashScreen.class, start).setup().get());
		// Once a default user is set, the splash skips the user choice.
		assertTrue(screen instanceof MainLauncher);
	}

	@Test
	public void loginShowsLauncherItems() {
		MainLauncher launcher = login("user1", "pass1");
		waitFor("the launcher items", () -> visible(launcher, R.id.LauncherItemsPanel));
		assertFalse(visible(launcher, R.id.lblInvalidUserOrPass));
		assertFalse(visible(launcher, R.id.prgLoading));
		// handle, then time, version, properties, replace urls, eight company logos and languages
		assertEquals(Arrays.asList(24, 49, 38, 44, 52, 52, 52, 52, 52, 52, 52, 52, 23), server.getCommands());
		assertEquals(server.getMenuPort(), CSettings.MenuServicePort);
		// The TV play URL keeps its placeholders as received.
		assertEquals("http://%IP%:%PORT%/tv/####/@/index.m3u8", CSettings.TvPlayUrl);
		assertEquals(1, CSettings.ServiceCenterID);
		assertEquals(2, CSettings.AllLanguages.size());
		assertNotNull(((ImageView) launcher.findViewById(R.id.imgRegulator)).getDrawable());
	}

	@Test
	public void wrongPasswordShowsInvalidUserPanel() {
		// The stored hash is of "wrong", which the server refuses, as in registration.
		addActiveUser("user1", "wrong");
		MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class).setup().get();
		waitFor("the invalid user panel", () -> visible(launcher, R.id.lblInvalidUserOrPass));
		assertTrue(visible(launcher, R.id.btnTryAgain));
		assertFalse(visible(launcher, R.id.LauncherItemsPanel));
		assertFalse(CSettings.Authenticated);
		// The command list stays empty, unlike the thirteen entries recorded after a successful
		// login.
		assertTrue(server.getCommands().isEmpty());

		click(launcher, R.id.btnShowSettings);
		// From the invalid-user panel, settings opens SettingsWindow.
		assertEquals(SettingsWindow.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	// Needs CAuthenticator's System.currentTimeMillis to be the looper's clock (its package instrumented).
	@Test
	public void noServerShowsConnectionDialogAndTriesAgain() throws Exception {
		// The server is stopped before the launcher starts, so every connection attempt fails.
		server.stop();
		addActiveUser("user1", "pass1");
		MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class).setup().get();
		// "%1" in the progress label marks the first attempt.
		waitFor("the first handle attempt", () -> "%1".equals(((TextView) launcher.findViewById(R.id.lblProgress)).getText().toString()));
		// 'error:connect' is retried 5 s apart for 90 s of the app's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		waitFor("the connection dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(visible(launcher, R.id.LauncherItemsPanel));
		assertFalse(visible(launcher, R.id.lblInvalidUserOrPass));

		// Assigning the field lets the @After method stop this new server.
		server = MenuServer.start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnTryAgain).performClick();
		// Try again hides the dialog at once, before the retry finishes.
		assertFalse(dialog.isShowing());
		waitFor("login", () -> visible(launcher, R.id.LauncherItemsPanel));
	}
}
