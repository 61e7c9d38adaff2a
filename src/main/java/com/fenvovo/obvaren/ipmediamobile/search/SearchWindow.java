/*
 * Shows the results for one search text, taken from the starting intent or from saved state, in a
 * list or a grid depending on which view the layout holds. DoSearch resets the screen and starts a
 * SearchLoader. The loader's callbacks install an adapter when the query returns, refresh it as
 * covers arrive, and open a network or connection dialog on failure. Dialog buttons either repeat
 * the search or close the window. The loader is cancelled when the window pauses or stops, and
 * onResume restarts it if it was still loading.
 */
package com.fenvovo.obvaren.ipmediamobile.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILHistoryBar;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.VODContentDetail;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILSearchResult;

import java.util.ArrayList;

public class SearchWindow extends BaseActivity implements AdapterView.OnItemClickListener,
		SearchLoader.SearchResultHandler, LoadingDialog.TryAgainConnectHandler, LoadingDialog.NetworkHandler {

	private String m_sSearchValue;
	private ListView m_lstSearchResultList;
	private GridView m_gvSearchResultList;
	private SearchListAdapter m_SearchListAdapter;
	private TextView m_lblLoading, m_lblEmptyResult;
	private ImageView m_imgEmptyResult;
	private ProgressBar m_prgLoading;
	/**
	 * m_bSetPosition limits the scroll on the first cover event to once per instance;
	 * m_bSearchInterrupted records a pause during loading so onResume can restart the search.
	 */
	private boolean m_bSetPosition, m_bisSmallLayout, m_bSearchInterrupted;
	/**
	 * Position of the last tapped result, saved with the instance state and used to scroll back
	 * near it; -1 when none was given.
	 */
	private int m_iLastSelectedContentPos;
	private ILHistoryBar m_HistoryBar;
	private SearchLoader m_AsyncSearcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_window);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			// Without extras the window is finished, but setup and DoSearch still run below with a
			// null search value, which sets the title without starting a loader.
			if (extras == null) {
				finish();
			} else {
				m_sSearchValue = extras.getString("SearchValue");
				m_iLastSelectedContentPos = extras.getInt("LastSelectedPos", -1);
			}
		} else {
			m_sSearchValue = savedInstanceState.getString("SearchValue");
			m_iLastSelectedContentPos = savedInstanceState.getInt("LastSelectedPos", -1);
        }

		InitControls();
		DoSearch(m_sSearchValue);
	}

	private void InitControls() {
		SetFont(R.id.lblAppTitle);
		
		m_HistoryBar  =  (ILHistoryBar) findViewById(R.id.HistoryBar);
		m_lblLoading = (TextView) findViewById(R.id.lblLoading);
		m_prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		m_lblEmptyResult = (TextView) findViewById(R.id.lblEmptyResult);
		m_imgEmptyResult = (ImageView) findViewById(R.id.imgEmptyResult);

		m_lblLoading.setTypeface(m_Font);
		m_lblEmptyResult.setTypeface(m_Font);

		// The layout in use decides the mode: if it contains the list view, list mode is used,
		// otherwise the grid. m_bisSmallLayout then selects which of the two views later calls
		// work on.
		m_lstSearchResultList = (ListView) findViewById(R.id.lstSearchResultList);
		if (m_lstSearchResultList != null) {
			m_lstSearchResultList.setOnItemClickListener(this);
			m_lstSearchResultList.setClickable(true);
			m_lstSearchResultList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			m_bisSmallLayout = true;
		} else {
			m_gvSearchResultList = (GridView) findViewById(R.id.gvSearchResultList);
			m_gvSearchResultList.setOnItemClickListener(this);
			m_gvSearchResultList.setClickable(true);

			m_bisSmallLayout = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("SearchValue", m_sSearchValue);	
		outState.putInt("LastSelectedPos", m_iLastSelectedContentPos);	
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the search value is read back here; onCreate already took the position from the
		// same bundle.
		m_sSearchValue = savedInstanceState.getString("SearchValue");
		
		super.onRestoreInstanceState(savedInstanceState);
    }	
	
	/**
	 * The parameter shares the field's name, but SetSearchTitle reads the field; every caller
	 * passes the field, so the two agree.
	 */
	private void DoSearch(String m_sSearchValue) {
		SetSearchTitle();
		if (!CNetworkChecker.isNetworkAvailable(this)) {
			ShowNetworkUnavailableDialog();
		} else {
			// When offline, only the network dialog is shown. Otherwise any earlier loader is
			// cancelled, then the list is cleared and a new loader starts on the thread pool
			// executor.
			if (m_AsyncSearcher != null){
				m_AsyncSearcher.CancelThread();
			}

			if (m_sSearchValue != null){
				SetLoadingVisibility(View.VISIBLE);
				SetEmptyResultMessageVisibility(false);
				ClearResultList();
				m_AsyncSearcher = new SearchLoader(this, m_sSearchValue, this);
				m_AsyncSearcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}				
		}
	}

	private void SetSearchTitle() {
		String SearchTitle = getString(R.string.search_for) + "  " + m_sSearchValue;
		((TextView) findViewById(R.id.lblAppTitle)).setText(SearchTitle);

		// Clear lst history bar items
		m_HistoryBar.ClearList();

		// add the new item/title
		m_HistoryBar.AddItem(SearchTitle);
	}

	private void ShowNetworkUnavailableDialog() {
		LoadingDialog loadingDialog = new LoadingDialog(this, 1);
		loadingDialog.setNetworkHandler(this);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	@Override
	public void OnSearchCompleted(ArrayList<CILSearchResult> SearchResults) {
		// A new adapter is built around the loader's list on each completion; a null or empty list
		// shows the empty-result message instead.
		m_SearchListAdapter = new SearchListAdapter(this, SearchResults);
		SetLoadingVisibility(View.GONE);
		SetEmptyResultMessageVisibility(SearchResults == null || SearchResults.size() == 0);
		SetAdapter();
	}

	private void SetAdapter() {		
		if (m_bisSmallLayout) {
			m_lstSearchResultList.setAdapter(m_SearchListAdapter);
			// Scrolls so that the row before the last tapped one is selected: a last position of 5
			// selects row 4.
			m_lstSearchResultList.setSelection(m_iLastSelectedContentPos - 1);
		} else {
			m_gvSearchResultList.setAdapter(m_SearchListAdapter);
		}
	}

	@Override
	public void OnContentImageDownloaded() {
		// On the first cover event the list scrolls once more, to two rows before the last tap (5
		// gives 3); later events only refresh rows so new covers appear.
		if (m_bSetPosition == false && m_lstSearchResultList != null) {
			m_lstSearchResultList.setSelection(m_iLastSelectedContentPos - 2);
			m_bSetPosition = true;
		}

		if (m_SearchListAdapter != null) {
			m_SearchListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnSearchFailed() {
		// Both dialogs route their buttons to OnCoonectionErrorButtonClicked, through TryAgain and
		// OnExit for the network dialog.
		if (!CNetworkChecker.isNetworkAvailable(this)) {
			ShowNetworkUnavailableDialog();
		} else {
			ShowConnectionUnavailableDialog();
		}
	}

	private void ShowConnectionUnavailableDialog() {
		LoadingDialog loadingDialog = new LoadingDialog(this, 2, this);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	@Override
	public void OnCoonectionErrorButtonClicked(boolean bTryAgainclicked) {
		if (bTryAgainclicked) {
			DoSearch(m_sSearchValue);
		} else {
			finish();
		}
	}	

	@Override
	public void TryAgain() {
		OnCoonectionErrorButtonClicked(true);
	}

	@Override
	public void OnExit() {
		OnCoonectionErrorButtonClicked(false);
	}

	private void ClearResultList(){
		if (m_bisSmallLayout) {
			m_lstSearchResultList.setAdapter(null);
		}
		else{
			m_gvSearchResultList.setAdapter(null);
		}
		m_SearchListAdapter = null;
	}
	
	private void SetLoadingVisibility(int iVisibility) {
		m_lblLoading.setVisibility(iVisibility);
		m_prgLoading.setVisibility(iVisibility);		
	}

	private void SetEmptyResultMessageVisibility(boolean bVisible) {
		m_lblEmptyResult.setVisibility(bVisible ? View.VISIBLE : View.GONE);		
		m_imgEmptyResult.setVisibility(bVisible ? View.VISIBLE : View.GONE);		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (m_bSearchInterrupted) {
			m_bSearchInterrupted = false;
			DoSearch(m_sSearchValue);
		}
	}

	@Override
	public void onPause() {
		if (m_AsyncSearcher != null)
		{
			// Stops the search when the window leaves the foreground; its events are then ignored,
			// and returning restarts it if it was still loading.
			if (m_prgLoading.getVisibility() == View.VISIBLE) {
				m_bSearchInterrupted = true;
			}
			m_AsyncSearcher.CancelThread();
		}
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored even when negative, and is saved with the instance state for the
		// next scroll restore.
		if (position >= 0) {
			CILSearchResult Content = m_SearchListAdapter.getItem(position);

			if (Content != null) {
				showMediaContent(Content);
			}
		}
		
		m_iLastSelectedContentPos = position;
	}

	private void showMediaContent(CILSearchResult Content) {
		// Videos open the video detail screen and everything else opens the audio one; both get
		// the result ID and the current history bar items.
		if (Content.IsVideo == true) {
			Intent mediaContent = new Intent(SearchWindow.this, VODContentDetail.class);
			mediaContent.putExtra("ContentID", Content.ID);
			mediaContent.putExtra("HSBar", m_HistoryBar.GetAllItems());
			startActivity(mediaContent);
		} else {
			Intent mediaContent = new Intent(SearchWindow.this, AODContentDetail.class);
			mediaContent.putExtra("ContentID", Content.ID);
			mediaContent.putExtra("HSBar", m_HistoryBar.GetAllItems());
			startActivity(mediaContent);
		}
	}

	public void OnButtonClick(View v) {
		// Only the back button is handled, and it goes through onBackPressed so the history item
		// is removed as well.
		if (v.getId() == R.id.btnBack) {
			SearchWindow.this.onBackPressed();
		}
	}	

	@Override
	public void onStop(){
		if (m_AsyncSearcher != null)
		{
			m_AsyncSearcher.CancelThread();
		}

		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The last history item is removed before the default back handling finishes the window.
		m_HistoryBar.RemoveItem();

		super.onBackPressed();
	}		
}
