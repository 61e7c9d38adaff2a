/*
 * Tests audio on demand under Robolectric. A test logs in and opens AODContentDetail for content
 * 401 with the history extra. It then creates the AODPlayService the screen started, presses play
 * and waits for the service's MediaPlayer to start on an OD stream. The tests check the track
 * list, the stream address and the server's handle line, the notification and its pause button,
 * the next button, and the mini player found in a second detail screen. The helpers must run in
 * that order: the service exists before play is pressed.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.ondemand.play.ILAODControl;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.CMediaDetail;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio on demand: the detail screen, background play in AODPlayService, its notification and the
 * mini player in the drawer (ILAODControl).
 */
@Config(shadows = AodTest.ParcelingContextImpl.class)
public class AodTest extends AppTestBase {
	/** What ContentCategory puts as "HSBar": its history bar items, comma separated. */
	private static final String HISTORY = "صوت,موسیقی,آلبوم‌ها";
	/** The tracks of content 401 in the catalogue, in the app's default language (fa). */
	private static final String[] TRACKS = { "شکوفه", "باران", "پرستوها", "دشت سبز" };

	/**
	 * A device marshals a broadcast's extras when it is sent; Robolectric hands the receiver the
	 * sender's own objects. AODContentDetail.sendPlayList clears its list right after sending, so
	 * broadcasts are sent as a parcelled copy here, as on a device.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ParcelingContextImpl extends ShadowContextImpl {
		/**
		 * The intent is written to a Parcel and read back, so the receiver gets new extras objects
		 * that the sender's later clear cannot empty.
		 */
		@Implementation
		@Override
		protected void sendBroadcast(Intent intent) {
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// The read must start at position 0; left at the end of the written data,
			// createFromParcel would find nothing to read.
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// The parcel goes back to the pool once the copy exists.
			parcel.recycle();
			super.sendBroadcast(copy);
		}
	}

	private ActivityController<AODContentDetail> m_Detail;
	private AODPlayService m_Service;

	@Before
	public void resetPlayState() {
		// These are static fields of the service. Each test starts with the service seen as
		// stopped and not playing, with repeat and shuffle off.
		CSettings.IsAODPlayServiceRunning = false;
		AODPlayService.isPlaying = false;
		AODPlayService.isAlive = false;
		AODPlayService.bisRepeat = false;
		AODPlayService.bisShuffle = false;
	}

	/** Opens the detail screen as ContentCategory does, and waits for its tracks. */
	private AODContentDetail openDetail(int iContentID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AODContentDetail.class);
		intent.putExtra("ContentID", iContentID);
		intent.putExtra("HSBar", HISTORY);
		// setup takes the screen through its launch steps up to resumed and visible, as when
		// ContentCategory starts it.
		m_Detail = Robolectric.buildActivity(AODContentDetail.class, intent).setup();
		AODContentDetail screen = m_Detail.get();
		// The list has no adapter until the tracks have loaded, so the test waits for one.
		waitFor("the tracks", () -> tracks(screen).getAdapter() != null);
		return screen;
	}

	private static ListView tracks(Activity screen) {
		return (ListView) screen.findViewById(R.id.lstMediaDetail);
	}

	private static String text(View root, int iViewID) {
		return ((TextView) root.findViewById(iViewID)).getText().toString();
	}

	/** Creates the service that the screen started, as the system would. */
	private void createStartedService() {
		// getNextStartedService takes the oldest started intent off the queue. It is null when the
		// screen did not start the service.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", intent);
		assertEquals(AODPlayService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and start ID 1 match a first start by the system.
		m_Service = Robolectric.buildService(AODPlayService.class, intent).create().startCommand(0, 1).get();
	}

	/** The data source of the service's player once it plays, else null. */
	private String playing() {
		// The player is a private field of the service, read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(m_Service, "m_Player");
		// Any state but STARTED, such as prepared or paused, counts as not playing.
		if (player == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED)
			return null;
		// The shadow's data source keeps the address in its own dataSource field.
		return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
	}

	private AODContentDetail playFirstTrack() {
		login("user1", "pass1");
		AODContentDetail screen = openDetail(401);
		createStartedService();
		screen.findViewById(R.id.btnPausePlay).performClick();
		waitFor("the first track", () -> playing() != null);
		return screen;
	}

	@Test
	public void detailListsTracks() {
		login("user1", "pass1");
		AODContentDetail screen = openDetail(401);
		ListView list = tracks(screen);
		assertEquals(TRACKS.length, list.getAdapter().getCount());
		for (int i = 0; i < TRACKS.length; i++)
			assertEquals(TRACKS[i], ((CMediaDetail) list.getAdapter().getItem(i)).Title);
		assertEquals("ترانه‌های بهار", text(screen.getWindow().getDecorView(), R.id.lblContentTitle));
		assertEquals(TRACKS[0], text(screen.getWindow().getDecorView(), R.id.lblPlayeContentTitle));
	}

	@Test
	public void playStartsServiceWithOdUrlAndNotification() {
		playFirstTrack();
		// The pattern allows any local port and any word-character pass value. The assertion
		// message shows the actual address when it fails.
		assertTrue(playing(), playing().matches("http://127\\.0\\.0\\.1:\\d+/od/aod401t1/00/index\\.m3u8\\?pass=\\w+"));
		// The handle line is tab separated: the OD command, the user, one non-empty field and the
		// stream name of the first track.
		assertTrue(server.getLastHandleLine(), server.getLastHandleLine().matches("OD\tuser1\t[^\t]+\taod401t1"));

		// Leaving the screen with the track playing shows the notification.
		m_Detail.pause();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under ID 1 once the screen is paused with the track playing.
		waitFor("the notification", () -> shadowOf(manager).getNotification(1) != null);
		Notification notification = shadowOf(manager).getNotification(1);
		// apply inflates the notification's RemoteViews into a real view, so its title can be read
		// and its button clicked.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals(TRACKS[0], text(view, R.id.lblMediaTitle));

		// Its pause button pauses the player.
		view.findViewById(R.id.btnPausePlay).performClick();
		MediaPlayer player = ReflectionHelpers.getField(m_Service, "m_Player");
		// The click only asks the service to pause. The test waits for the player to reach PAUSED
		// before checking the service's static flag.
		waitFor("pause", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.PAUSED);
		assertFalse(AODPlayService.isPlaying);
	}

	@Test
	public void nextPlaysFollowingTrack() {
		AODContentDetail screen = playFirstTrack();
		screen.findViewById(R.id.btnNext).performClick();
		// The second track's stream name ends in t2; the screen's title changes after the player
		// does.
		waitFor("the next track", () -> playing() != null && playing().contains("/od/aod401t2/"));
		waitFor("the screen to follow", () -> text(screen.getWindow().getDecorView(), R.id.lblPlayeContentTitle).equals(TRACKS[1]));
	}

	@Test
	public void drawerMiniPlayerFollowsAndOpensPlayingContent() {
		playFirstTrack();
		// Another screen's drawer holds the mini player while the service plays.
		AODContentDetail other = openDetail(402);
		// The mini player is a fragment inside the drawer of the screen for content 402.
		Fragment control = other.getFragmentManager().findFragmentById(R.id.AodPlayControlFragment);
		assertTrue(control instanceof ILAODControl);
		View panel = control.getView();
		// The mini player follows what the service plays: the first track of content 401 and that
		// content's title, not those of the screen it sits in.
		waitFor("the mini player", () -> text(panel, R.id.lblAODTitle).equals(TRACKS[0]));
		assertEquals("ترانه‌های بهار", text(panel, R.id.lblAODCategory));

		panel.findViewById(R.id.btnNext).performClick();
		waitFor("the next track", () -> playing() != null && playing().contains("/od/aod401t2/"));

		// Tapping the title opens the detail of the content being played, 401, with the history it
		// was opened with, not content 402 of the screen shown.
		panel.findViewById(R.id.lblAODTitle).performClick();
		Intent intent = shadowOf(other).getNextStartedActivity();
		assertNotNull("the title opens nothing", intent);
		assertEquals(AODContentDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(401, intent.getIntExtra("ContentID", -1));
		assertEquals(HISTORY, intent.getStringExtra("HSBar"));
	}
}
