/*
 * Tests the user's purchases screen. The first test opens it from the launcher's drawer and checks
 * the purchase listed for user1 and the detail screen that a row opens. The second builds the
 * screen directly and starts a reload, then leaves and returns before the reload is idled, and
 * checks that the purchases still arrive.
 */
package com.fenvovo.obvaren.ipmediamobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvovo.obvaren.ipmediamobile.assets.UserAssets;
import com.fenvovo.obvaren.ipmediamobile.common.CDrawerItem;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.VODContentDetail;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * My purchases, opened from the quick-menu drawer of the main launcher.
 */
public class UserAssetsTest extends AppTestBase {

	@Test
	public void drawerItemListsTheUsersPurchases() {
		MainLauncher launcher = login("user1", "pass1");
		waitFor("the launcher items", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		// Tapping the app logo opens the quick-menu drawer.
		launcher.findViewById(R.id.imgAppLogo).performClick();

		ListView drawer = launcher.findViewById(R.id.lstDrawerItem);
		ListAdapter items = drawer.getAdapter();
		// Finds the drawer entry by comparing item names with the my_medias string; if several
		// match, the last one wins.
		int iMyMedias = -1;
		for (int i = 0; i < items.getCount(); i++)
			if (((CDrawerItem) items.getItem(i)).ItemName.equals(launcher.getString(R.string.my_medias)))
				iMyMedias = i;
		// The entry's position is also passed as its id.
		drawer.performItemClick(null, iMyMedias, iMyMedias);

		UserAssets assets = startNext(launcher);
		ListView list = assets.findViewById(R.id.lstAssetsList);
		waitFor("the purchases", () -> list.getAdapter() != null);
		// The catalogue's only purchase of user1: episode 2 (3022) of City Lights (302), bought 3 days ago.
		assertEquals(1, list.getAdapter().getCount());
		CILUserMediaAsset asset = (CILUserMediaAsset) list.getAdapter().getItem(0);
		assertEquals(302, asset.ContentID);
		assertEquals(3022, asset.DetailID);
		assertEquals(View.GONE, assets.findViewById(R.id.prgLoading).getVisibility());

		// A row opens its content's detail screen.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(assets).getNextStartedActivity();
		assertEquals(VODContentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(302, detail.getIntExtra("ContentID", 0));
	}

	@Test
	public void leavingWhileLoadingLoadsThePurchasesOnReturn() {
		login("user1", "pass1");
		ActivityController<UserAssets> screen = Robolectric.buildActivity(UserAssets.class).setup();
		ListView list = screen.get().findViewById(R.id.lstAssetsList);
		waitFor("the purchases", () -> list.getAdapter() != null);
		// Try again reloads the list, and the user leaves before it arrives and comes back.
		screen.get().OnCoonectionErrorButtonClicked(true);
		screen.pause().resume();
		waitFor("the purchases again", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
	}
}
