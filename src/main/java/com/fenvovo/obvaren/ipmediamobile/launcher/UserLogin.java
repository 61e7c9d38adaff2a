/*
 * Screen that lists the users stored in the database, lets one be picked and, if the checkbox is
 * ticked, made the default, then returns to MainLauncher. The selection is kept in the ListView's
 * single-choice state, which SwitchUser reads, and is also passed to UserListAdapter together with
 * the login listener. On open, the currently active user is pre-selected. Picking the user who is
 * already active just returns to the launcher; picking another one makes that user active and
 * clears CSettings.Authenticated, so the launcher logs in again with the new user.
 */
package com.fenvovo.obvaren.ipmediamobile.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.settings.UserListAdapter;

public class UserLogin extends BaseActivity
{
    private ListView m_lstUserList;
    /**
     * Holds the Table_Users rows loaded from the database when the screen opens.
     */
    private UserListAdapter m_UserListAdapter;

    //region "Events"

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        Init();
    }

    @Override
    protected boolean AllowAddExtraContainer()
    {
        return false;
    }

    //endregion

    //region "Init"

    private void Init()
    {
        ((TextView)this.findViewById(R.id.lblAppTitle)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblSelectUser)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblCheckBoxDefault)).setTypeface(m_Font);

        InitList();
    }

    private void InitList()
    {
        obvaRenDB DB = new obvaRenDB(this);

        m_UserListAdapter = new UserListAdapter(this,
                                                DB.GetAllUsers(),
                                                true);

        m_lstUserList = (ListView)this.findViewById(R.id.lstUserList);
        m_lstUserList.setAdapter(m_UserListAdapter);

        m_lstUserList.setOnItemClickListener
        (
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The ListView's checked position is what SwitchUser reads; the adapter is
                    // told the same position and redrawn so the row can show its selection.
                    m_lstUserList.setItemChecked(position, true);
                    m_UserListAdapter.SetSelectedUser(position, onLoginClick);
                    m_UserListAdapter.notifyDataSetChanged();
                }
            }
        );

        // Must come before SetActiveUserAsSelected, since a ListView ignores setItemChecked while
        // its choice mode is none.
        m_lstUserList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        SetActiveUserAsSelected();

        initButtons();
    }

    private void SetActiveUserAsSelected()
    {
        // Checks only the first user flagged active; if no user is flagged, nothing is checked and
        // SwitchUser returns without acting until a row is picked.
        int iCount = m_UserListAdapter.getCount();

        for(int iIndex = 0; iIndex < iCount; iIndex++)
        {
            Table_Users User = m_UserListAdapter.getItem(iIndex);

            if(User.IsActive == true)
            {
                m_lstUserList.setItemChecked(iIndex, true);
                m_UserListAdapter.SetSelectedUser(iIndex, onLoginClick);
                break;
            }
        }
    }

    private void initButtons()
    {
        // With exactly one stored user the activate button is disabled; with zero or several it
        // stays enabled.
        if(m_UserListAdapter.getCount() == 1)
            ((Button)findViewById(R.id.btnActivate)).setEnabled(false);
    }

    //endregion

    //region "Events"

    View.OnClickListener onLoginClick = new View.OnClickListener()
    {
        // Same action as the activate button; the adapter receives it along with the selected
        // position.
        @Override
        public void onClick(View v)
        {
            SwitchUser();
        }
    };

    public void OnButtonClick(View v)
    {
        int viewID = v.getId();

        if(viewID == R.id.btnBack)
        {
            this.finish();
        }
        else if(viewID == R.id.btnActivate)
        {
            SwitchUser();
        }
        else if(viewID == R.id.lblCheckBoxDefault)
        {
            // Tapping the label toggles the checkbox, so the label works as part of it.
            boolean bChecked = ((CheckBox)this.findViewById(R.id.chkDefault)).isChecked();
            ((CheckBox)this.findViewById(R.id.chkDefault)).setChecked(!bChecked);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen directly, without the base class handling.
        this.finish();
    }

    //endregion

    //region "Main Operation"

    private void SwitchUser()
    {
        // Returns a negative value when no row is checked.
        int iItemPos = m_lstUserList.getCheckedItemPosition();

        //No user selected
        if(iItemPos < 0)
            return;

        Table_Users User = m_UserListAdapter.getItem(iItemPos);

        if(User == null)
            return;

        obvaRenDB DB = new obvaRenDB(this);

        //Change Default user if needed
        boolean IsChecked = ((CheckBox)this.findViewById(R.id.chkDefault)).isChecked();
        // An unticked box leaves the stored default unchanged.
        if(IsChecked)
            DB.SetDefaultUser(true);

        if(User.IsActive)
        {
            //We need to return user back to main menu

            Intent main = new Intent(getApplicationContext(), MainLauncher.class);

            // CLEAR_TOP with SINGLE_TOP brings back an existing MainLauncher in the task and
            // closes the activities above it, instead of stacking a new launcher.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
        }
        else
        {
            //User is not active and we have to switch user

            DB.SetActiveUser(User.ID);

            // Cleared after the database switch, so MainLauncher's onStart reads the new active
            // user's credentials when it authenticates.
            CSettings.Authenticated = false;
            Intent main = new Intent(getApplicationContext(), MainLauncher.class);

            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
        }
    }

    //endregion
}
