/*
 * Launcher activity that authenticates the stored active user, then shows the main menu panel and
 * the cached provider logos, and checks for an app update. onCreate locks navigation, clears
 * expired cached images, applies fonts, creates the app folder on external storage and refreshes
 * the public key. onStart either starts a CAuthenticator background task or, when
 * CSettings.Authenticated is already set, shows the menu at once without animation. The task
 * reports back through OnStartAuthenticate, OnAuthenticatingProgress and OnAuthenticateCompleted;
 * a rejected login shows inline retry and settings controls, while any other failure opens a
 * dialog. Login and update state is shared through static CSettings fields that this class both
 * reads and clears.
 */
package com.fenvovo.obvaren.ipmediamobile.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.about.AboutScreen;
import com.fenvovo.obvaren.ipmediamobile.channels.MediaChannel;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory.ContentCategory;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;
import com.fenvovo.obvaren.ipmediamobile.settings.SettingsWindow;
import com.fenvovo.obvaren.ipmediamobile.update.DialogUpdate;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.TicketState;

import java.io.File;
import java.util.Date;

/**
 * Main Application Launcher
 *
 * Shows Regulator, Service Provider, Access Provider and Content Provider logos
 * if new auth has been done the logos are shown with animation
 *
 */


public class MainLauncher extends BaseActivity implements CAuthenticator.AuthenticateHandler, LoadingDialog.TryAgainConnectHandler, LoadingDialog.NetworkHandler
{
    /**
     * The running authentication task, if any. It is cancelled and replaced on each restart and
     * cancelled in onStop, so only one task reports back at a time.
     */
    private CAuthenticator m_Authenticator;

    //region "Layout Controls"

    private ProgressBar m_prgLoading;
    private TextView m_lblLoading;
    private TextView m_lblProgress;
    private TextView m_lblInvalidUserOrPass;
    private TextView m_lblInvalidUserOrPassDetail;
    private Button m_btnShowSettings;
    private Button m_btnTryAgain;

    //endregion

    private obvaRenDB m_obvaRenDB = new obvaRenDB(this);

    //region "Events"

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_bAllowLoadAppSetting = false;

        // Set again in onResume, so the value holds each time the activity returns to the front.
        this.setParentActivityType(1);

        setContentView(R.layout.activity_launcher);

        // Stays locked until the menu is shown, either in onStart's authenticated branch or after
        // a successful OnAuthenticateCompleted.
        SetNavigationLock(true);

        // A failure here is only logged, so startup continues.
        ClearExpiredCache();

