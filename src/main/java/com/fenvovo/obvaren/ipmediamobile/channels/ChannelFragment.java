/*
 * Shows a list of TV or radio channels, with the mode taken from the "LoadTvChannels" argument or
 * from saved state. Each start runs a ChannelListLoader on the thread pool. Its callbacks hide the
 * loading views and attach a ChannelListAdapter, redraw rows as channel info arrives, or open a
 * retry dialog on failure. Tapping a row or its timeshift button launches PlayTV or PlayRadio and
 * stores the row position in obvaRenDB, which is read back to scroll to and highlight that channel
 * later. The loader is cancelled on pause, on stop and before every reload.
 */
package com.fenvovo.obvaren.ipmediamobile.channels;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.channels.play.PlayRadio;
import com.fenvovo.obvaren.ipmediamobile.channels.play.PlayTV;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import java.util.ArrayList;

public class ChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener , ChannelListLoader.DownloadChannelListHandler , View.OnClickListener , LoadingDialog.TryAgainConnectHandler 
{
    private ChannelListAdapter m_ChannelListAdapter;
    private ChannelListLoader m_ChannelListLoader;
    private ListView m_lstChannelsList;
    private ProgressBar m_prgLoading;
    private TextView m_lblLoading;
    /**
     * Cleared in every onResume so that OnChannelInfoUpdated scrolls to the saved row only on the
     * first update after resuming, not on every refresh.
     */
    private boolean m_bSetPosition;   
    private boolean m_bLoadTvChannels;
    /**
     * Saved row index for the current mode; it is 0 when nothing has been stored yet.
     */
    private int m_iTopVisibleItemPosition;
    public boolean isLoadedChannel;
    private obvaRenDB m_obvaRenDB;

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        View RootView = inflater.inflate(R.layout.fragment_channel_list , container, false);
        m_bLoadTvChannels = getArguments().getBoolean("LoadTvChannels" , true);
        if (savedInstanceState != null) {
            // Saved state overrides the argument, so a recreated fragment keeps the mode it showed
            // last.
            m_bLoadTvChannels = savedInstanceState.getBoolean("LoadTvChannels" , true);
        }
        
        // Reading the saved position also creates m_obvaRenDB, which PlayChannel needs later to
        // store the new position.
        m_iTopVisibleItemPosition = getTopVisiblePosition(); 
        InitControls(RootView);
        
