/*
 * Provides the on-screen controls for on-demand video: header and footer panels, a sliding
 * extra-info panel, quality and scale menus and a volume slider, all driving a player through
 * IMediaPlayer. The controller can be inflated from XML, where it shows itself by changing its own
 * visibility, or built in code, where it is placed in a PopupWindow over an anchor view. In both
 * cases InitControllerView must run, through onFinishInflate or SetAnchorView, before any show,
 * touch or click path, because those paths use the views it looks up. A weakly held Handler drives
 * the timed work: hiding the panels, refreshing progress once a second, and fading out the volume
 * slider and the unlock button. dispatchTouchEvent handles gestures before child views see them:
 * vertical drags in the middle band change the music volume through precomputed pixel thresholds,
 * drags near the header slide the extra-info panel, and taps toggle panels or the lock button.
 */
package com.fenvovo.obvaren.ipmediamobile.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.QualityClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.ScaleClickHandler;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.VerticalSeekBar;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ILVodController extends FrameLayout implements IMediaController, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ImageDownloader.OnImageDownloadedListener {

    private static final String TAG = "*** IL VOD CONTROLLER ***";
    /**
     * Delay in milliseconds used for auto-hiding the header and footer, the volume slider and the
     * unlock button.
     */
    private static final int DEFAULT_TIME_OUT = 5000;
    /**
     * Message codes for MessageHandler. They are separate from the public visibility codes that
     * ChangeVisibility accepts, even where the numbers match.
     */
    private static final int FADE_OUT_CONTROLLER = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_VOLUME_CONTROLLER = 3;
    private static final int FADE_OUT_LOCK_BUTTON = 4;
    /**
     * Range of the progress seek bar. A position of 30,000 ms in a 120,000 ms video maps to 250,
     * and the buffer percentage is multiplied by 10 to fit the same 0 to 1000 range.
     */
    private static final int MAX_PROGRESS_VALUE = 1000;

    public static final int SHOW_STREAM_LOADING_STATE = 1;
    public static final int HIDE_STREAM_LOADING_STATE = 2;

    /**
     * Evaluates to 43,200,000 ms. The int product fits within the int range before it is widened
     * to long.
     */
    public static final long TIME_SHIFT_RANGE_MILLIS = 12 * 60 * 60 * 1000;//12 hours

    /**
     * Indicates whether a teaser is playing
     */
    private boolean m_bIsTeaserPlaying;

    /**
     * Used to save latest selected video quality
     */
    private CVideoQuality m_LastQualitySelected;
    /**
     * Button currently shown as the selected quality, kept so that the next selection can restore
     * its normal text colour and icon.
     */
    private Button m_btnLastQualitySelected;
    /**
     * Scale id as used by SetScaleLabel and the scale buttons: 1 selects the scale icons, 2 the
     * fullscreen (stretch) icons and 3 the zoom icons.
     */
    private int m_LastVideoScaleSelected;

    /**
     * Set by ShowController and ShowHeaderFooter and cleared by HideHeaderFooter. It decides
     * whether the progress refresh keeps re-posting and how touches are routed.
     */
    public boolean IsControllerShowing;
    /**
     * When true, ShowController does not call showAtLocation on the popup. OnDestroy does not
     * change this flag.
     */
    public boolean IsDestroyed;

    /**
     * Layout containers
     */
    private View m_VolumeControlView;
    private LinearLayout m_QualityView;
    private View m_ScaleTypeView;

    /**
     * Loading panel that ShowLoading and SetProgress swap with the time labels.
     */
    private View m_StreamLoadView;

    /**
     * Popup window that will shows controller buttons on the screen
     */
    private PopupWindow m_Window;

    /**
     * Gives application level access to the device sound settings
     */
    private AudioManager m_AudioManager;
    /**
     * Maximum volume range for the device
     */
    private int m_iMaxVolume;
    /**
     * Represents low volume state
     */
    private int m_iLowVolume;
    /**
     * Represents mid volume state
     */
    private int m_iMidVolume;
    /**
     * Reference to controllers root view
     */
    private View m_RootView;
    /**
     * Media player
     */
    private IMediaPlayer m_Player;

    /**
     * Application context
     */
    private Context m_Context;

    /**
     * Header height in pixels and extra info layouts height
     */
    private int m_iHeaderHeight;
    /**
     * Touches at or above this y value, made while the controller is showing, start an extra-info
     * drag instead of a volume gesture.
     */
    private int m_iHeaderHeightEdge;
    /**
     * The extra-info panel is hidden by a negative top margin of this size, and it is slid open by
     * dragging within this height below the header.
     */
    private int m_iExtraInfoHeight;
    /**
     * The bottom band of this height is excluded from volume gestures, just as the header height
     * excludes the top band.
     */
    private int m_iFooterHeight;

    /**
     * Center y position of screen
     */
    private int m_iCenterScreen;

    /**
     * Used to determine is extra info layout visible
     */
    private boolean m_bIsExtraInfoShowing;

    /**
     * Controller header buttons
     */
    private ImageButton m_btnPausePlay;
    private ImageButton m_btnBack;
    private ImageButton m_btnVolume;
    private ImageButton m_btnShowMore;
    private ImageButton m_btnMoreInfo;
    private ImageButton m_btnLock;
    private ImageButton m_btnUnlock;
    private ImageButton m_btnScaleType;
    private ImageButton m_btnQuality;
    private ImageButton m_btnTimeShift;

    /**
     * Quality change buttons
     */
    private Button m_btnAutoQuality;

    /**
     * Video scale buttons
     */
    private ImageButton m_btnScale;
    private ImageButton m_btnStretch;
    private ImageButton m_btnZoom;

    /**
     * Video progress view
     */
    private SeekBar m_skbProgress;
    /**
     * Spinner shown in place of the cover picture while the cover downloads.
     */
    private ProgressBar m_prgProgramLoading;
    private ImageView m_imgEmptyProgramWarning;
    /**
     * Spinner inside the quality panel, hidden once a quality list or the auto mode is applied.
     */
    private ProgressBar m_pbDownloadQuality;

    /**
     * Volume changer vertical scrollbar
     */
    private VerticalSeekBar m_sbVolumeControl;

    /**
     * Extra info layout
     */
    private RelativeLayout m_ExtraInfoView;
    /**
     * Footer layout
     */
    private RelativeLayout m_FooterView;

    /**
     * Header layout
     */
    private LinearLayout m_HeaderView;

    /**
     * Movie title
     */
    private TextView m_lblMediaTitle;
    private TextView m_lblMediaDetailTitle;
    /**
     * Shows duration title
     */
    private TextView m_lblDurationTitle;
    /**
     * Shows movie duration
     */
    private TextView m_lblDuration;
    /**
     * Shows program description
     */
    private TextView m_lblProgramDesc;
    private TextView m_lblEmptyProgramDesc;
    /**
     * Shows elapsed time
     */
    private TextView m_lblElapsedTime;
    /**
     * Shows seeking time
     */
    private TextView m_lblSeekingTime;
    /**
     * Shows movie rating
     */
    private RatingBar m_rtbMediaRate;
    /**
     * Shows program cover image
     */
    private ImageView m_imgProgramPicture;

    /**
     * Used to check whether video is dragging or not
     */
    private boolean m_bDragging;
    /**
     * Used to check is video duration is set on label
     */
    private boolean m_bSetDuration;
    /**
     * Used to check whether volume controller is showing
     */
    private boolean m_bIsVolumeControllerShowing;
    /**
     * Keeps media duration value in milliseconds
     */
    private int m_iDuration;

    /**
     * Set when extra info was hidden by touch
     */
    private boolean m_bHideExtraInTouch;
    /**
     * Download current program cover image
     */
    private ImageDownloader m_ExtraInfoImageDownloader;
    /**
     * Prevents from showing disturbing toast messages
     */
    private long m_lLastToastShowTime;
    /**
     * While this is true the panels stay hidden, fade-outs are skipped, and a tap only toggles the
     * unlock button.
     */
    private boolean m_bLocked;
    /**
     * The menu flags keep the panels from fading out, keep the progress refresh running and block
     * volume gestures while a menu is open.
     */
    private boolean m_bShowScaleOptions;
    private boolean m_bShowQualityOptions;
    /**
     * Set while the extra-info panel is open and also as soon as a touch lands on the header edge.
     * While it is set, onClick ignores all clicks and auto-hide is skipped.
     */
    private boolean m_bShowingExtraInfo;
    /**
     * Marks a gesture in progress, so that down-event setup runs once per gesture; it is cleared
     * on touch-up.
     */
    private boolean m_bisTouchStart;
    /**
     * Set once a drag has changed the volume, so that the touch-up only hides the slider instead
     * of toggling panels.
     */
    private boolean m_bChangeVolume;
    /**
     * Volume at touch-down and the y position at touch-down, which together serve as the base for
     * the drag-to-volume thresholds.
     */
    private int m_iStartVolume;
    private int m_iStartTouchYPos;
    /**
     * Used to determine step count for volume change
     */
    private int m_iVolumeStepPosition;
    /**
     * Used to specify available positions to change volume while pull down
     */
    private int[] m_arrVolumeDownPosition;
    /**
     * Used to specify available positions to change volume while moving up
     */
    private int[] m_arrVolumeUpPosition;
    /**
     * Screen display metrics
     */
    private DisplayMetrics m_DisplayMetrics;

    /**
     * Icon for the more-info button: m_MoreInfoBitmap is shown while the panel is collapsed, and
     * m_LessInfoBitmap while it is open or being dragged.
     */
    private Bitmap m_MoreInfoBitmap;
    private Bitmap m_LessInfoBitmap;
    /**
     * Remains null if loading the asset fails; the setTypeface calls then receive null.
     */
    private Typeface m_Font;


    /**
     * User clicked on back button
     */
    private View.OnClickListener m_OnBackClickListener;
    /**
     * User clicked on show more info button
     */
    private View.OnClickListener m_OnInfoClickListener;
    /**
     * User clicked on pause play button
     */
    private View.OnClickListener m_OnPausePlayClickListener;
    /**
     * User clicked on lock button
     */
    private View.OnClickListener m_OnLockClickListener;
    /**
     * User clicked on unlock button
     */
    private View.OnClickListener m_OnUnlockClickListener;
    /**
     * Invoked from onClick only when no teaser is playing.
     */
    private View.OnClickListener m_OnTimeshiftClickListener;
    /**
     * User clicked on video quality button
     */
    private QualityClickHandler m_OnQualityOptionClick;
    /**
     * User clicked on video scale option button
     */
    private ScaleClickHandler m_OnScaleOptionClick;

    /**
     * Starts true, so the loading panel is shown and the time labels are hidden until
     * ShowLoading(false) is called.
     */
    private boolean m_bShowLoading = true;

    /**
     * Pixel tolerance for telling a tap from a drag. With a touch-down at y 400, a move to 408
     * still counts as a click, while a move to 411 counts as a drag.
     */
    private int m_iYMoveTolerance = 10;

    private MessageHandler m_Handler;
    /**
     * View the popup is positioned over; ShowController also requires it to have a window token.
     */
    private View m_Anchor;


    /**
     * Code-built path. Field initializers have already run, so m_bFromXml is false here, and
     * because InitController always returns true the popup window is always created. The view tree
     * is built later, in SetAnchorView.
     */
    public ILVodController(Context context) {
        super(context);
        m_Handler = new MessageHandler(this);
        isFinishedInflate = false;
        if (!m_bFromXml && InitController(context))
            InitFloatingWindow();
    }

    /**
     * True if the controller has been inflated from the XML layout file
     */
    private boolean m_bFromXml = false;
    /**
     * Becomes true once InitControllerView has looked up all views, so callers can check it before
     * using view-dependent methods.
     */
    public boolean isFinishedInflate;


    /**
     * Constructor used to inflate layout from XML file
     */
    public ILVodController(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Handler = new MessageHandler(this);
        isFinishedInflate = false;
        // The root view is the controller itself, so that onFinishInflate can find the children
        // from XML. No popup window is created in this path, so m_Window stays null and showing is
        // done with setVisibility.
        m_RootView = this;
        m_bFromXml = true;
        InitController(context);
        // Set here because InitFloatingWindow is not called in the XML path, and the touch code
        // reads heightPixels and the screen centre.
        m_DisplayMetrics = getResources().getDisplayMetrics();
        m_iCenterScreen = m_DisplayMetrics.heightPixels / 2;
    }

    /**
     * Stores the context and the audio service, then converts the layout dimensions to whole
     * pixels. It always returns true.
     */
    private boolean InitController(Context context) {
        m_Context = context;

        /**
         * Gives application level access to the device sound settings
         */
        m_AudioManager = ((AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE));

        Resources res = context.getResources();
        m_iHeaderHeight = (int) res.getDimension(R.dimen.player_header_height);
        m_iHeaderHeightEdge = (int) res.getDimension(R.dimen.player_header_height_edge);
        m_iExtraInfoHeight = (int) res.getDimension(R.dimen.player_extra_info_height);
        m_iFooterHeight = (int) res.getDimension(R.dimen.player_footer_height);
        return true;
    }

    /**
     * The popup takes no focus, has no background drawable and accepts outside touches. The
     * display metrics are captured here for the touch-band calculations.
     */
    private void InitFloatingWindow() {
        /**
         * Popup window that will shows controller buttons on the screen
         */
        m_Window = new PopupWindow(m_Context);
        m_Window.setFocusable(false);
        m_Window.setBackgroundDrawable(null);
        m_Window.setOutsideTouchable(true);
        m_Window.setAnimationStyle(R.style.Popup_window_animation);

        m_DisplayMetrics = getResources().getDisplayMetrics();
        m_iCenterScreen = m_DisplayMetrics.heightPixels / 2;
    }


    @Override
    protected void onFinishInflate() {
        // In the code-built path m_RootView is still null at this point, so the view lookups wait
        // for SetAnchorView.
        if (m_RootView != null)
            InitControllerView(m_RootView);
    }

    /**
     * The order of these calls matters. Init decodes the info bitmaps, and InitFont must run
     * before the quality button and text views apply m_Font. InitVolumeControl relies on the
     * AudioManager set in InitController.
     */
    private void InitControllerView(View v) {
        Init();
        InitFont();
        InitHeaderButtons(v);
        InitQualityButton(v);
        InitScaleButton(v);
        InitProgressBar(v);
        InitTextViews(v);
        InitViews(v);
        InitVolumeControl(v);
        InitOtherViews(v);

        m_HeaderView = (LinearLayout) v.findViewById(R.id.HeaderPanel);
        m_FooterView = (RelativeLayout) v.findViewById(R.id.FooterPanel);
        m_StreamLoadView = v.findViewById(R.id.StreamLoadPanel);

        isFinishedInflate = true;
    }

    private void Init() {
        m_bShowingExtraInfo = false;
        m_bIsExtraInfoShowing = false;
        m_bChangeVolume = false;
        m_bisTouchStart = false;
        m_bSetDuration = false;
        m_bShowScaleOptions = false;
        m_bShowQualityOptions = false;
        m_bHideExtraInTouch = false;
        m_bIsVolumeControllerShowing = false;
        m_iStartTouchYPos = 0;
        // A vertical drag of 25 pixels equals one volume step in CalculateVolumePosition and
        // ChangeVolume.
        m_iVolumeStepPosition = 25;

        m_MoreInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small_reverse);
        m_LessInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small);
    }

    private void InitFont() {
        try {
            // The asset path of the font comes from a string resource. A failed load is only
            // printed, which leaves m_Font null.
            m_Font = Typeface.createFromAsset(m_Context.getAssets(), getResources().getString(R.string.font));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitHeaderButtons(View v) {
        m_btnPausePlay = (ImageButton) v.findViewById(R.id.btnPausePlay);
        // Gives the play/pause button initial focus for key navigation.
        m_btnPausePlay.requestFocus();
        m_btnPausePlay.setOnClickListener(this);

        m_btnUnlock = (ImageButton) v.findViewById(R.id.btnUnlock);
        m_btnUnlock.setOnClickListener(this);

        m_btnShowMore = (ImageButton) v.findViewById(R.id.btnShowMoreInfo);
        m_btnShowMore.setOnClickListener(this);

        m_btnTimeShift = (ImageButton) v.findViewById(R.id.btnTimeshift);
        m_btnTimeShift.setOnClickListener(this);


        m_btnBack = (ImageButton) v.findViewById(R.id.btnBack);
        m_btnBack.setOnClickListener(this);

        m_btnLock = (ImageButton) v.findViewById(R.id.btnLock);
        m_btnLock.setOnClickListener(this);

        // The volume button only has its icon changed, by setVolumeButtonIcon, and neither it nor
        // the more-info button gets a listener here.
        m_btnVolume = (ImageButton) v.findViewById(R.id.btnVolume);
        m_btnMoreInfo = (ImageButton) v.findViewById(R.id.btnMoreInfo);
        m_btnQuality = (ImageButton) v.findViewById(R.id.btnQuality);
        m_btnQuality.setOnClickListener(this);
        m_btnScaleType = (ImageButton) v.findViewById(R.id.btnScaleType);
        m_btnScaleType.setOnClickListener(this);

    }

    private void InitQualityButton(View v) {
        // The auto quality button is a fixed child of the quality panel, and ClearQualities keeps
        // it when the list is rebuilt.
        m_btnAutoQuality = (Button) v.findViewById(R.id.btnAutoQuality);
        m_btnAutoQuality.setTypeface(m_Font);
        m_btnAutoQuality.setOnClickListener(this);
    }

    private void InitScaleButton(View v) {
        m_btnScale = (ImageButton) v.findViewById(R.id.btnScaleVideo);
        m_btnStretch = (ImageButton) v.findViewById(R.id.btnStretchVideo);
        m_btnZoom = (ImageButton) v.findViewById(R.id.btnZoomVideo);
        m_btnScale.setOnClickListener(this);
        m_btnStretch.setOnClickListener(this);
        m_btnZoom.setOnClickListener(this);
    }

    private void InitProgressBar(View v) {
        m_skbProgress = (SeekBar) v.findViewById(R.id.skbProgress);
        m_prgProgramLoading = (ProgressBar) v.findViewById(R.id.prgProgramLoading);
        m_pbDownloadQuality = (ProgressBar) v.findViewById(R.id.pbDownloadQuality);
        m_skbProgress.setOnSeekBarChangeListener(this);

        m_skbProgress.setMax(MAX_PROGRESS_VALUE);
    }

    private void InitTextViews(View v) {
        m_lblElapsedTime = (TextView) v.findViewById(R.id.lblElapsedTime);
        m_lblDuration = (TextView) v.findViewById(R.id.lblDuration);
        m_lblSeekingTime = (TextView) v.findViewById(R.id.lblSeekingTime);
        m_lblDurationTitle = (TextView) v.findViewById(R.id.lblDurationTitle);
        m_lblProgramDesc = (TextView) v.findViewById(R.id.lblProgramDesc);
        m_lblEmptyProgramDesc = (TextView) v.findViewById(R.id.lblEmptyProgramDesc);
        // The id is spelled as it is declared in the layout resources.
        m_lblMediaDetailTitle = (TextView) v.findViewById(R.id.lblMediaDetrailTitle);
        m_lblMediaTitle = (TextView) v.findViewById(R.id.lblMediaTitle);
        m_lblMediaTitle.setTypeface(m_Font);
        m_lblElapsedTime.setTypeface(m_Font);
        m_lblDuration.setTypeface(m_Font);
        m_lblDurationTitle.setTypeface(m_Font);
        m_lblProgramDesc.setTypeface(m_Font);
        m_lblEmptyProgramDesc.setTypeface(m_Font);
        m_lblSeekingTime.setTypeface(m_Font);
        m_lblMediaDetailTitle.setTypeface(m_Font);

        TextView lblStreamLoadMessage = (TextView) v.findViewById(R.id.lblStreamLoadMessage);
        lblStreamLoadMessage.setTypeface(m_Font);
    }

    private void InitViews(View v) {
        m_ExtraInfoView = (RelativeLayout) v.findViewById(R.id.ExtraInfoPanel);
        m_VolumeControlView = v.findViewById(R.id.VolumeControlPanel);
        m_ScaleTypeView = v.findViewById(R.id.ScaleTypeLayoutPanel);
        m_QualityView = (LinearLayout) v.findViewById(R.id.QualityLayoutPanel);
        // A tap on the extra-info panel is routed through onClick to ToggleShowExtraInfo.
        m_ExtraInfoView.setOnClickListener(this);
    }

    private void InitVolumeControl(View v) {
        m_sbVolumeControl = (VerticalSeekBar) v.findViewById(R.id.sbVolumeControl);
        m_iMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The icon thresholds are derived from the maximum. With a maximum of 15, low is 5 and mid
        // is 5 + 7 = 12, so setVolumeButtonIcon shows mute for 0, low for 1 to 5, medium for 6 to
        // 11 and high for 12 to 15.
        m_iLowVolume = m_iMaxVolume / 3;
        m_iMidVolume = m_iLowVolume + m_iMaxVolume / 2;

        m_sbVolumeControl.setMax(m_iMaxVolume);
        // The slider starts at the current system music volume.
        m_sbVolumeControl.setProgressAndThumb(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void InitOtherViews(View v) {

        m_rtbMediaRate = (RatingBar) v.findViewById(R.id.rtbMediaRate);
        m_imgProgramPicture = (ImageView) v.findViewById(R.id.imgProgramPicture);
        m_imgEmptyProgramWarning = (ImageView) v.findViewById(R.id.imgEmptyProgramWarning);
    }

    @Override
    public void SetMediaPlayer(IMediaPlayer player) {
        // The play/pause icon is refreshed only once the views exist; before that UpdatePausePlay
        // does nothing.
        m_Player = player;
        UpdatePausePlay();
    }

    @Override
    public void SetAnchorView(View view) {
        // In the code-built path this must be called before ShowController, because the popup
        // needs content and the views need to be looked up.
        m_Anchor = view;

        if (!m_bFromXml) {
            // Clears any earlier inflation, inflates the layout into this view, and makes it the
            // popup content at full width and wrapped height.
            removeAllViews();
            m_RootView = MakeControllerView();
            m_Window.setContentView(m_RootView);
            m_Window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            m_Window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        InitControllerView(m_RootView);
    }

    @Override
    public boolean HasAnchorView(View view) {
        // Compares anchors by view id, so any view with the same id matches. The argument must be
        // non-null.
        return m_Anchor != null && m_Anchor.getId() == view.getId();
    }

    protected View MakeControllerView() {
        LayoutInflater inflate = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent and attaches the result, so the returned root is
        // the controller itself.
        return inflate.inflate(R.layout.vod_controller, this);
    }


    @Override
    public void ShowController() {
        // Shows the controller with the default timeout, then hides the volume slider and reveals
        // the panels. Revealing the panels also restarts the fade timer.
        ShowController(DEFAULT_TIME_OUT);
        ChangeVisibility(HIDE_VOLUME_CONTROL);
        ChangeVisibility(SHOW_HEADER_FOOTER);
    }

    /**
     * Get anchor of this controller
     */
    public View GetAnchorView() {
        // Returns the root view of the controller, not m_Anchor. In both construction paths this
        // is the controller itself once it has been set.
        return m_RootView;
    }

    public void setAnimationStyle(int animationStyle) {
        // Has an effect only in the code-built path, because m_Window is null after XML inflation.
        if (m_Window != null)
            m_Window.setAnimationStyle(animationStyle);
    }

    @Override
    public void ShowController(int timeout) {
        // Placement runs only on the first show and only when the anchor is attached to a window.
        // A repeated call just refreshes the progress and the timer.
        if (!IsControllerShowing && m_Anchor != null && m_Anchor.getWindowToken() != null) {
            // Focus goes to the unlock button while locked and to play/pause otherwise.
            if (m_bLocked && m_btnUnlock != null)
                m_btnUnlock.requestFocus();
            else if (!m_bLocked && m_btnPausePlay != null)
                m_btnPausePlay.requestFocus();

            if (m_bFromXml) {
                setVisibility(VISIBLE);
            } else {
                try {
                    int[] location = new int[2];
                    // Places the popup at the anchor's top-left screen position with NO_GRAVITY,
                    // so the coordinates are used as given.
                    m_Anchor.getLocationOnScreen(location);
                    Rect anchorRect = new Rect(location[0], location[1], location[0] +
                            m_Anchor.getWidth(), location[1] +
                            m_Anchor.getHeight());

                    // The window type is applied before showAtLocation so that it takes effect for
                    // this show.
                    setWindowLayoutType();

                    if (!IsDestroyed && m_Window != null && m_Anchor != null)
                        m_Window.showAtLocation(m_Anchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                    ex.printStackTrace();
                }
            }
            IsControllerShowing = true;
        }
        // Progress refresh starts at once. A timeout of 0 disables auto-hide, and any other value
        // replaces a pending fade, so a second call four seconds in moves the hide to timeout
        // milliseconds after that call.
        UpdatePausePlay();
        m_Handler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            m_Handler.removeMessages(FADE_OUT_CONTROLLER);
            m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_CONTROLLER), timeout);
        }
    }

    /**
     * Visibility codes for ChangeVisibility. They are instance constants, so MessageHandler reads
     * them through the controller reference.
     */
    final public int SHOW_HEADER_FOOTER = 0;
    final public int HIDE_HEADER_FOOTER = 1;


    final public int SHOW_VOLUME_CONTROL = 2;
    final public int HIDE_VOLUME_CONTROL = 3;


    final public int TOGGLE_VIEW_LOCK_BUTTON = 4;
    final public int HIDE_LOCK_BUTTON = 5;

    /**
     * Unknown codes are ignored. The lock-button toggle schedules a fade only when it makes the
     * unlock button visible.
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
                m_VolumeControlView.setVisibility(VISIBLE);
                break;
            case HIDE_VOLUME_CONTROL:
                // INVISIBLE keeps the panel's layout space. Clearing the flag lets the next drag
                // show the slider again.
                m_VolumeControlView.setVisibility(INVISIBLE);
                m_bIsVolumeControllerShowing = false;
                break;
            case TOGGLE_VIEW_LOCK_BUTTON:
                if (m_btnUnlock.getVisibility() == VISIBLE) {
                    m_btnUnlock.setVisibility(GONE);
                } else {
                    m_btnUnlock.setVisibility(VISIBLE);

                    m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
                    m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON), DEFAULT_TIME_OUT);
                }
                break;
            default:
                break;
        }
    }

    private void ShowHeaderFooter() {
        // Does nothing while locked. Lock and Unlock rely on this by changing m_bLocked around
        // their calls.
        if (IsLocked() == false) {
            m_btnUnlock.setVisibility(GONE);
            m_FooterView.setVisibility(VISIBLE);
            m_HeaderView.setVisibility(VISIBLE);
            m_ExtraInfoView.setVisibility(VISIBLE);
            m_btnMoreInfo.setVisibility(VISIBLE);
            m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);

            IsControllerShowing = true;

            UpdatePausePlay();
            // The pending refresh is removed before posting, so that repeated shows do not start
            // parallel one-second refresh chains.
            m_Handler.removeMessages(SHOW_PROGRESS);
            m_Handler.sendEmptyMessage(SHOW_PROGRESS);
            m_Handler.removeMessages(FADE_OUT_CONTROLLER);
            m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_CONTROLLER), DEFAULT_TIME_OUT);
        }
    }

    private void HideHeaderFooter() {
        // Hiding also closes both menus and stops the progress refresh chain. It does not check
        // the lock, which Lock relies on.
        m_FooterView.setVisibility(INVISIBLE);
        m_HeaderView.setVisibility(INVISIBLE);
        m_ExtraInfoView.setVisibility(INVISIBLE);

        HideScaleOptions();
        HideQualityOptions();

        m_btnMoreInfo.setVisibility(GONE);

        IsControllerShowing = false;
        m_Handler.removeMessages(SHOW_PROGRESS);
    }

    public void HideScaleOptions() {
        m_ScaleTypeView.setVisibility(View.GONE);
        m_bShowScaleOptions = false;
        m_btnScaleType.setBackgroundResource(R.drawable.button_transparent);
    }

    /**
     * Stores the id even when it is outside 1 to 3; in that case the icon is left unchanged.
     */
    public void SetScaleLabel(int id) {
        m_LastVideoScaleSelected = id;

        switch (id) {
            case 1:
                m_btnScaleType.setImageResource(R.drawable.video_size_scale);
                break;
            case 2:
                m_btnScaleType.setImageResource(R.drawable.video_size_fullscreen);
                break;
            case 3:
                m_btnScaleType.setImageResource(R.drawable.video_size_zoom);
                break;
        }
    }

    /**
     * Reveals the panels first, which also restarts the fade timer. The two menus exclude each
     * other, and the highlighted background marks the open menu.
     */
    private void ShowScaleOptions() {
        ChangeVisibility(SHOW_HEADER_FOOTER);
        m_ScaleTypeView.setVisibility(View.VISIBLE);
        HideQualityOptions();
        m_bShowScaleOptions = true;
        m_btnScaleType.setBackgroundResource(R.drawable.transparent_mid);
    }

    public void HideQualityOptions() {
        m_QualityView.setVisibility(View.GONE);
        m_bShowQualityOptions = false;
        m_btnQuality.setBackgroundResource(R.drawable.button_transparent);
    }

    /**
     * An id of 0 or less falls back to the auto quality icon.
     */
    public void SetQualityIcon(int iIconResID) {
        if (iIconResID > 0)
            m_btnQuality.setImageResource(iIconResID);
        else
            m_btnQuality.setImageResource(R.drawable.speed_auto);
    }

    private void ShowQualityOptions() {
        ChangeVisibility(SHOW_HEADER_FOOTER);
        m_QualityView.setVisibility(View.VISIBLE);
        m_bShowQualityOptions = true;
        HideScaleOptions();
        m_btnQuality.setBackgroundResource(R.drawable.transparent_mid);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setWindowLayoutType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                m_Anchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                Method setWindowLayoutType = PopupWindow.class.getMethod("setWindowLayoutType", new Class[]{int.class});
                setWindowLayoutType.invoke(m_Window, 1003);

            } catch (Exception ex) {
                Log.e(TAG, "setWindowLayoutType: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean IsShowing() {
        return IsControllerShowing;
    }

    @Override
    public boolean IsLocked() {
        return m_bLocked;
    }

    /**
     * @return current position of the player
     */
    private long SetProgress() {
        // Returns 0 without touching views while there is no player or the user is dragging, so
        // the user's thumb position is not overwritten.
        if (m_Player == null || m_bDragging) {
            return 0;
        }

        //Refresh current resource to change language
        CSettings.UpdateResourceLanguage(getResources());

        int iPosition = m_Player.GetCurrentPosition();
        int iDuration = m_Player.GetDuration();

        int percent = m_Player.GetBufferPercentage();
        // A buffer percentage of 0 to 100 is scaled to the 0 to 1000 bar range; for example, 45%
        // becomes 450.
        m_skbProgress.setSecondaryProgress(percent * 10);
        // During a teaser the seek position is not updated, the teaser label stays visible and the
        // elapsed time is blanked.
        if (m_bIsTeaserPlaying) {
            SetViewVisiblity(m_lblSeekingTime, View.VISIBLE);
            m_lblElapsedTime.setText("");
        } else {
            if (iDuration > 0) {
                // The long cast prevents overflow: 3,000,000 ms × 1000 would exceed the int range.
                // A position of 600,000 in a 1,800,000 ms video gives 333.
                int iPos = (int) ((long) MAX_PROGRESS_VALUE * iPosition / iDuration);
                m_skbProgress.setProgress(iPos);
            }
            // Uses the stored m_iDuration, which is updated just below, so on the tick when the
            // duration changes the label still uses the previous value.
            m_lblElapsedTime.setText(CDateTime.GetElapsedTimeString(iPosition / 1000, m_iDuration / 1000, getResources()));
            SetViewVisiblity(m_lblSeekingTime, View.GONE);
        }

        if (m_iDuration != iDuration) {
            m_iDuration = iDuration;
            // The duration label is filled here only when SetMediaInfo received an empty duration
            // string.
            if (m_bSetDuration) {
                m_lblDuration.setText(CDateTime.GetHumanLanguageTime(m_iDuration / 1000, getResources()));
            }
        }

        //Toggle views for stream loading state
        if (m_StreamLoadView != null) {
            // Keeps the time labels and the loading panel in step with m_bShowLoading on every
            // tick.
            SetViewVisiblity(m_lblDuration, !m_bShowLoading);
            SetViewVisiblity(m_lblDurationTitle, !m_bShowLoading);
            SetViewVisiblity(m_lblElapsedTime, !m_bShowLoading);
            SetViewVisiblity(m_StreamLoadView, m_bShowLoading);
        }

        return iPosition;
    }

    /**
     * Maps true to VISIBLE and false to GONE.
     */
    private void SetViewVisiblity(View view, boolean bVisible) {
        SetViewVisiblity(view, bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Skips null views and calls setVisibility only when the state actually changes.
     */
    private void SetViewVisiblity(View view, int visible) {
        if (view != null && view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }

    /**
     * Static and holding only a weak reference, so delayed messages do not keep the controller
     * alive. Messages that arrive after the controller has been collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ILVodController> m_MediaControllerView;

        public MessageHandler(ILVodController MediaControllerView) {
            m_MediaControllerView = new WeakReference<ILVodController>(MediaControllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            ILVodController MediaControllerView = m_MediaControllerView.get();
            if (MediaControllerView == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT_CONTROLLER:
                    // The fade is skipped while extra info, the lock, dragging or a menu is
                    // active, and it is not re-posted. The panels then stay until another call
                    // schedules a fade.
                    if (!MediaControllerView.m_bShowingExtraInfo && !MediaControllerView.IsLocked() &&
                            !MediaControllerView.m_bDragging && !MediaControllerView.m_bShowScaleOptions &&
                            !MediaControllerView.m_bShowQualityOptions) {
                        MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_HEADER_FOOTER);
                    }
                    break;
                // Hides the volume slider, then refreshes the progress as SHOW_PROGRESS does.
                case FADE_OUT_VOLUME_CONTROLLER:
                    MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_VOLUME_CONTROL);
                    // Falls through to refresh progress as well
                case SHOW_PROGRESS:
                    MediaControllerView.SetProgress();
                    // The refresh re-posts itself once a second as long as something is visible
                    // and no drag is in progress, and it stops once everything is hidden.
                    if (!MediaControllerView.m_bDragging && (MediaControllerView.IsControllerShowing || MediaControllerView.m_bShowingExtraInfo ||
                            MediaControllerView.m_bShowScaleOptions || MediaControllerView.m_bShowQualityOptions)) {
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000);
                        MediaControllerView.UpdatePausePlay();
                    }
                    break;
                case FADE_OUT_LOCK_BUTTON:
                    // Hides the unlock button only while the controller is still locked; the
                    // toggle turns a visible button to GONE.
                    if (MediaControllerView.IsLocked()) {
                        MediaControllerView.ChangeVisibility(MediaControllerView.TOGGLE_VIEW_LOCK_BUTTON);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While the extra-info panel is open or being dragged, every click is ignored and the
        // touch-up handling decides what happens.
        if (!m_bShowingExtraInfo) {
            int viewId = v.getId();

            CVideoQuality Quality;
            // Each branch calls the external listener first and then performs the controller's own
            // action.
            if (viewId == R.id.btnBack) {
                if (m_OnBackClickListener != null)
                    m_OnBackClickListener.onClick(v);
            } else if (viewId == R.id.btnLock) {
                if (m_OnLockClickListener != null)
                    m_OnLockClickListener.onClick(v);
                Lock();
            } else if (viewId == R.id.btnTimeshift) {
                // Timeshift and play/pause are blocked during a teaser, with a toast that is
                // throttled.
                if (m_bIsTeaserPlaying) {
                    ShowToast(R.string.teaser_block_action_message);
                    return;
                }
                if (m_OnTimeshiftClickListener != null) {
                    m_OnTimeshiftClickListener.onClick(v);
                }
            } else if (viewId == R.id.btnShowMoreInfo || viewId == R.id.btnMoreInfo || viewId == R.id.ExtraInfoPanel) {
                if (m_OnInfoClickListener != null)
                    m_OnInfoClickListener.onClick(v);
                ToggleShowExtraInfo();
            } else if (viewId == R.id.btnUnlock) {
                if (m_OnUnlockClickListener != null)
                    m_OnUnlockClickListener.onClick(v);
                Unlock();
            } else if (viewId == R.id.btnPausePlay) {
                if (m_bIsTeaserPlaying) {
                    ShowToast(R.string.teaser_block_action_message);
                    return;
                }
                if (m_OnPausePlayClickListener != null)
                    m_OnPausePlayClickListener.onClick(v);
                // After toggling playback, ShowController restarts the fade timer and hides the
                // volume slider.
                DoPauseResume();
                ShowController();
            } else if (viewId == R.id.btnScaleType) {
                if (!m_bShowScaleOptions) {
                    ShowScaleOptions();
                } else {
                    HideScaleOptions();
                }
            } else if (viewId == R.id.btnAutoQuality) {
                if (m_OnQualityOptionClick != null) {
                    // Reached only while the auto button still uses this class as its listener,
                    // because SetOnQualityOptionClickHandler replaces that listener when the list
                    // contains a quality with Bandwidth 0.
                    Quality = new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0);
                    m_OnQualityOptionClick.OnQualityClick(Quality);
                }
            } else if (viewId == R.id.btnScaleVideo) {
                if (m_OnScaleOptionClick != null) {
                    // Restores the previous selection's icon, based on m_LastVideoScaleSelected,
                    // then marks this button. The stored id is updated later through SetScaleLabel
                    // or SetOnScaleOptionClickHandler.
                    setSelectedScaleButton(m_btnScale);
                    m_btnScale.setImageResource(R.drawable.video_size_scale_selected);
                    m_OnScaleOptionClick.OnScaleClick(1);
                }
            } else if (viewId == R.id.btnStretchVideo) {
                if (m_OnScaleOptionClick != null) {
                    setSelectedScaleButton(m_btnStretch);
                    m_btnStretch.setImageResource(R.drawable.video_size_fullscreen_selected);
                    m_OnScaleOptionClick.OnScaleClick(2);
                }
            } else if (viewId == R.id.btnZoomVideo) {
                if (m_OnScaleOptionClick != null) {
                    setSelectedScaleButton(m_btnZoom);
                    m_btnZoom.setImageResource(R.drawable.video_size_zoom_selected);
                    m_OnScaleOptionClick.OnScaleClick(3);
                }
            } else if (viewId == R.id.btnQuality) {
                if (!m_bShowQualityOptions) {
                    ShowQualityOptions();
                } else {
                    HideQualityOptions();
                }
            }
        }
    }

    private void ShowToast(int iStringResID) {
        // Allows at most one toast per 2000 ms. With taps 1.5 s apart the second toast is
        // suppressed, and the timestamp moves only when a toast is actually shown.
        if ((System.currentTimeMillis() - m_lLastToastShowTime) > 2000) {
            m_lLastToastShowTime = System.currentTimeMillis();
            Toast.makeText(m_Context, m_Context.getString(iStringResID), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets to its normal icon the one scale button that matches m_LastVideoScaleSelected; ids
     * outside 1 to 3 change nothing.
     */
    private void setSelectedScaleButton(ImageButton selectedButton) {
        switch (m_LastVideoScaleSelected) {
            case 1:
                m_btnScale.setImageResource(R.drawable.video_size_scale);
                break;
            case 2:
                m_btnStretch.setImageResource(R.drawable.video_size_fullscreen);
                break;
            case 3:
                m_btnZoom.setImageResource(R.drawable.video_size_zoom);
                break;
        }
    }

    /**
     * An open panel is collapsed and the panels are shown. A closed panel is expanded, unless the
     * last touch hid it, in which case only the panels are shown. The touch flag is cleared in
     * every case.
     */
    private void ToggleShowExtraInfo() {
        if (m_bShowingExtraInfo) {
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);
        } else {
            if (m_bHideExtraInTouch) {
                ChangeVisibility(SHOW_HEADER_FOOTER);
            } else {
                ShowExtraInfo();
            }
        }
        m_bHideExtraInTouch = false;
    }

    public void HideExtraInfo() {
        // Any cover download in progress is cancelled when the panel collapses.
        if (m_ExtraInfoImageDownloader != null)
            m_ExtraInfoImageDownloader.CancelThread();
        m_bIsExtraInfoShowing = false;
        m_bShowingExtraInfo = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
        // A negative top margin equal to the panel height pushes it fully out of view; a height of
        // 200 px gives a margin of -200.
        params.setMargins(0, m_iExtraInfoHeight * -1, 0, 0);
        m_ExtraInfoView.setLayoutParams(params);
        m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
    }

    private void ShowExtraInfo() {
        m_bIsExtraInfoShowing = true;
        m_bShowingExtraInfo = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
        // A zero margin puts the panel in its full layout position.
        params.setMargins(0, 0, 0, 0);
        m_ExtraInfoView.setLayoutParams(params);
        m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);
    }

    /**
     * The panels are hidden before the flag is set, because HideHeaderFooter does not check the
     * lock. The unlock button is then shown with its own fade.
     */
    private void Lock() {
        HideExtraInfo();
        ChangeVisibility(HIDE_HEADER_FOOTER);
        m_bLocked = true;
        m_btnUnlock.setVisibility(VISIBLE);

        m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
        m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON), DEFAULT_TIME_OUT);
    }

    private void Unlock() {
        // The flag is cleared first because ShowHeaderFooter does nothing while locked. The device
        // then vibrates for 100 ms as feedback.
        m_bLocked = false;
        ChangeVisibility(SHOW_HEADER_FOOTER);
        m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
        Vibrator vibrator = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    private void DoPauseResume() {
        // Requires SetMediaPlayer to have been called. Resuming goes through ResumeTV instead of a
        // plain start.
        if (m_Player.IsPlaying()) {
            m_Player.Pause();
        } else {
            m_Player.ResumeTV();
        }

        UpdatePausePlay();
    }

    /**
     * Update button icon state
     */
    private void UpdatePausePlay() {
        // Skipped until the views exist; once they do, m_Player must be set.
        if (m_RootView != null && m_btnPausePlay != null) {
            if (m_Player.IsPlaying()) {
                m_btnPausePlay.setImageResource(R.drawable.button_pause);
            } else {
                m_btnPausePlay.setImageResource(R.drawable.button_play);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh so that SetProgress does not fight the thumb during the drag.
        m_bDragging = true;
        m_Handler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags outside a teaser update the seeking label.
        if (fromUser && !m_bIsTeaserPlaying) {
            /**
             * We're not interested in programmatically generated changes to
             * the progress bar's position.
             */
            long newPosition = (long) m_iDuration * progress / MAX_PROGRESS_VALUE;
            // Maps the bar value back to milliseconds; progress 250 of a 7,200,000 ms video gives
            // 1,800,000.
            String time = CDateTime.ToTimeStringWithNoTimezone((int) newPosition);
            m_lblSeekingTime.setText(time);
            SetViewVisiblity(m_lblSeekingTime, View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // During a teaser the bar is reset to 0 instead of seeking. Otherwise the player seeks,
        // STREAM_MUSIC is unmuted, and the refresh resumes after one second.
        m_bDragging = false;
        if (m_bIsTeaserPlaying) {
            ShowToast(R.string.teaser_block_action_message);
            m_skbProgress.setProgress(0);
        } else {
            int newPosition = (int) ((long) m_iDuration * seekBar.getProgress() / MAX_PROGRESS_VALUE);
            m_Player.SeekTo(newPosition);
            m_Handler.removeMessages(SHOW_PROGRESS);
            m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            m_bDragging = false;
            m_Handler.sendEmptyMessageDelayed(ILVodController.SHOW_PROGRESS, 1000);
        }
    }


    /**
     * The gesture logic runs before the children see the event, so gestures work over the buttons
     * as well. Actions other than down, move and up return false without reaching the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkTouchDownEvent(event.getY());
                bHandled = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkTouchMoveAction(event.getY());
                bHandled = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                checkTouchUpEvent(event);
                bHandled = super.dispatchTouchEvent(event);
                break;
        }
        return bHandled;
    }

    private void checkTouchDownEvent(float yPosition) {
        // The down-event setup runs once per gesture; m_bisTouchStart stays set until
        // checkTouchUpEvent clears it.
        if (!m_bisTouchStart) {
            //Touch on header edge while controller is showing
            if (IsControllerShowing && yPosition <= m_iHeaderHeightEdge) {
                m_bShowingExtraInfo = true;
            }
            //Touch at valid position
            else if (!m_bShowingExtraInfo && !m_bShowScaleOptions && !m_bShowQualityOptions &&
                    yPosition < (m_DisplayMetrics.heightPixels - m_iFooterHeight) && yPosition > m_iHeaderHeight && !IsLocked()) {
                m_iStartVolume = m_sbVolumeControl.getProgress();
                CalculateVolumePosition(yPosition);
            }
            // The start position is recorded for every gesture, and any volume flag left from a
            // previous gesture is reset.
            m_iStartTouchYPos = (int) yPosition;
            m_bisTouchStart = true;
            m_bChangeVolume = false;
        }
    }

    /*
    Move extra info panel or change volume while touch moves
     */
    private void checkTouchMoveAction(float yPosition) {
        // A move drags the extra-info panel when that gesture is active. Otherwise a move past the
        // click tolerance changes the volume when no menu is open and the controller is unlocked,
        // and either the controller is hidden or the finger is in the middle band.
        if (m_bisTouchStart) {
            if (IsControllerShowing && m_bShowingExtraInfo && !m_bShowQualityOptions && !m_bShowScaleOptions) {
                moveExtraInfoPanel(yPosition);
            } else if (!isClick(yPosition) && !m_bShowScaleOptions && !m_bShowQualityOptions && !IsLocked() &&
                    (IsControllerShowing && yPosition > m_iHeaderHeight && yPosition < (m_DisplayMetrics.heightPixels - m_iFooterHeight) || !IsControllerShowing)) {
                handleChangingVolume(yPosition);
            }
        }
    }

    private void moveExtraInfoPanel(float yPosition) {
        // Moves only while the panel is collapsed and the finger is between the header bottom and
        // header plus panel height. With a header of 100, a panel of 300 and y at 250, the margin
        // is -150, so half the panel shows.
        if (m_iHeaderHeight < yPosition && (m_iExtraInfoHeight + m_iHeaderHeight) > yPosition && !m_bIsExtraInfoShowing) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
            params.setMargins(0, (int) (yPosition - (m_iExtraInfoHeight + m_iHeaderHeight)), 0, 0);
            m_ExtraInfoView.setLayoutParams(params);
            m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);

            if (m_bShowQualityOptions || m_bShowScaleOptions) {
                HideScaleOptions();
                HideQualityOptions();
            }
        }
    }

    private void handleChangingVolume(float yPosition) {
        // Marks the gesture as a volume change and shows the slider once per gesture.
        m_bChangeVolume = true;
        ChangeVolume(yPosition);
        if (!m_bIsVolumeControllerShowing) {
            m_bIsVolumeControllerShowing = true;
            ChangeVisibility(SHOW_VOLUME_CONTROL);
        }
    }

    private boolean isClick(float yPosition) {
        // The bounds are strict, so a move of exactly the tolerance already counts as a drag.
        return m_iStartTouchYPos + m_iYMoveTolerance > yPosition && m_iStartTouchYPos - m_iYMoveTolerance < yPosition;
    }

    private void checkTouchUpEvent(MotionEvent event) {
        // A volume drag only hides the slider. Otherwise the first matching state decides: extra
        // info, scale menu, quality menu, lock toggle, then showing or hiding the panels.
        if (m_bChangeVolume) {
            ChangeVisibility(HIDE_VOLUME_CONTROL);
        } else {
            if (m_bShowingExtraInfo) {
                handleShowHideExtraInfo(event.getY());
            } else if (m_bShowScaleOptions) {
                HideScaleOptions();
            } else if (m_bShowQualityOptions) {
                HideQualityOptions();
            } else if (IsLocked()) {
                ChangeVisibility(TOGGLE_VIEW_LOCK_BUTTON);
            } else if (!IsControllerShowing) {
                ChangeVisibility(SHOW_HEADER_FOOTER);
            } else if (IsControllerShowing && !m_bShowQualityOptions && !m_bShowScaleOptions) {
                ChangeVisibility(HIDE_HEADER_FOOTER);
            } else if (!m_bShowingExtraInfo) {
                ChangeVisibility(HIDE_HEADER_FOOTER);
            }
        }

        // Resets the gesture flags so the next touch-down runs its setup again.
        m_bisTouchStart = false;
        m_bChangeVolume = false;
    }


    private void handleShowHideExtraInfo(float yTouchPos) {
        // Releasing above the centre minus 50 px collapses the panel; on a 1920 px screen the
        // threshold is 960 - 50 = 910. Lower releases expand a collapsed panel, or collapse an
        // open one and hide the controls.
        if (IsControllerShowing && yTouchPos < (m_iCenterScreen - 50)) {
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);
            m_bHideExtraInTouch = false;
        } else if (IsControllerShowing && !m_bIsExtraInfoShowing) {
            ChangeVisibility(SHOW_HEADER_FOOTER);
            ShowExtraInfo();
        } else if (IsControllerShowing) {
            HideExtraInfo();
            m_bHideExtraInTouch = true;
            ChangeVisibility(HIDE_HEADER_FOOTER);
        } else {
            m_bHideExtraInTouch = false;
            HideExtraInfo();
            ChangeVisibility(SHOW_HEADER_FOOTER);
        }
    }


    /**
     * Builds the pixel thresholds for each volume step. Below the touch, the first start+1 slots
     * lie at 25 px steps and the rest at height-5; above it, the first max-start slots lie at 25
     * px steps and the rest at 5. For example, with a height of 1920, y 800, a start of 5 and a
     * maximum of 15, the down thresholds are 825 to 950 and the up thresholds are 775 down to 550.
     */
    private void CalculateVolumePosition(float touchYPos) {
        int iUp = (int) touchYPos;
        int iDown = (int) (m_DisplayMetrics.heightPixels - touchYPos);

        int iDownLevel = iDown / m_iVolumeStepPosition;
        int iUpLevel = iUp / m_iVolumeStepPosition;

        m_arrVolumeDownPosition = new int[iDownLevel];
        m_arrVolumeUpPosition = new int[iUpLevel];

        for (int iIndex = 0; iIndex < iDownLevel; iIndex++) {
            if (iIndex <= m_iStartVolume) {
                m_arrVolumeDownPosition[iIndex] = (int) ((m_iVolumeStepPosition * (iIndex + 1)) + touchYPos);
            } else {
                m_arrVolumeDownPosition[iIndex] = m_DisplayMetrics.heightPixels - 5;
            }
        }

        for (int iIndex = 0; iIndex < iUpLevel; iIndex++) {
            if (iIndex < (m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - m_iStartVolume)) {
                m_arrVolumeUpPosition[iIndex] = iUp - (m_iVolumeStepPosition * (iIndex + 1));
            } else {
                m_arrVolumeUpPosition[iIndex] = 5;
            }
        }
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball events are declined so they are not handled here.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bHandled = true;
        int keyCode = event.getKeyCode();
        // The first press of headset hook, play/pause or space toggles playback. Stop pauses on
        // both down and up events. BACK and MENU match no branch and are reported as handled
        // without reaching the children.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            DoPauseResume();
            ShowController(DEFAULT_TIME_OUT);
            if (m_btnPausePlay != null) {
                m_btnPausePlay.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (m_Player.IsPlaying()) {
                m_Player.Pause();
                UpdatePausePlay();
            }
        } else if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
            ShowController(DEFAULT_TIME_OUT);
            bHandled = super.dispatchKeyEvent(event);
        }
        return bHandled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void SetOnLockButtonClickListener(View.OnClickListener listener) {
        m_OnLockClickListener = listener;
    }

    public void SetOnUnlockButtonClickListener(View.OnClickListener listener) {
        m_OnUnlockClickListener = listener;
    }

    public void SetOnTimeshiftButtonClickListener(View.OnClickListener listener) {
        m_OnTimeshiftClickListener = listener;
    }

    public void SetOnBackClickListener(View.OnClickListener listener) {
        m_OnBackClickListener = listener;
    }

    public void SetOnInfoButtonClickListener(View.OnClickListener listener) {
        m_OnInfoClickListener = listener;
    }

    public void SetOnPausePlayButtonClickListener(View.OnClickListener listener) {
        m_OnPausePlayClickListener = listener;
    }

    /**
     * sDuration must be non-null. An empty string defers the duration label to SetProgress. With
     * no bitmap and a cover id of 0 or less, the previous cover state is left unchanged.
     */
    public void SetMediaInfo(String sMediaTitle, String sMediaDeatilTitle, String sDescription, float fRating, String sDuration,
                             Bitmap bmpMediaCover, int iMediaCoverImageID) {

        m_bSetDuration = false;
        m_lblMediaTitle.setText(sMediaTitle);
        m_lblMediaDetailTitle.setText(sMediaDeatilTitle);
        m_rtbMediaRate.setRating(fRating);

        if (!sDuration.isEmpty()) {
            m_lblDuration.setText(sDuration);
        } else {
            //Set duration later while media is preparing
            m_bSetDuration = true;
        }

        if (sDescription != null && sDescription.length() != 0) {
            m_lblEmptyProgramDesc.setVisibility(GONE);
            m_imgEmptyProgramWarning.setVisibility(GONE);
            m_lblProgramDesc.setText(sDescription);
        } else {
            m_lblEmptyProgramDesc.setText(m_Context.getString(R.string.program_info_empty_description));
            m_lblEmptyProgramDesc.setVisibility(VISIBLE);
            m_lblProgramDesc.setText("");
            m_imgEmptyProgramWarning.setVisibility(VISIBLE);
        }

        if (bmpMediaCover != null) {
            m_imgProgramPicture.setImageBitmap(bmpMediaCover);
            m_prgProgramLoading.setVisibility(GONE);
            m_imgProgramPicture.setVisibility(VISIBLE);
        } else {
            DownloadMediaCover(iMediaCoverImageID);
        }
    }


    /**
     * Cancels any earlier download, shows the spinner, and fetches a 128 by 128 image on the
     * shared thread pool, with this controller as the completion listener.
     */
    private void DownloadMediaCover(int iMediaCoverImageID) {
        if (iMediaCoverImageID > 0) {

            //Cancel last download
            if (m_ExtraInfoImageDownloader != null)
                m_ExtraInfoImageDownloader.CancelThread();

            m_prgProgramLoading.setVisibility(View.VISIBLE);
            m_imgProgramPicture.setVisibility(View.GONE);
            m_ExtraInfoImageDownloader = new ImageDownloader(m_Context, iMediaCoverImageID, 128, 128, this);

            m_ExtraInfoImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void OnImageDownloadCompleted(Bitmap DownloadedImage, int downloadedImageID) {
        m_imgProgramPicture.setImageBitmap(DownloadedImage);
        m_prgProgramLoading.setVisibility(View.GONE);
        if (DownloadedImage == null) {
            m_imgProgramPicture.setVisibility(View.GONE);
        } else {
            m_imgProgramPicture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moving down picks the first threshold below which the finger lies: with thresholds 825, 850,
     * 875 and y 870, the index is 2, so the volume is 5 - 2 = 3. Moving up, y 700 first exceeds
     * 675 at index 4, giving 9. Results are clamped between 0 and the maximum, and positions past
     * all thresholds leave the volume unchanged.
     */
    public void ChangeVolume(float touchYPos) {
        if (touchYPos > m_iStartTouchYPos && m_arrVolumeDownPosition != null) {
            for (int iIndex = 0; iIndex < m_arrVolumeDownPosition.length; iIndex++) {
                if (touchYPos < m_arrVolumeDownPosition[iIndex]) {
                    if (m_iStartVolume - iIndex <= 0) {
                        setVolume(0);
                        return;
                    } else {
                        setVolume(m_iStartVolume - iIndex);
                        return;
                    }
                }
            }
        } else if (touchYPos < m_iStartTouchYPos && m_arrVolumeUpPosition != null) {
            for (int iIndex = 0; iIndex < m_arrVolumeUpPosition.length; iIndex++) {
                if (touchYPos > m_arrVolumeUpPosition[iIndex]) {
                    if (m_iStartVolume + iIndex >= m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        setVolume(m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        return;
                    } else {
                        setVolume(m_iStartVolume + iIndex);
                        return;
                    }

                }
            }
        }
    }


    /**
     * Steps the system volume by one from its current value, showing the slider with a fade.
     * Values below zero are clamped by setVolume.
     */
    public void SetVolume(boolean isUp) {
        ChangeVisibility(SHOW_VOLUME_CONTROL);
        m_Handler.removeMessages(FADE_OUT_VOLUME_CONTROLLER);
        m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_VOLUME_CONTROLLER), DEFAULT_TIME_OUT);

        if (!isUp) {
            setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
        } else if (isUp) {
            setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
        }
    }

    /**
     * Stores the handler and the selected id. Icons are updated only once the views exist; ids
     * outside 1 to 3 change nothing.
     */
    public void SetOnScaleOptionClickHandler(ScaleClickHandler onClick, int selectedScaleID) {
        m_OnScaleOptionClick = onClick;
        m_LastVideoScaleSelected = selectedScaleID;

        if (m_btnScaleType != null && m_btnScale != null) {
            switch (selectedScaleID) {
                case 1:
                    m_btnScaleType.setImageResource(R.drawable.video_size_scale);
                    m_btnScale.setImageResource(R.drawable.video_size_scale_selected);
                    break;
                case 2:
                    m_btnScaleType.setImageResource(R.drawable.video_size_fullscreen);
                    m_btnStretch.setImageResource(R.drawable.video_size_fullscreen_selected);
                    break;
                case 3:
                    m_btnScaleType.setImageResource(R.drawable.video_size_zoom);
                    m_btnZoom.setImageResource(R.drawable.video_size_zoom_selected);
                    break;
            }
        }
    }

    public void SetOnQualityOptionClickHandler(QualityClickHandler onClick) {
        m_OnQualityOptionClick = onClick;
    }

    /**
     * Rebuilds the quality menu. SelectedQuality must be non-null, because every entry is matched
     * against it by Bandwidth. An entry with Bandwidth 0 reuses the fixed auto button, and each
     * other entry gets a new button and divider.
     */
    public void SetOnQualityOptionClickHandler(QualityClickHandler onClick, ArrayList<CVideoQuality> Qualities,
                                               CVideoQuality SelectedQuality) {

        m_pbDownloadQuality.setVisibility(View.GONE);
        m_OnQualityOptionClick = onClick;
        Resources res = getResources();

        ClearQualities();

        for (int iIndex = 0; iIndex < Qualities.size(); iIndex++) {
            CVideoQuality NewQuality = Qualities.get(iIndex);

            Button btnQuality;
            if (NewQuality.Bandwidth == 0) {
                btnQuality = m_btnAutoQuality;
            } else {
                btnQuality = (Button) LayoutInflater.from(getContext()).inflate(R.layout.quality_button_template, null, false);

                View vwDivider = LayoutInflater.from(getContext()).inflate(R.layout.quality_divider_template, null, false);

                LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpButton.leftMargin = (int) res.getDimension(R.dimen.player_quality_button_left_margin);
                lpButton.rightMargin = (int) res.getDimension(R.dimen.player_quality_button_right_margin);

                LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.player_quality_divider_width),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lpDivider.leftMargin = (int) res.getDimension(R.dimen.player_quality_divider_left_margin);
                lpDivider.rightMargin = (int) res.getDimension(R.dimen.player_quality_divider_right_margin);

                btnQuality.setText(NewQuality.GetQualityTitle());

                // Both views are inserted at index 0, so the divider ends up before its button and
                // later entries appear first. For entries A then B the order becomes divider B, B,
                // divider A, A, followed by the fixed children.
                m_QualityView.addView(btnQuality, 0, lpButton);
                m_QualityView.addView(vwDivider, 0, lpDivider);
            }

            btnQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, NewQuality.IconResID, 0);
            btnQuality.setTag(NewQuality);

            // Each button carries its quality as a tag. The handler field is read at click time,
            // so after SetQualityToAuto clears it, a click only changes the look of the buttons.
            btnQuality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CVideoQuality Quality = (CVideoQuality) v.getTag();

                    ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, Quality.IconSelectedResID, 0);

                    if (m_OnQualityOptionClick != null)
                        m_OnQualityOptionClick.OnQualityClick(Quality);

                    //Change colors
                    ((Button) v).setTextColor(Color.parseColor(m_Context.getString(R.color.selected_video_feature)));
                    if (m_btnLastQualitySelected != null) {
                        m_btnLastQualitySelected.setTextColor(Color.parseColor(m_Context.getString(R.color.normal_video_feature)));

                        CVideoQuality PrevQuality = (CVideoQuality) m_btnLastQualitySelected.getTag();
                        if (PrevQuality != null) {
                            m_btnLastQualitySelected.setCompoundDrawablesWithIntrinsicBounds(0, 0, PrevQuality.IconResID, 0);
                        }
                    }

                    m_btnLastQualitySelected = (Button) v;
                }
            });

            // The entry whose Bandwidth matches the selected one is highlighted and remembered, so
            // that the first later click can restore its normal look.
            if (NewQuality.Bandwidth == SelectedQuality.Bandwidth) {
                btnQuality.setTextColor(Color.YELLOW);
                btnQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, NewQuality.IconSelectedResID, 0);
                m_btnLastQualitySelected = btnQuality;
            }
        }
    }

    /**
     * The index is decremented after each removal so that the child shifted into that slot is
     * checked as well. Only the spinner, the low-quality divider and the auto button are kept.
     */
    private void ClearQualities() {
        for (int iIndex = 0; iIndex < m_QualityView.getChildCount(); iIndex++) {
            int iChildID = m_QualityView.getChildAt(iIndex).getId();
            if (iChildID != R.id.pbDownloadQuality && iChildID != R.id.dividerLowQuality && iChildID != R.id.btnAutoQuality) {
                m_QualityView.removeViewAt(iIndex);
                iIndex--;
            }
        }
    }

    /**
     * Highlights the auto button and clears the quality handler, so the auto button's own onClick
     * branch stops invoking any callback.
     */
    public void SetQualityToAuto() {
        m_pbDownloadQuality.setVisibility(View.GONE);
        m_OnQualityOptionClick = null;
        m_btnAutoQuality.setTextColor(Color.YELLOW);
        m_btnAutoQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.speed_auto_selected, 0);
        m_btnLastQualitySelected = m_btnAutoQuality;
    }

    /**
     * A value of 0 or less is stored as 0 with FLAG_REMOVE_SOUND_AND_VIBRATE; other values are
     * passed on with FLAG_ALLOW_RINGER_MODES. The icon receives the raw value, so a negative value
     * shows as mute.
     */
    private void setVolume(int volume) {
        if (volume <= 0) {
            m_sbVolumeControl.setProgressAndThumb(0);
            m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            m_sbVolumeControl.setProgressAndThumb(volume);
            m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        }

        setVolumeButtonIcon(volume);
    }

    private void setVolumeButtonIcon(int currentColume) {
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

    /**
     * Has no effect before the views are looked up; in that case m_bShowLoading also keeps its old
     * value.
     */
    public void ShowLoading(boolean isShow) {
        if (m_StreamLoadView != null) {
            m_bShowLoading = isShow;

            SetViewVisiblity(m_lblDuration, !m_bShowLoading);
            SetViewVisiblity(m_lblDurationTitle, !m_bShowLoading);
            SetViewVisiblity(m_lblElapsedTime, !m_bShowLoading);
            SetViewVisiblity(m_StreamLoadView, m_bShowLoading);
        }
    }

    /**
     * The label text is always set to the teaser string but is visible only in teaser mode.
     * Outside teaser mode, drags overwrite it with the seek time.
     */
    public void SetTeaserMode(boolean bIsTeaserMode) {
        m_bIsTeaserPlaying = bIsTeaserMode;
        m_lblSeekingTime.setText(R.string.teaser);
        m_lblSeekingTime.setVisibility(bIsTeaserMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Dismisses the popup in the code-built path and does nothing for XML inflation. IsDestroyed
     * is not set here.
     */
    public void OnDestroy() {
        if (m_Window != null) {
            m_Window.dismiss();
        }
    }
}
