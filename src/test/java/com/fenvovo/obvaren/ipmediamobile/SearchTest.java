/*
 * Tests title search from the main launcher. Each test logs in, reveals the search box with a
 * first press on the search button, types a query and presses the button again. startNext builds
 * the SearchWindow that the launcher started. The checks cover the result rows, the empty-result
 * message, and the toast for blank input, which starts no activity.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.search.SearchWindow;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Search by title from the main launcher's header search box.
 */
public class SearchTest extends AppTestBase {

	/**
	 * Logs in and waits until the search button is visible. It returns once the first press has
	 * shown the text box, so callers type and press the button a second time to submit.
	 */
	private MainLauncher launcherWithSearchBox() {
		MainLauncher launcher = login("user1", "pass1");
		View btnSearch = launcher.findViewById(R.id.btnSearch);
		waitFor("the search button", () -> btnSearch.getVisibility() == View.VISIBLE);
		// The first press reveals the box.
		btnSearch.performClick();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.txtSearch).getVisibility());
		return launcher;
	}

	@Test
	public void searchFindsMatchingVideoAndAudioTitles() {
		// Set before login so the screens come up in this language; the expected titles below are
		// in that language.
		CSettings.CurrentLanguageID = 2;
		MainLauncher launcher = launcherWithSearchBox();
		((EditText) launcher.findViewById(R.id.txtSearch)).setText(" ng ");
		launcher.findViewById(R.id.btnSearch).performClick();

		SearchWindow search = startNext(launcher);
		ListView results = search.findViewById(R.id.lstSearchResultList);
		// Waits until at least one result row has been laid out; the rows are then read as list
		// children.
		waitFor("the results", () -> results.getChildCount() > 0);
		// "ng" is only in "The Long Road" (video 301) and "Spring Songs" (audio 401), shown in the
		// app's language (Persian).
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < results.getChildCount(); i++)
			shown.add(((TextView) results.getChildAt(i).findViewById(R.id.lblCategoryTitle)).getText().toString());
		assertEquals(List.of("جاده طولانی", "ترانه‌های بهار"), shown);
		assertEquals(View.GONE, search.findViewById(R.id.lblEmptyResult).getVisibility());

		// A result opens its detail screen: the audio one the AOD detail.
		results.performItemClick(results.getChildAt(1), 1, 401);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(AODContentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(401, detail.getIntExtra("ContentID", 0));
	}

	@Test
	public void searchWithoutMatchShowsTheEmptyResultMessage() {
		MainLauncher launcher = launcherWithSearchBox();
		((EditText) launcher.findViewById(R.id.txtSearch)).setText("zzz");
		launcher.findViewById(R.id.btnSearch).performClick();

		SearchWindow search = startNext(launcher);
		waitFor("the empty result", () -> search.findViewById(R.id.lblEmptyResult).getVisibility() == View.VISIBLE);
		// With no match, the adapter holds no rows and the loading indicator is hidden again.
		assertEquals(0, ((ListView) search.findViewById(R.id.lstSearchResultList)).getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.prgLoading).getVisibility());
	}

	@Test
	public void emptySearchShowsToastAndOpensNothing() {
		MainLauncher launcher = launcherWithSearchBox();
		((EditText) launcher.findViewById(R.id.txtSearch)).setText("   ");
		launcher.findViewById(R.id.btnSearch).performClick();

		assertEquals(launcher.getString(R.string.search_empty_input), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
