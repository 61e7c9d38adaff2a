/*
 * Activity that shows one level of the video or audio on-demand menu through a CategoryFragment
 * and records the path walked in an ILHistoryBar. Opening a category swaps in a new fragment for
 * that ID, which is added to the back stack unless it is the root. Opening a media entry starts
 * the VOD or AOD detail activity with the content ID and the history items. The mode and current
 * ID survive recreation through the saved bundle, and the history path is kept in
 * CSettings.HistoryPath between pause and resume.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILHistoryBar;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.VODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class ContentCategory extends BaseActivity implements
		LoadingDialog.TryAgainConnectHandler,
		CategoryFragment.OnCategoryClickListener, LoadingDialog.NetworkHandler {

	private static final String TAG = "ContentCategory *******";
	private boolean m_bLoadVOD;
	private boolean m_bisFinished;

	private CategoryFragment m_Fragment;
	private ILHistoryBar m_HistoryBar;

	private int m_iCategoryID;

	private TextView m_lblAppTitle;
	private ImageView m_imgAppLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Starts from the ID last stored in CSettings. A saved bundle overrides it below, falling
		// back to this value if the key is absent.
		m_iCategoryID = CSettings.LoadedContentCategoryID;
		this.setContentView(R.layout.activity_content_category);
		if (savedInstanceState == null) {

			Bundle extras = getIntent().getExtras();
			// A fresh launch needs extras and is finished without them. LoadVOD defaults to true,
			// meaning video.
			if (extras == null) {
				finish();
			}

			else
				m_bLoadVOD = extras.getBoolean("LoadVOD", true);

		} else {
			m_bLoadVOD = savedInstanceState.getBoolean("LoadVOD", true);
			m_iCategoryID = savedInstanceState.getInt("CategoryID", m_iCategoryID);
		}
		// Controls must be bound before PrepareCategory, which sets the title and writes to the
		// history bar.
		Init();
		InitControls();
		// Pops one entry off the fragment back stack before the first fragment is shown.
		PopStackFragment();
		PrepareCategory();
	}

	private void Init() {
		m_bisFinished = false;
		// Passes 3 for video and 5 for audio to BaseActivity; this runs again in onResume.
		if (m_bLoadVOD)
			setParentActivityType(3);
		else
			setParentActivityType(5);

	}

	private void InitControls() {
		// The null check lets repeat calls keep the views already found.
		if (m_lblAppTitle == null) {
			m_lblAppTitle = (TextView) findViewById(R.id.lblAppTitle);
			m_imgAppLogo = (ImageView) findViewById(R.id.imgAppLogo);
			m_lblAppTitle.setTypeface(m_Font);
		}

		if (m_HistoryBar == null) {
			m_HistoryBar = (ILHistoryBar) findViewById(R.id.CategoryHistoryBar);
		}
	}

	private void PrepareCategory() {
		ShowContentCategory();

	}

	private void PopStackFragment() {
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}

	@Override
	protected void onPause() {
		m_bisFinished = true;
		// Saves the path so onResume can rebuild it if the bar comes back empty.
		CSettings.HistoryPath = m_HistoryBar.GetAllItems();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Init();
		// Only an empty bar is refilled, so items already shown are not duplicated.
		if (m_HistoryBar.GetCount() == 0) {
			m_HistoryBar.ClearList();
			m_HistoryBar.AddAllByCommaSeprate(CSettings.HistoryPath);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("LoadVOD", m_bLoadVOD);
		outState.putInt("CategoryID", m_iCategoryID);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		m_bLoadVOD = savedInstanceState.getBoolean("LoadVOD", true);
		// Unlike onCreate, a missing key gives 0 here, the root level.
		m_iCategoryID = savedInstanceState.getInt("CategoryID");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void ShowContentCategory() {

		// Without a network, a dialog is shown instead, and its TryAgain or OnExit callback
		// retries or closes.
		if (!CNetworkChecker.isNetworkAvailable(getApplicationContext())) {
			ShowNetworkunAvailableDialog();
		} else
		{
		if (m_bLoadVOD)
			ShowVODCategory();
		else
			ShowAODCategory();
		}

	}

	private void ShowNetworkunAvailableDialog(){
		LoadingDialog loadingDialog = new LoadingDialog(this, 1);
		loadingDialog.setNetworkHandler(this);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	private void ShowAODCategory() {

		m_lblAppTitle.setText(R.string.aod_app_name);

		m_Fragment = new CategoryFragment();
		m_Fragment.setClickListener(this);

		Bundle data = new Bundle();

		data.putBoolean("LoadVOD", m_bLoadVOD);
		data.putInt("CategoryID", m_iCategoryID);
		m_Fragment.setArguments(data);

		// ID 0 is the root: its fragment replaces the old one without a back-stack entry, so back
		// leaves the activity, and the root label is added once. Deeper levels are pushed on the
		// back stack so back returns to the parent list, and the home button is shown.
		if (m_iCategoryID == 0) {
			getFragmentManager().beginTransaction()
					.replace(R.id.CategoryListFragment, m_Fragment)
					.commit();
			m_HistoryBar.AddItemIfNotExist(getString(R.string.aod_ondemands));
		}

		else {
			getFragmentManager().beginTransaction()
					.replace(R.id.CategoryListFragment, m_Fragment)
					.addToBackStack("").commit();
			((ImageButton) findViewById(R.id.btnHome))
					.setVisibility(View.VISIBLE);
		}

	}

	private void ShowVODCategory() {

		m_lblAppTitle.setText(R.string.vod_app_name);
		m_Fragment = new CategoryFragment();
		m_Fragment.setClickListener(this);

		Bundle data = new Bundle();

		data.putBoolean("LoadVOD", m_bLoadVOD);
		data.putInt("CategoryID", m_iCategoryID);
		m_Fragment.setArguments(data);

		// Same root and nested split as ShowAODCategory, with the video labels.
		if (m_iCategoryID == 0) {
			getFragmentManager().beginTransaction()
					.replace(R.id.CategoryListFragment, m_Fragment)
					.commit();
			m_HistoryBar.AddItemIfNotExist(getString(R.string.vod_ondemands));
		}

		else {
			getFragmentManager().beginTransaction()
					.replace(R.id.CategoryListFragment, m_Fragment)
					.addToBackStack("").commit();
			((ImageButton) findViewById(R.id.btnHome))
					.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void OnCoonectionErrorButtonClicked(boolean bTryAgain) {
		// Reloads the current level or closes the activity.
		if (bTryAgain)
			PrepareCategory();
		else
			finish();

	}

	@Override
	public void OnCategoryClicked(ContentCategoryItem SelectedContentCategory,
			boolean bLoadVOD) {
		int contentID;
		// A category opens a deeper level in this activity and pushes its title onto the history;
		// any other entry opens the detail screen.
		if (SelectedContentCategory.isCategory) {
			m_iCategoryID = SelectedContentCategory.ID;
			m_HistoryBar
					.AddItem(SelectedContentCategory.MediaContentCategory.Title);
			ShowContentCategory();

		} else {
			contentID = SelectedContentCategory.ID;
			showMediaContent(contentID);
		}

	}

	private void showMediaContent(int contentID) {
		Intent mediaContent;
		if (m_bLoadVOD) {
			mediaContent = new Intent(this, VODContentDetail.class);
			mediaContent.putExtra("ContentID", contentID);
			// The detail screen receives the current path along with the content ID.
			mediaContent.putExtra("HSBar", m_HistoryBar.GetAllItems());
			startActivity(mediaContent);
		} else {
			mediaContent = new Intent(this, AODContentDetail.class);
			mediaContent.putExtra("ContentID", contentID);
			mediaContent.putExtra("HSBar", m_HistoryBar.GetAllItems());
			startActivity(mediaContent);
		}
	}

	@Override
	public void onBackPressed() {

		// Drops the last path item to match the fragment or activity being left.
		m_HistoryBar.RemoveItem();
		super.onBackPressed();

	}

	public void OnButtonClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHome) {
			GoToHome();
		} else if (id == R.id.btnBack) {
			onBackPressed();
		}
	}

	private void GotoRootCategory() {
		FragmentManager fm = getFragmentManager();
		// popBackStack is asynchronous, so the count stays the same while the loop runs. With 3
		// entries, it removes 3 history items and queues 3 pops.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			m_HistoryBar.RemoveItem();
			fm.popBackStack();
		}

	}

	private void GoToHome() {
		// Resetting both the field and the setting makes the next opening start at the root.
		m_iCategoryID = 0;
		CSettings.LoadedContentCategoryID = 0;
		GotoRootCategory();

		finish();
		Intent main = new Intent(getApplicationContext(),
				MainLauncher.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainLauncher forward and removes activities
		// above it instead of creating another instance.
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main);
	}
	
	@Override
	public void OnExit() {
		finish();

	}

	@Override
	public void TryAgain() {
		// Retries the current level after the network dialog.
		PrepareCategory();
	}

}
