/*
 * Drives the TV and radio screens end to end under Robolectric. Each test logs in through
 * AppTestBase, opens a channel list from the launcher, taps rows and works the player's controls,
 * then checks the URL given to the MediaPlayer against a pattern built from the server's HTTP
 * port. Expected titles, programme times and clock offsets are worked out from the catalogue.txt
 * file the server reads, so edits to that file move the expectations with it. The video surface is
 * raised by hand through ShadowSurfaceView callbacks. Every wait goes through waitFor, which idles
 * the main looper until its condition holds or 40 seconds pass.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem;
import com.fenvovo.obvaren.ipmediamobile.channels.MediaChannel;
import com.fenvovo.obvaren.ipmediamobile.channels.play.CILIPG_Mobile;
import com.fenvovo.obvaren.ipmediamobile.channels.play.IpgBrowserDialog;
import com.fenvovo.obvaren.ipmediamobile.channels.play.PlayRadio;
import com.fenvovo.obvaren.ipmediamobile.channels.play.PlayTV;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.common.TvTimeshiftWindow;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILTVController;
import com.fenvovo.obvaren.ipmediamobile.mediaplayer.ILVideoView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;

import menuserver.MenuServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live TV and radio: channel lists, playing a channel, the programme guide, timeshift, radio,
 * started from the main launcher's TV / radio buttons as a logged-in user does, against the stand-in server.
 * Under Robolectric the window system never creates the player's video surface, so the tests report it.
 */
public class ChannelsTest extends AppTestBase {
	/** The screens leave loaders running (logos, guides, qualities); they end inside the test that started them. */
	private MediaChannel openChannels(int iButtonID) {
		// login also saves user1 as the active account and waits for CSettings.Authenticated, so
		// the button click runs with a session; startNext then builds whichever activity that
		// click asked for.
		MainLauncher launcher = login("user1", "pass1");
		launcher.findViewById(iButtonID).performClick();
		return startNext(launcher);
	}

	/**
	 * Each list passed here must end up with exactly two rows: the TV list, the radio list and the
	 * player's own channel list. Any other count makes waitFor time out after 40 seconds.
	 */
	private static ListView loadedList(View root) {
		ListView list = (ListView) root.findViewById(R.id.lstChannelList);
		waitFor("the channel list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return list;
	}

	/** Row i of a list, laid out on a phone-sized screen (call setSelection first for far rows). */
	private static View row(ListView list, int i) {
		// A ListView only creates row views once it is measured and laid out; 480x1600 is tall
		// enough for the rows used here. The child index is relative to the first visible
		// position, so a row outside the laid-out range comes back null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int i) {
		// performItemClick calls the list's OnItemClickListener with the laid-out row view and its
		// id, the same route a real tap takes to the screen's handler.
		list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
	}

	/** Opens the TV list, taps the first channel and lets its video surface appear. */
	private PlayTV playFirstTvChannel() {
		// Row 0 of the TV list is the channel that the URL checks expect as group 0012.
		MediaChannel screen = openChannels(R.id.btnTv);
		tap(loadedList(screen.getWindow().getDecorView()), 0);
		PlayTV player = startNext(screen);
		ILVideoView video = showSurface(player);
		waitFor("playing", () -> video.IsPlaying());
		return player;
	}

	/** The video surface appears, as the window system reports it. */
	private static ILVideoView showSurface(Activity player) {
		// Robolectric never calls surfaceCreated by itself, so every callback registered on the
		// fake holder is invoked here. The callers wait for IsPlaying only after this step.
		ILVideoView video = video(player);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return video;
	}

	private static ILVideoView video(Activity player) {
		return (ILVideoView) player.findViewById(R.id.surface_view);
	}

	private static ILTVController controller(Activity player) {
		// Reads the private m_TvController field by reflection; renaming that field breaks every
		// test that uses this helper.
		return ReflectionHelpers.getField(player, "m_TvController");
	}

	/** The URL the player opened. */
	private static String playing(Activity player) {
		// Returns null while the view has no MediaPlayer. Otherwise it reads the dataSource field
		// of the ShadowMediaPlayer's DataSource object.
		MediaPlayer mp = ReflectionHelpers.getField(video(player), "m_MediaPlayer");
		return mp == null ? null : ReflectionHelpers.getField(shadowOf(mp).getDataSource(), "dataSource");
	}

	/** The catalogue's play-url template filled in with the ticket's address and handle: groups channel[-quality], seconds behind live. */
	private Matcher playUrl(Activity player, String sKind) {
		// String.valueOf turns a null URL into "null", so a player that has opened nothing fails
		// the assertion with that message rather than a NullPointerException. Group 1 is four
		// digits, optionally followed by a dash and four more (e.g. 0012-1024). Group 2 is the
		// seconds. pass must be 24 lowercase hex characters.
		String sUrl = playing(player);
		Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:" + server.getHttpPort() + "/" + sKind
				+ "/(\\d{4}(?:-\\d{4})?)/(\\d+)/index\\.m3u8\\?pass=[0-9a-f]{24}").matcher(String.valueOf(sUrl));
		assertTrue(sUrl, m.matches());
		return m;
	}

