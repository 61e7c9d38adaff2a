/*
 * Fragment that fills the navigation drawer with CDrawerItem entries, each holding the Intent
 * started when its row is tapped. InitDrawer rebuilds the list from scratch on resume, on the
 * first slide of each opening, and on open when no slide came first. The entry whose type equals
 * the static ParentActivityType is left out, so the current screen does not list itself. While the
 * audio play service runs, an ILAODControl fragment replaces the playlist entry, and closing the
 * drawer may kill that controller. The host must set a DrawerActionHandler, which onPause calls.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.assets.UserAssets;
import com.fenvovo.obvaren.ipmediamobile.channels.MediaChannel;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.MainLauncher;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.PlayListManagement;
import com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory.ContentCategory;
import com.fenvovo.obvaren.ipmediamobile.ondemand.play.ILAODControl;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.ArrayList;

public class ILQuickMenu extends BaseFragment implements DrawerLayout.DrawerListener
{
	//
	// Interface Declaration
	//
	public interface DrawerActionHandler
	{
		/**
		 * Supplied by the host through SetDrawerActionHandler and called in onPause, so it must be
		 * set before the fragment first pauses.
		 */
		void CloseDrawer();
	}
	
	public interface AodPlayerHandler
	{
		/**
		 * Passed to ILAODControl so the drawer can rebuild its rows when the audio controller
		 * closes.
		 */
		void OnAodClosed();
	}
	
	//
	// Constant Variable Declaration
	//
	public static final int NONE = 0;
	/**
	 * Item type codes checked against ParentActivityType by AddDrawerItem; with the default NONE
	 * no entry matches, so every typed entry is shown.
	 */
	public static final int MAIN_MENU = 1;
	public static final int TV = 2;
	public static final int VOD = 3;
	public static final int Radio = 4;
	public static final int AOD = 5;
	public static final int PLAY_LIST_MANAGEMENT = 6;
	public static final int MY_MEDIAS = 7;
		
	//
	// Variables Declaration
	//
	private Activity m_CurrentActivity;
	private ArrayList<CDrawerItem> m_DrawerItems;
	private ListView m_lstDrawerItem;
	private DrawerActionHandler m_ActionHandler;
	private ILAODControl m_Fragment;
	
	/**
	 * Set by the first slide event and cleared on close, so one opening rebuilds the list only
	 * once.
	 */
	private boolean m_bStartSliding;
	/**
	 * Read from the CanKillService argument with default true; it stays false when the fragment
	 * has no arguments at all.
	 */
	private boolean m_bCanKill;
	
	/**
	 * Static and shared by every instance; a host sets it to its own type code to hide its own
	 * entry.
	 */
	public static int ParentActivityType = NONE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		UpdateLanguageAndResources();
		
		Bundle extras = getArguments();
		if (extras != null)
		{
			m_bCanKill = extras.getBoolean("CanKillService", true);
		}
	}
	
	private void UpdateLanguageAndResources()
	{        
        // Load the app language from the database if not set yet
        if (CSettings.CurrentLanguageID == 0)
        {
            obvaRenDB DB = new obvaRenDB(getActivity());
            CSettings.CurrentLanguageID = DB.GetAppLang();
        }
        
        CSettings.UpdateResourceLanguage(getResources());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Applied again here because the language may have changed since onCreate.
		UpdateLanguageAndResources();
		View RootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		
		// Only prepares an empty list and the ListView; rows are filled later by InitDrawer in
		// onResume.
		Init();
		InitVariable();
		InitControls(RootView);
		
		return RootView;
	}
	
	private void Init()
	{
		m_DrawerItems = new ArrayList<CDrawerItem>();
		m_bStartSliding = false;
	}
	
	private void InitControls(View Root)
	{
		m_lstDrawerItem = (ListView) Root.findViewById(R.id.lstDrawerItem);	
		m_lstDrawerItem.setOnItemClickListener(onDrawerItemClick);
	}
	
	private void GenerateDrawerItems()
	{
		CDrawerItem SingleItem;
		Intent itnAction;
		
		// Main menu
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.main_menu_name);
		SingleItem.ResLogoID = R.drawable.navigation_item_mainmenu;
		itnAction = new Intent(getActivity(), MainLauncher.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainLauncher and closes the screens
		// above it instead of stacking a new copy.
		itnAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		SingleItem.Action = itnAction;
		AddDrawerItem(SingleItem, MAIN_MENU);
	
		// TV
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.tv);
		SingleItem.ResLogoID = R.drawable.navigation_item_tv;
		itnAction = new Intent(getActivity(), MediaChannel.class);
		// The same MediaChannel screen serves TV here and radio below, chosen by this extra.
		itnAction.putExtra("LoadTvChannels", true);
		SingleItem.Action = itnAction;
		AddDrawerItem(SingleItem, TV);
	
		// VOD
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.vod_app_name);
		SingleItem.ResLogoID = R.drawable.navigation_item_vod;
		itnAction = new Intent(getActivity(), ContentCategory.class);
		// LoadVOD switches ContentCategory between the VOD and AOD entries; both pass CategoryID
		// 0.
		itnAction.putExtra("LoadVOD", true);
		itnAction.putExtra("CategoryID", 0);
		SingleItem.Action = itnAction;	
		AddDrawerItem(SingleItem, VOD);
	
		// Radio
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.radio);
		SingleItem.ResLogoID = R.drawable.navigation_item_radio;
		itnAction = new Intent(getActivity(), MediaChannel.class);
		itnAction.putExtra("LoadTvChannels", false);
		SingleItem.Action = itnAction;	
		AddDrawerItem(SingleItem, Radio);
	
		// AOD
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.aod_app_name);
		SingleItem.ResLogoID = R.drawable.navigation_item_aod;	
		itnAction = new Intent(getActivity(), ContentCategory.class);
		itnAction.putExtra("LoadVOD", false);
		itnAction.putExtra("CategoryID", 0);
		SingleItem.Action = itnAction;
		AddDrawerItem(SingleItem, AOD);
		
		// My medias (purchased assets)
		SingleItem = new CDrawerItem();
		SingleItem.ItemName = getString(R.string.my_medias);
		SingleItem.ResLogoID = R.drawable.navigation_item_my_media;
		SingleItem.Action = new Intent(getActivity(), UserAssets.class);
		AddDrawerItem(SingleItem, MY_MEDIAS);
		
		// Check if new version is available
		if (CSettings.NewUpdateAvailable)
		{
			SingleItem = new CDrawerItem();
			SingleItem.ItemName = getString(R.string.update_title);
			SingleItem.ResLogoID = R.drawable.download_app;
			SingleItem.Action = new Intent(Intent.ACTION_VIEW, Uri.parse(CSettings.NewUpdateUrl));
			// Added directly rather than through AddDrawerItem, so no ParentActivityType hides it;
			// it opens the update URL with ACTION_VIEW.
			m_DrawerItems.add(SingleItem);
	    }
	}
	
	private void AddDrawerItem(CDrawerItem Item, int iItemType)
	{
		// Example: with ParentActivityType set to TV, the TV entry is skipped while the other
		// types are added in order.
		if (ParentActivityType != iItemType)
		{
			m_DrawerItems.add(Item);	
		}
	}
		
	private void setDrawerItems() 
	{
		// A new adapter is installed each time, so the rows read the list object InitDrawer just
		// created.
		m_lstDrawerItem.setAdapter(null);
		DrawerListItemAdapter Adapter = new DrawerListItemAdapter(m_CurrentActivity, m_DrawerItems);        
		m_lstDrawerItem.setAdapter(Adapter);
		setListViewHeightBasedOnChildren(m_lstDrawerItem);
	}
	
	private void InitVariable()
	{
		m_CurrentActivity = getActivity();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		InitDrawer();
	}
	
	@Override
	public void onPause()
	{
		// A null handler throws here, which is why SetDrawerActionHandler is required.
		m_ActionHandler.CloseDrawer();
		
		super.onPause();
	}
	
	private void InitDrawer()
	{
		UpdateLanguageAndResources();
		// A fresh list each time; the old adapter keeps the previous list until setDrawerItems
		// installs a new one.
		m_DrawerItems = new ArrayList<CDrawerItem>();
		
		// Runs before ManageDrawerItems so the playlist entry, when present, becomes the first
		// row.
		ManageAudioController();
		ManageDrawerItems();	
	}
	
	private void ManageAudioController()
	{
		// Both the settings flag and the service's own isAlive must hold before the player control
		// is placed in AodPlayControlFragment.
		if (CSettings.IsAODPlayServiceRunning && AODPlayService.isAlive)
		{
			m_Fragment = new ILAODControl();
			m_Fragment.SetAODPLayerHandler(m_AodHandler);
			getFragmentManager().beginTransaction().replace(R.id.AodPlayControlFragment, m_Fragment).commit();
		}
		else
		{
			CDrawerItem SingleItem = new CDrawerItem();
			SingleItem.ItemName = getString(R.string.playlist_title);
			SingleItem.ResLogoID = R.drawable.navigation_item_playlist;
			SingleItem.Action = new Intent(m_CurrentActivity, PlayListManagement.class);
			AddDrawerItem(SingleItem, PLAY_LIST_MANAGEMENT);
				
			if (m_Fragment != null)
			{
				// Removes a control left from an earlier build once the service is no longer
				// running.
				getFragmentManager().beginTransaction().remove(m_Fragment).commit();
			}	
		}
	}
	
	/**
	 * Rebuilds the rows with the playlist entry first, as ManageAudioController does when no
	 * service runs, then installs a new adapter through ManageDrawerItems.
	 */
	AodPlayerHandler m_AodHandler = new AodPlayerHandler()
	{
		@Override
		public void OnAodClosed()
		{
			CDrawerItem SingleItem = new CDrawerItem();
			// Cleared in place; setDrawerItems then binds a new adapter to this same list, and
			// that adapter is the one notified below.
			m_DrawerItems.clear();
			SingleItem.ItemName = getString(R.string.playlist_title);
			SingleItem.ResLogoID = R.drawable.navigation_item_playlist;
			SingleItem.Action = new Intent(m_CurrentActivity, PlayListManagement.class);
			AddDrawerItem(SingleItem, PLAY_LIST_MANAGEMENT);
			
			ManageDrawerItems();
			
			((DrawerListItemAdapter) m_lstDrawerItem.getAdapter()).notifyDataSetChanged();
		}
	};
	
	private void ManageDrawerItems()
	{
		GenerateDrawerItems();
		setDrawerItems();
	}
	
	public void onDrawerClosed(View drawerView) 
	{
		// Ends the sliding phase so the next opening rebuilds again; the controller is killed only
		// when the CanKillService argument allowed it.
		m_bStartSliding = false;
		if (m_Fragment != null && m_bCanKill)
		{
			m_Fragment.KillController();
		}
	}
		
	public void onDrawerOpened(View drawerView)
	{
		// Language is refreshed even when a slide has already rebuilt the list.
		CSettings.UpdateResourceLanguage(getResources());
		
		// An open that arrives without a prior slide rebuilds here; after a slide the list is
		// already current.
		if (!m_bStartSliding)
		{
			InitDrawer();
		}
	}

	public void onDrawerSlide(View drawerView, float slideOffset) 
	{
		if (!m_bStartSliding)
		{
			InitDrawer();
			m_bStartSliding = true;
		}
	}

	public void onDrawerStateChanged(int newState) 
	{
	}
	
	AdapterView.OnItemClickListener onDrawerItemClick = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// position indexes m_DrawerItems directly, which matches the rows because the adapter
			// shares this list.
			CDrawerItem Item = m_DrawerItems.get(position);			
			startActivity(Item.Action);
			// Cleared after every navigation from the drawer.
			CSettings.LoadedContentCategoryID = 0;
		}
	};
	
	public void SetDrawerActionHandler(DrawerActionHandler ActionHandler)
	{
		m_ActionHandler = ActionHandler;
	}
	
	/**
	 * Sizes the ListView to show every row without scrolling: each row is measured through the
	 * adapter and the heights are summed with the dividers.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null)
		{
			return;
		}
		
		// UNSPECIFIED mode carries the list width as the size but places no limit on the measured
		// width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    // Starts with a fixed 14 pixels; example: three rows of 48 px with a 1 px divider give 14
	    // + 144 + 2 = 160.
	    int totalHeight = 14;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) 
	    {
	        view = listAdapter.getView(i, view, listView);
	        if (i == 0)
	        {
	            // Only the first row gets layout params; later calls hand this view back as
	            // convertView, so the same view is refilled and measured again.
	            view.setLayoutParams(new ViewGroup.LayoutParams
	                    (desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        
	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
}
