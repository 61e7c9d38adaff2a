/*
 * Tests on-demand video and audio screens end to end. They browse the category tree, open content
 * detail screens, buy content and play it. tr picks the English or Persian half of a catalogue
 * string, so each expected value matches the app's current language. startPlayer creates the
 * surface that Robolectric never creates and keeps the PlayVod controller in m_Player, so
 * finishBackgroundWork can pause the player after each test. Media state is read from the video
 * view's player by reflection; the commands sent to the server and the handle lines it receives
 * are read back from the server.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVideoView;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory.ContentCategory;
import com.fenvovo.obvaren.ipmediamobile.ondemand.play.PlayVod;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.VODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.CILHash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Video on demand through its screens: the category tree (VOD and AOD), the content detail,
 * purchase and play.
 */
public class VodTest extends AppTestBase {
	/**
	 * Controller of the player screen most recently started by startPlayer; null when no player is
	 * open or a test has paused it itself.
	 */
	private ActivityController<PlayVod> m_Player;

	/** Leaves the player and lets this test's loaders end, so none of them reaches into the next test. */
	@After
	public void finishBackgroundWork() {
		// Pausing the player lets its loaders end before the next test starts.
		if (m_Player != null)
			m_Player.pause();
	}

	/** The catalogue's "English|Persian" text in the app's current language. */
	private static String tr(String sText) {
		String[] sa = sText.split("\\|");
		return CSettings.CurrentLanguageID == CSettings.ENGLISH_LANG_ID ? sa[0] : sa[1];
	}