        return RootView;
    }
    
    private void InitControls ( View RootView ) {
        m_lblLoading = (TextView) RootView.findViewById(R.id.lblLoading);
        m_prgLoading = (ProgressBar) RootView.findViewById(R.id.prgLoading);
        
        m_lblLoading.setTypeface(m_Font);
        
        m_lstChannelsList = (ListView) RootView.findViewById(R.id.lstChannelList);
        m_lstChannelsList.setOnItemClickListener(this);
        m_lstChannelsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }
    
    @Override
    public void onStart ( ) {
        super.onStart();
        
        // Runs on every start, so coming back from a player reloads the whole list.
        LoadTvChannelList();
    }
    
    @Override
    public void onResume ( ) {
        super.onResume();
        
        m_bSetPosition = false;
        
        if (m_ChannelListAdapter != null) {
            // Read again because PlayChannel may have stored a new position while the player was
            // open; the offset of 2 leaves two rows above the saved one, e.g. saved 10 selects row
            // 8 as the top.
            m_iTopVisibleItemPosition = getTopVisiblePosition(); 
            m_lstChannelsList.setSelection(m_iTopVisibleItemPosition - 2); 
        }
    }
    
    private void LoadTvChannelList ( )
    {
        // Stop a loader that may still be running before a new one is created.
        if ( m_ChannelListLoader != null ){
            m_ChannelListLoader.CancelThread();
        }
        
        SetLoadingVisibility(View.VISIBLE); 
        
        // Old rows are removed while the loading indicator is visible.
        m_lstChannelsList.setAdapter(null);
        
        m_ChannelListLoader = null;
        m_ChannelListLoader = new ChannelListLoader(getActivity() , 64 , this.m_bLoadTvChannels , true);
        m_ChannelListLoader.SetEventListener(this);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        m_ChannelListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new Void[0]);
    }
    
    private void SetLoadingVisibility ( int visibility )
    {
        m_lblLoading.setVisibility(visibility); 
        m_prgLoading.setVisibility(visibility);
    }

    ///////////////////////////////////Events Listener////////////////////////////////////////

    @Override
    public void OnDownloadCompleted(ArrayList<ChannelItem> ChannelList)
    {
        // The saved position is passed so the adapter colours that channel's title, and this
        // fragment is the listener for the row timeshift buttons, handled in onClick.
        m_ChannelListAdapter = new ChannelListAdapter(getActivity() , ChannelList , this , m_iTopVisibleItemPosition , m_bLoadTvChannels);
        
        SetLoadingVisibility(View.GONE); 
        
        m_lstChannelsList.setAdapter(m_ChannelListAdapter);
        isLoadedChannel = true;
    }
    
    @Override
    public void OnChannelInfoUpdated ( )
    {
        // Redraw the rows from the adapter's items.
        m_ChannelListAdapter.notifyDataSetChanged();
        
        if (!m_bSetPosition){
            m_iTopVisibleItemPosition = getTopVisiblePosition(); 
            m_lstChannelsList.setSelection(m_iTopVisibleItemPosition - 2);
            m_bSetPosition = true;
        }
    }
    
    @Override
    public void OnDownloadFailed ( )
    {
        ShowConnectionUnavailableDialog();
    }
    
    private void ShowConnectionUnavailableDialog ( ){
        LoadingDialog loadingDialog = new LoadingDialog(getActivity() ,  2 , this);
        // The dialog can't be dismissed, so the user must choose retry or exit, and that choice
        // arrives in OnCoonectionErrorButtonClicked.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();    
    }
    
    @Override
    public void OnCoonectionErrorButtonClicked ( boolean tryAgain ) {
          if (tryAgain)
          {
              LoadTvChannelList();
          }
          else
          {
              // Declining to retry closes the whole host activity, not only this fragment.
              getActivity().finish();
          }
    }
    
    @Override
    public void onPause ( ) {
        // Stops the loader whenever the fragment leaves the foreground; onStart creates a new one.
        if (m_ChannelListLoader != null) {
            m_ChannelListLoader.CancelThread();
        }
        
        super.onPause();
    }
    
    //////////////////////////////////Channel List Events Listener/////////////////////
    
    @Override
    public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
        PlayChannel(position , false); 
    }
    
    @Override
    public void onClick ( View v )
    {
        if (v.getId() == R.id.btnPlayAtTimeshift)
        {
            // The adapter tags each visible timeshift button with its row position; a button
            // without a tag is ignored.
            Object objTag = v.getTag();
            if (objTag != null)
            {
                //Play channel with given positon
                PlayChannel(Integer.parseInt(objTag.toString()) , true); 
            }
        }
    }
    
    private void PlayChannel ( int position , boolean isTimeShift )
    {
        // Ignores clicks that arrive before the list is loaded, and negative positions.
        if (m_ChannelListAdapter == null || position <= -1) {
            return; 
        }
        
        ChannelItem Channel = m_ChannelListAdapter.getItem(position); 
            
        if (Channel != null){
            if (m_bLoadTvChannels) {
                ShowTvPayer(Channel , isTimeShift);
            }
            else{
                ShowRadioPayer(Channel , isTimeShift);
            }
            
            // Stored after the player is launched; onResume reads it back to scroll there when the
            // user returns.
            this.m_obvaRenDB.SaveRecentChannelPosition(m_bLoadTvChannels , position);
        }
    }

    private void ShowTvPayer ( ChannelItem Channel , boolean isTimeShift )
    {
        Intent TvPlayer = new Intent(getActivity() , PlayTV.class);
        TvPlayer.putExtra("ChannelID" , Channel.ChannelID);
        TvPlayer.putExtra("ChannelCode" , Channel.ChannelCode);
        TvPlayer.putExtra("ChannelTitle" , Channel.ChannelTitle);
        TvPlayer.putExtra("ChannelLogoImageID" , Channel.ChannelLogoImageID);
        TvPlayer.putExtra("LoadTvChannels" , this.m_bLoadTvChannels);
        // The timeshift date is sent only for a timeshift-button click on a channel that has one,
        // so a plain row tap starts playback without it.
        if (Channel.RecentTimeShiftDate > 0 && isTimeShift ) {
            TvPlayer.putExtra("RecentTimeShiftDate" , Channel.RecentTimeShiftDate);
        }
        
        startActivity(TvPlayer);
    }

    private void ShowRadioPayer ( ChannelItem Channel , boolean isTimeShift )
    {
        Intent RadioPlayer = new Intent(getActivity() , PlayRadio.class);
        RadioPlayer.putExtra("ChannelID" , Channel.ChannelID);
        RadioPlayer.putExtra("ChannelCode" , Channel.ChannelCode);
        RadioPlayer.putExtra("ChannelTitle" , Channel.ChannelTitle);
        RadioPlayer.putExtra("ChannelLogoImageID" , Channel.ChannelLogoImageID);
        RadioPlayer.putExtra("LoadTvChannels" , this.m_bLoadTvChannels);
        // Radio players also get the channel URL; the TV intent carries no URL.
        RadioPlayer.putExtra("RadioChannelURL" , Channel.URL);
        if (Channel.RecentTimeShiftDate > 0 && isTimeShift ) {
            RadioPlayer.putExtra("RecentTimeShiftDate" , Channel.RecentTimeShiftDate);
        }
        
        startActivity(RadioPlayer);
    }
    
    @Override
    public void onSaveInstanceState ( Bundle outState )
    {
        outState.putBoolean("LoadTvChannels" , m_bLoadTvChannels);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStop ( ) {
        if (m_ChannelListLoader != null) {
            m_ChannelListLoader.CancelThread();
        }
        
        super.onStop();
    }

    private int getTopVisiblePosition(){
        m_obvaRenDB = new obvaRenDB(getActivity());
        String lastPos = m_obvaRenDB.GetRecentChannelPosition(m_bLoadTvChannels);
        // A null or empty stored value gives 0, e.g. when nothing has been saved for radio yet,
        // the list opens at the top.
        return lastPos != null && !lastPos.isEmpty() ? Integer.valueOf(lastPos) : 0;
    }
    
    
    
}
