/*
 * Runs the manual account-activation step of registration: the user enters a user name and
 * password, prefilled from saved settings or from a registration SMS, and the fragment checks them
 * against the chosen service provider's server. A click on activate validates both fields, rejects
 * a user name already in the local database, then starts a CAuthenticator task on the thread pool.
 * The task reports back through the AuthenticateHandler callbacks, which lock the form while it
 * runs and then either pass the credentials to RegistrationResult or unlock the form with an
 * error. With no network, a dialog appears whose retry path starts the same authentication again.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.launcher.CAuthenticator;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.CILHash;

public class CreateAccountManualFragment extends BaseFragment implements View.OnClickListener, CAuthenticator.AuthenticateHandler, LoadingDialog.NetworkHandler
{
    /**
     * Receives the provider ID, server address, user name and hashed password once activation
     * succeeds; if it is null, a success leaves the form locked and nothing else happens.
     */
    public RegisrationCompleteListener  RegistrationResult;
    private int m_iLevelNumber;

    private Button m_btnActivate;
    private TextView m_lblStatus;
    private TextView m_lblErrorMessage;
    private EditText m_txtUserName;
    private EditText m_txtPassword;
    private ProgressBar m_prgStatus;
    private CServiceProvider m_SelectedServiceProvider;

    /**
     * Authentication task in flight, or null; kept so that a new attempt or onStop can cancel it.
     */
    private CAuthenticator m_Authenticator;

    public CreateAccountManualFragment()
    {
        super();
    }

    /**
     * The provider supplies the server address, ID and message-center number used later, and the
     * level number fills the level label.
     */
    public CreateAccountManualFragment(CServiceProvider SelectedServiceProvider, int iLevelNumber)
    {
        super();
        m_SelectedServiceProvider = SelectedServiceProvider;
        m_iLevelNumber = iLevelNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CSettings.UpdateResourceLanguage(getResources());
        View RootView = inflater.inflate(R.layout.fragment_registeration_create_account_manual, container, false);
        InitControls(RootView);
        // Runs after InitControls, so a user name and password found by the SMS search replace the
        // values taken from CSettings; a null result leaves the settings values in place.
        FindAndLoadRegisterationSms();
        return RootView;
    }

    private void FindAndLoadRegisterationSms()
    {
        UserPassFinder Finder = new UserPassFinder();
        UserPassFinder.UserPass Result = Finder.ReadFromSmsInbox(getActivity());

        if(Result != null)
        {
            m_txtUserName.setText(Result.User);
            m_txtPassword.setText(Result.Pass);
        }
    }

    private void InitControls(View RootView)
    {
        InitTextView(RootView, R.id.lblLevelNumber);
        InitTextView(RootView, R.id.lblTitle);
        InitTextView(RootView, R.id.lblMessage);
        InitTextView(RootView, R.id.lblStatus);
        InitTextView(RootView, R.id.lblErrorMessage);

        InitTextView(RootView, R.id.lblUserName);
        InitTextView(RootView, R.id.lblPassword);

        InitEditText(RootView, R.id.txtUserName);
        InitEditText(RootView, R.id.txtPassword);

        InitButton(RootView, R.id.btnActivate);

        m_btnActivate = (Button) RootView.findViewById(R.id.btnActivate);
        m_btnActivate.setOnClickListener(this);

        m_lblStatus = (TextView) RootView.findViewById(R.id.lblStatus);
        m_prgStatus = (ProgressBar) RootView.findViewById(R.id.prgStatus);
        m_lblErrorMessage = (TextView) RootView.findViewById(R.id.lblErrorMessage);

        m_txtUserName = (EditText) RootView.findViewById(R.id.txtUserName);
        m_txtPassword = (EditText) RootView.findViewById(R.id.txtPassword);

        // One watcher serves both fields; it clears the error icon on whichever field has focus
        // when its text is about to change.
        m_txtUserName.addTextChangedListener(m_TextWatcher);
        m_txtPassword.addTextChangedListener(m_TextWatcher);

        // A fragment that the framework restores has no provider; its activity replaces it at once.
        if (m_SelectedServiceProvider != null)
            ((TextView) RootView.findViewById(R.id.lblMessage)).setText(getString(R.string.registration_register_manual_note).replace("%", m_SelectedServiceProvider.MessageCenterDisplayNumber));
        ((TextView)RootView.findViewById(R.id.lblLevelNumber)).setText(String.valueOf(m_iLevelNumber));

        m_txtUserName.setText(CSettings.UserName);
        m_txtPassword.setText(CSettings.UserPassword);
    }

    TextWatcher m_TextWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Checking focus limits the reset to the field being edited, so the other field keeps
            // its error icon until it is edited too.
            if (m_txtUserName.isFocused())
            {
                m_txtUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            else if (m_txtPassword.isFocused())
            {
                m_txtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        public void afterTextChanged(Editable s){}
    };

    @Override
    public void onClick(View v)
    {
        // The checks run in order: empty fields are flagged first, and the database lookup runs
        // only when both fields have text.
        if(UserAndPassIsFilled())
        {
            if(UserNotExist())
            {
                CheckAuthenticate();
            }
        }
    }

    /**
     * Looks up the normalized user name in the local obvaRenDB; an existing user shows a toast and
     * stops the attempt.
     */
    private boolean UserNotExist()
    {
        obvaRenDB DB = new obvaRenDB(getActivity());
        boolean bExist = DB.IsUserExist(GetTextBoxValue(m_txtUserName));

        if(bExist)
            ShowToast(R.string.registration_register_dup_user);

        return !bExist;
    }

    /**
     * Marks each empty or whitespace-only field with the error icon and picks one message: user
     * name missing, password missing, or both missing. Returns true only when both fields have
     * non-blank text; in that case the error label is left as it was.
     */
    private boolean UserAndPassIsFilled()
    {
        boolean bResult = false;
        boolean bUserNameFilled = true;
        boolean bPassFilled = true;

        Drawable imgError = getResources().getDrawable(R.drawable.error);

        if(m_txtUserName.getText().toString().trim().length() == 0)
        {
            m_txtUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, imgError, null);
            m_txtUserName.invalidate();
            bUserNameFilled = false;
        }

        if(m_txtPassword.getText().toString().trim().length() == 0)
        {
            m_txtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, imgError, null);
            m_txtPassword.invalidate();
            bPassFilled = false;
        }

        // For example, user name "  " and password "x": the user name trims to empty, so only
        // bUserNameFilled is false and the user-name message shows.
        if(!bUserNameFilled && bPassFilled)
        {
            m_lblErrorMessage.setText(getString(R.string.registration_register_username_empty));
            m_lblErrorMessage.setVisibility(View.VISIBLE);
        }
        else if(!bPassFilled && bUserNameFilled)
        {
            m_lblErrorMessage.setText(getString(R.string.registration_register_pass_empty));
            m_lblErrorMessage.setVisibility(View.VISIBLE);
        }
        else if(!bUserNameFilled && !bPassFilled)
        {
            m_lblErrorMessage.setText(getString(R.string.registration_register_all_empty));
            m_lblErrorMessage.setVisibility(View.VISIBLE);
        }

        if(bUserNameFilled && bPassFilled)
        {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Normalizes field text before it is used as the user name or hashed as the password; a null
     * field, or an exception while reading, yields "".
     */
    private String GetTextBoxValue(EditText txt)
    {
        if (txt != null)
        {
            try
            {
                // Each listed character or two-character sequence becomes the ASCII digit given in
                // its replace call, then tabs, carriage returns, line feeds and spaces anywhere in
                // the text are removed, so "ab c\n" becomes "abc".
                return txt.getText().toString().trim().replace('\u0660', '0')
                        .replace("\u00db\u00b0", "0").replace('\u06f0', '0')
                        .replace('\u0661', '1').replace("\u00db\u00b1", "1")
                        .replace('\u06f1', '1').replace('\u0662', '2')
                        .replace("\u00db\u00b2", "2").replace('\u06f2', '2')
                        .replace('\u0663', '3').replace("\u00db\u00b3", "3")
                        .replace('\u06f3', '3').replace('\u0664', '4')
                        .replace("\u00db\u00b4", "4").replace('\u06f4', '4')
                        .replace('\u0665', '5').replace("\u00db\u00b5", "5")
                        .replace('\u06f5', '5').replace('\u0666', '6')
                        .replace("\u00db\u00b6", "6").replace('\u06f6', '6')
                        .replace('\u0667', '7').replace("\u00db\u00b7", "7")
                        .replace('\u06f7', '7').replace('\u0668', '8')
                        .replace("\u00db\u00b8", "8").replace('\u06f8', '8')
                        .replace('\u0669', '9').replace("\u00db\u00b9", "9")
                        .replace('\u06f9', '9').replace("\t", "")
                        .replace("\r", "").replace("\n", "")
                        .replace(" ", "");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Cancels any running attempt before starting a new one, so the fragment holds at most one
     * CAuthenticator task at a time.
     */
    private void CheckAuthenticate()
    {
        if(m_Authenticator != null && !m_Authenticator.isCancelled())
            m_Authenticator.cancel(true);

        m_Authenticator = null;

        // With no network no task is created; the dialog's TryAgain calls back into this method.
        if(!CNetworkChecker.isNetworkAvailable(getActivity()))
        {
            ShowNetworkUnavailableDialog();
        }
        else
        {
            // The public key is refreshed from the app assets before each authentication task is
            // built.
            CSettings.UpdatePublicKey(getActivity().getAssets());

            String sUserName = GetTextBoxValue(m_txtUserName);
            // The task gets the password only in this form: normalized, MD5-hashed by CILHash and
            // prefixed with "$##$"; OnAuthenticateCompleted builds the same string for the
            // listener.
            String sSecurePass = "$##$" + CILHash.ComputeHashMD5(GetTextBoxValue(m_txtPassword));
            String sServerIp = m_SelectedServiceProvider.ServerAddress;

            m_Authenticator = new CAuthenticator(getActivity(), true, sUserName, sSecurePass, sServerIp);
            m_Authenticator.SetEventListener(this);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            m_Authenticator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void OnExit()
    {
        // Nothing To Do
    }

    /**
     * Called from the network-unavailable dialog; repeats the whole check, including a new network
     * test.
     */
    @Override
    public void TryAgain()
    {
        CheckAuthenticate();
    }

    /**
     * Disables the inputs and the button so the credentials cannot change or be sent again while
     * the task runs, and hides any earlier error.
     */
    @Override
    public void OnStartAuthenticate()
    {
        m_txtUserName.setEnabled(false);
        m_txtPassword.setEnabled(false);
        m_btnActivate.setEnabled(false);
        m_prgStatus.setVisibility(View.VISIBLE);
        m_lblStatus.setVisibility(View.VISIBLE);
        m_lblErrorMessage.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be dismissed by back or by a touch outside, so the user must leave it
     * through the NetworkHandler callbacks, TryAgain or OnExit.
     */
    private void ShowNetworkUnavailableDialog()
    {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity(), 1);
        loadingDialog.setNetworkHandler(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void OnAuthenticatingProgress(int iProgress, int iStatus)
    {
        // Nothing to do;
    }

    /**
     * Success with activation hands the credentials on; any other outcome undoes what
     * OnStartAuthenticate did and shows why the attempt failed.
     */
    @Override
    public void OnAuthenticateCompleted(AuthenticateTicket Ticket, boolean Success, boolean UserActivated)
    {
        if(Success && UserActivated)
        {
            // The fields were disabled while the task ran, so reading them again gives the same
            // values that were sent.
            String sUserName = GetTextBoxValue(m_txtUserName);
            String sSecurePass = "$##$" + CILHash.ComputeHashMD5(GetTextBoxValue(m_txtPassword));
            String sServerIp = m_SelectedServiceProvider.ServerAddress;

            if(RegistrationResult != null)
                RegistrationResult.OnRegistrationComplete(m_SelectedServiceProvider.ID, sServerIp, sUserName, sSecurePass);
        }
        else
        {
            m_txtUserName.setEnabled(true);
            m_txtPassword.setEnabled(true);
            m_btnActivate.setEnabled(true);

            m_prgStatus.setVisibility(View.GONE);
            m_lblStatus.setVisibility(View.GONE);

            // Success with UserActivated false gets its own message; every other outcome,
            // including a failed login, gets the generic authentication-failed message.
            if(Success && !UserActivated)
                m_lblErrorMessage.setText(getString(R.string.registration_register_user_not_activated));
            else
                m_lblErrorMessage.setText(getString(R.string.registration_register_authenticate_failed));

            m_lblErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops a running attempt when the fragment leaves the screen; cancel(true) also allows the
     * task's thread to be interrupted.
     */
    @Override
    public void onStop()
    {
        if(m_Authenticator != null && !m_Authenticator.isCancelled())
            m_Authenticator.cancel(true);

        super.onStop();
    }
}
