package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.CILHash;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import menuserver.MenuServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app's activities under Robolectric against the stand-in menu server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MenuServer server;

	@Before
	public void startServer() throws Exception {
		server = MenuServer.start();
		CServiceProvider.DEFAULT_SERVICE_PROVIDER = CServiceProvider.ISEEMA_ID;
		// The app keeps its session in statics, which outlive one test in the same sandbox.
		CSettings.Authenticated = false;
		CSettings.UserName = "";
		CSettings.UserPassword = "";
		ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void stopServer() {
		// Loaders still running would report into the next test's fresh environment.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		if (server != null)
			server.stop();
	}

	/** Lets the main looper run, and its clock advance, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + Duration.ofSeconds(40).toNanos();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves a user as the active one, with the password hashed as registration does. */
	protected static void addActiveUser(String sUserName, String sPassword) {
		obvaRenDB DB = new obvaRenDB(RuntimeEnvironment.getApplication());
		Table_Users User = new Table_Users();
		User.UserName = sUserName;
		User.Password = "$##$" + CILHash.ComputeHashMD5(sPassword);
		User.ServiceID = CServiceProvider.ISEEMA_ID;
		DB.AddUser(User);
		DB.SetActiveUser(DB.GetAllUsers().get(DB.GetAllUsers().size() - 1).ID);
	}

	/** Logs in through the main launcher, as a user with a saved account does. */
	protected MainLauncher login(String sUserName, String sPassword) {
		addActiveUser(sUserName, sPassword);
		MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class).setup().get();
		waitFor("login", () -> CSettings.Authenticated);
		return launcher;
	}
}
