/*
 * Checks what the launcher offers once a user is logged in. An update dialog appears when the
 * server's catalogue carries a higher version, the quick-menu drawer lists its entries and one of
 * them leads on, and the About screen shows logos and links filled in from the login. Each test
 * logs in through AppTestBase and waits for the launcher items panel. Clicks go through click,
 * which runs the main looper for a second so posted work is done before the assertions.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.about.AboutScreen;
import com.fenvovo.obvaren.ipmediamobile.assets.UserAssets;
import com.fenvovo.obvaren.ipmediamobile.common.CDrawerItem;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.update.DialogUpdate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import menuserver.MenuServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * After login: the update offer, the quick-menu drawer and the About screen.
 */
public class LauncherTest extends AppTestBase {

	private MainLauncher loggedIn() {
		MainLauncher launcher = login("user1", "pass1");
		// login only waits for CSettings.Authenticated; the items panel turning visible is the
		// further sign that the launcher finished setting up after login.
		waitFor("the launcher items", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		return launcher;
	}

	private static void click(View view) {
		view.performClick();
		// Advances the looper's clock by one second, so handlers and delayed posts from the click
		// have run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		// the stand-in's catalogue with a version above the app's versionCode 1
		Path dir = Files.createTempDirectory("menuserver");
		for (String sFile : new String[] { "catalogue.txt", "private_key.der" })
			Files.copy(Paths.get("stubs/menuserver", sFile), dir.resolve(sFile));
		String sCatalogue = Files.readString(dir.resolve("catalogue.txt"), StandardCharsets.UTF_8);
		// Only the literal value=1__SEP__false is replaced; if the catalogue lacks that text, the
		// copy stays unchanged.
		Files.writeString(dir.resolve("catalogue.txt"), sCatalogue.replace("value=1__SEP__false", "value=2__SEP__false"), StandardCharsets.UTF_8);
		server.stop();
		server = MenuServer.start(dir);
		// Cleared before login because the flag is static and outlives a test; after the update
		// click it must be true again.
		CSettings.NewUpdateNeverMind = false;

		MainLauncher launcher = loggedIn();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogUpdate);
		assertTrue(dialog.isShowing());
		assertEquals(launcher.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString());

		click(dialog.findViewById(R.id.btnUpdate));
		assertFalse(dialog.isShowing());
		// The update button closes the dialog and opens the server's obvaren.apk with ACTION_VIEW,
		// while the launcher keeps running.
		Intent download = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/obvaren.apk", download.getDataString());
		assertFalse(launcher.isFinishing());
		assertTrue(CSettings.NewUpdateNeverMind);
	}

	@Test
	public void quickMenuListsItems() {
		// no audio playing: the drawer shows the playlist entry instead of the player
		CSettings.IsAODPlayServiceRunning = false;
		MainLauncher launcher = loggedIn();
		DrawerLayout drawer = launcher.findViewById(R.id.drawer_layout);
		click(launcher.findViewById(R.id.imgAppLogo));
		// the drawer slides open as frames are drawn
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Each waitFor round draws the whole decor view into an offscreen 480x800 bitmap, then
		// asks whether the right-hand drawer is open.
		waitFor("the drawer to open", () -> {
			launcher.getWindow().getDecorView().draw(canvas);
			return drawer.isDrawerOpen(Gravity.RIGHT);
		});

		ListView list = launcher.findViewById(R.id.lstDrawerItem);
		ListAdapter items = list.getAdapter();
		List<String> names = new ArrayList<>();
		// Names come straight from the adapter, so rows need not be laid out.
		for (int i = 0; i < items.getCount(); i++)
			names.add(((CDrawerItem) items.getItem(i)).ItemName);
		// the launcher's own entry is left out
		assertEquals(Arrays.asList(launcher.getString(R.string.playlist_title), launcher.getString(R.string.tv),
				launcher.getString(R.string.vod_app_name), launcher.getString(R.string.radio),
				launcher.getString(R.string.aod_app_name), launcher.getString(R.string.my_medias)), names);

		// A null view and id 0 are passed to the drawer's listener. The position is looked up by
		// name, so the check holds if the order of entries changes.
		list.performItemClick(null, names.indexOf(launcher.getString(R.string.my_medias)), 0);
		assertEquals(UserAssets.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOpensFromLauncher() {
		MainLauncher launcher = loggedIn();
		click(launcher.findViewById(R.id.btnAbout));
		Activity about = startNext(launcher);
		assertTrue(about instanceof AboutScreen);
		assertEquals("v1.0 for iseema", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());
		// logos and sites come from the login
		ImageView regulator = about.findViewById(R.id.imgRegulator);
		// The regulator image must have a drawable, and clicking it opens the server's
		// /site/regulator page with ACTION_VIEW.
		assertNotNull(regulator.getDrawable());
		click(regulator);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/site/regulator", site.getDataString());
	}
}