	private Matcher tvUrl(Activity player) {
		return playUrl(player, "tv");
	}

	private static void waitForRestart(Activity player, String sOldUrl) {
		// A restart counts as done once the URL differs from the old one and the view reports
		// playing again. If the app reopened the very same URL, this wait would time out.
		waitFor("a restart", () -> !sOldUrl.equals(playing(player)) && video(player).IsPlaying());
	}

	/** The stand-in's catalogue records of a kind, as name -> value. */
	private static List<Map<String, String>> catalogue(String sKind) throws IOException {
		// Reads stubs/menuserver/catalogue.txt relative to the working directory. A line belongs
		// to a kind when it starts with that kind and a semicolon. Each ;-separated field with an
		// '=' after its first character becomes a trimmed name -> value pair. For example, "prog;
		// channel=41; min=30" gives {channel=41, min=30}, and the kind field itself is dropped. A
		// repeated name keeps its last value.
		List<Map<String, String>> records = new ArrayList<>();
		for (String sLine : Files.readAllLines(Paths.get("stubs/menuserver/catalogue.txt"), StandardCharsets.UTF_8)) {
			if (!sLine.startsWith(sKind + ";"))
				continue;
			Map<String, String> rec = new HashMap<>();
			for (String sField : sLine.split(";"))
				if (sField.indexOf('=') > 0)
					rec.put(sField.substring(0, sField.indexOf('=')).trim(), sField.substring(sField.indexOf('=') + 1).trim());
			records.add(rec);
		}
		return records;
	}

	/** A catalogue programme: UTC start in ms and title in the app's language (fa). */
	private record Programme(long lStart, String sTitle) {}

	/**
	 * The programme of a catalogue channel on air at a UTC time and the one before it, laid out as the stand-in lays
	 * them out: one after another from midnight UTC yesterday, the list repeating.
	 */
	private static Programme[] onAir(int iChannelID, long lUtc) throws IOException {
		List<Map<String, String>> progs = new ArrayList<>();
		for (Map<String, String> p : catalogue("prog"))
			if (p.get("channel").equals(String.valueOf(iChannelID)))
				progs.add(p);
		Programme[] pair = new Programme[2];
		// Integer division floors the time to its UTC day, and one day is taken off. For lUtc =
		// 90000000 (day 1, 01:00) the walk starts at 0, midnight of day 0.
		long lStart = (lUtc / 86400000 - 1) * 86400000;
		// Each pass shifts the previous slot into pair[0], puts the programme starting at lStart
		// into pair[1] and adds its length in minutes. The loop stops at the first start after
		// lUtc, so pair[1] is on air and pair[0] is the one before it (null if the walk's first
		// programme is on air). The index wraps, so the list repeats. A channel with no programmes
		// throws IndexOutOfBoundsException on the first pass.
		for (int i = 0; lStart <= lUtc; i = (i + 1) % progs.size()) {
			pair[0] = pair[1];
			// The title field holds |-separated variants and element 1 is the one compared with
			// the screen; a title without '|' throws ArrayIndexOutOfBoundsException.
			pair[1] = new Programme(lStart, progs.get(i).get("title").split("\\|")[1]);
			lStart += Integer.parseInt(progs.get(i).get("min")) * 60000L;
		}
		return pair;
	}

