/*
 * Drives the playlist screens through Robolectric and checks both what the screens show and what
 * is stored. Each test builds AODContentDetail or PlayListManagement activities and clicks their
 * views, then compares the on-screen adapters with rows read back through obvaRenDB. Before each
 * test, the static play flags are cleared and m_DB is opened fresh. storePlayList seeds playlists
 * with the same database calls the app uses, so later screens find them. The row, click and idle
 * helpers run the main looper, so work posted by a click has finished before the next assertion.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayList;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.CILPlayListItem;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.PlayListManagement;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playlists: PlayListManagement with its item fragment, and adding tracks from AODContentDetail.
 */
public class PlayListTest extends AppTestBase {
	/** What ContentCategory puts as "HSBar": its history bar items, comma separated. */
	private static final String HISTORY = "صوت,موسیقی,آلبوم‌ها";
	/** The tracks of content 401 in the catalogue, in the app's default language (fa). */
	private static final String[] TRACKS = { "شکوفه", "باران", "پرستوها", "دشت سبز" };

	/**
	 * Database handle on the test application, used both to seed playlists and to read back what
	 * the screens stored; it is reopened before every test.
	 */
	private obvaRenDB m_DB;

	@Before
	public void resetPlayState() {
		// These flags are static, so they outlive a test in the same JVM; clearing them makes each
		// test start as if no play service had run.
		CSettings.IsAODPlayServiceRunning = false;
		AODPlayService.isPlaying = false;
		AODPlayService.isAlive = false;
		m_DB = new obvaRenDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the detail screen with the ContentID and HSBar extras it reads, and runs it to
	 * resumed with setup(). It returns only once the media list has an adapter, so callers can
	 * look up track rows at once.
	 */
	private static ActivityController<AODContentDetail> openDetail(int iContentID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AODContentDetail.class);
		intent.putExtra("ContentID", iContentID);
		intent.putExtra("HSBar", HISTORY);
		ActivityController<AODContentDetail> detail = Robolectric.buildActivity(AODContentDetail.class, intent).setup();
		waitFor("the tracks", () -> ((ListView) detail.get().findViewById(R.id.lstMediaDetail)).getAdapter() != null);
		return detail;
	}

	/** A row of a list on screen, laid out as the user sees it. */
	private static View row(Activity screen, int iListID, int iPosition) {
		ListView list = (ListView) screen.findViewById(iListID);
		// List children are indexed from the first visible position, so adapter position 5 with
		// first visible 2 is child 3; the wait covers rows that are not laid out yet.
		waitFor("row " + iPosition, () -> list.getChildAt(iPosition - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(iPosition - list.getFirstVisiblePosition());
	}

	private static void click(Activity screen, int iViewID) {
		screen.findViewById(iViewID).performClick();
		idle();
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper, so handlers queued by a click or a
		// dialog button have run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int iViewID) {
		return ((TextView) screen.findViewById(iViewID)).getText().toString();
	}

	/**
	 * Expects every item to be a CILPlayListItem; any other adapter fails on the cast.
	 */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((CILPlayListItem) adapter.getItem(i)).Title);
		return titles;
	}

	/**
	 * Titles in the order GetPlayListItem returns them, which is the stored playlist order the
	 * assertions compare against.
	 */
	private List<String> storedTitles(int iPlayListID) {
		List<String> titles = new ArrayList<>();
		for (CILPlayListItem item : m_DB.GetPlayListItem(iPlayListID))
			titles.add(item.Title);
		return titles;
	}

	private static List<String> list(String... items) {
		return java.util.Arrays.asList(items);
	}

	/** Stores a playlist of tracks of content 401 with the app's own calls; returns its id. */
	private int storePlayList(String sName, int... iaTracks) {
		// The new playlist's id is taken from GetPlayList(-1) right after creation; the helper
		// relies on that call returning the playlist just made.
		m_DB.CreatePlayList(sName, CSettings.getPlayListImageName(R.drawable.playlist_icon1));
		int iPlayListID = m_DB.GetPlayList(-1).ID;
		for (int iTrack : iaTracks) {
			CILPlayListItem item = new CILPlayListItem();
			item.MainContentID = 401;
			// Track index i becomes detail id 4011 + i and guid aod401t(i + 1); for example, track
			// 2 gives 4013 and aod401t3, the same values the detail screen stores in the first
			// test.
			item.DetailID = 4011 + iTrack;
			item.Title = TRACKS[iTrack];
			item.Guid = "aod401t" + (iTrack + 1);
			item.lDuration = 200;
			item.ImageID = 4001;
			// Each item is ordered one past the current count, so tracks given as (0, 1) are
			// stored with Order 1 and 2 in that order.
			item.Order = m_DB.GetPlayListItem(iPlayListID).size() + 1;
			m_DB.AddItemtoPlayList(item, iPlayListID);
		}
		return iPlayListID;
	}

	private static List<String> names(List<CILPlayList> playLists) {
		List<String> names = new ArrayList<>();
		for (CILPlayList playList : playLists)
			names.add(playList.NAME);
		return names;
	}