	/** Logs in and opens the category screen as the quick menu does. */
	private ContentCategory openCategories(boolean bVod) {
		login("user1", "pass1");
		// Reset before opening the root category, so that one test's browsing does not decide
		// which category the next test loads.
		CSettings.LoadedContentCategoryID = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentCategory.class);
		intent.putExtra("LoadVOD", bVod);
		intent.putExtra("CategoryID", 0);
		return Robolectric.buildActivity(ContentCategory.class, intent).setup().get();
	}

	/** Waits for the category list to load and returns its rows' titles. */
	private static List<String> rows(Activity screen) {
		// The list can be missing or have no adapter while the category is loading, so both are
		// checked.
		waitFor("the category list", () -> {
			ListView list = screen.findViewById(R.id.lstCategoryList);
			return list != null && list.getAdapter() != null;
		});
		return titles(screen.findViewById(R.id.lstCategoryList), R.id.lblCategoryTitle);
	}

	/**
	 * Each title comes from a fresh view that the adapter builds for its position, so rows that
	 * are not on screen are included as well.
	 */
	private static List<String> titles(AdapterView<?> list, int iTitleID) {
		List<String> titles = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(text(adapter.getView(i, null, list), iTitleID));
		return titles;
	}

	private static String text(View parent, int iID) {
		return ((TextView) parent.findViewById(iID)).getText().toString();
	}

	private static String text(Activity screen, int iID) {
		return ((TextView) screen.findViewById(iID)).getText().toString();
	}

	/** Waits for the list, then clicks the row showing this catalogue title. */
	private static void clickRow(Activity screen, String sTitle) {
		// Fails with the translated title when no row shows it; otherwise it clicks that row and
		// idles so the next level or screen loads.
		int iPos = rows(screen).indexOf(tr(sTitle));
		assertTrue("no row " + tr(sTitle), iPos >= 0);
		ListView list = screen.findViewById(R.id.lstCategoryList);
		list.performItemClick(list.getAdapter().getView(iPos, null, list), iPos, list.getAdapter().getItemId(iPos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the VOD root, clicks through the rows with these titles and opens the content's detail. */
	private VODContentDetail openVodContent(String... saPath) {
		ContentCategory screen = openCategories(true);
		for (String sTitle : saPath)
			clickRow(screen, sTitle);
		// Clicking the last title starts the detail screen; the helper waits until its media list
		// has an adapter.
		VODContentDetail detail = startNext(screen);
		waitFor("the details", () -> ((ListView) detail.findViewById(R.id.lstMediaDetail)).getAdapter() != null);
		return detail;
	}

	/** Like AppTestBase.startNext, but keeps the controller so the test can pause the screen. */
	private ActivityController<PlayVod> startPlayer(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayVod.class.getName(), intent.getComponent().getClassName());
		// The screen is only created at first: the surface callbacks must run before start and
		// resume, while the video view is waiting for its surface.
		ActivityController<PlayVod> player = Robolectric.buildActivity(PlayVod.class, intent).create();
		// Robolectric never creates the surface; on a device it is there long before the server answers.
		ILVideoView video = player.get().findViewById(R.id.surface_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// Iterates over a copy, so callbacks that add or remove themselves while running do not
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		m_Player = player;
		// Keeping the controller lets finishBackgroundWork pause this player after the test.
		return player.start().postCreate(null).resume().visible();
	}

	private static MediaPlayer player(Activity play) {
		// The video view's private player, read by reflection; it can be null before playback
		// begins.
		return ReflectionHelpers.getField(play.findViewById(R.id.surface_view), "m_MediaPlayer");
	}

	/** The URL the video view's player was given, or "". */
	private static String playingUrl(Activity play) {
		MediaPlayer player = player(play);
		if (player == null || shadowOf(player).getDataSource() == null)
			return "";
		// The URL string held in the shadow's data source object.
		return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
	}

	@Test
	public void vodCategoryTreeOpensSubCategoryAndContent() {
		ContentCategory screen = openCategories(true);
		assertEquals(List.of(tr("Movies|فیلم‌ها"), tr("Series|سریال‌ها")), rows(screen));

		clickRow(screen, "Movies|فیلم‌ها");
		assertEquals(List.of(tr("Drama|درام"), tr("Documentary|مستند")), rows(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnHome).getVisibility());

		clickRow(screen, "Drama|درام");
		assertEquals(List.of(tr("The Long Road|جاده طولانی"), tr("Silent Harbour|بندر خاموش")), rows(screen));

		clickRow(screen, "Silent Harbour|بندر خاموش");
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VODContentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(303, detail.getIntExtra("ContentID", -1));
		// HSBar is the path shown at the top of the screen, joined with commas: the on-demand root
		// label, then Movies, then Drama.
		assertEquals(screen.getString(R.string.vod_ondemands) + "," + tr("Movies|فیلم‌ها") + "," + tr("Drama|درام"),
				detail.getStringExtra("HSBar"));
	}

	@Test
	public void emptyCategoryShowsEmptyState() {
		ContentCategory screen = openCategories(true);
		clickRow(screen, "Movies|فیلم‌ها");
		clickRow(screen, "Documentary|مستند");
		// An empty category leaves the list with no rows and shows both the empty-state text and
		// its image.
		assertEquals(List.of(), rows(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblEmptyCategory).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgEmptyCategory).getVisibility());
	}

	@Test
	public void aodCategoriesOpenAudioContent() {
		ContentCategory screen = openCategories(false);
		assertEquals(List.of(tr("Music|موسیقی")), rows(screen));
		clickRow(screen, "Music|موسیقی");
		clickRow(screen, "Albums|آلبوم‌ها");
		assertEquals(List.of(tr("Spring Songs|ترانه‌های بهار"), tr("Night Stories|قصه‌های شب")), rows(screen));
		clickRow(screen, "Spring Songs|ترانه‌های بهار");
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AODContentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(401, detail.getIntExtra("ContentID", -1));
	}

	@Test
	public void detailShowsTitleEpisodesPriceMetadataAndSimilar() {
		VODContentDetail detail = openVodContent("Series|سریال‌ها", "City Lights|چراغ‌های شهر");
		assertEquals(tr("City Lights|چراغ‌های شهر"), text(detail, R.id.lblContentTitle));
		assertEquals(List.of(tr("Episode 1|قسمت ۱"), tr("Episode 2|قسمت ۲"), tr("Episode 3|قسمت ۳")),
				titles(detail.findViewById(R.id.lstMediaDetail), R.id.lblContentDetailTitle));
		// Episode 1 is free, episode 2 was bought by user1; the serial itself is for sale.
		assertEquals(detail.getString(R.string.Free), text(detail, R.id.lblSelectedContentPrice));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnBuyContent).getVisibility());
		ListView episodes = detail.findViewById(R.id.lstMediaDetail);
		// Taps episode 2 (position 1); the price line then switches to it and shows it as
		// purchased.
		episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, episodes.getAdapter().getItemId(1));
		assertEquals(tr("Episode 2|قسمت ۲"), text(detail, R.id.lblSelectedContentTitle));
		assertEquals(detail.getString(R.string.Purchased), text(detail, R.id.lblSelectedContentPrice));
		// The rows on screen move the play button to the tapped episode, and it plays that episode.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, episodes.getChildAt(0).findViewById(R.id.btnPlay).getVisibility());
		View btnPlay = episodes.getChildAt(1).findViewById(R.id.btnPlay);
		assertEquals(View.VISIBLE, btnPlay.getVisibility());
		btnPlay.performClick();
		assertEquals("vod302ep2", shadowOf(detail).getNextStartedActivity().getStringExtra("VODContentGUID"));

		waitFor("the similar contents", () -> detail.findViewById(R.id.gvSimilarMedia).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.lblSimilarMedia).getVisibility() == View.VISIBLE);
		assertEquals(List.of(tr("The Long Road|جاده طولانی")),
				titles(detail.findViewById(R.id.gvSimilarMedia), R.id.lblSimilarMediaTitle));

		List<String> info = new ArrayList<>();
		// Flattens the info tree: each group title, followed by its child titles prefixed with "-
		// ".
		ExpandableListAdapter groups = ((ExpandableListView) detail.findViewById(R.id.exlsMediaInfo)).getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			info.add(text(groups.getGroupView(g, true, null, null), R.id.VodInfoParentTitle));
			for (int c = 0; c < groups.getChildrenCount(g); c++)
				info.add("- " + text(groups.getChildView(g, c, false, null, null), R.id.VodInfoChildTitle));
		}
		assertEquals(List.of(detail.getString(R.string.ondemand_age_group_label), "- G",
				detail.getString(R.string.ondemand_media_subject_label), "- " + tr("Comedy|کمدی"),
				tr("Director|کارگردان"), "- " + tr("Reza Ahmadi|رضا احمدی")), info);
	}

	@Test
	public void purchaseIsRefusedUnlessServerAllowsIt() {
		VODContentDetail detail = openVodContent("Movies|فیلم‌ها", "Drama|درام", "Silent Harbour|بندر خاموش");
		// The price line is the Price label, ": 5000", two spaces and the price unit.
		assertEquals(detail.getString(R.string.Price) + ": 5000  " + CSettings.PriceUnit,
				text(detail, R.id.lblSelectedContentPrice));

		detail.findViewById(R.id.btnBuyContent).performClick();
		// By default the server refuses the purchase: a failure toast is shown and the buy button
		// stays.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals(detail.getString(R.string.buy_failed_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnBuyContent).getVisibility());

		server.setPurchaseAllowed(true);
		detail.findViewById(R.id.btnBuyContent).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals(detail.getString(R.string.buy_success_message), ShadowToast.getTextOfLatestToast());
		// ConfirmVideoContentPurchase, refused then allowed (loaders may query in between)
		assertEquals(2, Collections.frequency(server.getCommands(), 50));
		assertEquals(View.GONE, detail.findViewById(R.id.btnBuyContent).getVisibility());
		assertEquals(detail.getString(R.string.Purchased), text(detail, R.id.lblSelectedContentPrice));
	}

	@Test
	public void boughtSponsoredEpisodePlays() {
		VODContentDetail detail = openVodContent("Series|سریال‌ها", "City Lights|چراغ‌های شهر");
		server.setPurchaseAllowed(true);
		ListView episodes = detail.findViewById(R.id.lstMediaDetail);
		// Episode 3 (position 2) is for sale with a sponsor, so its play button first opens the
		// sponsor selector.
		episodes.performItemClick(episodes.getAdapter().getView(2, null, episodes), 2, episodes.getAdapter().getItemId(2));
		episodes.getAdapter().getView(2, null, episodes).findViewById(R.id.btnPlay).performClick();

		ListView sponsors = ShadowDialog.getLatestDialog().findViewById(R.id.lstSponsorSelector);
		assertEquals(detail.getString(R.string.sponser_by) + " " + tr("Acme Foods|غذای آکمه"),
				text(sponsors.getAdapter().getView(0, null, sponsors), R.id.lblPriceDesc));
		// Picking the first sponsor and confirming buys the episode; the player is then started
		// with its guid.
		sponsors.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

		assertTrue(server.getCommands().contains(47)); // ConfirmVideoPurchase
		assertEquals(detail.getString(R.string.buy_success_message), ShadowToast.getTextOfLatestToast());
		assertEquals(detail.getString(R.string.Purchased_By) + " " + tr("Acme Foods|غذای آکمه"),
				text(detail, R.id.lblSelectedContentPrice));
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayVod.class.getName(), play.getComponent().getClassName());
		assertEquals("vod302ep3", play.getStringExtra("VODContentGUID"));
	}

	@Test
	public void playingEpisodeSetsOdUrlWithItsHandle() {
		VODContentDetail detail = openVodContent("Series|سریال‌ها", "City Lights|چراغ‌های شهر");
		ListView episodes = detail.findViewById(R.id.lstMediaDetail);
		episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.btnPlay).performClick();
		PlayVod play = startPlayer(detail).get();

		// A regular expression: the local HTTP port, the episode guid vod302ep1, and a pass of 24
		// hex digits.
		String sOdUrl = "http://127\\.0\\.0\\.1:" + server.getHttpPort() + "/od/vod302ep1/00/index\\.m3u8\\?pass=[0-9a-f]{24}";
		waitFor("the episode's URL", () -> playingUrl(play).matches(sOdUrl));
		// The handle line is tab separated: OD, the user name, "$##$" followed by the MD5 hash of
		// the password, and the guid.
		assertEquals("OD\tuser1\t$##$" + CILHash.ComputeHashMD5("pass1") + "\tvod302ep1", server.getLastHandleLine());
		waitFor("playing", () -> player(play).isPlaying());
	}

	@Test
	public void playerSeeksChangesQualityAndScale() {
		VODContentDetail detail = openVodContent("Series|سریال‌ها", "City Lights|چراغ‌های شهر");
		ListView episodes = detail.findViewById(R.id.lstMediaDetail);
		episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.btnPlay).performClick();
		ActivityController<PlayVod> screen = startPlayer(detail);
		PlayVod play = screen.get();
		// Waits until the player exists, is playing, and has a URL, which is kept to compare its
		// pass later.
		waitFor("playing", () -> player(play) != null && player(play).isPlaying() && !playingUrl(play).isEmpty());
		String sFirstUrl = playingUrl(play);
		View controller = ReflectionHelpers.getField(play, "m_VodController");

		// Seek: the time window (up to the 10-minute stand-in stream's length) is set to 00:05.
		controller.findViewById(R.id.btnTimeshift).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		((WheelView) window.findViewById(R.id.wvMinute)).setCurrentItem(5);
		window.findViewById(R.id.btnOk).performClick();
		assertFalse(window.isShowing());
		waitFor("the seek", () -> player(play).getCurrentPosition() >= 5 * 60000);

		// Quality: a new OD handle, and the chosen stream plays on from where it was.
		controller.findViewById(R.id.btnQuality).performClick();
		ArrayList<View> medium = new ArrayList<>();
		// Finds the controller's views whose text is the medium quality label, and clicks the
		// first one.
		controller.findViewsWithText(medium, CSettings.MEDIUM_PLAY_BACK_QUALITY_LABEL, View.FIND_VIEWS_WITH_TEXT);
		medium.get(0).performClick();
		String sQualityUrl = ".*/od/vod302ep1/00/index-0512\\.m3u8\\?pass=[0-9a-f]{24}";
		waitFor("the medium quality from 00:05", () -> playingUrl(play).matches(sQualityUrl) && player(play).isPlaying()
				&& player(play).getCurrentPosition() >= 5 * 60000);
		// Changing the quality requests a new handle, so the pass part of the URL must differ from
		// the first one.
		assertNotEquals(sFirstUrl.split("pass=")[1], playingUrl(play).split("pass=")[1]);

		// Scale: zoom. The scale and the quality are kept for the next play.
		controller.findViewById(R.id.btnScaleType).performClick();
		controller.findViewById(R.id.btnZoomVideo).performClick();
		// The test pauses the player itself and clears m_Player, so finishBackgroundWork does not
		// pause it a second time.
		screen.pause();
		m_Player = null;
		obvaRenDB db = new obvaRenDB(play);
		// The scale and quality chosen during play are read back from the database after the
		// pause.
		assertEquals(3, db.GetOnDemandScaleType());
		assertEquals(512, db.GetOnDemandQuality().Bandwidth);

		// Playing it again asks whether to go on: cancelling opens nothing, starting over plays from 0,
		// going on plays from 00:05 where it was left.
		View btnPlay = episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.btnPlay);
		btnPlay.performClick();
		Dialog resume = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.vod_resume_message), text(resume.findViewById(android.R.id.content), R.id.lblMessage));
		// Cancelling the resume dialog must start no activity.
		resume.cancel();
		assertNull(shadowOf(detail).getNextStartedActivity());
		btnPlay.performClick();
		// Starting over passes 0 as the last played position.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("VODLastPlayedPosition", -1));
		btnPlay.performClick();
		// Going on starts the player again, and it must reach the 00:05 left by the seek.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate).performClick();
		PlayVod again = startPlayer(detail).get();
		waitFor("playing on from 00:05", () -> player(again) != null && player(again).isPlaying()
				&& player(again).getCurrentPosition() >= 5 * 60000);
	}
}