	/** A UTC time as the lists show it: "HH:mm:ss" in the provider's local time, by the catalogue's time offset. */
	private static String localTime(long lUtc) throws IOException {
		// Adds the first time record's offset, in seconds, to the UTC seconds and wraps into one
		// day with floorMod, so negative results stay in 0..86399. For example, lUtc = 3600000
		// with offset -7200 gives -3600, which wraps to 82800 and prints as 23:00:00. The
		// catalogue is read again on each call.
		long lSec = Math.floorMod(lUtc / 1000 + Long.parseLong(catalogue("time").get(0).get("offset")), 86400);
		return String.format(Locale.US, "%02d:%02d:%02d", lSec / 3600, lSec / 60 % 60, lSec % 60);
	}

	@Test
	public void tvListShowsCatalogueChannelsWithTheirCurrentProgramme() throws IOException {
		MediaChannel screen = openChannels(R.id.btnTv);
		// the time the list is loaded for
		long lNow = TimeManager.getCurrentTime(false);
		ListView list = loadedList(screen.getWindow().getDecorView());
		// Row 1's programme label filling in is taken as the sign that programme data has arrived;
		// the loop then checks both rows.
		waitFor("current programmes", () -> ((TextView) row(list, 1).findViewById(R.id.lblCurrentIPGTitle)).getText().length() > 0);
		String[] saTitles = { "خبر یک", "شبکه خانواده" };
		for (int i = 0; i < 2; i++) {
			View r = row(list, i);
			assertEquals(saTitles[i], ((TextView) r.findViewById(R.id.lblChannelTitle)).getText().toString());
			ChannelItem channel = (ChannelItem) list.getItemAtPosition(i);
			assertNotNull(channel.ChannelLogo);
			// assertSame requires the row's ImageView to show the very Bitmap object held by the
			// ChannelItem, not an equal copy.
			assertSame(channel.ChannelLogo, ((BitmapDrawable) ((ImageView) r.findViewById(R.id.imgChannelLogo)).getDrawable()).getBitmap());
			// The expected programme is computed from the catalogue for lNow, then compared by
			// title and by start time in provider local time.
			Programme current = onAir(channel.ChannelID, lNow)[1];
			assertEquals(current.sTitle(), ((TextView) r.findViewById(R.id.lblCurrentIPGTitle)).getText().toString());
			assertEquals(localTime(current.lStart()), ((TextView) r.findViewById(R.id.lblCurrentIPGStartTime)).getText().toString());
		}
	}

	@Test
	public void tappingAChannelPlaysItsUrlAndAChosenQuality() {
		PlayTV player = playFirstTvChannel();
		Matcher url = tvUrl(player);
		// The first channel plays live: group 0012 with no quality suffix, 0 seconds behind.
		assertEquals("0012", url.group(1));
		assertEquals("0", url.group(2));
		// The server's last handle request is tab-separated: TV, the user name, the stored
		// password as $##$ plus 32 uppercase hex digits (the form addActiveUser saves), then 12
		// and 1.
		assertTrue(server.getLastHandleLine(), server.getLastHandleLine().matches("TV\tuser1\t\\$##\\$[0-9A-F]{32}\t12\t1"));

		ViewGroup qualities = (ViewGroup) controller(player).findViewById(R.id.QualityLayoutPanel);
		// More than three children is taken as the quality buttons having been added. The loop
		// picks the child tagged with a CVideoQuality of level 3; if none exists, high stays null
		// and the click throws NullPointerException.
		waitFor("the quality list", () -> qualities.getChildCount() > 3);
		View high = null;
		for (int i = 0; i < qualities.getChildCount(); i++)
			if (qualities.getChildAt(i).getTag() instanceof CVideoQuality && ((CVideoQuality) qualities.getChildAt(i).getTag()).QualityLevel == 3)
				high = qualities.getChildAt(i);
		String sLive = playing(player);
		high.performClick();
		waitForRestart(player, sLive);
		// Level 3 replays the same channel with -1024 appended to the group.
		assertEquals("0012-1024", tvUrl(player).group(1));
	}

