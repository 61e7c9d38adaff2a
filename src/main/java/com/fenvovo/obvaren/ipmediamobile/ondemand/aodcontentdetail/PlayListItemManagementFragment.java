/*
 * Shows the items of one stored playlist in a drag-sort list and starts their playback through
 * AODPlayService. The playlist id, name, image name and edit flag come from the saved state or the
 * arguments, and the items are loaded from obvaRenDB into a list that the adapter also renders.
 * When edit mode is on, reordering and removing change the database first and then the in-memory
 * list. A play click either starts the service and polls until a "ServiceStarted" broadcast
 * arrives, or broadcasts the list once and requests the selected position. A receiver, registered
 * in onResume and unregistered in onPause, keeps the playing-row highlight in step with the
 * service.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class PlayListItemManagementFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The handler is told after every item removal so the host can react.
     */
    public PlayListItemManagementFragment(PlayListItemHandler handler) {
        m_PlayListItemHandler = handler;
    }

    /**
     * With no handler, removals are not reported to anyone.
     */
    public PlayListItemManagementFragment () {
        m_PlayListItemHandler = null;
    }

    /**
     * Index of the item the service reports as playing in this playlist: -1 before any report and
     * -2 after the service is released.
     */
    private int m_PlayContentPosition;
    private DragSortController m_DragListController;
    private DragSortListView m_lstPlayListItem;
    private TextView m_lblEmptyMessage;
    private PlayListItemManagement_Adapter m_ItemAdapter;
    private ArrayList<CILPlayListItem> m_PlayListItem;
    private Activity m_CurrentActivity;
    private CILPlayListItem m_CurrentPlayItem;
    private CILPlayListItem m_SelectedListItem;
    /**
     * Index of the selected row; play requests send this index to the service.
     */
    private int m_iSelectedItemPosition;
    private BroadcastReceiver m_Receiver;
    private int m_iPlayContentID;
    private int m_iPlayContentDetailID;
    /**
     * Set by the "ServiceStarted" broadcast and cleared by "ReleaseService"; wait_play polls this
     * flag.
     */
    private boolean m_ServiceStarted;
    /**
     * Whether the current list has been broadcast to the service since the last service start,
     * reorder or removal.
     */
    private boolean m_bSendPlayList;
    private int m_iPlayListID;
    private String m_sPlayListName, m_iPlayListImageName;
    private boolean m_bCanEdit;
    private PlayListItemHandler m_PlayListItemHandler;

    public interface PlayListItemHandler {
        public void onListItemRemove();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_playlist_item_management, container, false);

        // Saved state takes precedence over the arguments; a missing playlist id becomes -1.
        if (savedInstanceState != null) {
            m_iPlayListID = savedInstanceState.getInt("PlayListID", -1);
            m_bCanEdit = savedInstanceState.getBoolean("EditMode", false);
            m_sPlayListName = savedInstanceState.getString("PlayListName");
            m_iPlayListImageName = savedInstanceState.getString("AODLogoImageName");
        } else {
            m_iPlayListID = getArguments().getInt("PlayListID", -1);
            m_bCanEdit = getArguments().getBoolean("EditMode", false);
            m_sPlayListName = getArguments().getString("PlayListName");
            m_iPlayListImageName = getArguments().getString("AODLogoImageName");
        }

        // The order matters: Init builds the list view, InitPlayListItems needs that view to
        // attach the adapter, and setEditMode needs both.
        Init(RootView);
        InitPlayListItems(RootView);
        setEditMode(m_bCanEdit);
        return RootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and is paired with the unregister call in
        // onPause.
        registerBroadcastReciever();
        // Asks for the current playback info so the highlight catches up with anything that
        // changed while paused.
        if (AODPlayService.isPlaying)
            AODPlayService.RequestGetPlayBackInfo(m_CurrentActivity, 1);
    }

    @Override
    public void onPause() {
        m_CurrentActivity.unregisterReceiver(m_Receiver);
        super.onPause();
    }

    private void Init(View Root) {
        m_CurrentActivity = getActivity();
        m_PlayContentPosition = -1;
        m_iSelectedItemPosition = 0;
        m_bSendPlayList = false;
        m_ServiceStarted = false;
        // An empty item lets the code read DetailID before the service has reported anything.
        m_CurrentPlayItem = new CILPlayListItem();
        m_lblEmptyMessage = (TextView) Root.findViewById(R.id.lblEmptyItemMessage);
        m_lblEmptyMessage.setTypeface(m_Font);
        setPlayListView(Root);
    }

    private void setPlayListView(final View Root) {

        m_lstPlayListItem = ((DragSortListView) Root.findViewById(R.id.lstPlayListItemManagement));
        m_lstPlayListItem.setSelected(true);
        m_lstPlayListItem.setOnItemClickListener(this);
        m_lstPlayListItem.setDropListener(onDrop);
        m_lstPlayListItem.setRemoveListener(onRemove);

        // The whole row is the drag handle, a click on btnRemove triggers onRemove, and a drag
        // starts only on a long press.
        m_DragListController = new DragSortController(m_lstPlayListItem);
        m_DragListController.setDragHandleId(R.id.playListItemRow);
        m_DragListController.setClickRemoveId(R.id.btnRemove);

        m_lstPlayListItem.setFloatViewManager(m_DragListController);
        m_lstPlayListItem.setOnTouchListener(m_DragListController);
        m_DragListController.setDragInitMode(DragSortController.ON_LONG_PRESS);
    }

    private void InitPlayListItems(View Root) {
        obvaRenDB db = new obvaRenDB(m_CurrentActivity);
        m_PlayListItem = db.GetPlayListItem(m_iPlayListID);

        m_ItemAdapter = new PlayListItemManagement_Adapter(m_CurrentActivity, m_PlayListItem, onRemove);
        m_lstPlayListItem.setAdapter(m_ItemAdapter);
        m_lstPlayListItem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The first row starts out checked, and the adapter compares it with the current play item
        // to choose its icon.
        if (m_PlayListItem.size() > 0) {
            m_lstPlayListItem.setItemChecked(0, true);
            m_ItemAdapter.setSelectedItem(m_PlayListItem.get(0).DetailID, m_CurrentPlayItem.DetailID, 0, m_PlayContentPosition, onPlayButtonClick);
            m_lblEmptyMessage.setVisibility(View.GONE);
        } else {
            m_lstPlayListItem.setVisibility(View.GONE);
            m_lblEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // The database is reordered with the old indexes first, then the memory list
                    // is changed to match; for example, dropping from 0 to 2 turns [A,B,C] into
                    // [B,C] and then [B,C,A].
                    if (from != to) {
                        obvaRenDB db = new obvaRenDB(m_CurrentActivity);
                        db.ChangePlayListItemOrder(m_PlayListItem, from, to);
                        CILPlayListItem item = m_PlayListItem.get(from);
                        m_PlayListItem.remove(item);
                        m_PlayListItem.add(to, item);
                        // The service's copy is now stale, so the next play rebroadcasts the list.
                        m_bSendPlayList = false;
                        m_ItemAdapter.notifyDataSetChanged();
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The database row is deleted while the index still points at the item, before the
            // item leaves the memory list.
            obvaRenDB db = new obvaRenDB(m_CurrentActivity);
            db.DeleteItemFromPlayList(m_iPlayListID, m_PlayListItem.get(which)._id);

            Vibrator v = (Vibrator) m_CurrentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            m_PlayListItem.remove(which);
            m_bSendPlayList = false;

            // When the last item goes, the list is hidden instead of being refreshed and the empty
            // message is shown.
            if (m_PlayListItem.size() > 0) {
                m_ItemAdapter.notifyDataSetChanged();
            } else {
                m_lstPlayListItem.setVisibility(View.GONE);
                m_lblEmptyMessage.setVisibility(View.VISIBLE);
            }

            // If the removed row was the selected one, the selection moves to row 0 through the
            // normal click path.
            if (m_iSelectedItemPosition == which && m_PlayListItem.size() > 0) {
                m_lstPlayListItem.performItemClick(m_lstPlayListItem.getChildAt(0), 0, m_lstPlayListItem.getFirstVisiblePosition());
            }

            if (m_PlayListItemHandler != null) {
                m_PlayListItemHandler.onListItemRemove();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passing the current play item's DetailID lets the adapter decide whether the selected
        // row is the one playing (no play button) or shows a play button.
        m_iSelectedItemPosition = position;
        m_SelectedListItem = m_ItemAdapter.getItem(position);
        m_lstPlayListItem.setItemChecked(position, true);
        m_ItemAdapter.setSelectedItem(m_SelectedListItem.DetailID, m_CurrentPlayItem.DetailID, position, m_PlayContentPosition, onPlayButtonClick);
        m_ItemAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onPlayButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner stays on the selected row until a matching GetPlayBackInfo broadcast
            // turns it off.
            m_ItemAdapter.ShowLoading(true);
            m_ItemAdapter.notifyDataSetChanged();
            playAudio();
        }
    };

    /**
     * The Handler binds to the looper of the thread that constructs the fragment.
     */
    final Handler WaitPlayHandler = new Handler();
    /**
     * Reposts itself every 100 ms until the service has reported that it started, then plays; a
     * failure also reschedules the poll.
     */
    Runnable wait_play = new Runnable() {
        @Override
        public void run() {
            try {
                if (m_ServiceStarted)
                    playAudio();
                else
                    WaitPlayHandler.postDelayed(wait_play, 100);
            } catch (Exception e) {
                e.printStackTrace();
                WaitPlayHandler.postDelayed(wait_play, 100);
            }
        }
    };

    private void playAudio() {
        try {
            // On first start the poll is posted and the shared flag is set, so the playAudio call
            // from wait_play takes the else branch and sends the list to the new service.
            if (!CSettings.IsAODPlayServiceRunning) {
                WaitPlayHandler.post(wait_play);
                m_CurrentActivity.startService(new Intent(m_CurrentActivity, AODPlayService.class));
                CSettings.IsAODPlayServiceRunning = true;
                m_bSendPlayList = false;
            } else {
                // The playlist is broadcast once per service start and again after the list
                // changes. Other plays only send the position.
                if (!m_bSendPlayList)
                    sendPlayList();
                AODPlayService.RequestPlay(m_CurrentActivity, m_iSelectedItemPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Broadcasts the playlist id, name, image name and the whole item list, marks the list as sent
     * and stores this playlist as the last one used.
     */
    private void sendPlayList() {
        Intent intent = new Intent("PlayList");
        intent.putExtra("PlayListID", m_iPlayListID);
        intent.putExtra("PlayListName", m_sPlayListName);
        intent.putExtra("AODLogoImageName", m_iPlayListImageName);
        intent.putExtra("AODPlayList", m_PlayListItem);
        m_CurrentActivity.sendBroadcast(intent);
        m_bSendPlayList = true;
        obvaRenDB db = new obvaRenDB(m_CurrentActivity);
        db.SaveLastPlayListId(m_iPlayListID);
    }

    private void registerBroadcastReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GetPlayBackInfo");
        intentFilter.addAction("ServiceStarted");
        intentFilter.addAction("ReleaseService");
        m_Receiver = new MyReceiver();
        m_CurrentActivity.registerReceiver(m_Receiver, intentFilter);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Info about another playlist is ignored; otherwise the playing item becomes both the
            // selected item and the play item at its index, so that row shows the playing icon.
            if (action.equals("GetPlayBackInfo")) {
                Bundle bundle = intent.getExtras();
                m_iPlayContentID = bundle.getInt("PlayListID");
                m_iPlayContentDetailID = bundle.getInt("AODPlayContentID");

                if (m_iPlayContentID == m_iPlayListID) {
                    m_CurrentPlayItem = (CILPlayListItem) bundle.getSerializable("AODPlayIte,");
                    m_PlayContentPosition = bundle.getInt("CurrentPlayListIndex");
                    m_ItemAdapter.setSelectedItem(m_iPlayContentDetailID, m_iPlayContentDetailID, m_PlayContentPosition, m_PlayContentPosition, onPlayButtonClick);
                    m_ItemAdapter.ShowLoading(false);
                    m_ItemAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("ServiceStarted")) {
                // Unblocks the wait_play poll.
                m_ServiceStarted = true;
            } else if (action.equals("ReleaseService")) {
                m_ServiceStarted = false;
                ResetPlayInfo();
            }
        }
    }

    /**
     * The -2 position and the empty item clear the playing marker, and re-clicking row 0 redraws
     * the list with nothing playing.
     */
    private void ResetPlayInfo() {
        m_PlayContentPosition = -2;
        m_CurrentPlayItem = new CILPlayListItem();
        if (m_PlayListItem.size() > 0)
            m_lstPlayListItem.performItemClick(m_lstPlayListItem.getChildAt(0), 0, 0);
    }

    /**
     * Turns dragging, removing and sorting on or off together with the adapter's remove buttons;
     * it needs the views and adapter built in onCreateView.
     */
    public void setEditMode(boolean canEdit) {
        m_bCanEdit = canEdit;
        m_lstPlayListItem.setDragEnabled(canEdit);
        m_DragListController.setRemoveEnabled(canEdit);
        m_DragListController.setSortEnabled(canEdit);
        m_ItemAdapter.setDeleteMode(canEdit);
        m_ItemAdapter.notifyDataSetChanged();
    }
}
