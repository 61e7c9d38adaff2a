/*
 * Activity that lists the stored play lists and shows the items of one chosen list in a fragment
 * panel beside that list. Each resume starts the play service if the shared CSettings flag says it
 * is not running, then reloads every list from obvaRenDB and checks the last selected row again.
 * Creating and removing lists goes through two dialogs that call back into this activity, which
 * writes to the database and then refreshes the list and the fragment. An edit flag is shared with
 * the adapter and the fragment, and leaving edit mode, by button or back key, calls
 * AODPlayService.RequestChangePlayList.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.ArrayList;
import java.util.Random;

public class PlayListManagement extends BaseActivity implements
	AdapterView.OnItemClickListener,
	PlayListNameInputDialog.CreatePlayListHandler,
	PlayListManagement_Adapter.OnPlayListClickHandler,
	PlayListItemManagementFragment.PlayListItemHandler,
	PlayListRemoveDialog.RemovePlayListHandler
{
	//Member variables
	private ArrayList<CILPlayList> m_PlayListArr;
	private ListView m_lstPlayList;
	private PlayListManagement_Adapter m_PlayListAdapter;
	private PlayListItemManagementFragment m_Fragment;
	/**
	 * Row whose list the fragment shows; onItemClick sets it, and LoadAllPlayList resets it to 0
	 * when the reloaded list has no row at that position.
	 */
	private int m_LastSelectedItemPosition;
	/**
	 * Edit flag pushed to the adapter, to the current fragment and into the arguments of every
	 * fragment ShowPlayListItem builds.
	 */
	private boolean m_bisEditable;
	/**
	 * Five drawable ids; a new play list takes one of them at random in OnOkPress(String).
	 */
	private int[] m_PlayListIcons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setParentActivityType(6);
		setContentView(R.layout.activity_play_list_management);
		Init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setParentActivityType(6);
		
		// The static flag in CSettings is set right after startService, so later resumes of this
		// or any other activity reading it skip the start.
		if(!CSettings.IsAODPlayServiceRunning) {
			startService(new Intent(this, AODPlayService.class));
			CSettings.IsAODPlayServiceRunning = true;
		}
		// Reloading here rather than in onCreate picks up database changes made while the activity
		// was not in front.
		LoadAllPlayList();
	}
	
	private void  Init(){
		//member Initials
		m_LastSelectedItemPosition = 0;
		m_bisEditable = false;
		m_PlayListArr = null;
		
		//UI Reference
		m_lstPlayList = (ListView)findViewById(R.id.lstPlayListManagement);
		m_lstPlayList.setOnItemClickListener(this);
		
		//Set Font of the Views
		((TextView)findViewById(R.id.lblContentTitle)).setTypeface(m_Font);
		((TextView)findViewById(R.id.lblEmptyList)).setTypeface(m_Font);
		
		//Initialize Play List Icons
		CreatePlayListIconArr();
	}
	
	private void CreatePlayListIconArr()
	{
		// OnOkPress(String) indexes this array with nextInt(5), so its size and that bound must
		// change together.
		m_PlayListIcons = new int[5];
		m_PlayListIcons[0] = R.drawable.playlist_icon1;
		m_PlayListIcons[1] = R.drawable.playlist_icon2;
		m_PlayListIcons[2] = R.drawable.playlist_icon3;
		m_PlayListIcons[3] = R.drawable.playlist_icon4;
		m_PlayListIcons[4] = R.drawable.playlist_icon5;
	}
	
	private void LoadAllPlayList() {
		obvaRenDB db = new obvaRenDB(this);
		m_PlayListArr = db.GetAllPlayList();
		// The old adapter is detached before a new one is built over the freshly loaded list.
		m_lstPlayList.setAdapter(null);
		m_PlayListAdapter= new PlayListManagement_Adapter(this, m_PlayListArr, this);
		m_lstPlayList.setAdapter(m_PlayListAdapter);
		// Single choice makes setItemChecked mark exactly one row.
		m_lstPlayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Reselects the last position if it still exists, else the first; with null or zero play
		// lists the empty panel is shown and the fragment is given id -1.
		if(m_PlayListArr != null && m_PlayListArr.size() > 0 && m_PlayListArr.size() <= m_LastSelectedItemPosition)
			m_LastSelectedItemPosition = 0;
		if(m_PlayListArr != null && m_PlayListArr.size() > m_LastSelectedItemPosition) {
			m_lstPlayList.setItemChecked(m_LastSelectedItemPosition, true);
			m_lstPlayList.setSelection(m_LastSelectedItemPosition);
			
			// Edit mode is pushed to the adapter before the fragment is built, so rows and
			// fragment start in the same mode.
			m_PlayListAdapter.setEditMode(m_bisEditable);
			ShowPlayListItem(
				m_PlayListAdapter.getItem(m_LastSelectedItemPosition).ID, 
				m_PlayListAdapter.getItem(m_LastSelectedItemPosition).NAME,
				m_PlayListAdapter.getItem(m_LastSelectedItemPosition).ImageName
			);
			
			m_lstPlayList.setVisibility(View.VISIBLE);
			findViewById(R.id.EmptyListPanel).setVisibility(View.GONE);
		}else {
			m_lstPlayList.setVisibility(View.GONE);
			findViewById(R.id.EmptyListPanel).setVisibility(View.VISIBLE);
			ShowPlayListItem(-1, "", CSettings.getPlayListImageName(-1));
		}
	}
	
	/**
	 * Both new-play-list buttons open the same name dialog, whose OK comes back to
	 * OnOkPress(String). The edit button flips edit mode; turning it off also asks the play
	 * service to change play list, the same steps onBackPressed takes.
	 */
	public void OnButtonClick(View v) {
		switch(v.getId()) 
		{
		case R.id.btnNewPlayList:
		case R.id.btnCreateNewPlayList:
			PlayListNameInputDialog dialog = new PlayListNameInputDialog(this, this);
			dialog.show();
			break;
		case R.id.btnEditPlayListItem:
			if(m_bisEditable) {
				m_bisEditable = false;
				m_PlayListAdapter.setEditMode(m_bisEditable);
				AODPlayService.RequestChangePlayList(this);
				
				Toast playlist_messages_edit = Toast.makeText(this, getString(R.string.play_list_edit_disable_messsage), 1000);
				playlist_messages_edit.show();
			}else {
				m_bisEditable = true;
				m_PlayListAdapter.setEditMode(m_bisEditable);

				Toast playlist_messages_edit = Toast.makeText(this, getString(R.string.play_list_edit_enable_messsage), 1000);
				playlist_messages_edit.show();
			}
			
			if(m_Fragment != null)
				m_Fragment.setEditMode(m_bisEditable);
			
			// Redraws rows so the remove buttons appear or hide with the new mode.
			m_PlayListAdapter.notifyDataSetChanged();
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CILPlayList playList = m_PlayListAdapter.getItem(position);
		ShowPlayListItem(playList.ID, playList.NAME, playList.ImageName);
		m_LastSelectedItemPosition = position;
	}
	
	/**
	 * Each call builds a new fragment that replaces the one in the panel, so m_Fragment always
	 * points at the latest. The id -1 with an empty name stands for no list and is used when there
	 * are none.
	 */
	private void ShowPlayListItem(int iPlayListID, String strPlayListName, String imageName){
		//Call to Show Fragmen to show playlist item
		m_Fragment = new PlayListItemManagementFragment(this);
		
		Bundle bundle = new Bundle();
		bundle.putInt("PlayListID", iPlayListID);
		bundle.putString("PlayListName", strPlayListName);
		bundle.putString("AODLogoImageName", imageName);
		bundle.putBoolean("EditMode", m_bisEditable);
		
		m_Fragment.setArguments(bundle);
		
		getFragmentManager().beginTransaction().replace(R.id.PlayListItemFragment, m_Fragment).commit();
	}
	
	@Override
	public void OnOkPress(String PlayListName) {
		//Create Play List into the Database
		obvaRenDB db = new obvaRenDB(this);

		Random rnd = new Random();
		int playListIcon = m_PlayListIcons[rnd.nextInt(5)];
		
		db.CreatePlayList(PlayListName, CSettings.getPlayListImageName(playListIcon));
		
		//Call to Refresh the Play List
		LoadAllPlayList();
	}

	@Override
	public void onRemovePlayList(int playListId, int position) {
		obvaRenDB db = new obvaRenDB(this);
		
		PlayListRemoveDialog removeDialog = new PlayListRemoveDialog(
			this, 
			this, 
			db.GetPlayListName(playListId), 
			playListId, 
			position
		);
		removeDialog.show();
	}

	@Override
	public void onListItemRemove() {
		m_PlayListArr.get(m_LastSelectedItemPosition).ITEM_COUNT--;
		m_PlayListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed()
	{
		if(m_bisEditable)
		{
			m_bisEditable = false;
			m_PlayListAdapter.setEditMode(m_bisEditable);
			AODPlayService.RequestChangePlayList(this);
			
			if(m_Fragment != null)
				m_Fragment.setEditMode(m_bisEditable);
			
			m_PlayListAdapter.notifyDataSetChanged();
			Toast playlist_messages_edit = Toast.makeText(this, getString(R.string.play_list_edit_disable_messsage), 1000);
			playlist_messages_edit.show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void OnOkPress(int iPlayListID, int playlistPosition) {
		//Remove from Database 
		obvaRenDB db = new obvaRenDB(this);
		db.RemovePlayList(iPlayListID);
		
		//Vibrate the Device
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 400 ms to mark the removal.
		vibe.vibrate(400);
		
		//Remove from List 
		m_PlayListArr.remove(playlistPosition);
		m_PlayListAdapter.notifyDataSetChanged();
		
		CILPlayList nextPlaylist = m_PlayListAdapter.getItem(0);
		if(nextPlaylist != null) {
			m_lstPlayList.performItemClick(m_lstPlayList.getChildAt(0), 0, m_lstPlayList.getFirstVisiblePosition()); 
		}else {
			m_lstPlayList.setVisibility(View.GONE);
			findViewById(R.id.EmptyListPanel).setVisibility(View.VISIBLE);
			ShowPlayListItem(-1, "", CSettings.getPlayListImageName(R.drawable.playlist_icon1));
		}
	}
	
}
