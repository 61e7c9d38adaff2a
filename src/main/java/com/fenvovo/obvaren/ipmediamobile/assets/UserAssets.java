/*
 * Lists the user's purchased media assets. onCreate sets up the views and calls ShowUserAssets,
 * which either shows a no-network dialog or starts a UserAssetsDownloader whose callbacks fill the
 * list or show an empty state. Download failures open a retry dialog. Its choices, like the
 * no-network dialog's TryAgain and OnExit, either rerun ShowUserAssets or close the screen.
 * m_AssetsDownloader holds the latest task, which onPause cancels and onResume restarts if it had
 * not finished, and tapping a row opens a detail screen for that asset's ContentID.
 */
package com.fenvovo.obvaren.ipmediamobile.assets;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODContentDetail;
import com.fenvovo.obvaren.ipmediamobile.ondemand.vodcontentdetail.VODContentDetail;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILUserMediaAsset;
import fenvovo.obvaren.ilmenuclient.MenusClasses.MediaAssetType;

import java.util.ArrayList;

public class UserAssets extends BaseActivity implements LoadingDialog.NetworkHandler, AdapterView.OnItemClickListener, UserAssetsDownloader.DownloadAssetListHandler, LoadingDialog.TryAgainConnectHandler
{
	private TextView m_lblLoading;
	private ProgressBar m_prgLoading;
	private ListView m_lstAssetsList;
	private UserAssetsListAdapter m_UserAssetsListAdapter;
	private UserAssetsDownloader m_AssetsDownloader;
	/**
	 * Set in onPause when the downloader had not finished and cleared in onResume, so an
	 * interrupted load is restarted once.
	 */
	private boolean m_bResumeDownload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_assets);
		
		setParentActivityType(7);
		
		InitControls();
		ShowUserAssets();
	}
	
	private void InitControls()
	{
		m_lblLoading = (TextView)findViewById(R.id.lblLoading);
		m_prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
		
		SetFont(R.id.lblAppTitle);
		SetFont(m_lblLoading);
		SetFont(R.id.lblRemainingDays);
		SetFont(R.id.lblExpireDate);
		SetFont(R.id.lblPurchaseDate);
		SetFont(R.id.lblPurchaseTime);
		SetFont(R.id.lblTitle);
		SetFont(R.id.lblEmptyAssets);
		
		m_lstAssetsList = (ListView)findViewById(R.id.lstAssetsList);
		m_lstAssetsList.setOnItemClickListener(this);
		m_lstAssetsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
	
	private void ShowUserAssets()
	{
		//--- Check if a network is available or not
		if (!CNetworkChecker.isNetworkAvailable(this))
		{
			ShowNetworkUnavailableDialog();
		}
		else
		{
			// An older task is cancelled before its reference is replaced, so it is not left
			// running unreferenced.
			if(m_AssetsDownloader != null)
				m_AssetsDownloader.CancelThread(); 
				
			SetLoadingVisibility(View.VISIBLE);
			// Clearing the adapter empties the list while the loading indicator is shown.
			m_lstAssetsList.setAdapter(null);
			m_AssetsDownloader = new UserAssetsDownloader(this);
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// queuing behind them on the default serial executor.
			m_AssetsDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void ShowNetworkUnavailableDialog()
	{
		LoadingDialog loadingDialog = new LoadingDialog(this, 1);
		loadingDialog.setNetworkHandler(this);
		// Not cancelable by back or outside taps, so the screen goes on only through the dialog's
		// handler callbacks.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	private void SetLoadingVisibility(int Visibility)
	{
		m_lblLoading.setVisibility(Visibility);
		m_prgLoading.setVisibility(Visibility);
	}
	
	@Override
	public void OnDownloadCompleted(ArrayList<CILUserMediaAsset> AssetList) 
	{
		// A null list and an empty list both take the empty-state branch, which hides the list
		// view itself.
		if(AssetList != null && AssetList.size() > 0)
		{
			m_UserAssetsListAdapter = new UserAssetsListAdapter(this, AssetList);
			SetLoadingVisibility(View.GONE);
			m_lstAssetsList.setAdapter(m_UserAssetsListAdapter);
		}
		else
		{
			SetLoadingVisibility(View.GONE);
			findViewById(R.id.lblEmptyAssets).setVisibility(View.VISIBLE);
			findViewById(R.id.imgEmptyAssets).setVisibility(View.VISIBLE);
			m_lstAssetsList.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnDownloadFailed() 
	{
		ShowConnectionUnavailableDialog();
	}
	
	private void ShowConnectionUnavailableDialog()
	{
		LoadingDialog loadingDialog = new LoadingDialog(this, 2, this);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	@Override
	public void OnCoonectionErrorButtonClicked(boolean Refresh) 
	{
		// True retries the whole load, including the network check; false closes the screen.
		if(Refresh)
			ShowUserAssets();
		else
			this.finish();
	}
	
	public void OnButtonClick(View v) 
    {
        if(v.getId() == R.id.btnBack)
	        finish();
    }
	
	@Override
	public void onPause() 
	{
		// Cancel before super.onPause, so no result reaches this activity while it is in the
		// background. An unfinished download is started again in onResume.
		if(m_AssetsDownloader != null)
		{
			// Only an unfinished task marks the load for restart, because a FINISHED task has
			// already delivered its result.
			m_bResumeDownload = m_AssetsDownloader.getStatus() != AsyncTask.Status.FINISHED;
			m_AssetsDownloader.CancelThread();
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(m_bResumeDownload)
		{
			// The flag is cleared before reloading, so each pause causes at most one restart.
			m_bResumeDownload = false;
			ShowUserAssets();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(position > -1)
			OpenContentDetail(m_UserAssetsListAdapter.getItem(position));
	}
	
	private void OpenContentDetail(CILUserMediaAsset Content)
	{
		if(Content != null)
		{
			// Only VIDEO assets open the video detail screen; any other type opens the audio
			// detail screen, both given the asset's ContentID as an extra.
			if(Content.AssetType == MediaAssetType.VIDEO)
			{
				Intent mediaContent = new Intent(this, VODContentDetail.class); 	
				mediaContent.putExtra("ContentID", Content.ContentID);
				startActivity(mediaContent);
			}
			else
			{
				Intent mediaContent = new Intent(this, AODContentDetail.class); 	
				mediaContent.putExtra("ContentID", Content.ContentID);
				startActivity(mediaContent);
			}
		}
	}

	@Override
	public void TryAgain() 
	{
		// Retrying reruns the network check before a new download starts.
		ShowUserAssets();
	}

	@Override
	public void OnExit() 
	{
		finish();	
	}
}
