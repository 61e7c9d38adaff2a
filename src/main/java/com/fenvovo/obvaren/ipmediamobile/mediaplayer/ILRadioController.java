/*
 * A player overlay for radio channels. It draws a header, a footer, a sliding program-info panel,
 * a vertical volume bar and a channel list over an IMediaPlayer, and turns taps, drags, seek-bar
 * moves and key presses into player calls and visibility changes. It runs either inflated from
 * XML, where onFinishInflate wires the views, or built in code, where SetAnchorView inflates
 * tv_controller into a PopupWindow placed over the anchor. A weakly held Handler drives all
 * timing: a one-second SHOW_PROGRESS loop refreshes the seek bar, the clock and the current
 * program from the IPG list, and delayed messages hide the controller, the volume bar and the
 * unlock button. The seek bar maps 0–1000 onto the last 12 hours, so a seek restarts playback at
 * an absolute time. The channel list is loaded once in the background and then reused, with recent
 * timeshift times read from obvaRenDB.
 */
package com.fenvovo.obvaren.ipmediamobile.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelItem;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelListAdapter;
import com.fenvovo.obvaren.ipmediamobile.channels.ChannelListLoader;
import com.fenvovo.obvaren.ipmediamobile.channels.play.CILIPG_Mobile;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.QualityClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.VerticalSeekBar;
import com.fenvovo.obvaren.ipmediamobile.database.Table_ChannelsTimeshift;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as the player's IMediaController, as the click and seek-bar listener for its own child
 * views, and as the callback target of ImageDownloader and ChannelListLoader, so those background
 * tasks report their results back into this object.
 */