	@Test
	public void aStreamErrorReopensTheChannelLive() {
		PlayTV player = playFirstTvChannel();
		String sOld = playing(player);
		MediaPlayer mp = ReflectionHelpers.getField(video(player), "m_MediaPlayer");
		// Fires the player's error listener with MEDIA_ERROR_SERVER_DIED. The checks below require
		// the same channel to reopen live, at offset 0.
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		waitForRestart(player, sOld);
		Matcher url = tvUrl(player);
		assertEquals("0012", url.group(1));
		assertEquals("0", url.group(2));
	}

	@Test
	public void playerControlsScaleVolumeAndLock() {
		PlayTV player = playFirstTvChannel();
		View ctl = controller(player);
		// The scale button opens the layout choices; zoom must then set the view's private
		// m_iVideoLayout to VIDEO_LAYOUT_ZOOM.
		ctl.findViewById(R.id.btnScaleType).performClick();
		ctl.findViewById(R.id.btnZoomVideo).performClick();
		assertEquals(ILVideoView.VIDEO_LAYOUT_ZOOM, (int) ReflectionHelpers.getField(video(player), "m_iVideoLayout"));

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// From volume 5, one volume-up key press must raise STREAM_MUSIC to 6, show the volume
		// panel and move its seek bar to the same 6.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, ctl.findViewById(R.id.VolumeControlPanel).getVisibility());
		assertEquals(6, ((SeekBar) ctl.findViewById(R.id.sbVolumeControl)).getProgress());

		// While locked, back must not finish the player; after unlocking, the same back press
		// finishes it.
		ctl.findViewById(R.id.btnLock).performClick();
		player.onBackPressed();
		assertFalse(player.isFinishing());
		ctl.findViewById(R.id.btnUnlock).performClick();
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerChannelListSwitchesChannel() {
		PlayTV player = playFirstTvChannel();
		View ctl = controller(player);
		// The channel logo button opens the player's own two-row channel list, which loadedList
		// finds under the controller view.
		ctl.findViewById(R.id.btnChannelLogo).performClick();
		ListView list = loadedList(ctl);
		String sOld = playing(player);
		tap(list, 1);
		waitForRestart(player, sOld);
		// Row 1 is group 0015, and the name label follows the switch.
		assertEquals("0015", tvUrl(player).group(1));
		assertEquals("شبکه خانواده", ((TextView) ctl.findViewById(R.id.lblChannelName)).getText().toString());

		// Row 1 keeps its timeshift point when row 0 is played again, and the list shows it below the playing row.
		long lChosen = timeshiftTwoHoursBack(player);
		// Each logo click reopens the list. sShifted is the timeshifted URL of the second channel,
		// which playing row 0 must replace.
		ctl.findViewById(R.id.btnChannelLogo).performClick();
		String sShifted = playing(player);
		tap(loadedList(ctl), 0);
		waitForRestart(player, sShifted);
		assertEquals("0012", tvUrl(player).group(1));
		ctl.findViewById(R.id.btnChannelLogo).performClick();
		TextView point = (TextView) row(loadedList(ctl), 1).findViewById(R.id.btnPlayAtTimeshift);
		assertEquals(View.VISIBLE, point.getVisibility());
		// The point is expected as the hour of lChosen (ms modulo one day) followed by ":00",
		// because timeshiftTwoHoursBack sets the minute wheel to 0. For example, lChosen =
		// 36000000 gives 10:00.
		assertEquals(String.format(Locale.US, "%02d:00", lChosen / 3600000 % 24), point.getText().toString());
	}

	@Test
	public void programmeGuideListsProgrammesAndPlaysAPastOne() throws IOException {
		PlayTV player = playFirstTvChannel();
		ILTVController ctl = controller(player);
		// GetIpgList stays null until the guide has loaded; the dialog's row count is later
		// compared with its size.
		waitFor("the guide", () -> ctl.GetIpgList() != null);
		ArrayList<CILIPG_Mobile> guide = ctl.GetIpgList();
		// News One (41): the programme before the one on air and that one
		Programme[] programmes = onAir(41, TimeManager.getCurrentTime(false));
		ctl.findViewById(R.id.btnIpgList).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof IpgBrowserDialog);
		ListView lst = (ListView) dialog.findViewById(R.id.lstIPG);
		// The on-air programme is the checked row. Requiring a position above 0 makes sure a
		// previous programme exists at iNow - 1.
		waitFor("the guide rows", () -> lst.getCount() == guide.size() && lst.getCheckedItemPosition() > 0);
		int iNow = lst.getCheckedItemPosition();
		// setSelection makes iNow - 1 the first laid-out row, so row() can reach both it and iNow.
		lst.setSelection(iNow - 1);
		// programmes[0] is expected at iNow - 1 and programmes[1] at iNow; only the on-air row
		// shows the current-play marker.
		for (int i = iNow - 1; i <= iNow; i++) {
			assertEquals(programmes[i - iNow + 1].sTitle(), ((TextView) row(lst, i).findViewById(R.id.tvMediaTitleRow)).getText().toString());
			assertEquals(localTime(programmes[i - iNow + 1].lStart()), ((TextView) row(lst, i).findViewById(R.id.tvMediaStartTimeRow)).getText().toString());
			assertEquals(i == iNow, row(lst, i).findViewById(R.id.imgCurrentPlay).getVisibility() == View.VISIBLE);
		}

		View image = dialog.findViewById(R.id.imgSelectedIPGImage);
		String sLive = playing(player);
		// A programme still to come cannot be played.
		tap(lst, iNow + 1);
		// Tapping a row shows its picture, and clicking the picture asks to play that programme.
		waitFor("its picture", () -> image.getVisibility() == View.VISIBLE);
		image.performClick();
		// The future programme gives the cannot-play toast, leaves the dialog open and keeps the
		// live URL.
		assertEquals(player.getString(R.string.modal_cant_play_message), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(sLive, playing(player));

		tap(lst, iNow - 1);
		waitFor("its picture", () -> image.getVisibility() == View.VISIBLE);
		image.performClick();
		// A past programme closes the dialog and restarts the stream. The URL's seconds must equal
		// the time since that programme began, within 2 seconds.
		assertFalse(dialog.isShowing());
		waitForRestart(player, sLive);
		assertEquals((TimeManager.getCurrentTime(false) - programmes[0].lStart()) / 1000, Long.parseLong(tvUrl(player).group(2)), 2);
	}

	/** Picks two hours before the current hour, on the hour, in the timeshift window; returns that local time. */
	private long timeshiftTwoHoursBack(Activity player) {
		controller(player).findViewById(R.id.btnTimeshift).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window instanceof TvTimeshiftWindow);
		WheelView hours = (WheelView) window.findViewById(R.id.wvHour);
		WheelView minutes = (WheelView) window.findViewById(R.id.wvMinute);
		// The hour wheel is moved by item index, two back from the current item; the chosen values
		// are then read from what the wheels display.
		hours.setCurrentItem(hours.getCurrentItem() - 2);
		minutes.setCurrentItem(0);
		long lNow = TimeManager.getTime();
		// Rebuilds the choice as the start of lNow's day plus the shown hour and minute. For
		// example, 08:00 shown at day start + 10 h gives day start + 8 h. A result after lNow
		// means the wheels refer to yesterday, so one day is taken off: 23:00 shown at 01:00 gives
		// 23:00 of the day before.
		long lChosen = lNow - lNow % 86400000 + (shown(hours) * 60 + shown(minutes)) * 60000L;
		if (lChosen > lNow)
			lChosen -= 86400000;
		String sOld = playing(player);
		// OK applies the choice; the method returns only once the player has restarted with a new
		// URL.
		window.findViewById(R.id.btnOk).performClick();
		waitForRestart(player, sOld);
		return lChosen;
	}

