/*
 * Screen that shows a ChannelFragment for either TV or radio channels, chosen by the boolean
 * "LoadTvChannels". That value comes from the launch intent (default true) and is kept in saved
 * state across recreation. Before adding the fragment it checks the network; when offline it shows
 * a non-cancelable LoadingDialog whose TryAgain repeats the check and whose OnExit closes the
 * screen. The parent activity type is set to 2 for TV and 4 for radio, and reapplied on every
 * resume.
 */
package com.fenvovo.obvaren.ipmediamobile.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;

public class MediaChannel extends BaseActivity implements LoadingDialog.NetworkHandler
{
    private boolean m_bTVChannel;
    private TextView m_lblAppTitle;
    private ImageView m_imgAppLogo;
    private ChannelFragment m_Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_channel);

        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null)
            {
                // finish() does not return from onCreate, so the following steps still run with
                // m_bTVChannel at its default false.
                finish();
            }
            else
            {
                m_bTVChannel = extras.getBoolean("LoadTvChannels", true);
            }
        }
        else
        {
            m_bTVChannel = savedInstanceState.getBoolean("LoadTvChannels", true);
        }
        Init();
        InitControls();
        ShowChannels();
    }

	@Override
	protected void onResume()
    {
		super.onResume();
        // Reapplies the parent activity type each time the screen returns to the foreground.
        Init();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Uses the same key as the intent extra and the fragment argument, so all three stay in
        // agreement.
        outState.putBoolean("LoadTvChannels", m_bTVChannel);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        m_bTVChannel = savedInstanceState.getBoolean("LoadTvChannels", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void Init()
    {
        if (m_bTVChannel)
        {
            setParentActivityType(2);
        }
        else
        {
            setParentActivityType(4);
        }
    }

    private void InitControls()
    {
        // The null check makes the view lookup and font setup run once, even if this is called
        // again.
        if (m_lblAppTitle == null)
        {
            m_lblAppTitle = (TextView)findViewById(R.id.lblAppTitle);
            m_imgAppLogo = (ImageView)findViewById(R.id.imgAppLogo);
            m_lblAppTitle.setTypeface(m_Font);
        }


    }

    private void ShowChannels()
    {
        if (!CNetworkChecker.isNetworkAvailable(this))
        {
            ShowNetworkunAvailableDialog();
        }
        else
        {
            if (m_bTVChannel)
            {
                ShowTvChannels();
            }
            else
            {
                ShowRadioChannels();
            }
        }
    }

    private void ShowNetworkunAvailableDialog()
    {
        LoadingDialog NoNetworkDialog = new LoadingDialog(this, 1);
        NoNetworkDialog.setNetworkHandler(this);
        // With cancelling disabled, the dialog closes only through the TryAgain or OnExit
        // callbacks.
        NoNetworkDialog.setCancelable(false);
        NoNetworkDialog.setCanceledOnTouchOutside(false);
        NoNetworkDialog.show();
    }

    private void ShowRadioChannels()
    {
        m_lblAppTitle.setText(R.string.radio_app_name);
        m_imgAppLogo.setImageResource(R.drawable.radio);
        m_Fragment = new ChannelFragment();
        Bundle data = new Bundle();
        data.putBoolean("LoadTvChannels", m_bTVChannel);
        m_Fragment.setArguments(data);
        // replace swaps out any earlier fragment in the container, so repeated TryAgain calls do
        // not stack lists.
        getFragmentManager().beginTransaction().replace(R.id.ChannelListFragment, m_Fragment).commit();
    }

    private void ShowTvChannels()
    {
        m_lblAppTitle.setText(R.string.tv_app_name);
        m_imgAppLogo.setImageResource(R.drawable.tv);
        m_Fragment = new ChannelFragment();
        Bundle data = new Bundle();
        data.putBoolean("LoadTvChannels", m_bTVChannel);
        m_Fragment.setArguments(data);
        getFragmentManager().beginTransaction().replace(R.id.ChannelListFragment, m_Fragment).commit();
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    public void OnButtonClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                finish();
                break;

        }
    }

    @Override
    public void TryAgain()
    {
        // If the network is still down, a new dialog is shown.
        ShowChannels();
    }

    @Override
    public void OnExit()
    {
        finish();
    }
}