	/**
	 * Takes a single playlist through its whole life, from creation to empty. It is created on the
	 * management screen, filled from the detail screen, then reordered and emptied in edit mode.
	 * After each step the stored rows and the adapter on screen must agree.
	 */
	@Test
	public void playlistCreatedFilledReorderedAndEmptiedReadsBackTheSame() {
		login("user1", "pass1");
		ActivityController<AODContentDetail> detail = openDetail(401);

		// With no playlist yet, the playlist button opens the playlist screen.
		click(detail.get(), R.id.btnPlayList);
		// getNextStartedActivity consumes the intent, and Robolectric does not start the activity
		// itself, so the test builds PlayListManagement from that intent by hand.
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(PlayListManagement.class.getName(), intent.getComponent().getClassName());
		// The detail screen is paused before the next one is set up, in the order the system would
		// use when a new screen comes to the front.
		detail.pause();
		ActivityController<PlayListManagement> manager = Robolectric.buildActivity(PlayListManagement.class, intent).setup();
		PlayListManagement screen = manager.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.EmptyListPanel).getVisibility());

		// An empty name is refused; a named playlist is created.
		click(screen, R.id.btnCreateNewPlayList);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OK is pressed with no name typed; the playlist count must stay zero.
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals(screen.getString(R.string.play_list_empty_name_message), ShadowToast.getTextOfLatestToast());
		assertTrue(m_DB.GetAllPlayList().isEmpty());
		((EditText) dialog.findViewById(R.id.txtPlayListName)).setText("Road");
		dialog.findViewById(R.id.btnOk).performClick();
		waitFor("the playlist", () -> screen.findViewById(R.id.EmptyListPanel).getVisibility() == View.GONE);
		assertEquals(1, m_DB.GetAllPlayList().size());
		CILPlayList playList = m_DB.GetAllPlayList().get(0);
		assertEquals("Road", playList.NAME);
		assertEquals("Road", ((CILPlayList) ((ListView) screen.findViewById(R.id.lstPlayListManagement)).getAdapter().getItem(0)).NAME);

		// Back on the detail screen, tracks are added to it.
		manager.pause();
		// The management screen is paused and the detail screen resumed, as when the user goes
		// back, so the detail screen picks up the playlist just made.
		detail.resume();
		AODContentDetail album = detail.get();
		click(album, R.id.btnPlayList);
		assertEquals("Road", text(album, R.id.lblPlayListTitle));
		// Tracks 0, 2 and 3 are added by tapping their logos; the stored order follows the order
		// of the taps.
		for (int i : new int[] { 0, 2, 3 })
		{
			row(album, R.id.lstMediaDetail, i).findViewById(R.id.imgContentDetailLogo).performClick();
			idle();
		}
		assertEquals("3", text(album, R.id.lblPlayListItemCount));
		assertEquals(list(TRACKS[0], TRACKS[2], TRACKS[3]), storedTitles(playList.ID));
		assertEquals(storedTitles(playList.ID), titles(((ListView) album.findViewById(R.id.lstPlayList)).getAdapter()));
		// Item 1 is track 2, so by the mapping in storePlayList it carries guid aod401t3 and
		// detail id 4013.
		CILPlayListItem stored = m_DB.GetPlayListItem(playList.ID).get(1);
		assertEquals("aod401t3", stored.Guid);
		assertEquals(401, stored.MainContentID);
		assertEquals(4013, stored.DetailID);

		// The playlist screen shows them, and in edit mode they are reordered and removed.
		album.onBackPressed();
		detail.pause();
		manager.resume();
		idle();
		DragSortListView items = (DragSortListView) screen.findViewById(R.id.lstPlayListItemManagement);
		assertEquals(storedTitles(playList.ID), titles(items.getAdapter()));
		click(screen, R.id.btnEditPlayListItem);
		// Moving position 0 to 2 turns [0, 2, 3] into [2, 3, 0]; the stored order must change at
		// once, not only on leaving the screen.
		items.moveItem(0, 2);
		assertEquals(list(TRACKS[2], TRACKS[3], TRACKS[0]), storedTitles(playList.ID));
		assertEquals(storedTitles(playList.ID), titles(items.getAdapter()));
		// A second drag, and one after a removal, in the same visit work from the stored order.
		items.moveItem(1, 0);
		assertEquals(list(TRACKS[3], TRACKS[2], TRACKS[0]), storedTitles(playList.ID));
		// Removing row 0 drops track 3 and leaves [2, 0]; the following move from 1 to 0 then
		// gives [0, 2].
		row(screen, R.id.lstPlayListItemManagement, 0).findViewById(R.id.btnRemove).performClick();
		idle();
		items.moveItem(1, 0);
		assertEquals(list(TRACKS[0], TRACKS[2]), storedTitles(playList.ID));
		assertEquals(storedTitles(playList.ID), titles(items.getAdapter()));
		// Removes the two remaining items one at a time; after each removal the stored count is
		// iLeft (1, then 0), and the adapter must match it.
		for (int iLeft = 1; iLeft >= 0; iLeft--) {
			row(screen, R.id.lstPlayListItemManagement, 0).findViewById(R.id.btnRemove).performClick();
			idle();
			assertEquals(iLeft, storedTitles(playList.ID).size());
			assertEquals(storedTitles(playList.ID), titles(items.getAdapter()));
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblEmptyItemMessage).getVisibility());
		// The playlist's own row on the list of playlists now shows a count of 0.
		assertEquals("0", ((TextView) row(screen, R.id.lstPlayListManagement, 0).findViewById(R.id.lblPlayListCount)).getText().toString());
	}

	@Test
	public void detailAddsOnlyPlayableTracksToTheChosenPlaylist() {
		// A is created before B; the panel first shows B, and A is then picked by hand.
		int iFirst = storePlayList("A");
		int iSecond = storePlayList("B");
		login("user1", "pass1");
		AODContentDetail album = openDetail(401).get();
		click(album, R.id.btnPlayList);
		assertEquals("B", text(album, R.id.lblPlayListTitle));

		// Another playlist is picked from the list the panel header opens.
		click(album, R.id.playListInfoView);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstPlayListSelector);
		// The item is clicked without a view at position 0 of the selector, which holds A, as the
		// title check below confirms.
		choices.performItemClick(null, 0, choices.getAdapter().getItemId(0));
		idle();
		assertEquals("A", text(album, R.id.lblPlayListTitle));
		row(album, R.id.lstMediaDetail, 1).findViewById(R.id.imgContentDetailLogo).performClick();
		idle();
		assertEquals(list(TRACKS[1]), storedTitles(iFirst));
		assertTrue(storedTitles(iSecond).isEmpty());
		// Picking a playlist also saves it as the last one used.
		assertEquals(iFirst, m_DB.GetLastPlayListId());

		// Tracks not bought are refused.
		AODContentDetail priced = openDetail(402).get();
		click(priced, R.id.btnPlayList);
		assertEquals("A", text(priced, R.id.lblPlayListTitle));
		row(priced, R.id.lstMediaDetail, 0).findViewById(R.id.imgContentDetailLogo).performClick();
		idle();
		assertEquals(priced.getString(R.string.aod_add_to_playlist_without_purchase_error), ShadowToast.getTextOfLatestToast());
		assertEquals(list(TRACKS[1]), storedTitles(iFirst));
	}

	@Test
	public void removingPlaylistRemovesItsItems() {
		int iRemoved = storePlayList("A", 0, 1);
		int iKept = storePlayList("B", 2);
		// Marks the playlist about to be removed as the last one used, so the test can check that
		// removing it resets that id to -1.
		m_DB.SaveLastPlayListId(iRemoved);
		login("user1", "pass1");
		PlayListManagement screen = Robolectric.buildActivity(PlayListManagement.class).setup().get();
		click(screen, R.id.btnEditPlayListItem);
		// Row 0 is A; its remove button opens a confirmation dialog that names the playlist.
		row(screen, R.id.lstPlayListManagement, 0).findViewById(R.id.btnRemove).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.lblRemoveMessage)).getText().toString().contains("A"));
		dialog.findViewById(R.id.btnOk).performClick();
		idle();

		assertEquals(list("B"), names(m_DB.GetAllPlayList()));
		assertTrue(m_DB.GetPlayListItem(iRemoved).isEmpty());
		assertEquals(list(TRACKS[2]), storedTitles(iKept));
		assertEquals(-1, m_DB.GetLastPlayListId());
		ListView playLists = (ListView) screen.findViewById(R.id.lstPlayListManagement);
		assertEquals(1, playLists.getAdapter().getCount());
	}

	@Test
	public void playlistPlaysTheSelectedItem() {
		int iPlayListID = storePlayList("A", 1, 3);
		login("user1", "pass1");
		PlayListManagement screen = Robolectric.buildActivity(PlayListManagement.class).setup().get();
		// Opening PlayListManagement starts a service. Robolectric only records the intent, so the
		// test builds AODPlayService from it itself, and startCommand(0, 1) calls onStartCommand
		// with flags 0 and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", started);
		AODPlayService service = Robolectric.buildService(AODPlayService.class, started).create().startCommand(0, 1).get();

		ListView items = (ListView) screen.findViewById(R.id.lstPlayListItemManagement);
		// Row 1 is track 3, whose guid is aod401t4; it is selected before its play button is
		// pressed.
		items.performItemClick(row(screen, R.id.lstPlayListItemManagement, 1), 1, items.getAdapter().getItemId(1));
		idle();
		row(screen, R.id.lstPlayListItemManagement, 1).findViewById(R.id.btnPlay).performClick();
		waitFor("the second item", () -> {
			// The service's player is read by reflection. The wait ends only once it has started
			// and its data source URL contains the selected track's guid, aod401t4.
			MediaPlayer player = ReflectionHelpers.getField(service, "m_Player");
			return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
					&& ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource").toString().contains("/od/aod401t4/");
		});
		// Playing from a playlist also records it as the last one used.
		assertEquals(iPlayListID, m_DB.GetLastPlayListId());
	}
}