	/** The number a wheel shows in its middle row. */
	private static int shown(WheelView wheel) {
		// The middle child, e.g. index 2 of 5, holds the label at the wheel's centre; a label that
		// is not a number throws NumberFormatException.
		return Integer.parseInt(((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString());
	}

	/** Drags a wheel down by more than its height, as a finger turns it back. */
	private static void dragDown(WheelView wheel) {
		long lDown = SystemClock.uptimeMillis();
		float fTo = wheel.getHeight() + 100;
		// All three events share one down time: a press at y=1, then a move and release 100 pixels
		// past the wheel's height, 300 and 600 ms later, so the drag is longer than the wheel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, 10, 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 300, MotionEvent.ACTION_MOVE, 10, fTo, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 600, MotionEvent.ACTION_UP, 10, fTo, 0));
	}

	@Test
	public void timeshiftToAChosenTimeAndBackToLive() throws Exception {
		// A provider whose local time is now 06:30 to 06:45, so that the 12 hours offered reach back into yesterday.
		Path dir = Files.createTempDirectory("menuserver");
		for (String sFile : new String[] { "catalogue.txt", "private_key.der" })
			Files.copy(Paths.get("stubs/menuserver", sFile), dir.resolve(sFile));
		// Picks an offset that puts local time now within 06:30 to 06:45. The current time,
		// floored to whole quarter hours in seconds, is taken from 23400 (06:30), and the floorMod
		// and 43200 shifts keep the offset within -43200..43199. For example, at UTC 02:20 (8400
		// s, floored to 8100) the offset is 15300, making local time 06:35.
		long lOffset = Math.floorMod(23400 - System.currentTimeMillis() / 900000 * 900 + 43200, 86400) - 43200;
		String sCatalogue = Files.readString(dir.resolve("catalogue.txt"), StandardCharsets.UTF_8);
		// Only the copy in dir is edited; the private key is copied alongside so the restarted
		// server gets both files from dir.
		Files.writeString(dir.resolve("catalogue.txt"), sCatalogue.replaceAll("time; offset=-?\\d+", "time; offset=" + lOffset), StandardCharsets.UTF_8);
		server.stop();
		// The new server replaces the field, so stopServer stops this one after the test.
		server = MenuServer.start(dir);

		PlayTV player = playFirstTvChannel();
		long lChosen = timeshiftTwoHoursBack(player);
		// The URL's seconds behind live must match now minus the chosen time, within 2 seconds.
		assertEquals((TimeManager.getTime() - lChosen) / 1000, Long.parseLong(tvUrl(player).group(2)), 2);

		String sShifted = playing(player);
		controller(player).findViewById(R.id.btnGotoLive).performClick();
		waitForRestart(player, sShifted);
		// Going live sets the offset back to 0.
		assertEquals("0", tvUrl(player).group(2));

		// Turning the day wheel to yesterday snaps hour and minute to the earliest time offered.
		controller(player).findViewById(R.id.btnTimeshift).performClick();
		// The earliest point offered is 12 hours before now, which from a local 06:30 to 06:45
		// falls on the previous day.
		long lEarliest = TimeManager.getTime() - 43200000;
		Dialog window = ShadowDialog.getLatestDialog();
		WheelView hours = (WheelView) window.findViewById(R.id.wvHour);
		dragDown((WheelView) window.findViewById(R.id.wvDay));
		// Dragging the day wheel back must snap the hour wheel to the earliest hour, and the
		// minute wheel to its minute.
		waitFor("the hour to snap", () -> shown(hours) == lEarliest / 3600000 % 24);
		assertEquals(lEarliest / 60000 % 60, shown((WheelView) window.findViewById(R.id.wvMinute)));
		String sLive = playing(player);
		window.findViewById(R.id.btnOk).performClick();
		waitForRestart(player, sLive);
		// The expected offset rounds lEarliest down to the minute, since only hour and minute are
		// chosen.
		assertEquals((TimeManager.getTime() - (lEarliest - lEarliest % 60000)) / 1000, Long.parseLong(tvUrl(player).group(2)), 2);
	}

	@Test
	public void leavingATimeshiftedChannelKeepsItsPointInTheList() {
		MainLauncher launcher = login("user1", "pass1");
		launcher.findViewById(R.id.btnTv).performClick();
		// ActivityControllers are kept here so the same channel list instance can be stopped and
		// later restarted, as when the user comes back from the player.
		ActivityController<MediaChannel> channels = Robolectric.buildActivity(MediaChannel.class, shadowOf(launcher).getNextStartedActivity()).setup();
		tap(loadedList(channels.get().getWindow().getDecorView()), 0);
		// Pausing and stopping the list mirrors it being hidden under the player.
		channels.pause().stop();
		ActivityController<PlayTV> player = Robolectric.buildActivity(PlayTV.class, shadowOf(channels.get()).getNextStartedActivity()).setup();
		ILVideoView video = showSurface(player.get());
		waitFor("playing", () -> video.IsPlaying());
		long lChosen = timeshiftTwoHoursBack(player.get());
		player.get().onBackPressed();
		// The player is torn down completely; the timeshift point must survive this.
		player.pause().stop().destroy();

		// Restarting the same list must show the kept point on row 0, and clicking it starts a
		// player at that point.
		channels.restart().resume();
		ListView list = loadedList(channels.get().getWindow().getDecorView());
		waitFor("the timeshift point", () -> row(list, 0).findViewById(R.id.btnPlayAtTimeshift).getVisibility() == View.VISIBLE);
		row(list, 0).findViewById(R.id.btnPlayAtTimeshift).performClick();
		PlayTV resumed = startNext(channels.get());
		ILVideoView resumedVideo = showSurface(resumed);
		waitFor("playing", () -> resumedVideo.IsPlaying());
		// Here the URL's seconds may be off by up to 10 seconds from the chosen point.
		assertEquals((TimeManager.getTime() - lChosen) / 1000, Long.parseLong(tvUrl(resumed).group(2)), 10);
	}

	@Test
	public void radioListPlaysAChannel() {
		MediaChannel screen = openChannels(R.id.btnRadio);
		ListView list = loadedList(screen.getWindow().getDecorView());
		assertEquals("رادیو آوا", ((TextView) row(list, 0).findViewById(R.id.lblChannelTitle)).getText().toString());
		tap(list, 0);
		PlayRadio player = startNext(screen);
		ILVideoView video = showSurface(player);
		waitFor("playing", () -> video.IsPlaying());
		Matcher url = playUrl(player, "radio");
		// Radio uses the radio path, group 1001, live, and its handle request names 1001 where the
		// TV one names 12.
		assertEquals("1001", url.group(1));
		assertEquals("0", url.group(2));
		assertTrue(server.getLastHandleLine(), server.getLastHandleLine().matches("TV\tuser1\t\\$##\\$[0-9A-F]{32}\t1001\t1"));
		// The radio screen also loads the channel's page from the server's site path; the mac
		// parameter's value is not checked.
		String sPage = shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(sPage, sPage.startsWith("http://127.0.0.1:" + server.getHttpPort() + "/site/radio/1001?mac="));
	}

	@Test
	public void unreachableServerShowsTheConnectionDialog() throws Exception {
		MainLauncher launcher = login("user1", "pass1");
		// Stopping the server after login makes the channel list's request fail, which must bring
		// up a showing LoadingDialog.
		server.stop();
		launcher.findViewById(R.id.btnTv).performClick();
		MediaChannel screen = startNext(launcher);
		waitFor("the connection dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();

		// A new server on the default files is up before Try again. The dialog must close at once
		// and the list then load its two rows; the field is replaced so stopServer stops this
		// server.
		server = MenuServer.start();
		dialog.findViewById(R.id.btnTryAgain).performClick();
		assertFalse(dialog.isShowing());
		loadedList(screen.getWindow().getDecorView());
	}
}
