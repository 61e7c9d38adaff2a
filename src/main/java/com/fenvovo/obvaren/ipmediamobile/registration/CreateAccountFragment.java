/*
 * Fragment for one registration step that sends a register request and shows its progress. Tapping
 * the auto-send button hides both buttons and hands the request to a RegisterationAgent. The agent
 * reports back through the listener callbacks, which update the status and error views and bring
 * the buttons back on failure. On success, the server IP, user name and hashed password go into
 * the static CSettings fields, and RegistrationResult is notified after a short delay. The agent
 * lives from onStart to onStop. ManualSendButtonClickListener must be assigned before onCreateView
 * runs.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.CILHash;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener, RegisterationAgent.RegisrationListener
{
    /**
     * Half-second pause between showing the success status and calling RegistrationResult.
     */
    private static final int REGISTRATION_COMPLETE_RAISE_DELAY_MILLIS = 500;
    /**
     * Read once in InitControls, so assigning it after the view is created does not change the
     * manual button.
     */
    public View.OnClickListener ManualSendButtonClickListener;
    /**
     * May be null. It is checked only when the delayed runnable fires.
     */
    public RegisrationCompleteListener  RegistrationResult;

    /**
     * Null until the first onStart. A fresh instance is built on every start and destroyed in
     * onStop.
     */
    private RegisterationAgent m_RegisterAgent;

    private Button m_btnAutoSend;
    private Button m_btnManualSend;
    private TextView m_lblStatus;
    private TextView m_lblErrorMessage;
    private ProgressBar m_prgStatus;

    public CreateAccountFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View RootView = inflater.inflate(R.layout.fragment_registeration_create_account, container, false);
        InitControls(RootView);

        return RootView;
    }

    private void InitControls(View RootView)
    {
        InitTextView(RootView, R.id.lblTitle);
        InitTextView(RootView, R.id.lblMessage);
        InitTextView(RootView, R.id.lblLevelNumber);

        InitTextView(RootView, R.id.lblStatus);
        InitTextView(RootView, R.id.lblErrorMessage);

        InitButton(RootView, R.id.btnAutoSend);
        InitButton(RootView, R.id.btnManualSend);

        m_btnAutoSend = (Button) RootView.findViewById(R.id.btnAutoSend);
        m_btnManualSend = (Button) RootView.findViewById(R.id.btnManualSend);
        m_prgStatus = (ProgressBar) RootView.findViewById(R.id.prgStatus);
        m_lblStatus = (TextView) RootView.findViewById(R.id.lblStatus);
        m_lblErrorMessage = (TextView) RootView.findViewById(R.id.lblErrorMessage);

        m_btnAutoSend.setOnClickListener(this);
        m_btnManualSend.setOnClickListener(ManualSendButtonClickListener);
    }


    @Override
    public void onStart()
    {
        m_RegisterAgent = new RegisterationAgent(getActivity(), this, "000");

        super.onStart();
    }

    @Override
    public void onClick(View v)
    {
        SendRegisterRequest();
    }

    private void SendRegisterRequest()
    {
        SetSendingModeLayout();
        // The outcome arrives later through OnSendRequestResult, and possibly
        // OnRequestResultNotReceived or OnRegistrationComplete.
        m_RegisterAgent.SendRegisterRequest();
    }



    private void SetSendingModeLayout()
    {
        m_btnAutoSend.setVisibility(View.GONE);
        m_btnManualSend.setVisibility(View.GONE);

        m_lblStatus.setVisibility(View.VISIBLE);
        m_prgStatus.setVisibility(View.VISIBLE);
        m_lblStatus.setText(getString(R.string.registration_status_sending));
    }

    @Override
    public void OnSendRequestResult(boolean bSuccess, int iResultCode)
    {
        if(bSuccess)
        {
            m_lblStatus.setText(getString(R.string.registration_status_wait_for_response));
        }
        else
        {
            m_lblStatus.setVisibility(View.GONE);
            m_prgStatus.setVisibility(View.GONE);

            m_lblErrorMessage.setText(getString(R.string.registration_error_send_failed));
            m_lblErrorMessage.setVisibility(View.VISIBLE);

            // Auto-send stays hidden after a send failure, so only the manual button is shown. It
            // is re-anchored by replacing its LEFT_OF rule with -1 and adding CENTER_HORIZONTAL.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_btnManualSend.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, -1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            m_btnManualSend.setLayoutParams(lp);

            m_btnManualSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnRequestResultNotReceived()
    {
        // No reply arrived, so both send buttons return and the user can retry either way.
        m_lblStatus.setVisibility(View.GONE);
        m_prgStatus.setVisibility(View.GONE);

        m_lblErrorMessage.setText(getString(R.string.registration_error_no_respons));
        m_lblErrorMessage.setVisibility(View.VISIBLE);

        m_btnAutoSend.setVisibility(View.VISIBLE);
        m_btnManualSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnRegistrationComplete(String sServerIP, String sUserName, String sPassword)
    {

        // Only the "$##$"-prefixed output of CILHash.ComputeHashMD5 is stored. The plain password
        // is not written to CSettings.
        String sSecurePass = "$##$" + CILHash.ComputeHashMD5(sPassword);

        // These static fields are shared state. The delayed runnable reads them back when it
        // fires, not the values passed to this method.
        CSettings.UserName = sUserName;
        CSettings.UserPassword = sSecurePass;
        CSettings.ServerIP = sServerIP;

        m_lblStatus.setText(getString(R.string.registration_register_result_success));
        m_prgStatus.setVisibility(View.GONE);

        RaiseRegistrationComplete();
    }

    private void RaiseRegistrationComplete()
    {

        // A Handler built with no arguments posts to the calling thread's Looper, so the listener
        // runs on that thread 500 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener receives 0 as its first argument, followed by the CSettings values.
                if(RegistrationResult != null)
                    RegistrationResult.OnRegistrationComplete(0, CSettings.ServerIP, CSettings.UserName, CSettings.UserPassword);
            }
        }, REGISTRATION_COMPLETE_RAISE_DELAY_MILLIS);


    }

    @Override
    public void onStop()
    {
        // Releases the agent created in onStart. The next onStart builds a new one.
        m_RegisterAgent.Destroy();
        super.onStop();
    }
}