        // InitControls must run first: the authentication callbacks use the fields it fills.
        InitControls();
        Init();
    }

    private void ClearExpiredCache()
    {
        try
        {
            m_obvaRenDB.ClearExpiredCachedImages();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

    private void InitControls()
    {
        ((TextView)this.findViewById(R.id.lblTv)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblVod)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblRadio)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblAudio)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblSettings)).setTypeface(m_Font);
        ((TextView)this.findViewById(R.id.lblAbout)).setTypeface(m_Font);


        m_prgLoading = (ProgressBar)this.findViewById(R.id.prgLoading);
        m_lblLoading = (TextView)this.findViewById(R.id.lblLoading);
        m_lblLoading.setTypeface(m_Font);

        m_lblProgress = (TextView)this.findViewById(R.id.lblProgress);
        m_lblProgress.setTypeface(m_Font);

        m_lblInvalidUserOrPass = (TextView)this.findViewById(R.id.lblInvalidUserOrPass);
        m_lblInvalidUserOrPass.setTypeface(m_Font);

        m_lblInvalidUserOrPassDetail = (TextView)this.findViewById(R.id.lblInvalidUserOrPassDetail);
        m_lblInvalidUserOrPassDetail.setTypeface(m_Font);

        m_btnShowSettings = (Button)this.findViewById(R.id.btnShowSettings);
        m_btnShowSettings.setTypeface(m_Font);

        m_btnTryAgain = (Button)this.findViewById(R.id.btnTryAgain);
        m_btnTryAgain.setTypeface(m_Font);
    }

    private void Init()
    {
        CreateAppFolder();
        CSettings.UpdatePublicKey(getAssets());
    }

    private void CreateAppFolder()
    {
        // Logos are read from this folder by LoadImageCache.
        String appFolderAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME;
        File f = new File(appFolderAddress);

        if (!f.exists())
        {
            // mkdir creates only the last path level, so the external storage root must already
            // exist.
            f.mkdir();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Authenticated is static, so it outlives this activity instance; Exit, a forced-update
        // cancel and a user switch clear it, which makes the next onStart authenticate again.
        if(CSettings.Authenticated == false)
            StartAuthenticateUser();
        else
        {
            ShowControl(R.id.LauncherItemsPanel);
            ShowLogos(false);
            SetNavigationLock(false);
            CheckUpdate();
            this.SetSearchButtonVisibility(true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.setParentActivityType(1);
    }

    private void StartAuthenticateUser()
    {
        // A task left over from an earlier attempt is cancelled before a new one is created.
        if(m_Authenticator != null && m_Authenticator.isCancelled() == false)
            m_Authenticator.cancel(true);

        m_Authenticator = null;

        this.SetSearchButtonVisibility(false);

        // Logos are blanked and the menu hidden, so nothing from a previous login stays visible
        // while authenticating.
        HideLogos();
        HideControl(R.id.LauncherItemsPanel);

        //region "Check Network"

        if(!CNetworkChecker.isNetworkAvailable(this))
            ShowNetworkUnavailableDialog();
        else
        {
            // Credentials and server address come from whichever stored user the database marks as
            // active.
            Table_Users ActiveUser = m_obvaRenDB.GetActiveUser();
            m_Authenticator = new CAuthenticator(this, false, ActiveUser.UserName, ActiveUser.Password, ActiveUser.GetServerIP());
            m_Authenticator.SetEventListener(this);
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            m_Authenticator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        //endregion
    }

    @Override
    protected void onStop()
    {
        // Cancelled before the activity stops; if login never finished, Authenticated is still
        // false, so the next onStart starts a fresh task.
        if(m_Authenticator != null && m_Authenticator.isCancelled() == false)
            m_Authenticator.cancel(true);

        super.onStop();
    }

    //endregion

    //region "IAuthenticate"

    @Override
    public void OnStartAuthenticate()
    {
        // Puts the screen into its loading state: menu and failure controls hidden, progress
        // widgets shown.
        HideControl(R.id.LauncherItemsPanel);
        HideControl(m_lblInvalidUserOrPass);
        HideControl(m_lblInvalidUserOrPassDetail);
        HideControl(m_btnShowSettings);
        HideControl(m_btnTryAgain);
        ShowControl(m_prgLoading);
        ShowControl(m_lblLoading);
        ShowControl(m_lblProgress);
    }

    @Override
    public void OnAuthenticatingProgress(int iProgress, int iStatus)
    {
        //Status 10: authentication finished, show welcome text
        if(iStatus == 10)
            m_lblProgress.setText(getString(R.string.welcome));
        else
            m_lblProgress.setText("%" + iProgress);

        // The greeting is chosen again on each progress report from the current hour.
        String sTitle = GetTitleMessage();
        m_lblLoading.setText(sTitle);

        // The bar takes iProgress directly; the label above shows it with a leading sign, for
        // example "%45" for 45.
        m_prgLoading.setProgress(iProgress);
    }

    /**
     * Date.getHours uses the local time zone. The branches cover every hour from 0 to 23: for
     * example 5 gives dawn, 20 fails "> 20" and falls into evening (18 to 20), and 21 gives night,
     * so the empty start value is always replaced.
     */
    private String GetTitleMessage()
    {
        String sTitle = "";
        Date dtTime = new Date(System.currentTimeMillis());
        int iHour = dtTime.getHours();

        if((iHour >= 0 && iHour < 4) || iHour > 20)  //Night
            sTitle = getString(R.string.loading_title_night);
        else if(iHour >= 4 && iHour < 6)             //Dawn
            sTitle = getString(R.string.loading_title_dawn);
        else if(iHour >= 6 && iHour < 12)             //Monring
            sTitle = getString(R.string.loading_title_monring);
        else if(iHour >= 12 && iHour < 14)             //Midday
            sTitle = getString(R.string.loading_title_midday);
        else if(iHour >= 14 && iHour < 18)             //Afternoon
            sTitle = getString(R.string.loading_title_afternoon);
        else if(iHour >= 18 && iHour < 21)             //Evening
            sTitle = getString(R.string.loading_title_evening);

        return sTitle;
    }

    @Override
    public void OnAuthenticateCompleted(AuthenticateTicket Ticket, boolean Success, boolean UserActivated)
    {
        // Loading and failure widgets are all cleared first, so only the controls for this outcome
        // end up visible.
        HideControl(m_lblLoading);
        HideControl(m_lblProgress);
        HideControl(m_prgLoading);
        HideControl(m_lblInvalidUserOrPass);
        HideControl(m_lblInvalidUserOrPassDetail);
        HideControl(m_btnShowSettings);
        HideControl(m_btnTryAgain);

        TimeManager.getTime();

        // Same steps as onStart's authenticated branch, except the logos fade in.
        if(Success == true)
        {
            ShowControl(R.id.LauncherItemsPanel);

            this.SetSearchButtonVisibility(true);

            ShowLogos(true);
            SetNavigationLock(false);
            CheckUpdate();
        }
        else
        {
            // AuthenticateFailed means the server rejected the login, so the user gets inline
            // buttons for settings and retry; any other ticket state is treated as a connection
            // problem and shown as a dialog.
            if(Ticket.Status == TicketState.AuthenticateFailed)
            {
                ShowControl(m_lblInvalidUserOrPass);
                ShowControl(m_lblInvalidUserOrPassDetail);
                ShowControl(m_btnShowSettings);
                ShowControl(m_btnTryAgain);
            }
            else
                ShowConnectionUnavailableDialog();
        }
    }

    private void ShowConnectionUnavailableDialog()
    {
        // Neither back nor an outside touch can close it, so the user must leave through one of
        // the dialog's own buttons, which report back through this activity's handler methods.
        LoadingDialog loadingDialog = new LoadingDialog(this, 3, this);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    //endregion

    //region "Load / Show Logos"

    private void HideLogos()
    {
        // Clearing the bitmaps lets a later ShowLogos reveal the logos afresh after
        // re-authentication.
        ImageView imgRegulator = (ImageView)findViewById(R.id.imgRegulator);
        ImageView imgServiceProvider = (ImageView)findViewById(R.id.imgServiceProvider);
        ImageView imgAccessProvider = (ImageView)findViewById(R.id.imgAccessProvider);
        ImageView imgContentProvider = (ImageView)findViewById(R.id.imgContentProvider);

        imgRegulator.setImageBitmap(null);
        imgServiceProvider.setImageBitmap(null);
        imgAccessProvider.setImageBitmap(null);
        imgContentProvider.setImageBitmap(null);
    }

    private void ShowLogos(boolean bAnimate)
    {
        ImageView imgRegulator = (ImageView)findViewById(R.id.imgRegulator);
        ImageView imgServiceProvider = (ImageView)findViewById(R.id.imgServiceProvider);
        ImageView imgAccessProvider = (ImageView)findViewById(R.id.imgAccessProvider);
        ImageView imgContentProvider = (ImageView)findViewById(R.id.imgContentProvider);

        // File names are keyed by service centre; for example, ID 7 reads
        // "mobile_logo_hor_regulator_7.png". When a file is missing or cannot be decoded,
        // decodeFile returns null and that view stays empty.
        imgRegulator.setImageBitmap(LoadImageCache("mobile_logo_hor_regulator_" + CSettings.ServiceCenterID));
        imgServiceProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_service_provider_" + CSettings.ServiceCenterID));
        imgAccessProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_access_provider_" + CSettings.ServiceCenterID));
        imgContentProvider.setImageBitmap(LoadImageCache("mobile_logo_hor_content_provider_" + CSettings.ServiceCenterID));

        if(bAnimate == true)
        {
            // One animation shared by all four logos: a single fade from transparent to opaque
            // over 1000 ms.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000L); //Fade-in duration
            anim.setRepeatCount(0);

            imgRegulator.startAnimation(anim);
            imgContentProvider.startAnimation(anim);
            imgServiceProvider.startAnimation(anim);
            imgAccessProvider.startAnimation(anim);
        }
    }

    private Bitmap LoadImageCache(String sImageKey)
    {
        String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(imageAddress, options);
    }

    //endregion

    //region "Check Update"

    private void CheckUpdate()
    {
        // A forced update always shows the force dialog, whose cancel ends the session. An
        // optional update is offered only while NewUpdateNeverMind is false; every dialog button
        // sets it, so the prompt appears at most once per process.
        if(CSettings.NewUpdateAvailable == true)
        {
            if(CSettings.ForceUpdate == true)
            {
                ShowExpireWindow();
                ShowForceUpdateWindow();
            }
            else
            {
                if(CSettings.NewUpdateNeverMind == false)
                    ShowNewUpdateWindow();
            }
        }
    }

    private void ShowExpireWindow()
    {
    }

    private void ShowForceUpdateWindow()
    {
        // Both listener arguments other than the download one are the force-cancel listener, so
        // either one clears Authenticated and finishes the activity.
        DialogUpdate dialog = new DialogUpdate(this,
                                                getString(R.string.update_force_title),
                                                R.drawable.exit,
                                                R.drawable.download,
                                                OnCancelForceUpdateClick,
                                                OnDownloadUpdateClick,
                                                OnCancelForceUpdateClick);
        dialog.show();
    }

    private void ShowNewUpdateWindow()
    {
        DialogUpdate dialog = new DialogUpdate(this,
                                                getString(R.string.update_title),
                                                R.drawable.button_cancel,
                                                R.drawable.button_ok,
                                                OnCancelNewUpdateClick,
                                                OnDownloadUpdateClick,
                                                OnCancelNewUpdateClick);
        dialog.show();
    }

    //endregion

    //region "Button Click Event"

    public void OnButtonClick(View v)
    {
        // The icon and its label lead to the same screen; btnShowSettings from the login-failure
        // panel also opens settings.
        int viewID = v.getId();

        if(viewID == R.id.btnTv || viewID == R.id.lblTv)
        {
            ShowTv();
        }
        else if(viewID == R.id.btnVod || viewID == R.id.lblVod)
        {
            ShowVod();
        }
        else if(viewID == R.id.btnAudio || viewID == R.id.lblAudio)
        {
            ShowAod();
        }
        else if(viewID == R.id.btnRadio || viewID == R.id.lblRadio)
        {
            ShowRadio();
        }
        else if(viewID == R.id.btnAbout || viewID == R.id.lblAbout)
        {
            ShowAbout();
        }
        else if(viewID == R.id.btnSettings || viewID == R.id.lblSettings || viewID == R.id.btnShowSettings)
        {
            ShowSettings();
        }
        else if(viewID == R.id.btnExit)
        {
            Exit();
        }
        else if(viewID == R.id.btnTryAgain)
        {
            // Retry from the inline failure panel runs the whole start sequence again, including
            // the network check.
            StartAuthenticateUser();
        }
    }

    private void Exit()
    {
        // Clearing the flag makes the next launch authenticate again rather than going straight to
        // the menu.
        CSettings.Authenticated = false;
        finish();
    }

    //endregion

    //region "OnClick Events"

    protected void DownloadNewUpdate()
    {
        try
        {
            // Opens the update URL in any app that handles ACTION_VIEW; errors, such as no app
            // being able to open it, are only logged.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CSettings.NewUpdateUrl));
            startActivity(browserIntent);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }

    }

    final View.OnClickListener OnCancelForceUpdateClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Declining a forced update logs the user out and closes the launcher.
            CSettings.NewUpdateNeverMind = true;
            CSettings.Authenticated = false;

            finish();
        }
    };

    final View.OnClickListener OnCancelNewUpdateClick= new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Only suppresses the optional prompt; the launcher stays open.
            CSettings.NewUpdateNeverMind = true;
        }
    };

    final View.OnClickListener OnDownloadUpdateClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Marks the update as handled; for a forced update it also logs out and closes the
            // launcher after sending the user to the download.
            CSettings.NewUpdateNeverMind = true;
            DownloadNewUpdate();

            if(CSettings.ForceUpdate == true)
            {
                CSettings.Authenticated = false;

                finish();
            }
        }
    };

    //endregion

    //region "Main Menu"

    private void ShowTv()
    {
        // MediaChannel serves both TV and radio, told apart by the LoadTvChannels extra;
        // ContentCategory serves video and audio on demand through LoadVOD.
        Intent TvActivity = new Intent(MainLauncher.this, MediaChannel.class);
        TvActivity.putExtra("LoadTvChannels", true);
        startActivity(TvActivity);
    }

    private void ShowVod()
    {
        Intent VodActivity = new Intent(MainLauncher.this, ContentCategory.class);
        VodActivity.putExtra("LoadVOD", true);
        startActivity(VodActivity);
    }

    private void ShowRadio()
    {
        Intent RadioActivity = new Intent(MainLauncher.this, MediaChannel.class);
        RadioActivity.putExtra("LoadTvChannels", false);
        startActivity(RadioActivity);
    }

    private void ShowAod()
    {
        Intent VodActivity = new Intent(MainLauncher.this, ContentCategory.class);
        VodActivity.putExtra("LoadVOD", false);
        startActivity(VodActivity);
    }

    private void ShowAbout()
    {
        Intent AboutActivity = new Intent(MainLauncher.this, AboutScreen.class);
        startActivity(AboutActivity);
    }

    private void ShowSettings()
    {
        Intent SettingsActivity = new Intent(MainLauncher.this, SettingsWindow.class);
        startActivity(SettingsActivity);
    }

    //endregion

    //region "Network Unavailable Dialog"

    private void ShowNetworkUnavailableDialog()
    {
        // The network handler is attached separately, so its button result arrives in
        // OnCoonectionErrorButtonClicked.
        LoadingDialog loadingDialog = new LoadingDialog(this, 1);
        loadingDialog.setNetworkHandler(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void OnCoonectionErrorButtonClicked(boolean tryAgain)
    {
        // Retrying rechecks the network inside StartAuthenticateUser, so the dialog reappears
        // while the network is still down.
        if(tryAgain)
            StartAuthenticateUser();
        else
            Exit();
    }

    @Override
    public void TryAgain()
    {
        // Callback from the connection dialog opened after a failed authentication.
        StartAuthenticateUser();
    }

    @Override
    public void OnExit()
    {
        // Leaving from the connection dialog also clears Authenticated.
        Exit();
    }

    //endregion

    //region "Back Button"

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    //endregion
}