public class ILRadioController
        extends FrameLayout
        implements IMediaController, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ImageDownloader.OnImageDownloadedListener,
        ChannelListLoader.DownloadChannelListHandler {

    private static final String TAG = "*** IL Radio CONTROLLER ***";

    // Messages to handle control visibility methods
    public final int SHOW_HEADER_FOOTER = 0;
    public final int HIDE_HEADER_FOOTER = 1;
    public final int SHOW_VOLUME_CONTROL = 2;
    public final int HIDE_VOLUME_CONTROL = 3;
    public final int TOGGLE_VIEW_LOCK_BUTTON = 4;
    public final int HIDE_LOCK_BUTTON = 5;

    // Handler message codes
    private static final int FADE_OUT_CONTROLLER = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_VOLUME_CONTROLLER = 3;
    private static final int FADE_OUT_LOCK_BUTTON = 4;

    /**
     * The seek bar and the elapsed-program bar both run from 0 to this value, so progress is kept
     * in tenths of a percent; a buffer percentage of 45 becomes secondary progress 450.
     */
    private static final int MAX_PROGRESS_VALUE = 1000;
    private static final int DEFAULT_TIME_OUT = 5000;
    /**
     * The seekable window ends at the current time and is 43,200,000 ms wide, so one unit of
     * seek-bar progress covers 43,200 ms, or 43.2 seconds.
     */
    public static final long TIME_SHIFT_RANGE_MILLIS = 12 * 60 * 60 * 1000; // 12 hours

    /**
     * The two tolerances give IsTimeshiftMode hysteresis. Leaving live needs the TV time to lag
     * now by more than 30 s, while returning to live needs the lag to drop to 5 s or less, so a
     * lag that wavers around one value does not flip the mode back and forth.
     */
    private static final int TIME_SHIFT_CHECKING_TELORANCE_LIVE_MILI = 5 * 1000; // 5 seconds
    private static final int TIME_SHIFT_CHECKING_TELORANCE_TS_MILI = 30 * 1000; // 30 seconds
    /**
     * Lag beyond which isTimeShift reports that playback is behind live, 120,000 ms.
     */
    private static final int SAVE_TIME_SHIFT_THRESHOLD_VALUE_MILI = 2 * 60 * 1000; // 2 minutes

    /**
     * Set only by the XML constructor. It decides whether the views come from inflation into this
     * layout or from a popup built in code, and whether ShowController changes this view's own
     * visibility or shows the popup.
     */
    private boolean m_bFromXml = false;
    /**
     * Last result of IsTimeshiftMode; it is fed back into that method as the hysteresis state on
     * the next tick.
     */
    private boolean m_bIsTimeshiftMode;

    private static final int TOAST_MESSAGE_SHOW_TIME = 2000;

    /**
     * Set by the owner; while it is true ShowController does not open the popup window.
     */
    public boolean IsDestroyed;
    /**
     * True while the channel list panel is open. While it is set, the fade-out timer, volume drags
     * and panel drags are blocked.
     */
    public boolean IsChannelMenuShowing;

    /**
     * Compared with each ChannelItem.ChannelID so the playing channel is highlighted and scrolled
     * to in the list.
     */
    public int ChannelID; // Current channel id
    /**
     * Row the list was last scrolled to by SetCurrentChannelInList.
     */
    public int TopVisibleChannelPosition;

    // Floating window and root view
    private PopupWindow m_Window;
    private View m_RootView;
    private Context m_Context;
    private QualityClickHandler m_OnQualityOptionClick;
    private DisplayMetrics m_DisplayMetrics;
    private Typeface m_Font;

    // Variables to manage View
    private boolean m_bIsVolumeControllerShowing;
    /**
     * Set by ShowLoading. While it is true, each progress tick shows the stream-load view and
     * hides the program timing labels.
     */
    private boolean m_bisLoading;
    /**
     * Flag for the panel gesture. It is set on a touch down in the header edge zone or by
     * ShowExtraInfo. While set, move and up events go to the panel, the fade-out timer leaves the
     * controller alone, and onClick ignores every button.
     */
    private boolean m_bShowingExtraInfo;
    public boolean IsControllerShowing;
    /**
     * While true, taps only toggle the unlock button, the header and footer stay hidden, and
     * volume drags are ignored; Lock sets it and Unlock clears it.
     */
    private boolean m_bLocked;
    /**
     * Real state of the panel, lowered with margin 0 or raised by its own height;
     * moveExtraInfoPanel only follows the finger while this is false.
     */
    private boolean m_bIsExtraInfoShowing;
    /**
     * True while the user drags the seek bar; during that time the progress tick and the fade-out
     * timer leave the bar and the controller alone.
     */
    private boolean m_bDragging;
    /**
     * Set when a release on the open panel hid both the panel and the controller, so the next info
     * toggle only brings back the header and footer.
     */
    private boolean m_bHideExtraInTouch;

    // To save extra info view size
    private int m_iExtraInfoHeight;
    /**
     * Touch zones in pixels, read once from dimension resources. The header height bounds the
     * volume band at the top and the panel drag, the edge value marks where a panel gesture may
     * begin, and the footer height bounds the volume band at the bottom.
     */
    private int m_iHeaderHeight;

    // For volume control
    private boolean m_bChangeVolume;
    private boolean m_bisTouchStart; // To check has any action has touch start event

    private int m_iStartTouchYPos; // if user is just click
    /**
     * Volume bar value at touch down; ChangeVolume adds steps to it or subtracts steps from it.
     */
    private int m_iStartVolume;
    /**
     * Thresholds in pixels built by CalculateVolumePosition. ChangeVolume takes the first entry
     * the finger has not yet reached and uses its index as the number of volume steps.
     */
    private int m_arrVolumeDownPosition[];
    private int m_arrVolumeUpPosition[];
    /**
     * Pixels of vertical travel per volume step, set to 25 by Init.
     */
    private int m_iVolumeStepPosition;
    private int m_iHeaderHeightEdge;
    private int m_iCenterScreen; // Save center screen Y for showing and hiding extra info
    private int m_iFooterHeight;
    /**
     * Icon bands, set in InitVolumeControl from the music-stream maximum.
     */
    private int m_iMidVolume;
    private int m_iLowVolume;
    private int m_iMaxVolume;

    // Button down controller
    private ImageButton m_BtnPausePlay;
    private ImageButton m_BtnUnlock;
    private ImageButton m_btnGotoLive;
    private ImageButton m_btnShowMore;
    private ImageButton m_btnIPGList;
    private ImageButton m_btnTimeShift;
    private ImageButton m_btnLock;
    private ImageButton m_btnBack;
    private ImageButton m_btnChannelLogo;
    private ImageButton m_btnVolume;
    private ImageButton m_btnMoreInfo;
    private ImageButton m_btnQuality;

    private Button m_btnAutoQuality;
    private Button m_btnLastQualitySelected;

    // Stream loadding and downloading control
    private RatingBar m_rtbMediaRate;
    private ProgressBar m_pbDownloadQuality;
    private View m_StreamLoadView;

    // Root layout
    private View m_Anchor;

    // Other views
    private TextView m_lblChannelName;
    private TextView m_lblCurrentTime;
    private TextView m_lblElapsedTime;
    private TextView m_lblDuration;
    private TextView m_lblStartTime;
    private TextView m_lblStartTimeTitle;
    private TextView m_lblDurationTitle;
    private SeekBar m_skbProgress;
    private ProgressBar m_prgElapsedTime;
    private ProgressBar m_prgLoadingChannel;
    private ProgressBar m_prgProgramLoading;
    private TextView m_lblLoadingChannel;
    private TextView m_lblPrevProgramTitle;
    private TextView m_lblNextProgramTitle;
    private TextView m_lblNextProgramTime;
    private TextView m_lblProgramDesc;
    private TextView m_lblProgramName;
    private TextView m_lblEmptyProgramDesc;

    // VIEWS
    private RelativeLayout m_HeaderView;
    private RelativeLayout m_ExtraInfoView;
    private RelativeLayout m_FooterView;
    private View m_VolumeControlView;
    private View m_ChannelListView;

    // Volume seek bar
    private VerticalSeekBar m_sbVolumeControl;

    // Other objects
    private ListView m_lstChannelList;
    private ChannelListAdapter m_ChannelListAdapter;
    private ChannelListLoader m_ChannelListLoader;
    private ImageView m_imgEmptyProgramWarning;

    // Variables for retrieving program info
    private CILIPG_Mobile m_CurrentProgram;
    private CILIPG_Mobile m_PrevProgram;
    private CILIPG_Mobile m_NextProgram;
    /**
     * Program list supplied by UpdateIpgList. The Find methods stop early while walking it, so
     * they return the right previous or next program only when the entries are in start-time
     * order.
     */
    private ArrayList<CILIPG_Mobile> m_IpgList;

    // View for displaying program picture
    private ImageDownloader m_ExtraInfoImageDownloader;
    private ImageView m_imgProgramPicture;
    /**
     * Starts at -1, meaning no request yet, and is then compared with the program's first image ID
     * so the same picture is not downloaded again.
     */
    private int m_iCurrentProgramImageID = -1; // Image ID of current program

    // Images to display in more info button
    private Bitmap m_MoreInfoBitmap;
    private Bitmap m_LessInfoBitmap;

    // Player callback interfaces
    private IMediaPlayer m_Player;
    private PlayRadioChannelHandler m_PlayChannelHandler;

    // Audio manager control volume
    private AudioManager m_AudioManager;

    // DB using methods
    private obvaRenDB m_obvaRenDB;
    /**
     * Half-width in pixels of the band around the start Y that still counts as a tap.
     */
    private int m_iYMoveTolerance = 10; // Just use for checking if user move a little when using panel moving

    /**
     * Holds the controller through a WeakReference, so queued delayed messages do not keep it
     * reachable; every case first checks that the controller still exists.
     */
    private static class MessageHandler
            extends Handler {
        private final WeakReference<ILRadioController> m_RadioControllerView;

        public MessageHandler(ILRadioController RadioControllerView) {
            m_RadioControllerView = new WeakReference<ILRadioController>(RadioControllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            ILRadioController MediaControllerView = m_RadioControllerView.get();

            if (MediaControllerView != null) {
                switch (msg.what) {
                    case FADE_OUT_CONTROLLER:
                        // Hides only when nothing holds the controller open: no channel menu, no
                        // panel gesture, no lock and no seek drag.
                        if (!MediaControllerView.IsChannelMenuShowing &&
                                !MediaControllerView.m_bShowingExtraInfo &&
                                !MediaControllerView.IsLocked() &&
                                !MediaControllerView.m_bDragging)
                            MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_HEADER_FOOTER);
                        break;
                    case FADE_OUT_VOLUME_CONTROLLER:
                        MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_VOLUME_CONTROL);
                        // Falls through to refresh the progress
                    case SHOW_PROGRESS:
                        MediaControllerView.SetProgress();
                        MediaControllerView.ShowCurrentProgramInfo();

                        // Reschedules itself every second while the controller or the panel is up
                        // and no drag is running. This makes a self-sustaining refresh loop that
                        // stops when removeMessages(SHOW_PROGRESS) clears the pending tick.
                        if (!MediaControllerView.m_bDragging &&
                                (MediaControllerView.IsControllerShowing
                                        || MediaControllerView.m_bShowingExtraInfo)) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000);
                            MediaControllerView.UpdatePausePlay();
                        }
                        break;
                    case FADE_OUT_LOCK_BUTTON:
                        // Checked again because Unlock may have run since the message was queued.
                        // The toggle turns the button off, since the message is only queued right
                        // after the button is shown.
                        if (MediaControllerView.IsLocked()) {
                            MediaControllerView.ChangeVisibility(MediaControllerView.TOGGLE_VIEW_LOCK_BUTTON);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Created with the instance, so the handler already exists when either constructor body runs.
     */
    private MessageHandler m_Handler = new MessageHandler(this);

    /**
     * m_RootView is set only by the XML constructor, so the code-built path gets its views wired
     * in SetAnchorView instead.
     */
    @Override
    protected void onFinishInflate() {
        if (m_RootView != null) {
            InitControllerView(m_RootView);
        }
    }

    /**
     * In the XML case the layout's own children are the controller views, so m_RootView is this
     * view and no popup is built. The screen centre is the Y split that handleShowHideExtraInfo
     * uses.
     */
    public ILRadioController(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_RootView = this;
        m_bFromXml = true;

        InitController(context);

        m_DisplayMetrics = getResources().getDisplayMetrics();
        m_iCenterScreen = m_DisplayMetrics.heightPixels / 2;
    }

    /**
     * Field initialisers have left m_bFromXml false, so this path always builds the PopupWindow,
     * which SetAnchorView fills later.
     */
    public ILRadioController(Context context) {
        super(context);

        // If user use only java source, not using xml layout
        if (!m_bFromXml && InitController(context))
            InitFloatingWindow();
    }

    /**
     * Init common elements of controller
     *
     * @param context
     */
    private boolean InitController(Context context) {
        // Stores the context, gets the audio service and the database, and reads the four panel
        // dimensions. It always returns true, so the code constructor always goes on to build the
        // popup.
        m_Context = context;
        m_AudioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);

        // Init db
        m_obvaRenDB = new obvaRenDB(context);

        Resources res = context.getResources();
        m_iHeaderHeight = (int) res.getDimension(R.dimen.player_header_height);
        m_iHeaderHeightEdge = (int) res.getDimension(R.dimen.player_header_height_edge);
        m_iExtraInfoHeight = (int) res.getDimension(R.dimen.player_extra_info_height);
        m_iFooterHeight = (int) res.getDimension(R.dimen.player_footer_height);

        return true;
    }

    /**
     * Init floating window if using java source code
     */
    private void InitFloatingWindow() {
        // The popup is built without focus or background and with the popup animation style; its
        // content and size are set later by SetAnchorView.
        m_Window = new PopupWindow(m_Context);
        m_Window.setFocusable(false);
        m_Window.setBackgroundDrawable(null);
        m_Window.setOutsideTouchable(true);
        m_Window.setAnimationStyle(R.style.Popup_window_animation);

        m_DisplayMetrics = getResources().getDisplayMetrics();

        m_iCenterScreen = m_DisplayMetrics.heightPixels / 2;
    }

    /**
     * Called from onFinishInflate and again from every SetAnchorView, so each call resets the
     * gesture flags and looks up all views again. Init and InitFont must run first, because the
     * later Init methods apply m_Font and the bitmaps.
     */
    private void InitControllerView(View v) {
        // Init common variables
        Init();

        // Init all views which related
        InitFont();
        InitHeaderButtons(v);
        InitQualityButton(v);
        InitChannelViews(v);

        InitProgressBar(v);
        InitTextViews(v);

        InitViews(v);

        // Init volume control
        InitVolumeControl(v);

        // Init other views
        InitOtherViews(v);

        m_HeaderView = ((RelativeLayout) v.findViewById(R.id.HeaderPanel));
        m_FooterView = ((RelativeLayout) v.findViewById(R.id.FooterPanel));
        m_StreamLoadView = v.findViewById(R.id.StreamLoadPanel);

        isFinishedInflate = true;
    }

    /**
     * Resets the panel and gesture flags; m_bLocked, m_bDragging and IsControllerShowing keep
     * their current values.
     */
    private void Init() {
        // Variable initiation
        m_bShowingExtraInfo = false;
        m_bIsExtraInfoShowing = false;
        m_bChangeVolume = false;
        m_bisTouchStart = false;
        IsChannelMenuShowing = false;
        m_bIsVolumeControllerShowing = false;
        m_bHideExtraInTouch = false;
        m_iStartTouchYPos = 0;
        // Used by CalculateVolumePosition. On a 1,920-pixel screen with a touch at 800, this gives
        // 44 steps below the finger and 32 above.
        m_iVolumeStepPosition = 25;

        // Bitmaps
        m_MoreInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small_reverse);
        m_LessInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small);
    }

    private void InitFont() {
        try {
            // Get a Typeface instance
            m_Font = Typeface.createFromAsset(m_Context.getAssets(), getResources().getString(R.string.font));
        } catch (Exception ex) {
            // A missing font asset leaves m_Font null; the views set up afterwards receive that
            // value.
            ex.printStackTrace();
        }
    }

    private void InitHeaderButtons(View v) {
        // Header buttons
        m_BtnPausePlay = (ImageButton) v.findViewById(R.id.btnPausePlay);
        // Pause/play takes the first focus, so key navigation starts there.
        m_BtnPausePlay.requestFocus();
        m_BtnPausePlay.setOnClickListener(this);

        m_BtnUnlock = (ImageButton) v.findViewById(R.id.btnUnlock);
        m_BtnUnlock.setOnClickListener(this);

        m_btnGotoLive = (ImageButton) v.findViewById(R.id.btnGotoLive);
        m_btnGotoLive.setOnClickListener(this);

        m_btnShowMore = (ImageButton) v.findViewById(R.id.btnShowMoreInfo);
        m_btnShowMore.setOnClickListener(this);

        m_btnIPGList = (ImageButton) v.findViewById(R.id.btnIpgList);
        m_btnIPGList.setOnClickListener(this);

        m_btnTimeShift = (ImageButton) v.findViewById(R.id.btnTimeshift);
        m_btnTimeShift.setOnClickListener(this);

        m_btnLock = (ImageButton) v.findViewById(R.id.btnLock);
        m_btnLock.setOnClickListener(this);

        m_btnBack = (ImageButton) v.findViewById(R.id.btnBack);
        m_btnBack.setOnClickListener(this);

        m_btnVolume = (ImageButton) v.findViewById(R.id.btnVolume);
        m_btnMoreInfo = (ImageButton) v.findViewById(R.id.btnMoreInfo);

        // Quality button
        m_btnQuality = (ImageButton) v.findViewById(R.id.btnQuality);
        m_btnQuality.setOnClickListener(this);

        // Hide scale type and quality buttons
        v.findViewById(R.id.btnScaleType).setVisibility(GONE);
        v.findViewById(R.id.btnQuality).setVisibility(GONE);
    }

    private void InitQualityButton(View v) {
        // Auto quality button
        m_btnAutoQuality = (Button) v.findViewById(R.id.btnAutoQuality);
        m_btnAutoQuality.setTypeface(m_Font);
        m_btnAutoQuality.setOnClickListener(this);
    }

    private void InitChannelViews(View v) {
        // Selected channel information
        m_lblChannelName = (TextView) v.findViewById(R.id.lblChannelName);
        m_btnChannelLogo = (ImageButton) v.findViewById(R.id.btnChannelLogo);

        // Both the channel name and the logo open or close the channel list through onClick.
        m_lblChannelName.setOnClickListener(this);
        m_btnChannelLogo.setOnClickListener(this);

        // Set typeface
        m_lblChannelName.setTypeface(m_Font);
    }

    private void InitProgressBar(View v) {
        m_skbProgress = (SeekBar) v.findViewById(R.id.skbProgress);
        m_prgElapsedTime = (ProgressBar) v.findViewById(R.id.pbElapsedTime);

        SeekBar seeker = m_skbProgress;
        m_prgLoadingChannel = (ProgressBar) v.findViewById(R.id.prgLoading);
        m_prgProgramLoading = (ProgressBar) v.findViewById(R.id.prgProgramLoading);
        m_pbDownloadQuality = (ProgressBar) v.findViewById(R.id.pbDownloadQuality);

        seeker.setOnSeekBarChangeListener(this);
        m_skbProgress.setMax(MAX_PROGRESS_VALUE);

        // set max value of elapsed time bar
        m_prgElapsedTime.setMax(MAX_PROGRESS_VALUE);
    }

    private void InitTextViews(View v) {
        m_lblCurrentTime = (TextView) v.findViewById(R.id.lblCurrentTime);
        m_lblElapsedTime = (TextView) v.findViewById(R.id.lblElapsedTime);
        m_lblDuration = (TextView) v.findViewById(R.id.lblDuration);
        m_lblDurationTitle = (TextView) v.findViewById(R.id.lblDurationTitle);
        m_lblStartTime = (TextView) v.findViewById(R.id.lblStartTime);
        m_lblStartTimeTitle = (TextView) v.findViewById(R.id.lblStartTimeTitle);
        m_lblProgramName = (TextView) v.findViewById(R.id.lblProgramName);
        m_lblPrevProgramTitle = (TextView) v.findViewById(R.id.lblPrevProgramTitle);
        m_lblNextProgramTitle = (TextView) v.findViewById(R.id.lblNextProgramTitle);
        m_lblNextProgramTime = (TextView) v.findViewById(R.id.lblNextProgramTime);
        m_lblProgramDesc = (TextView) v.findViewById(R.id.lblProgramDesc);
        m_lblEmptyProgramDesc = (TextView) v.findViewById(R.id.lblEmptyProgramDesc);
        m_lblLoadingChannel = (TextView) v.findViewById(R.id.lblLoading);

        // Set text views font
        m_lblCurrentTime.setTypeface(m_Font);
        m_lblElapsedTime.setTypeface(m_Font);
        m_lblDuration.setTypeface(m_Font);
        m_lblDurationTitle.setTypeface(m_Font);
        m_lblStartTime.setTypeface(m_Font);
        m_lblStartTimeTitle.setTypeface(m_Font);
        m_lblProgramName.setTypeface(m_Font);
        m_lblPrevProgramTitle.setTypeface(m_Font);
        m_lblNextProgramTitle.setTypeface(m_Font);
        m_lblNextProgramTime.setTypeface(m_Font);
        m_lblProgramDesc.setTypeface(m_Font);
        m_lblEmptyProgramDesc.setTypeface(m_Font);
        m_lblLoadingChannel.setTypeface(m_Font);

        // The stream-load message lives inside m_StreamLoadView and is only given the font here,
        // not kept in a field.
        TextView lblStreamLoadMessage = (TextView) v.findViewById(R.id.lblStreamLoadMessage);
        lblStreamLoadMessage.setTypeface(m_Font);
    }

    private void InitViews(View v) {
        // Views
        m_ExtraInfoView = (RelativeLayout) v.findViewById(R.id.ExtraInfoPanel);
        m_VolumeControlView = v.findViewById(R.id.VolumeControlPanel);
        m_ChannelListView = v.findViewById(R.id.ChannelListPanel);

        // Tapping the panel reaches the same onClick case as the info buttons.
        m_ExtraInfoView.setOnClickListener(this);
    }


    private void InitVolumeControl(View v) {
        m_sbVolumeControl = (VerticalSeekBar) v.findViewById(R.id.sbVolumeControl);

        m_iMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example with a stream maximum of 15: low is 5 and mid is 7 + 5 = 12, so 1–5 shows the
        // low icon, 6–11 the medium icon and 12 or more the high icon.
        m_iLowVolume = m_iMaxVolume / 3;
        m_iMidVolume = (m_iMaxVolume / 2) + m_iLowVolume;

        // The vertical bar uses raw stream volume units, so its progress equals the system music
        // volume.
        m_sbVolumeControl.setMax(m_iMaxVolume);
        m_sbVolumeControl.setProgressAndThumb(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void InitOtherViews(View v) {
        m_rtbMediaRate = (RatingBar) v.findViewById(R.id.rtbMediaRate);
        m_imgProgramPicture = (ImageView) v.findViewById(R.id.imgProgramPicture);
        m_lstChannelList = (ListView) v.findViewById(R.id.lstChannelList);
        m_imgEmptyProgramWarning = (ImageView) v.findViewById(R.id.imgEmptyProgramWarning);
    }

    public boolean IsShowing() {
        return IsControllerShowing;
    }

    /**
     * Refreshes the play/pause icon at once. Once the views exist, the player passed here must not
     * be null, because UpdatePausePlay calls it.
     */
    @Override
    public void SetMediaPlayer(IMediaPlayer player) {
        m_Player = player;
        UpdatePausePlay();
    }

    @Override
    public void SetAnchorView(View view) {
        m_Anchor = view;

        // In the code-built path this removes the earlier children and inflates a fresh layout
        // into the popup, full width and as tall as its content. Both paths then run
        // InitControllerView again.
        if (!m_bFromXml) {
            removeAllViews();
            m_RootView = MakeControllerView();
            m_Window.setContentView(m_RootView);
            m_Window.setWidth(LayoutParams.FILL_PARENT);
            m_Window.setHeight(LayoutParams.WRAP_CONTENT);
        }

        // Init controller view again
        InitControllerView(m_RootView);
    }

    /**
     * Check if controller has this view as anchor views
     *
     * @param view
     * @return TRUE: if this view is anchor views of this controller, FALSE otherwise
     */
    public boolean HasAnchorView(View view) {
        // Compares view IDs, so any view with the anchor's ID counts as the anchor; the view
        // passed in must not be null.
        return m_Anchor != null && m_Anchor.getId() == view.getId();
    }

    /**
     * Inflates with this view as parent, so the returned root is this FrameLayout itself.
     */
    protected View MakeControllerView() {
        LayoutInflater inflate = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflate.inflate(R.layout.tv_controller, this);
    }

    /**
     * Starts the 5-second fade-out, then turns the volume bar off and the header and footer on.
     * Showing the header and footer restarts both the fade-out and the progress loop.
     */
    @Override
    public void ShowController() {
        ShowController(DEFAULT_TIME_OUT);

        // Hide volume controller and show header and footer
        ChangeVisibility(HIDE_VOLUME_CONTROL);
        ChangeVisibility(SHOW_HEADER_FOOTER);
    }

    /**
     * Returns the controller's root view, not the anchor given to SetAnchorView.
     */
    public View GetAnchorView() {
        return m_RootView;
    }

    public void setAnimationStyle(int animationStyle) {
        if (m_Window != null) {
            m_Window.setAnimationStyle(animationStyle);
        }
    }

    /**
     * Change Visibility of some control
     * @param state See this class constants for state
     */
    public void ChangeVisibility(int state) {
        switch (state) {
            case SHOW_HEADER_FOOTER:
                ShowHeaderFooter();
                break;
            case HIDE_HEADER_FOOTER:
                HideHeaderFooter();
                break;
            case SHOW_VOLUME_CONTROL:
                m_VolumeControlView.setVisibility(View.VISIBLE);
                break;
            case HIDE_VOLUME_CONTROL:
                m_VolumeControlView.setVisibility(View.INVISIBLE);
                m_bIsVolumeControllerShowing = false;
                break;
            case TOGGLE_VIEW_LOCK_BUTTON:
                // Showing the unlock button always re-arms its 5-second fade-out.
                if (m_BtnUnlock.getVisibility() == View.VISIBLE) {
                    m_BtnUnlock.setVisibility(View.GONE);
                } else {
                    m_BtnUnlock.setVisibility(View.VISIBLE);
                    m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
                    Message msg = m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON);
                    m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);
                }
                break;
        }
    }

    /**
     * Does nothing while locked, so taps on a locked screen only reach the unlock button.
     * Otherwise it shows all panels, restarts the one-second progress loop and re-arms the
     * 5-second fade-out.
     */
    private void ShowHeaderFooter() {
        if (!IsLocked()) {
            m_BtnUnlock.setVisibility(View.GONE);

            m_FooterView.setVisibility(View.VISIBLE);
            m_HeaderView.setVisibility(View.VISIBLE);
            m_ExtraInfoView.setVisibility(View.VISIBLE);

            m_btnMoreInfo.setVisibility(View.VISIBLE);
            m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);

            // Set variables
            IsControllerShowing = true;

            // Start the show progress thread to handle progress playing
            UpdatePausePlay();

            // Removing before sending keeps a single progress loop running instead of starting a
            // second chain.
            m_Handler.removeMessages(SHOW_PROGRESS);
            m_Handler.sendEmptyMessage(SHOW_PROGRESS);

            m_Handler.removeMessages(FADE_OUT_CONTROLLER);
            Message msg = m_Handler.obtainMessage(FADE_OUT_CONTROLLER);
            m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);
        }
    }

    /**
     * Also closes the channel list. The fade-out is re-armed even though everything is already
     * hidden; when it fires it simply hides the panels again.
     */
    private void HideHeaderFooter() {
        // Set visibility of header panel and footer panel and
        // the extra info panel if footer panel hide
        m_FooterView.setVisibility(View.INVISIBLE);
        m_HeaderView.setVisibility(View.INVISIBLE);
        m_ExtraInfoView.setVisibility(View.INVISIBLE);

        // Hide channels list if showing when footer panel hide
        HideChannels();

        // If footer is hide, the more info button is not visible
        m_btnMoreInfo.setVisibility(View.GONE);

        // Update show and hide flag
        IsControllerShowing = false;
        IsChannelMenuShowing = false;

        m_Handler.removeMessages(SHOW_PROGRESS);

        m_Handler.removeMessages(FADE_OUT_CONTROLLER);
        Message msg = m_Handler.obtainMessage(FADE_OUT_CONTROLLER);
        m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);
    }

    public void ShowController(int timeout) {

        // Shows only when the controller is not already showing and the anchor is attached to a
        // window, meaning it has a window token. A timeout of 0 queues no fade-out, so the
        // controller stays up until something else hides it.
        if (!IsControllerShowing && m_Anchor != null && m_Anchor.getWindowToken() != null) {
            // Request Focus on the first button when the controller's showing
            if (m_bLocked && m_BtnUnlock != null) {
                m_BtnUnlock.requestFocus();
            } else if (!m_bLocked && m_BtnPausePlay != null) {
                m_BtnPausePlay.requestFocus();
            }

            if(m_bFromXml) {
                this.setVisibility(View.VISIBLE);
            } else {
                // Show on anchor view
                int[] location = new int[2];

                // The popup is placed at the anchor's top-left corner in screen coordinates; only
                // the rectangle's left and top are used.
                m_Anchor.getLocationOnScreen(location);

                Rect anchorRect = new Rect(location[0],
                        location[1],
                        location[0] + m_Anchor.getWidth(),
                        location[1] + m_Anchor.getHeight());

                setWindowLayoutType();

                if (!IsDestroyed)
                    m_Window.showAtLocation(m_Anchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top);
            }

            // Let show hide process handle by header and footer panel
            IsControllerShowing = true;
        }

        // cause the progress bar to be updated even if IsControllerShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        UpdatePausePlay();
        m_Handler.sendEmptyMessage(SHOW_PROGRESS);

        if (timeout != 0) {
            m_Handler.removeMessages(FADE_OUT_CONTROLLER);
            Message msg = m_Handler.obtainMessage(FADE_OUT_CONTROLLER);
            m_Handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Set quality icon
     *
     * @param iIconResID Icon resource ID
     */
    public void SetQualityIcon(int iIconResID) {
        // Any ID of 0 or below falls back to the auto-speed icon.
        if (iIconResID > 0) {
            m_btnQuality.setImageResource(iIconResID);
        } else {
            m_btnQuality.setImageResource(R.drawable.speed_auto);
        }
    }

    /**
     * Set system type for android level bigger than 14
     */
    @TargetApi(16)
    public void setWindowLayoutType() {
        // Applies a system UI visibility flag to the anchor, then calls
        // PopupWindow.setWindowLayoutType through reflection to make the popup an attached-dialog
        // window. Any failure, such as the method being absent, is only logged.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                m_Anchor.setSystemUiVisibility(0x00000200);

                Method method = PopupWindow.class.getMethod("setWindowLayoutType", new Class[]{int.class});

                method.invoke(m_Window, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            } catch (Exception e) {
                Log.e(TAG, "setWindowLayoutType: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean IsLocked() {
        return m_bLocked;
    }

    /**
     * Set at the end of InitControllerView; it stays false until every view lookup has run.
     */
    public boolean isFinishedInflate = false;

    /**
     * Set media progress views
     *
     * @return Current playing time
     */
    private long SetProgress() {
        // Stays 0 when there is no player or a drag is running, because nothing is read from the
        // player then.
        long iPosition = 0;

        if (m_Player != null && !m_bDragging) {
            iPosition = m_Player.GetCurrentPosition();

            int percent = m_Player.GetBufferPercentage();
            // The buffer percentage, 0–100, is multiplied by 10 to fit the 0–1000 bar.
            m_skbProgress.setSecondaryProgress(percent * 10);

            long lTvTime = m_Player.GetCurrentTvTime();
            long lMinimum = GetMinimumTimeshiftTime();

            // Set Seekbar progress
            int iProg = (int) ((1.0f * (lTvTime - lMinimum) / TIME_SHIFT_RANGE_MILLIS) * 1000);

            // Position of the TV time inside the 12-hour window. A TV time 3 hours behind now is 9
            // hours past the window start, 9 / 12 = 0.75, so progress is 750; live playback sits
            // near 1000.
            m_skbProgress.setProgress(iProg);

            // Update the text of current time
            if (m_lblCurrentTime != null) {
                // Storing the mode here feeds the hysteresis in IsTimeshiftMode; in live mode the
                // clock also gets the tv_now string appended.
                m_bIsTimeshiftMode = IsTimeshiftMode(lTvTime);

                if (m_bIsTimeshiftMode)
                    m_lblCurrentTime.setText(CDateTime.ToTimeString(lTvTime));
                else
                    m_lblCurrentTime.setText(CDateTime.ToTimeString(lTvTime) + " " + getResources().getString(R.string.tv_now));
            }
        }

        return iPosition;
    }

    /**
     * Show current program info for live TV
     */
    private void ShowCurrentProgramInfo() {
        // While loading, the stream-load view is shown and the timing labels are hidden. Otherwise
        // the current TV time is converted to UTC, the program is searched for only when the
        // cached one no longer covers that time, and the elapsed text and bar are refreshed on
        // every tick. Neighbouring programs and the picture are looked up only while the panel
        // flag is set, so no image is downloaded while the panel is not in use.
        if (m_Player != null) {
            SetViewVisiblity(m_StreamLoadView, m_bisLoading);

            // Just show info when not loading stream
            if (m_bisLoading) {
                SetViewVisiblity(m_lblElapsedTime, View.INVISIBLE);
                SetViewVisiblity(m_lblDuration, View.INVISIBLE);
                SetViewVisiblity(m_lblDurationTitle, View.INVISIBLE);
                SetViewVisiblity(m_lblStartTime, View.INVISIBLE);
                SetViewVisiblity(m_lblStartTimeTitle, View.INVISIBLE);
                SetViewVisiblity(m_prgElapsedTime, View.INVISIBLE);
            } else {
                long lCurrentUtcTime = m_Player.GetCurrentTvTime();
                lCurrentUtcTime = TimeManager.ToUtcTime(lCurrentUtcTime);

                // Check if current program is valid, just find when program not valid
                if (!CurrentProgramIsValid(lCurrentUtcTime)) {
                    // Searching only on a miss keeps the per-second tick cheap and leaves the
                    // texts untouched while the same program plays.
                    m_CurrentProgram = FindIpgAtTime(lCurrentUtcTime);

                    if (m_CurrentProgram != null) {
                        // The picture stays hidden until the download started by
                        // ShowCurrentProgramImage completes.
                        SetViewVisiblity(m_imgProgramPicture, View.GONE);

                        // Set program infos
                        SetProgramInfoItemsVisible(true);

                        m_lblStartTime.setText(m_CurrentProgram.GetStartTime());

                        m_lblDuration.setText(CDateTime.GetHumanLanguageTime(m_CurrentProgram.IPGInfo.Length, getResources()));

                        m_lblProgramName.setText(m_CurrentProgram.IPGInfo.Title);

                        // A null description and an empty one both show the placeholder text and
                        // the warning icon.
                        if (m_CurrentProgram.IPGInfo.Desc == null || m_CurrentProgram.IPGInfo.Desc.length() == 0) {
                            m_lblProgramDesc.setText("");
                            m_lblEmptyProgramDesc.setVisibility(View.VISIBLE);
                            m_lblEmptyProgramDesc.setText(m_Context.getString(R.string.program_info_empty_description));
                            m_imgEmptyProgramWarning.setVisibility(View.VISIBLE);
                        } else {
                            m_lblEmptyProgramDesc.setVisibility(View.GONE);
                            m_imgEmptyProgramWarning.setVisibility(View.GONE);
                            m_lblProgramDesc.setText(m_CurrentProgram.IPGInfo.Desc);
                        }

                        m_rtbMediaRate.setRating(m_CurrentProgram.IPGInfo.Ranking);
                    } else {
                        SetProgramInfoItemsVisible(false);

                        // Set empty text for infos
                        m_lblStartTime.setText("");
                        m_lblDuration.setText("");
                        m_lblProgramName.setText("");
                        m_lblElapsedTime.setText("");
                        m_lblProgramDesc.setText("");
                        m_lblEmptyProgramDesc.setVisibility(View.VISIBLE);
                        m_imgEmptyProgramWarning.setVisibility(View.VISIBLE);
                        m_lblEmptyProgramDesc.setText(m_Context.getString(R.string.program_info_empty_description));

                        m_rtbMediaRate.setRating(0.0f);
                    }
                }

                // Update Elapsed time
                if (m_CurrentProgram != null) {
                    // Brings back the timing labels that the loading branch hid.
                    if (m_lblElapsedTime.getVisibility() != VISIBLE) {
                        SetViewVisiblity(m_lblElapsedTime, View.VISIBLE);
                        SetViewVisiblity(m_lblDuration, View.VISIBLE);
                        SetViewVisiblity(m_lblDurationTitle, View.VISIBLE);
                        SetViewVisiblity(m_lblStartTime, View.VISIBLE);
                        SetViewVisiblity(m_lblStartTimeTitle, View.VISIBLE);
                        SetViewVisiblity(m_prgElapsedTime, View.VISIBLE);
                    }
                    // Length is in seconds and the start in milliseconds. A program that starts at
                    // 10:00 with Length 3600, seen at 10:15, gives 900 s elapsed and 900,000 /
                    // 3,600,000 = 0.25, so the bar shows 250 of 1000.
                    int iElapsedSec = (int)((lCurrentUtcTime - m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate) / 1000);

                    // Set text for elapsed time
                    m_lblElapsedTime.setText(CDateTime
                            .GetElapsedTimeString(iElapsedSec, m_CurrentProgram.IPGInfo.Length, getResources()));

                    // Update elapsed program progress
                    float fPercent = (float)(lCurrentUtcTime - m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate) / (m_CurrentProgram.IPGInfo.Length * 1000);

                    int iValue = (int)(fPercent * MAX_PROGRESS_VALUE);
                    m_prgElapsedTime.setProgress(iValue);
                }

                // Only set when extra info showing
                if (m_bShowingExtraInfo) {
                    // Set next and previous program info
                    SetNextAndPrevProgram(lCurrentUtcTime);

                    // Show program image
                    ShowCurrentProgramImage();
                }
            }
        }
    }

    /**
     * Show current program image
     */
    private void ShowCurrentProgramImage() {
        // Only the first image ID is used. A new download starts when that ID differs from the
        // last one requested; the previous download is cancelled first, and the spinner shows
        // until OnImageDownloadCompleted.
        if (m_CurrentProgram != null) {
            // Show program image if available and not downloading
            if (m_CurrentProgram.IPGInfo.ImagesID != null &&
                    m_CurrentProgram.IPGInfo.ImagesID.length > 0) {
                if (m_iCurrentProgramImageID != m_CurrentProgram.IPGInfo.ImagesID[0]) {
                    m_iCurrentProgramImageID = m_CurrentProgram.IPGInfo.ImagesID[0];

                    if (m_ExtraInfoImageDownloader != null) {
                        m_ExtraInfoImageDownloader.CancelThread();
                    }

                    m_prgProgramLoading.setVisibility(View.VISIBLE);
                    m_imgProgramPicture.setVisibility(View.GONE);

                    // Runs on the thread pool, so it can overlap the channel loader, and reports
                    // back to this controller.
                    m_ExtraInfoImageDownloader = new ImageDownloader(m_Context, m_iCurrentProgramImageID, 128, 128, this);
                    m_ExtraInfoImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    public void OnImageDownloadCompleted(Bitmap DownloadedImage, int downloadedImageID) {
        m_imgProgramPicture.setImageBitmap(DownloadedImage);
        m_prgProgramLoading.setVisibility(View.GONE);

        // A null bitmap leaves the picture hidden; the spinner is hidden in both cases.
        if (DownloadedImage == null)
            m_imgProgramPicture.setVisibility(View.GONE);
        else
            m_imgProgramPicture.setVisibility(View.VISIBLE);
    }

    /**
     * Set visibility for program information while playing
     */
    private void SetProgramInfoItemsVisible(boolean bVisible) {
        // The hide branch also hides the program picture, while the show branch leaves the picture
        // to the download callback.
        if (bVisible) {
            SetViewVisiblity(m_lblElapsedTime, View.VISIBLE);
            SetViewVisiblity(m_lblStartTime, View.VISIBLE);
            SetViewVisiblity(m_lblDuration, View.VISIBLE);
            SetViewVisiblity(m_lblProgramName, View.VISIBLE);
            SetViewVisiblity(m_lblDurationTitle, View.VISIBLE);
            SetViewVisiblity(m_lblStartTimeTitle, View.VISIBLE);
            SetViewVisiblity(m_lblProgramDesc, View.VISIBLE);
            SetViewVisiblity(m_rtbMediaRate, View.VISIBLE);
            SetViewVisiblity(m_prgElapsedTime, View.VISIBLE);
        } else {
            SetViewVisiblity(m_lblElapsedTime, View.GONE);
            SetViewVisiblity(m_lblStartTime, View.GONE);
            SetViewVisiblity(m_lblDuration, View.GONE);
            SetViewVisiblity(m_lblProgramName, View.GONE);
            SetViewVisiblity(m_lblDurationTitle, View.GONE);
            SetViewVisiblity(m_lblStartTimeTitle, View.GONE);
            SetViewVisiblity(m_lblProgramDesc, View.GONE);
            SetViewVisiblity(m_rtbMediaRate, View.GONE);
            SetViewVisiblity(m_imgProgramPicture, View.GONE);
            SetViewVisiblity(m_prgElapsedTime, View.GONE);
        }
    }

    /**
     * false maps to GONE rather than INVISIBLE, so the hidden view gives up its layout space.
     */
    private void SetViewVisiblity(View view, boolean bVisible) {
        SetViewVisiblity(view, bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Skips the setVisibility call when the view already has the wanted value.
     */
    private void SetViewVisiblity(View view, int visible) {
        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }

    /**
     * Check if current program is valid or not
     *
     * @param lCurrentUtcTime Current playing time
     * @return TRUE: if current program is valid, false: otherwise
     */
    private boolean CurrentProgramIsValid(long lCurrentUtcTime) {
        // Both ends are inclusive: a program starting at 10:00 with Length 3600 s still counts as
        // valid at exactly 11:00:00.000.
        return m_CurrentProgram != null
                && m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate <= lCurrentUtcTime
                && m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate + m_CurrentProgram.IPGInfo.Length * 1000 >= lCurrentUtcTime;
    }

    /**
     * Find the program playing at the given time
     *
     * @param lUtcTime Milliseconds time in UTC format which need to find program
     * @return IPG program item 's info if found, null otherwise
     */
    public CILIPG_Mobile FindIpgAtTime(long lUtcTime) {
        CILIPG_Mobile Result = null;

        boolean bFound = false;

        if (m_IpgList != null) {
            for (CILIPG_Mobile ipg : m_IpgList) {
                // Inclusive bounds let two back-to-back programs both match at the instant they
                // share. The loop keeps going through the run of matches and returns the last one,
                // so at exactly 11:00 a 10–11 program and an 11–12 program yield the 11–12 one.
                if (ipg.IPGInfo.StartTimeMilliFromBaseDate <= lUtcTime &&
                        ipg.IPGInfo.StartTimeMilliFromBaseDate + ipg.IPGInfo.Length * 1000 >= lUtcTime) {
                    Result = ipg;
                    bFound = true;
                } else if (bFound) {
                    // The first non-matching entry after a match ends the search, so a later,
                    // separate match is never reached; with no match at all, or no list, the
                    // result is null.
                    break;
                }
            }
        }

        return Result;
    }

    /**
     * Set next and previous program
     *
     * @param lCurrentUtcTime Current playing time
     */
    private void SetNextAndPrevProgram(long lCurrentUtcTime) {
        // Update next and previous program
        if (!NextAndPrevProgramIsValid(lCurrentUtcTime)) {
            // Both neighbours are recomputed only when the cached pair no longer brackets the
            // time. A missing neighbour hides its labels and clears their text.
            m_PrevProgram = FindIpgBeforeTime(lCurrentUtcTime);
            m_NextProgram = FindIpgAfterTime(lCurrentUtcTime);

            if (m_PrevProgram != null) {
                SetViewVisiblity(m_lblPrevProgramTitle, View.VISIBLE);
                m_lblPrevProgramTitle.setText(m_PrevProgram.IPGInfo.Title);
            } else {
                SetViewVisiblity(m_lblPrevProgramTitle, View.GONE);
                m_lblPrevProgramTitle.setText("");
            }

            if (m_NextProgram != null) {
                SetViewVisiblity(m_lblNextProgramTitle, View.VISIBLE);
                SetViewVisiblity(m_lblNextProgramTime, View.VISIBLE);

                m_lblNextProgramTitle.setText(m_NextProgram.IPGInfo.Title);
                // The time label for the next program comes from StartSecLocal, not from the UTC
                // start used for searching.
                m_lblNextProgramTime.setText(CDateTime.GetShortStringFormattedTimeFromElapsedSecInDay(m_NextProgram.StartSecLocal));
            } else {
                SetViewVisiblity(m_lblNextProgramTitle, View.GONE);
                SetViewVisiblity(m_lblNextProgramTime, View.GONE);

                m_lblNextProgramTitle.setText("");
                m_lblNextProgramTime.setText("");
            }
        }
    }

    /**
     * Check if the previous program ended before the given time and the next program
     * starts after it
     *
     * @param lCurrentUtcTime Current playing time
     * @return TRUE: if next, previous program is valid, otherwise in case program is not valid
     */
    private boolean NextAndPrevProgramIsValid(long lCurrentUtcTime) {
        // The comparisons are strict. The pair is recomputed when either neighbour is missing, or
        // when the time reaches the previous program's end or the next program's start; with no
        // next program at all, it is recomputed on every tick.
        return m_PrevProgram != null
                && m_PrevProgram.IPGInfo.StartTimeMilliFromBaseDate + m_PrevProgram.IPGInfo.Length * 1000 < lCurrentUtcTime
                && m_NextProgram != null
                && m_NextProgram.IPGInfo.StartTimeMilliFromBaseDate > lCurrentUtcTime;
    }

    /**
     * Find next program by time
     *
     * @param lUtcTime The time point to find next program
     * @return the first program which starts after the time parameter
     */
    public CILIPG_Mobile FindIpgAfterTime(long lUtcTime) {
        // Returns the first entry, in list order, that starts strictly after the time, or null; a
        // program starting exactly at the time does not count.
        CILIPG_Mobile Result = null;

        if (m_IpgList != null) {
            // Find program which start time is bigger than current time
            for (CILIPG_Mobile ipg : m_IpgList) {
                if (ipg.IPGInfo.StartTimeMilliFromBaseDate > lUtcTime) {
                    Result = ipg;
                    break;
                }
            }
        }

        return Result;
    }

    /**
     * Find previous program by time
     *
     * @param lUtcTime The time point to find previous program
     * @return the last program which ends before the time parameter
     */
    public CILIPG_Mobile FindIpgBeforeTime(long lUtcTime) {
        // Collects the run of programs that ended strictly before the time and returns the last of
        // them. In a start-ordered list that is the most recent finished program: with 8–9, 9–10
        // and 10–11 at 10:30, the loop keeps 9–10 and stops at 10–11.
        CILIPG_Mobile Result = null;
        boolean bFound = false;

        if (m_IpgList != null) {
            // Keep the last program whose end time is before the given time
            for (CILIPG_Mobile ipg : m_IpgList) {
                if (ipg.IPGInfo.StartTimeMilliFromBaseDate + ipg.IPGInfo.Length * 1000 < lUtcTime) {
                    Result = ipg;
                    bFound = true;
                } else if (bFound) {
                    break;
                }
            }
        }

        return Result;
    }

    public boolean IsTimeshiftMode(long lTvTime) {
        long lTimeNow = TimeManager.getTime();
        long lDiff = lTimeNow - lTvTime;

        // Example: a lag of 20 s reads as timeshift when the last result was timeshift, since 20 >
        // 5, but as live when it was live, since 20 ≤ 30. A negative lag, with TV time ahead of
        // now, is always live.
        return m_bIsTimeshiftMode ? lDiff > TIME_SHIFT_CHECKING_TELORANCE_LIVE_MILI :
                (lDiff > TIME_SHIFT_CHECKING_TELORANCE_TS_MILI);
    }

    public boolean isTimeShift() {
        // Stateless check against the 2-minute threshold; m_Player must already be set.
        long lTimeNow = TimeManager.getTime();
        return (lTimeNow - m_Player.GetCurrentTvTime() > SAVE_TIME_SHIFT_THRESHOLD_VALUE_MILI);
    }

    private long GetMinimumTimeshiftTime() {
        // Start of the seekable window: seek-bar progress 0 maps here and 1000 maps to now.
        return TimeManager.getTime() - TIME_SHIFT_RANGE_MILLIS;
    }

    @Override
    public void onClick(View v) {
        // A click on anything other than the channel name or logo first closes an open channel
        // list.
        if (IsChannelMenuShowing && v.getId() != R.id.lblChannelName &&
                v.getId() != R.id.btnChannelLogo)
            HideChannels();

        // While the panel flag is set, no button action runs, so taps on the open panel are
        // handled only by the touch code. Most cases call the owner's listener, if set, before the
        // controller's own action; the channel case calls it afterwards.
        if (!m_bShowingExtraInfo) {
            switch (v.getId()) {
                case R.id.btnBack:
                    if (m_OnBackClickListener != null) {
                        m_OnBackClickListener.onClick(v);
                    }
                    break;
                case R.id.btnLock:
                    if (m_OnLockClickListener != null) {
                        m_OnLockClickListener.onClick(v);
                    }
                    Lock();
                    break;
                case R.id.btnTimeshift:
                    if (m_OnTimeshiftClickListener != null) {
                        m_OnTimeshiftClickListener.onClick(v);
                    }
                    break;
                case R.id.btnIpgList:
                    if (m_OnIpgClickListener != null) {
                        m_OnIpgClickListener.onClick(v);
                    }
                    break;
                case R.id.btnShowMoreInfo:
                case R.id.btnMoreInfo:
                case R.id.ExtraInfoPanel:
                    if (m_OnInfoClickListener != null) {
                        m_OnInfoClickListener.onClick(v);
                    }
                    ToggleShowExtraInfo();
                    break;
                case R.id.btnGotoLive:
                    if (m_OnLiveClickListener != null) {
                        m_OnLiveClickListener.onClick(v);
                    }
                    GoToLive(false);
                    break;
                case R.id.lblChannelName:
                case R.id.btnChannelLogo:
                    // Before the list opens, the header and footer are shown and the fade-out
                    // re-armed; FADE_OUT_CONTROLLER does nothing while the menu is open.
                    if (IsChannelMenuShowing) {
                        HideChannels();
                    } else {
                        ChangeVisibility(SHOW_HEADER_FOOTER);
                        ShowChannels();
                    }

                    if (m_OnChannelLogoClickListener != null) {
                        m_OnChannelLogoClickListener.onClick(v);
                    }
                    break;
                case R.id.btnUnlock:
                    if (m_OnUnlockClickListener != null) {
                        m_OnUnlockClickListener.onClick(v);
                    }
                    Unlock();
                    break;
                case R.id.btnPausePlay:
                    if (m_OnPausePlayClickListener != null) {
                        m_OnPausePlayClickListener.onClick(v);
                    }
                    // Pausing or resuming also shows the controller again, so the new icon is
                    // visible.
                    DoPauseResume();
                    ShowController();
                    break;
                case R.id.btnPlayAtTimeshift:
                    // Play the channel at its recent timeshift position
                    Object objTag = v.getTag();

                    // The tag holds the channel's adapter position as text; a non-numeric tag
                    // makes Integer.parseInt throw NumberFormatException.
                    if (objTag != null) {
                        PlayChannel(Integer.parseInt(objTag.toString()), true);
                    }
                    break;
                case R.id.btnQuality:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Show channel items
     */
    public void ShowChannels() {
        // The first call starts a background load and shows a spinner. Later calls reuse the
        // adapter and only refresh the timeshift labels and the selection.
        IsChannelMenuShowing = true;

        // Hide extra information
        HideExtraInfo();

        // Show channels panel
        ShowChannelList();

        // Just load channel when adapter is null, otherwise, just select the recent channel
        if (m_ChannelListAdapter == null) {
            // The list is detached while loading, and an earlier loader still running is
            // cancelled, so only one load can fill the list.
            m_lstChannelList.setAdapter(null);

            if (m_ChannelListLoader != null && !m_ChannelListLoader.isCancelled()) {
                m_ChannelListLoader.CancelThread();
            }

            // Show some text and progress
            SetLoadingVisibility(View.VISIBLE);

            // Get the channel list
            m_ChannelListLoader = new ChannelListLoader(m_Context, 64, false, false);

            // Results come back through the DownloadChannelListHandler methods of this class.
            m_ChannelListLoader.SetEventListener(this);
            m_ChannelListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SetCurrentChannelInList();
        }
    }

    /**
     * Set current channel selected in list
     */
    private void SetCurrentChannelInList() {
        // Update the list
        if(m_ChannelListAdapter != null) {
            // Reads the recent play dates from the database once, then walks every row. Each
            // channel played within the last 12 hours gets its date and a formatted local time,
            // and the row whose ChannelID matches becomes the selected, scrolled-to row.
            ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift = m_obvaRenDB.GetAllChannelsRecentPlayDate();

            // Selection on top position, unless the selected channel is found in the list
            m_lstChannelList.setSelection(0);

            // Update the recent timeshift date
            for (int channelPos = 0; channelPos < m_ChannelListAdapter.getCount(); channelPos++) {
                long lRecentTimeshitDate = FindRecentTimeshitDate(((ChannelItem) m_ChannelListAdapter.getItem(channelPos)).ChannelCode, ChannelsTimeshift);

                // A channel with no record gets -1, so now minus -1 is larger than the 12-hour
                // range and its labels are left as they were. A date 3 hours old passes, because
                // 10,800,000 < 43,200,000.
                if (TimeManager.getTime() - lRecentTimeshitDate < TIME_SHIFT_RANGE_MILLIS) {
                    ((ChannelItem) m_ChannelListAdapter.getItem(channelPos)).RecentTimeShiftDate = lRecentTimeshitDate;
                    ((ChannelItem) m_ChannelListAdapter.getItem(channelPos)).RecentTimeshift =
                            CDateTime.GetStringFormattedTimeOfDateMilli(TimeManager.ToLocalTime(lRecentTimeshitDate));
                }

                // Selects and scrolls to the playing channel; the rows below it still get their
                // timeshift labels.
                if (((ChannelItem) m_ChannelListAdapter.getItem(channelPos)).ChannelID == ChannelID) {
                    // The adapter marks the selected row and is invalidated so every row redraws
                    // with the new highlight.
                    TopVisibleChannelPosition = channelPos;
                    m_lstChannelList.setSelection(TopVisibleChannelPosition);
                    m_ChannelListAdapter.SelectedRowPosition = channelPos;
                    m_ChannelListAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Find the recent play date of a channel
     *
     * @param ChannelCode         Channel code need to find
     * @param ChannelsTimeshift   Recent play dates of channels
     * @return Recent play date of the channel, -1 if not found
     */
    private long FindRecentTimeshitDate(int ChannelCode, ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift) {
        // Linear scan that returns the first record with a matching code; null or empty input
        // gives -1.
        if (ChannelsTimeshift != null && ChannelsTimeshift.size() > 0) {
            for (Table_ChannelsTimeshift Channel : ChannelsTimeshift) {
                if (Channel.ChannelCode == ChannelCode)
                    return Channel.RecentPlayDate;
            }
        }

        return -1;
    }

    /**
     * Hide channels menu
     */
    public void HideChannels() {
        // Brings back the header buttons, stops the progress loop, re-arms the 5-second fade-out
        // and cancels a loader that is still running.
        IsChannelMenuShowing = false;
        ShowHeaderButtons();
        HideChannelList();

        m_Handler.removeMessages(SHOW_PROGRESS);

        m_Handler.removeMessages(FADE_OUT_CONTROLLER);
        Message msg = m_Handler.obtainMessage(FADE_OUT_CONTROLLER);
        m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);

        // Cancel channel loader when user exit from channel menu
        if (m_ChannelListLoader != null && !m_ChannelListLoader.isCancelled()) {
            // A load cancelled here never builds an adapter, so the next ShowChannels starts the
            // load again.
            m_ChannelListLoader.CancelThread();
        }
    }

    private void HideHeaderButtons() {
        m_btnGotoLive.setVisibility(View.GONE);
        m_btnShowMore.setVisibility(View.GONE);
        m_btnIPGList.setVisibility(View.GONE);
        m_btnTimeShift.setVisibility(View.GONE);
        m_btnLock.setVisibility(View.GONE);
        m_btnBack.setVisibility(View.GONE);
        m_btnMoreInfo.setVisibility(View.GONE);
        m_btnQuality.setVisibility(View.GONE);
    }

    private void ShowHeaderButtons() {
        m_btnGotoLive.setVisibility(View.VISIBLE);
        m_btnShowMore.setVisibility(View.VISIBLE);
        m_btnIPGList.setVisibility(View.VISIBLE);
        m_btnTimeShift.setVisibility(View.VISIBLE);
        m_btnLock.setVisibility(View.VISIBLE);
        m_btnBack.setVisibility(View.VISIBLE);
        m_btnMoreInfo.setVisibility(View.VISIBLE);
        // Also resets the info button to the more-info image, which matches a closed panel.
        m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
        m_btnQuality.setVisibility(View.VISIBLE);
    }

    private void ShowChannelList() {
        m_ChannelListView.setVisibility(View.VISIBLE);
    }

    private void HideChannelList() {
        m_ChannelListView.setVisibility(View.GONE);
    }

    private void SetLoadingVisibility(int visibility) {
        m_lblLoadingChannel.setVisibility(visibility);
        m_prgLoadingChannel.setVisibility(visibility);
    }

    private void ToggleShowExtraInfo() {
        // An open panel is closed and the header and footer are shown. After a release that hid
        // everything, only the header and footer come back. Otherwise the panel opens.
        if (m_bShowingExtraInfo) {
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);
        } else if (m_bHideExtraInTouch) {
            ChangeVisibility(SHOW_HEADER_FOOTER);
        } else
            ShowExtraInfo();

        // The release flag is cleared whichever branch ran.
        m_bHideExtraInTouch = false;
    }

    /**
     * Hide extra info showing
     */
    public void HideExtraInfo() {
        // Cancels a running picture download and clears both panel flags.
        if (m_ExtraInfoImageDownloader != null) {
            m_ExtraInfoImageDownloader.CancelThread();
        }

        m_bIsExtraInfoShowing = false;
        m_bShowingExtraInfo = false;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
        // A negative top margin equal to the panel's height raises it fully out of its place; a
        // 400-pixel panel gets a margin of -400.
        params.setMargins(0, (m_iExtraInfoHeight * -1), 0, 0);
        m_ExtraInfoView.setLayoutParams(params);

        // Update button image
        m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
    }

    /**
     * Show extra info showing
     */
    private void ShowExtraInfo() {
        // Setting m_bShowingExtraInfo makes the progress tick load the neighbouring programs and
        // the picture.
        m_bIsExtraInfoShowing = true;
        m_bShowingExtraInfo = true;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
        // A zero top margin brings the panel fully into view.
        params.setMargins(0, 0, 0, 0);
        m_ExtraInfoView.setLayoutParams(params);

        // Update button image
        m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);
    }

    /**
     * Lock playing TV stream
     */
    private void Lock() {
        // Hides the panel and the controller, sets the lock that ShowHeaderFooter and the touch
        // code check, and shows the unlock button with a 5-second fade-out.
        HideExtraInfo();
        ChangeVisibility(HIDE_HEADER_FOOTER);

        // Disable all screen buttons
        m_bLocked = true;

        // Show unlock button
        m_BtnUnlock.setVisibility(View.VISIBLE);
        m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
        Message msg = m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON);
        m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);
    }

    /**
     * Play Live Channel
     */
    public void GoToLive(boolean bForceGotoLive) {
        // Acts only when forced or when IsTimeshiftMode reports a lag; in live mode a toast is
        // shown instead. m_Player must already be set.
        if (bForceGotoLive || IsTimeshiftMode(m_Player.GetCurrentTvTime())) {
            m_Player.StartTV(0);
            UpdatePausePlay();
            ShowController();
            HideExtraInfo();
        } else {
            Toast.makeText(m_Context, m_Context.getString(R.string.Play_live_message),
                    TOAST_MESSAGE_SHOW_TIME).show();
        }
    }

    /**
     * Unlock
     */
    private void Unlock() {
        // Enable all screen buttons
        m_bLocked = false;
        // Must come after m_bLocked is cleared, because ShowHeaderFooter does nothing while
        // locked. The pending unlock-button fade is then dropped and the device vibrates.
        ChangeVisibility(SHOW_HEADER_FOOTER);

        m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);

        Vibrator v = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100); // Vibrate for 100 milliseconds
    }

    private void DoPauseResume() {
        // Resuming goes through ResumeTV, while seeking and going live go through StartTV.
        // m_Player must already be set.
        if (m_Player.IsPlaying()) {
            m_Player.Pause();
        } else {
            m_Player.ResumeTV();
        }

        UpdatePausePlay();
    }

    private void UpdatePausePlay() {
        // Returns early until the views exist, so SetMediaPlayer may be called before inflation.
        if (m_RootView == null || m_BtnPausePlay == null) {
            return;
        }

        if (m_Player.IsPlaying()) {
            m_BtnPausePlay.setImageResource(R.drawable.button_pause);
        } else {
            m_BtnPausePlay.setImageResource(R.drawable.button_play);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Freezes the SHOW_PROGRESS loop so the tick does not move the thumb under the finger.
        m_bDragging = true;
        m_Handler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user update the clock preview; progress 500 previews now minus 6
        // hours.
        if (fromUser) {
            long lTimeShift = TIME_SHIFT_RANGE_MILLIS * seekBar.getProgress() / MAX_PROGRESS_VALUE
                    + GetMinimumTimeshiftTime();
            String time = CDateTime.ToTimeString(lTimeShift);

            if (m_lblCurrentTime != null) {
                m_lblCurrentTime.setText(time);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same mapping as the preview. The multiplication happens in long before the division, so
        // 43,200,000 × 1000 stays within range.
        long lTimeShift = TIME_SHIFT_RANGE_MILLIS * seekBar.getProgress() / MAX_PROGRESS_VALUE
                + GetMinimumTimeshiftTime();

        m_Player.StartTV(lTimeShift);

        m_Handler.removeMessages(SHOW_PROGRESS);
        // The music stream is unmuted after every seek.
        m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        m_bDragging = false;

        // m_bDragging is cleared first so the tick sent after 1 s reschedules itself and the loop
        // runs again.
        m_Handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down, move and up are inspected before normal dispatch, so flags such as
        // m_bShowingExtraInfo are already updated when a child's click handler runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkTouchDownEvent(event.getY());
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
                checkTouchUpEvent(event);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                checkTouchMoveAction(event.getY());
                return super.dispatchTouchEvent(event);
        }

        // Any other action is neither inspected nor passed to the children, and is reported as not
        // handled.
        return false;
    }

    /**
     * If extra info is showing, must to set only reference flag to the starting position to detect
     * if next move is hide action or show action, other than set m_bIsExtraInfoShowing which
     * showing flag is reference to actually showing
     * <p/>
     * Just handle when user touch down from the screen except the case user touch on the same
     * region with footer panel which the begin point is same with screen
     *
     * @param yPosition The Y position when user began touch the screen
     */
    private void checkTouchDownEvent(float yPosition) {
        // Runs once per gesture. A touch at or above the header edge, while the controller is up
        // and the list is closed, starts a panel gesture.
        if (!m_bisTouchStart) {
            if (IsControllerShowing && yPosition <= m_iHeaderHeightEdge &&
                    !IsChannelMenuShowing) {
                m_bShowingExtraInfo = true;
            }
            // If screen is lock or channel menu is showing, don't allow
            // to change volume or control screen
            else if (!m_bShowingExtraInfo &&
                    yPosition < (m_DisplayMetrics.heightPixels - m_iFooterHeight) &&
                    (yPosition > m_iHeaderHeight) &&
                    !IsLocked()) {
                // The volume band lies between the header and the footer: with a 100-pixel header
                // and a 150-pixel footer on a 1,920-pixel screen, Y must be above 100 and below
                // 1,770.
                m_iStartVolume = m_sbVolumeControl.getProgress();

                // Calculate volume position
                CalculateVolumePosition(yPosition);
            }

            // The start Y is recorded for every gesture, panel drags included, and any old
            // volume-change state is cleared.
            m_iStartTouchYPos = (int) yPosition;
            m_bisTouchStart = true;

            // Sometimes the flag doesn't be set to false if this is a click
            m_bChangeVolume = false;
        }
    }

    /**
     * First, check that if user is trying to a click action at a position bigger than
     * height of the header panel and smaller than (height - footer)
     * If this condition falls, we allow user to change volume, other than
     * he cannot change volume
     * <p/>
     * In case user want to change volume, the change volume flag must to be change
     * If user just is trying a click action, don't waste time to allow volume
     * controller to show
     * <p/>
     * Second, if user show extra info, allow redraw info panel to fixed position
     *
     * @param yPosition
     */
    private void checkTouchMoveAction(float yPosition) {
        // A panel drag takes priority when the panel gesture is active. A volume drag needs
        // movement outside the tap band, an unlocked screen and a closed list, and, while the
        // controller is up, a finger between the header and the footer.
        if (m_bisTouchStart) {
            if (IsControllerShowing && m_bShowingExtraInfo && !IsChannelMenuShowing) {
                moveExtraInfoPanel(yPosition);
            }
            // If is a click
            else if (!isClick(yPosition) &&
                    !IsChannelMenuShowing &&
                    !IsLocked() &&
                    (
                            (IsControllerShowing &&
                                    (yPosition > m_iHeaderHeight) &&
                                    yPosition < (m_DisplayMetrics.heightPixels - m_iFooterHeight))
                                    ||
                                    !IsControllerShowing
                    )

                    ) {
                handleChangingVolume(yPosition);
            }
        }
    }

    private void moveExtraInfoPanel(float yPosition) {
        // Follows the finger only inside the band from the header's bottom to the header plus
        // panel height, and only while the panel is closed, so the margin runs from minus the
        // panel height to 0. With a 100-pixel header and a 400-pixel panel, a finger at 300 gives
        // 300 - 500 = -200, with half the panel showing.
        if ((m_iHeaderHeight < yPosition) && ((m_iExtraInfoHeight + m_iHeaderHeight) > yPosition) &&
                !m_bIsExtraInfoShowing) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
            params.setMargins(0, (int) (yPosition - (m_iExtraInfoHeight + m_iHeaderHeight)), 0, 0);
            m_ExtraInfoView.setLayoutParams(params);

            // The button always in the revert status of the panel
            m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);
        }
    }

    private void handleChangingVolume(float yPosition) {
        // Marks the gesture as a volume change so the touch-up hides the bar instead of toggling
        // the controller.
        m_bChangeVolume = true;
        ChangeVolume(yPosition);

        // The bar is shown only on the first move of a drag; the flag is reset when
        // ChangeVisibility hides it.
        if (!m_bIsVolumeControllerShowing) {
            m_bIsVolumeControllerShowing = true;
            ChangeVisibility(SHOW_VOLUME_CONTROL);
        }
    }

    private boolean isClick(float yPosition) {
        // Strict band: with a start of 500 and a tolerance of 10, a Y greater than 490 and less
        // than 510 counts as a tap.
        if ((m_iStartTouchYPos + m_iYMoveTolerance > yPosition) &&
                (m_iStartTouchYPos - m_iYMoveTolerance < yPosition)) {
            return true;
        }

        return false;
    }

    private void checkTouchUpEvent(final MotionEvent event) {
        // The first match wins: the end of a volume drag, then the end of a panel gesture, then a
        // tap while locked, then showing or hiding the controller. With the controller up, the
        // list open, no lock and no panel gesture, a release changes no visibility.
        if (m_bChangeVolume && !IsChannelMenuShowing) {
            ChangeVisibility(HIDE_VOLUME_CONTROL);
        }
        // Go to here when user is trying a show/hide action
        else if (m_bShowingExtraInfo) {
            handleShowHideExtraInfo(event.getY());
        }
        // If is lock, any usage touch on the screen would only show
        // unlock button to keep viewer always focus on the screen
        else if (IsLocked()) {
            ChangeVisibility(TOGGLE_VIEW_LOCK_BUTTON);
        }
        // Show the header and footer panel
        else if (!IsControllerShowing) {
            ChangeVisibility(SHOW_HEADER_FOOTER);
        }
        // If controller is already showing, just hide the application
        else if (IsControllerShowing && !IsChannelMenuShowing) {
            ChangeVisibility(HIDE_HEADER_FOOTER);
        }
        // If controller is showing and channel menu too, just hide header
        // and footer panel
        else if (!IsChannelMenuShowing && !m_bShowingExtraInfo) {
            ChangeVisibility(HIDE_HEADER_FOOTER);
        }

        // Gesture state is reset after every release, whichever branch ran.
        m_bisTouchStart = false;
        m_bChangeVolume = false;
    }

    private void handleShowHideExtraInfo(float yTouchPos) {
        // A release above the screen centre minus 50 pixels, while the controller is up, closes
        // the panel; on a 1,920-pixel screen that means any Y below 910.
        if (IsControllerShowing && yTouchPos < (m_iCenterScreen - 50)) {
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);
            m_bHideExtraInTouch = false;
        }
        // Show extra info panel if only footer and header panel is showing
        else if (IsControllerShowing && !m_bIsExtraInfoShowing) {
            // A lower release opens a closed panel together with the header and footer.
            ChangeVisibility(SHOW_HEADER_FOOTER);
            ShowExtraInfo();
        }
        // Hide extra info panel if controller is showing but extra info
        else if (IsControllerShowing) {
            // A lower release on an open panel closes the panel and the controller, and sets the
            // release flag so the next info toggle only brings back the header and footer.
            HideExtraInfo();
            m_bHideExtraInTouch = true;
            ChangeVisibility(HIDE_HEADER_FOOTER);
        } else {
            // With the controller hidden, the panel is closed and the controller comes back.
            m_bHideExtraInTouch = false;
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);

        }
    }

    /**
     * Calculate some array with length of maximum volume of the display
     *
     * @param touchYPos Touch y position which begin using volume control
     */
    private void CalculateVolumePosition(float touchYPos) {
        // Example: a 1,920-pixel screen, a touch at 800 and 25-pixel steps give 1,120 / 25 = 44
        // down entries and 800 / 25 = 32 up entries; a touch near either edge can give an empty
        // array.
        int downVolPosition = (int) (m_DisplayMetrics.heightPixels - touchYPos);
        int upVolPosition = (int) touchYPos;

        int downVolCount = downVolPosition / m_iVolumeStepPosition;
        int upVolCount = upVolPosition / m_iVolumeStepPosition;

        m_arrVolumeDownPosition = new int[downVolCount];
        m_arrVolumeUpPosition = new int[upVolCount];

        int downVolIndex;
        for (downVolIndex = 0; downVolIndex < downVolCount; downVolIndex++) {
            // Entries up to the start volume lie 25 pixels further down each. Later entries, which
            // would take the volume below 0, are pushed to 5 pixels above the bottom edge. A start
            // volume of 7 gives 825 to 1000 for indices 0 to 7, then 1915.
            if (downVolIndex <= m_iStartVolume) {
                m_arrVolumeDownPosition[downVolIndex] =
                        (int) (m_iVolumeStepPosition * (downVolIndex + 1) + touchYPos);
            } else {
                m_arrVolumeDownPosition[downVolIndex] = m_DisplayMetrics.heightPixels - 5;
            }
        }

        int upVolIndex;
        for (upVolIndex = 0; upVolIndex < upVolCount; upVolIndex++) {
            // Only as many real steps as remain up to the maximum. With a maximum of 15 and a
            // start of 7, indices 0 to 7 get 775 down to 600, and the rest sit 5 pixels from the
            // top.
            if (upVolIndex < (m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - m_iStartVolume))
                m_arrVolumeUpPosition[upVolIndex] = upVolPosition - (m_iVolumeStepPosition * (upVolIndex + 1));
            else
                m_arrVolumeUpPosition[upVolIndex] = 5;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball events are reported as not handled.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event of a headset hook, play/pause or space key toggles playback,
        // so holding the key does not toggle it again; the event is consumed.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            DoPauseResume();
            ShowController(DEFAULT_TIME_OUT);
            if (m_BtnPausePlay != null) {
                m_BtnPausePlay.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Stop only pauses and is consumed for both down and up events.
            if (m_Player.IsPlaying()) {
                m_Player.Pause();
                UpdatePausePlay();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and Menu are reported as handled without calling super, so this layout's
            // children never see them.
            return true;
        } else {
            // Any other key shows the controller again for 5 s and then goes through normal
            // dispatch.
            ShowController(DEFAULT_TIME_OUT);
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Optional hooks set by the owner; onClick calls each one, if set, alongside the controller's
     * own handling of the same button.
     */
    private View.OnClickListener m_OnLockClickListener;
    private View.OnClickListener m_OnUnlockClickListener;
    private View.OnClickListener m_OnTimeshiftClickListener;
    private View.OnClickListener m_OnIpgClickListener;
    private View.OnClickListener m_OnInfoClickListener;
    private View.OnClickListener m_OnLiveClickListener;
    private View.OnClickListener m_OnChannelLogoClickListener;
    private View.OnClickListener m_OnBackClickListener;
    private View.OnClickListener m_OnPausePlayClickListener;

    public void SetOnLockButtonClickListener(View.OnClickListener listener) {
        m_OnLockClickListener = listener;
    }

    public void SetOnUnlockButtonClickListener(View.OnClickListener listener) {
        m_OnUnlockClickListener = listener;
    }

    public void SetOnTimeshiftButtonClickListener(View.OnClickListener listener) {
        m_OnTimeshiftClickListener = listener;
    }

    public void SetOnIpgButtonClickListener(View.OnClickListener listener) {
        m_OnIpgClickListener = listener;
    }

    public void SetOnInfoButtonClickListener(View.OnClickListener listener) {
        m_OnInfoClickListener = listener;
    }

    public void SetOnLiveButtonClickListener(View.OnClickListener listener) {
        m_OnLiveClickListener = listener;
    }

    public void SetOnChannelLogoClickListener(View.OnClickListener listener) {
        m_OnChannelLogoClickListener = listener;
    }

    public void SetOnBackClickListener(View.OnClickListener listener) {
        m_OnBackClickListener = listener;
    }

    public void SetOnPausePlayButtonClickListener(View.OnClickListener listener) {
        m_OnPausePlayClickListener = listener;
    }

    /**
     * Set channel logo and channel name info
     *
     * @param sChannelName Channel name string value
     * @param ChannelLogo  Channel logo Bitmap
     */
    public void SetChannelInfo(String sChannelName, Bitmap ChannelLogo) {
        // The null checks let this run before the views are wired; the values are then dropped.
        if (m_lblChannelName != null) {
            m_lblChannelName.setText(sChannelName);
        }

        if (m_btnChannelLogo != null) {
            m_btnChannelLogo.setImageBitmap(ChannelLogo);
        }
    }

    public void UpdateIpgList(ArrayList<CILIPG_Mobile> IpgList) {
        m_IpgList = IpgList;
        // Clearing the cached program forces the next tick to search the new list instead of
        // showing an entry from the old one.
        m_CurrentProgram = null;
    }

    public ArrayList<CILIPG_Mobile> GetIpgList() {
        return m_IpgList;
    }

    /**
     * Change volume for mobile phone and set the volume flag change to true
     * to disallow show a header and footer panel which not use to control volume
     *
     * @param touchYPos Y position that user touch down
     */
    public void ChangeVolume(float touchYPos) {
        // Moving below the start lowers the volume and moving above raises it; a finger exactly at
        // the start Y changes nothing. With a start volume of 7, a start Y of 800 and 25-pixel
        // steps, the down thresholds begin 825, 850, 875, so a finger at 860 first stays below 875
        // at index 2 and sets 7 - 2 = 5.
        if (touchYPos > m_iStartTouchYPos) {
            if (m_arrVolumeDownPosition != null) {
                for (int downIndex = 0; downIndex < m_arrVolumeDownPosition.length; downIndex++) {
                    if (touchYPos < m_arrVolumeDownPosition[downIndex]) {
                        int volume = m_iStartVolume - downIndex;

                        // Clamps at 0 for entries past the start volume.
                        if (m_iStartVolume - downIndex <= 0)
                            volume = 0;

                        setVolume(volume);
                        return;
                    }
                }
            }
        } else if (touchYPos < m_iStartTouchYPos) {
            if (m_arrVolumeUpPosition != null) {
                for (int upIndex = 0; upIndex < m_arrVolumeUpPosition.length; upIndex++) {
                    // A finger at 740 passes 775 and 750, stops at 725 (index 2) and sets 7 + 2 =
                    // 9. A finger beyond every threshold matches nothing and leaves the volume
                    // from the last move.
                    if (touchYPos > m_arrVolumeUpPosition[upIndex]) {
                        int volume = m_iStartVolume + upIndex;
                        if (volume >= m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                            volume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                        setVolume(volume);
                        return;
                    }
                }
            }
        }
    }

    public void SetVolume(boolean isUp) {
        // Path for the volume keys. It shows the bar and queues the message that hides it after 5
        // s and also refreshes progress, then moves one step from the system's current volume, not
        // from the bar.
        ChangeVisibility(SHOW_VOLUME_CONTROL);

        m_Handler.removeMessages(FADE_OUT_VOLUME_CONTROLLER);
        Message msg = m_Handler.obtainMessage(FADE_OUT_VOLUME_CONTROLLER);
        m_Handler.sendMessageDelayed(msg, DEFAULT_TIME_OUT);

        if (!isUp) {
            setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
        } else if (isUp) {
            setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
        }
    }

    private void setVolume(int volume) {
        // The bar and the system volume are set together. Zero and below map to 0 with
        // FLAG_REMOVE_SOUND_AND_VIBRATE; other values use FLAG_ALLOW_RINGER_MODES.
        if (volume <= 0) {
            m_sbVolumeControl.setProgressAndThumb(0);
            m_AudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    0,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            m_sbVolumeControl.setProgressAndThumb(volume);
            m_AudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    volume,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }

        // The icon gets the unclamped value, so -1 still shows mute.
        setVolumeButtonIcon(volume);
    }

    private void setVolumeButtonIcon(int currentColume) {
        // With a maximum of 7: low is 2 and mid is 3 + 2 = 5, so 1–2 shows the low icon, 3–4
        // medium and 5 or more high.
        if (currentColume <= 0) {
            m_btnVolume.setImageResource(R.drawable.volume_mute);
        } else if (currentColume <= m_iLowVolume) {
            m_btnVolume.setImageResource(R.drawable.volume_low);
        } else if (currentColume > m_iLowVolume && currentColume < m_iMidVolume) {
            m_btnVolume.setImageResource(R.drawable.volume_medium);
        } else if (currentColume >= m_iMidVolume) {
            m_btnVolume.setImageResource(R.drawable.volume_high);
        }
    }

    private void PlayChannel(int position, boolean isTimeShift) {
        // position is an index into the adapter, so -1 and a missing adapter are rejected, and a
        // null item is skipped.
        if (m_ChannelListAdapter != null && position > -1) {
            // Save play channel position
            ChannelItem Channel = m_ChannelListAdapter.getItem(position);

            if (Channel != null) {
                // The position is saved to the database and the list is closed before playback is
                // handed over.
                m_obvaRenDB.SaveRecentChannelPosition(false, position);
                HideChannels();

                // Unless the channel plays at its timeshift time, its stored date is set to 0.
                // m_PlayChannelHandler must already be set, because it is called without a null
                // check.
                if (!isTimeShift) {
                    Channel.RecentTimeShiftDate = 0;
                }

                m_PlayChannelHandler.OnRadioChannelSelected(Channel, false);
            }
        }
    }

    /**
     * A tap on a row title plays the channel whose adapter position is stored as text in the tag,
     * without keeping its timeshift date.
     */
    View.OnClickListener onChannelTitleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lblChannelTitle) {
                Object objTag = v.getTag();
                if (objTag != null) {
                    PlayChannel(Integer.parseInt(objTag.toString()), false);
                }
            }
        }
    };

    /**
     * A tap on a whole row uses the row position directly.
     */
    AdapterView.OnItemClickListener onChannelItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlayChannel(position, false);
        }
    };

    /**
     * The timeshift button plays the tagged channel and keeps its RecentTimeShiftDate.
     */
    View.OnClickListener onChannelTimeshiftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnPlayAtTimeshift) {
                Object objTag = v.getTag();

                if (objTag != null) {
                    PlayChannel(Integer.parseInt(objTag.toString()), true);
                }
            }
        }
    };

    @Override
    public void OnDownloadCompleted(ArrayList<ChannelItem> ChannelList) {
        // Builds the adapter once the loader finishes; from then on ShowChannels reuses it.
        m_ChannelListAdapter = new ChannelListAdapter(m_Context,
                ChannelList, onChannelTimeshiftClick, onChannelTitleClick, false);

        SetLoadingVisibility(View.GONE);

        m_lstChannelList.setAdapter(m_ChannelListAdapter);
        // The list is attached before SetCurrentChannelInList runs, so setSelection has rows to
        // select.
        m_lstChannelList.setOnItemClickListener(onChannelItemClick);

        // Update the recent channel select in list
        SetCurrentChannelInList();
    }

    @Override
    public void OnChannelInfoUpdated() {
        // Redraws the rows when the loader reports changed channel details, once an adapter
        // exists.
        if (m_ChannelListAdapter != null)
            m_ChannelListAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void OnDownloadFailed() {

    }

    /**
     * Channel selected interface
     */
    public interface PlayRadioChannelHandler {
        /**
         * Receives the chosen item; every call made by PlayChannel passes false for
         * bStartPlayAtLiveTV.
         */
        void OnRadioChannelSelected(ChannelItem ChannelSelected, boolean bStartPlayAtLiveTV);
    }

    /**
     * Must be set before any channel is picked from the list.
     */
    public void SetSelectChannelListener(PlayRadioChannelHandler handler) {
        m_PlayChannelHandler = handler;
    }

    /**
     * Show loading view if parameter flag is true, otherwise hide it
     * @param isShow Set true or false to show or hide loading view
     */
    public void ShowLoading(boolean isShow) {
        // Ignored until the views exist. Hiding is immediate.
        if (m_StreamLoadView != null) {
            if (isShow) {
                m_bisLoading = true;

                // If controller view is not show when user click change channel
                if (m_FooterView.getVisibility() != View.VISIBLE) {
                    // When the footer is visible the view is not shown here; the next progress
                    // tick shows it through m_bisLoading.
                    SetViewVisiblity(m_StreamLoadView, View.VISIBLE);
                }


            } else if (!isShow) {
                m_bisLoading = false;
                SetViewVisiblity(m_StreamLoadView, View.GONE);
            }
        }
    }
}
