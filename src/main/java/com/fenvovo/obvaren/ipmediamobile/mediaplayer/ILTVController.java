/*
 * Draws a TV playback overlay on top of an IMediaPlayer: header and footer bars, a slide-down
 * program-info panel, a channel list, scale and quality pickers and a vertical volume bar. It
 * works in one of two ways. When inflated from XML it is its own root view. When built in code it
 * inflates its layout into itself and shows that inside a PopupWindow placed over an anchor view.
 * A MessageHandler runs a one-second refresh loop and a set of delayed fade-out messages. The
 * refresh loop maps the player's TV time onto a 12 hour timeshift seek bar and matches it against
 * the IPG list set by UpdateIpgList. Touches go through dispatchTouchEvent: drags from the header
 * pull the info panel, vertical drags in the middle band change the music stream volume, and taps
 * show or hide the controls. Views exist only after onFinishInflate or SetAnchorView, and
 * ShowController does nothing until an anchor with a window token is set.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;
import com.fenvovo.obvaren.ipmediamobile.common.ImageDownloader;
import com.fenvovo.obvaren.ipmediamobile.common.QualityClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.ScaleClickHandler;
import com.fenvovo.obvaren.ipmediamobile.common.TimeManager;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.VerticalSeekBar;
import com.fenvovo.obvaren.ipmediamobile.database.Table_ChannelsTimeshift;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as the single click listener for all its buttons, the listener for the timeshift seek bar,
 * the receiver of program images and the receiver of the downloaded channel list; onClick tells
 * buttons apart by view id.
 */
public class ILTVController extends FrameLayout implements
		IMediaController, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ImageDownloader.OnImageDownloadedListener, ChannelListLoader.DownloadChannelListHandler
{
	private static final String CURRENT_TIME_TEST_TAG = "CT";
	/**
	 * Log tag used for failures when showing the popup and when setting its window type by
	 * reflection.
	 */
	private static final String TAG = "*** IL TV CONTROLLER ***";
	/**
	 * Delay in milliseconds before the controls, the unlock button or the volume bar fade out;
	 * each show removes the pending fade message and schedules a new one, so the delay restarts on
	 * every interaction.
	 */
	private static final int DEFAULT_TIME_OUT = 5000;
	/**
	 * Shared range of the timeshift seek bar and the program elapsed bar, 0 to 1000; one step on
	 * the seek bar is 43200000 / 1000 = 43200 ms of TV time.
	 */
	private static final int MAX_PROGRESS_VALUE = 1000;
	/**
	 * Message codes for MessageHandler. They are separate from the ChangeVisibility states below
	 * even where the numbers overlap, for example SHOW_PROGRESS and SHOW_VOLUME_CONTROL are both
	 * 2, because each set goes to a different method.
	 */
	private static final int FADE_OUT_CONTROLLER = 1;
	private static final int FADE_OUT_VOLUME_CONTROLLER = 3;
	private static final int FADE_OUT_LOCK_BUTTON = 4;
	private static final int TOAST_MESSAGE_SHOW_TIME = 2000;
	/**
	 * isTimeShift reports timeshift only when the TV time is more than 120000 ms, two minutes,
	 * behind the current time.
	 */
	private static final int SAVE_TIME_SHIFT_THRESHOLD_VALUE_MILI = 120000;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * The two tolerances give IsTimeshiftMode its hysteresis: 10000 ms is used while the last
	 * state was live and 5000 ms while it was timeshift.
	 */
	private static final int TIME_SHIFT_CHECKING_TELORANCE_TS_MILI = 10000;
	private static final int TIME_SHIFT_CHECKING_TELORANCE_LIVE_MILI = 5000;
	/**
	 * Width of the seek bar window: the left end is now minus 12 hours and the right end is now.
	 */
	public static final long TIME_SHIFT_RANGE_MILLIS = 43200000; //12 hour
	
	/**
	 * Arguments to ChangeVisibility. They are constant variables, so the switch can use them as
	 * case labels even though they are instance fields; MessageHandler reads them through the
	 * controller instance.
	 */
	public final int SHOW_HEADER_FOOTER = 0;
	public final int HIDE_HEADER_FOOTER = 1;
	public final int SHOW_VOLUME_CONTROL = 2;
	public final int HIDE_VOLUME_CONTROL = 3;
	public final int TOGGLE_VIEW_LOCK_BUTTON = 4;
	public final int HIDE_LOCK_BUTTON = 5;
	/**
	 * Created only by the code constructor; it stays null on the XML path, so popup calls are
	 * guarded by m_bFromXml or a null check.
	 */
	private PopupWindow m_Window;
	/**
	 * Either this, on the XML path, or the view returned by MakeControllerView; UpdatePausePlay
	 * does nothing while it is null.
	 */
	private View m_RootView;
	private boolean m_bFromXml;
	private ImageButton m_btnStretch;
	private ImageButton m_btnZoom;
	private ImageButton m_btnGotoLive;
	private ImageButton m_btnIPGList;
	private ImageButton m_btnUnlock;
	private RatingBar m_rtbMediaRate;
	private ImageButton m_btnShowMore;
	private ImageButton m_btnLock;
	/**
	 * Max, low and mid volume levels are computed in InitVolumeControl and used only to pick the
	 * volume icon.
	 */
	private int m_iMaxVolume;
	private int m_iLowVolume;
	private int m_iMidVolume;
	private Context m_Context;
	private ImageButton m_btnPausePlay;
	private ImageButton m_btnTimeShift;
	private ImageButton m_btnVolume;
	private ImageButton m_btnMoreInfo;
	private ImageButton m_btnBack;
	private ImageButton m_btnQuality;
	private IMediaPlayer m_Player;
	private AudioManager m_AudioManager;
	private TextView m_lblCurrentTime;
	private TextView m_lblDuration;
	private TextView m_lblElapsedTime;
	private SeekBar m_skbProgress;
	private ProgressBar m_prgElapsedTime;
	private ProgressBar m_prgProgramLoading;
	private ImageButton m_btnScale;
	private RelativeLayout m_ExtraInfoView;
	private VerticalSeekBar m_sbVolumeControl;
	private View m_VolumeControlView;
	private View m_ScaleTypeView;
	private ImageButton m_btnScaleType;
	private RelativeLayout m_HeaderView;
	private RelativeLayout m_FooterView;
	private View m_Anchor;
	private LinearLayout m_QualityView;
	private Button m_btnAutoQuality;
	private TextView m_lblChannelName;
	private ImageButton m_btnChannelLogo;
	private TextView m_lblDurationTitle;
	private TextView m_lblStartTime;
	private TextView m_lblStartTimeTitle;
	private TextView m_lblProgramName;
	private TextView m_lblPrevProgramTitle;
	private TextView m_lblNextProgramTitle;
	private TextView m_lblNextProgramTime;
	private TextView m_lblProgramDesc;
	private ImageView m_imgProgramPicture;
	private ImageView m_imgEmptyProgramWarning;
	/**
	 * Quality button currently drawn as selected; the next quality click restores its normal color
	 * and icon from the CVideoQuality stored in its tag.
	 */
	private Button m_btnLastQualitySelected;
	
	private ChannelListAdapter m_ChannelListAdapter;
	private ChannelListLoader m_ChannelListLoader;
	private TextView m_lblLoadingChannel;
	/**
	 * True while the channel list is open; it blocks the controller fade-out and the volume
	 * gesture, and any click other than the channel name or logo closes the list first.
	 */
	public boolean IsChannelMenuShowing;
	private View m_ChannelListView;
	private ListView m_lstChannelList;
	private ProgressBar m_prgLoadingChannel;
	/**
	 * Set when a touch-up closes the info panel and hides the controls, so that the click from the
	 * same touch does not reopen the panel in ToggleShowExtraInfo; it is cleared after one use.
	 */
	private boolean m_bHideExtraInTouch; 
	private TextView m_lblEmptyProgramDesc;
	/**
	 * Set from outside; SetCurrentChannelInList compares it with each ChannelItem.ChannelID to
	 * highlight the playing channel.
	 */
	public int ChannelID;
	public int TopVisibleChannelPosition;
	/**
	 * True while the user drags the seek bar; SetProgress and ShowCurrentProgramInfo skip their
	 * updates so the thumb and labels are not overwritten mid-drag.
	 */
	private boolean m_bDragging;
	/**
	 * Stream-loading state set by ShowLoading and read on each refresh tick to show the load panel
	 * and hide the timing labels.
	 */
	private boolean m_bisLoading;
	private View m_StreamLoadView;
	/**
	 * Last result of IsTimeshiftMode, kept so the next check can pick the tolerance that matches
	 * the current state.
	 */
	private boolean m_bIsTimeshiftMode;
	private Typeface m_Font;
	private obvaRenDB m_obvaRenDB;
	/**
	 * While true, ShowHeaderFooter does nothing, the controller never fades, and a tap only
	 * toggles the unlock button.
	 */
	private boolean m_bLocked;
	/**
	 * Volume level at the start of a volume drag; ChangeVolume adds or subtracts the step index
	 * from it.
	 */
	private int m_iStartVolume;
	/**
	 * Y position of the touch-down, used by isClick and by ChangeVolume to tell the drag
	 * direction.
	 */
	private int m_iStartTouchYPos;
	/**
	 * Set once a drag has changed the volume, so the following touch-up hides the volume bar
	 * instead of toggling the controls.
	 */
	private boolean m_bChangeVolume;
	/**
	 * Guards touch-down handling so it runs once per gesture; checkTouchUpEvent clears it.
	 */
	private boolean m_bisTouchStart;
	private DisplayMetrics m_DisplayMetrics;
	/**
	 * Half the display height in pixels; handleShowHideExtraInfo compares release positions
	 * against it.
	 */
	private int m_iCenterScreen;
	/**
	 * Channel title rows carry their list position as a string tag; Integer.parseInt throws
	 * NumberFormatException if the tag is not numeric.
	 */
	View.OnClickListener onChannelTitleClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if (v.getId() == R.id.lblChannelTitle) 
			{
				Object objTag = v.getTag();
				if (objTag != null) 
				{
					PlayChannel(Integer.parseInt(objTag.toString()),false);
				}
			}
		}
	};
	/**
	 * Pixels of finger travel per volume step; Init sets it to 25.
	 */
	private int m_iVolumeStepPosition;
	/**
	 * Y thresholds for each volume step below and above the touch-down point, rebuilt by
	 * CalculateVolumePosition on every touch-down in the middle band.
	 */
	private int[] m_arrVolumeDownPosition;
	private int[] m_arrVolumeUpPosition;
	/**
	 * A tap on a channel row plays that position normally, with the timeshift date cleared.
	 */
	AdapterView.OnItemClickListener onChannelItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position,long id) 
		{
			PlayChannel(position,false);
		}
	};
	private ProgressBar m_pbDownloadQuality;
	/**
	 * Timeshift buttons in channel rows also carry their list position as a string tag.
	 */
	View.OnClickListener onChannelTimeshiftClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if (v.getId() == R.id.btnPlayAtTimeshift) {
				Object objTag = v.getTag();
				if (objTag != null) 
				{
					PlayChannel(Integer.parseInt(objTag.toString()), true);
				}
			}

		}
	};
	private ScaleClickHandler m_OnScaleOptionClick;
	private QualityClickHandler m_OnQualityOptionClick;
	private int m_iFooterHeight;
	/**
	 * While either picker flag is true, the controller does not fade, the refresh loop keeps
	 * running and a touch-up closes the picker.
	 */
	private boolean m_bShowScaleOptions;
	private boolean m_bShowQualityOptions;
	private PlayTVChannelHandler m_PlayChannelHandler;
	
	private Bitmap m_MoreInfoBitmap;
	private Bitmap m_LessInfoBitmap;
	/**
	 * The download that is running for the program picture; it is cancelled when a new image is
	 * requested or the info panel is hidden.
	 */
	private ImageDownloader m_ExtraInfoImageDownloader;
	private CILIPG_Mobile m_CurrentProgram;
	private CILIPG_Mobile m_NextProgram;
	private CILIPG_Mobile m_PrevProgram;
	/**
	 * True only after ShowExtraInfo opened the panel fully.
	 */
	private boolean m_bIsExtraInfoShowing;
	private int m_iHeaderHeight;
	private int m_iHeaderHeightEdge;
	private int m_iExtraInfoHeight;
	public boolean IsControllerShowing;
	public boolean IsDestroyed;
	/**
	 * True when the panel is open or when a touch went down in the header strip and may be
	 * dragging the panel; while it is true, onClick ignores every button.
	 */
	private boolean m_bShowingExtraInfo;
	private boolean m_bIsVolumeControllerShowing;

	/**
	 * Scale id 1 for scale, 2 for stretch or fullscreen, 3 for zoom, matching the ids sent to
	 * OnScaleClick.
	 */
	private int m_LastVideoScaleSelected;
	/**
	 * Program guide entries searched by the Find methods; null means no program info is shown.
	 */
	private ArrayList<CILIPG_Mobile> m_MobileIpgList;
	private View.OnClickListener m_OnPausePlayClickListener;
	private View.OnClickListener m_OnChannelLogoClickListener;
	private View.OnClickListener m_OnLiveClickListener;
	private View.OnClickListener m_OnInfoClickListener;
	private View.OnClickListener m_OnIpgClickListener;
	private View.OnClickListener m_OnTimeshiftClickListener;
	private View.OnClickListener m_OnLockClickListener;
	private View.OnClickListener m_OnBackClickListener;
	private View.OnClickListener m_OnUnlockClickListener;
	/**
	 * A vertical move of less than 10 px from the touch-down still counts as a tap, not a volume
	 * drag.
	 */
	private int m_iYMoveTolerance = 10;
	/**
	 * Id of the last requested program image; -1 means none, so the first program with an image
	 * always triggers a download.
	 */
	private int m_iCurrentProgramImageID = -1;
	/**
	 * Created per instance and holding the controller only weakly.
	 */
	private MessageHandler m_Handler = new MessageHandler(this);
	/**
	 * Becomes true once InitControllerView has found and wired every view.
	 */
	public boolean isFinishedInflate = false;
	
	/**
	 * m_bFromXml still has its default false here and InitController always returns true, so this
	 * path always creates the popup; the views are built later by SetAnchorView.
	 */
	public ILTVController(Context context)
	{
		super(context);
		if (!m_bFromXml)
		{
			if (InitController(context))
			{
				InitFloatingWindow();
			}
		}
	}

	/**
	 * Inflation from XML: the controller is its own root, and onFinishInflate wires the child
	 * views once they exist.
	 */
	public ILTVController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_RootView = this;
		m_bFromXml = true;
		InitController(context);
		m_DisplayMetrics = getResources().getDisplayMetrics();
		m_iCenterScreen = m_DisplayMetrics.heightPixels/2;
	}

	/**
	 * Caches audio and database access and turns the header, extra-info and footer dimensions into
	 * whole pixels for the touch-zone checks.
	 */
	private boolean InitController(Context context)
	{
		m_Context = context;
		m_AudioManager = ((AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE));
		m_obvaRenDB = new obvaRenDB(context);
		
		Resources res = m_Context.getResources();
		m_iHeaderHeight = (int)res.getDimension(R.dimen.player_header_height);
		m_iHeaderHeightEdge = (int)res.getDimension(R.dimen.player_header_height_edge);
		m_iExtraInfoHeight = (int)res.getDimension(R.dimen.player_extra_info_height);
		m_iFooterHeight = (int)res.getDimension(R.dimen.player_footer_height);
		return true;
	}
	/**
	 * The popup does not take focus, has no background drawable and reacts to outside touches; the
	 * screen center is computed here for the code-built path.
	 */
	private void InitFloatingWindow()
	{
		m_Window = new PopupWindow(m_Context);
		m_Window.setFocusable(false);
		m_Window.setBackgroundDrawable(null);
		m_Window.setOutsideTouchable(true);
		m_Window.setAnimationStyle(R.style.Popup_window_animation);

		m_DisplayMetrics = getResources().getDisplayMetrics(); 
		m_iCenterScreen = m_DisplayMetrics.heightPixels/2;
	}

	/**
	 * Only the XML constructor sets m_RootView before inflation finishes, so the code path skips
	 * this and wires its views in SetAnchorView.
	 */
	@Override protected void onFinishInflate()
	{
		if (m_RootView != null)
		{
			InitControllerView(m_RootView);
		}
	}
	/**
	 * Order matters: Init loads the info-button bitmaps, InitFont sets m_Font before any
	 * setTypeface call, and the header and footer panels are looked up last.
	 */
	private void InitControllerView(View v)
	{
		Init();
		
		InitFont();
		
		InitHeaderButtons(v);
		
		InitQualityButton(v);
		
		InitScaleButton(v);
		
		InitChannelViews(v);
		
		InitProgressBar(v);
				
		InitTextViews(v);

		InitViews(v);
		
		InitVolumeControl(v);
		
		InitOtherViews(v);
		
		m_HeaderView = (RelativeLayout)v.findViewById(R.id.HeaderPanel);	
		m_FooterView = (RelativeLayout)v.findViewById(R.id.FooterPanel);	
		m_StreamLoadView = v.findViewById(R.id.StreamLoadPanel);
		isFinishedInflate = true;
	}

	/**
	 * Resets all panel and gesture flags so a repeated InitControllerView starts closed, and
	 * decodes the two bitmaps that the info button switches between.
	 */
	private void Init()
	{
		m_bShowingExtraInfo = false;
		m_bIsExtraInfoShowing = false;
		m_bChangeVolume = false;
		m_bisTouchStart = false;
		IsChannelMenuShowing = false;
		m_bIsVolumeControllerShowing = false;
		m_iStartTouchYPos = 0;
		m_iVolumeStepPosition = 25;
		m_bShowScaleOptions = false;
		m_bShowQualityOptions = false;
		m_bHideExtraInTouch = false;
		
		m_MoreInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small_reverse);
		m_LessInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_show_more_info_small);
	}
	/**
	 * If the font asset cannot be loaded the exception is printed and m_Font keeps its earlier
	 * value, null on the first call, which every setTypeface below then receives.
	 */
	private void InitFont() 
	{
		try
		{
			m_Font = Typeface.createFromAsset(m_Context.getAssets(), getResources().getString(R.string.font));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Every header button sends its clicks to this.onClick; m_btnVolume and m_btnMoreInfo get no
	 * listener here.
	 */
	private void InitHeaderButtons(View v)
	{
		m_btnPausePlay = (ImageButton)v.findViewById(R.id.btnPausePlay);
		m_btnPausePlay.requestFocus();
		m_btnPausePlay.setOnClickListener(this);
		
		m_btnUnlock = (ImageButton)v.findViewById(R.id.btnUnlock);
		m_btnUnlock.setOnClickListener(this);
		
		m_btnGotoLive = (ImageButton)v.findViewById(R.id.btnGotoLive);
		m_btnGotoLive.setOnClickListener(this);
		
		m_btnShowMore = (ImageButton)v.findViewById(R.id.btnShowMoreInfo);
		m_btnShowMore.setOnClickListener(this);
		
		m_btnIPGList = (ImageButton)v.findViewById(R.id.btnIpgList);
		m_btnIPGList.setOnClickListener(this);
		
		m_btnTimeShift = (ImageButton)v.findViewById(R.id.btnTimeshift);
		m_btnTimeShift.setOnClickListener(this);
		
		m_btnLock = (ImageButton)v.findViewById(R.id.btnLock);
		m_btnLock.setOnClickListener(this);
		
		m_btnBack = (ImageButton)v.findViewById(R.id.btnBack);
		m_btnBack.setOnClickListener(this);

		m_btnVolume = (ImageButton)v.findViewById(R.id.btnVolume);
		m_btnMoreInfo = (ImageButton)v.findViewById(R.id.btnMoreInfo);
		m_btnQuality = (ImageButton)v.findViewById(R.id.btnQuality);
		m_btnQuality.setOnClickListener(this);
		m_btnScaleType = (ImageButton)v.findViewById(R.id.btnScaleType);
		m_btnScaleType.setOnClickListener(this);
	}
	private void InitQualityButton(View v)
	{
		m_btnAutoQuality = (Button)v.findViewById(R.id.btnAutoQuality);
		m_btnAutoQuality.setTypeface(m_Font);
		m_btnAutoQuality.setOnClickListener(this);
	}

	private void InitScaleButton(View v)
	{
		m_btnScale = (ImageButton)v.findViewById(R.id.btnScaleVideo);
		m_btnStretch = (ImageButton)v.findViewById(R.id.btnStretchVideo);
		m_btnZoom = (ImageButton)v.findViewById(R.id.btnZoomVideo);
		
		m_btnScale.setOnClickListener(this);
		m_btnStretch.setOnClickListener(this);
		m_btnZoom.setOnClickListener(this);	
	}

	private void InitChannelViews(View v)
	{
		m_lblChannelName = (TextView)v.findViewById(R.id.lblChannelName);
		
		m_btnChannelLogo = (ImageButton)v.findViewById(R.id.btnChannelLogo);	
		
		m_lblChannelName.setOnClickListener(this);
		m_btnChannelLogo.setOnClickListener(this);	
		
		m_lblChannelName.setTypeface(m_Font);
	}

	/**
	 * The seek bar and the elapsed bar share the 0 to 1000 scale, so SetProgress and
	 * ShowCurrentProgramInfo can scale their ratios by MAX_PROGRESS_VALUE.
	 */
	private void InitProgressBar(View v)
	{
		m_skbProgress = (SeekBar) v.findViewById(R.id.skbProgress);
		m_prgElapsedTime = (ProgressBar)v.findViewById(R.id.pbElapsedTime);
		
		SeekBar seeker = m_skbProgress;
		
		m_prgProgramLoading = (ProgressBar)v.findViewById(R.id.prgProgramLoading);
		m_prgLoadingChannel = (ProgressBar)v.findViewById(R.id.prgLoading);
		
		m_pbDownloadQuality = (ProgressBar)v.findViewById(R.id.pbDownloadQuality); 
		seeker.setOnSeekBarChangeListener(this);
		m_skbProgress.setMax(MAX_PROGRESS_VALUE);
		m_prgElapsedTime.setMax(MAX_PROGRESS_VALUE);
	}

	private void InitTextViews(View v)
	{
		m_lblCurrentTime = (TextView)v.findViewById(R.id.lblCurrentTime);
		m_lblElapsedTime = (TextView)v.findViewById(R.id.lblElapsedTime);
		m_lblDuration = (TextView)v.findViewById(R.id.lblDuration);
		m_lblDurationTitle = (TextView)v.findViewById(R.id.lblDurationTitle);
		m_lblStartTime = (TextView)v.findViewById(R.id.lblStartTime);
		m_lblStartTimeTitle = (TextView)v.findViewById(R.id.lblStartTimeTitle);
		m_lblProgramName = (TextView)v.findViewById(R.id.lblProgramName);
		m_lblPrevProgramTitle = (TextView)v.findViewById(R.id.lblPrevProgramTitle);
		m_lblNextProgramTitle = (TextView)v.findViewById(R.id.lblNextProgramTitle);
		m_lblNextProgramTime = (TextView)v.findViewById(R.id.lblNextProgramTime);
		m_lblProgramDesc = (TextView)v.findViewById(R.id.lblProgramDesc);
		m_lblEmptyProgramDesc = (TextView)v.findViewById(R.id.lblEmptyProgramDesc);
		m_lblLoadingChannel = (TextView)v.findViewById(R.id.lblLoading);
		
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
		
		TextView mStreamLoadMessage = (TextView)v.findViewById(R.id.lblStreamLoadMessage);
		mStreamLoadMessage.setTypeface(m_Font);
	}
	private void InitViews(View v)
	{
		m_ExtraInfoView = (RelativeLayout)v.findViewById(R.id.ExtraInfoPanel);
		m_VolumeControlView = v.findViewById(R.id.VolumeControlPanel);
		m_ChannelListView = v.findViewById(R.id.ChannelListPanel);
		m_ScaleTypeView = v.findViewById(R.id.ScaleTypeLayoutPanel);
		m_QualityView = (LinearLayout)v.findViewById(R.id.QualityLayoutPanel);
		m_ExtraInfoView.setOnClickListener(this);
	}
	/**
	 * The icon thresholds come from the stream maximum; with max 15, low is 15/3 = 5 and mid is 5
	 * + 15/2 = 12, so levels 1 to 5 show the low icon, 6 to 11 medium and 12 to 15 high.
	 */
	private void InitVolumeControl(View v)
	{
		m_sbVolumeControl = (VerticalSeekBar)v.findViewById(R.id.sbVolumeControl);

		m_iMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		m_iLowVolume = m_iMaxVolume/3;
		m_iMidVolume = m_iLowVolume + (m_iMaxVolume/2);

		m_sbVolumeControl.setMax(m_iMaxVolume);
		m_sbVolumeControl.setProgressAndThumb(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	private void InitOtherViews(View v)
	{
		m_rtbMediaRate = (RatingBar)v.findViewById(R.id.rtbMediaRate);
		m_imgProgramPicture = (ImageView)v.findViewById(R.id.imgProgramPicture);
		m_imgEmptyProgramWarning = (ImageView)v.findViewById(R.id.imgEmptyProgramWarning);
		
		m_lstChannelList = (ListView)v.findViewById(R.id.lstChannelList);
		m_lstChannelList.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Sets the play or pause icon right away; before the views exist UpdatePausePlay returns
	 * without touching the player.
	 */
	public void SetMediaPlayer(IMediaPlayer player)
	{
		m_Player = player;
		UpdatePausePlay();
	}

	/**
	 * On the code path it removes any earlier children, inflates the layout into this controller
	 * and makes it the full-width popup content; both paths then look up and wire the views again.
	 */
	public void SetAnchorView(View view)
	{
		m_Anchor = view;
		if (!m_bFromXml)
		{
			removeAllViews();
			m_RootView = MakeControllerView();
			m_Window.setContentView(m_RootView);
			m_Window.setWidth(LayoutParams.FILL_PARENT);
			m_Window.setHeight(LayoutParams.WRAP_CONTENT);
		}
		InitControllerView(m_RootView);
	}
	
	/**
	 * Matches by view id only, so any view that shares the anchor's id counts as the anchor.
	 */
	@Override
	public boolean HasAnchorView(View view) {
		return m_Anchor != null && m_Anchor.getId() == view.getId();
	}

	/**
	 * Inflating with this as root attaches the layout to the controller and returns this, so
	 * m_RootView becomes the controller itself.
	 */
	protected View MakeControllerView()
	{
		LayoutInflater inflate = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflate.inflate(R.layout.tv_controller, this);
	}

	/**
	 * Shows with the default 5 s fade, hides any open volume bar, then shows the header and
	 * footer, which restarts the fade timer.
	 */
	public void ShowController()
	{
		ShowController(DEFAULT_TIME_OUT);
		ChangeVisibility(HIDE_VOLUME_CONTROL);
		ChangeVisibility(SHOW_HEADER_FOOTER);
	}

	/**
	 * Returns the controller's root view, not m_Anchor.
	 */
	public View GetAnchorView(){
		return this.m_RootView;
	}

	/**
	 * Has an effect only on the code path, where a popup window exists.
	 */
	public void setAnimationStyle(int animationStyle)
	{
		if(m_Window != null)
			m_Window.setAnimationStyle(animationStyle);
	}
	/**
	 * Only the first call while hidden attaches the controls, and only when the anchor is in a
	 * window. Every call refreshes the pause icon, starts a progress tick and restarts the fade; a
	 * timeout of 0 schedules no fade and leaves any pending one in place.
	 */
	public void ShowController(int timeout)
	{
		if (!IsControllerShowing && m_Anchor != null && m_Anchor.getWindowToken() != null)
		{
			// Focus goes to the unlock button while locked, otherwise to play or pause, so key
			// navigation starts on the one control that can act.
			if (m_bLocked && m_btnUnlock != null)
			{
				m_btnUnlock.requestFocus();
			}
			else
			{
				if(!m_bLocked && m_btnPausePlay != null)
				{
					m_btnPausePlay.requestFocus();
				}
			}
			if (m_bFromXml)
			{
				setVisibility(View.VISIBLE);
			}
			else
			{
				try 
				{
					// The popup is placed at the anchor's top-left corner in screen coordinates; a
					// failure is logged and the controller is still marked as showing.
					int[] location = new int[2];

					m_Anchor.getLocationOnScreen(location);
					Rect anchorRect =
							new Rect(location[0], location[1], location[0] + m_Anchor.getWidth(), location[1]
									+ m_Anchor.getHeight());

					setWindowLayoutType();
					if(!IsDestroyed)
						m_Window.showAtLocation(m_Anchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top);
				} 
				catch (Exception ex) 
				{
					Log.e(TAG, ex.getMessage());
					ex.printStackTrace();
				}
			}
			IsControllerShowing = true;
		}
		UpdatePausePlay();
		m_Handler.sendEmptyMessage(SHOW_PROGRESS);
		if (timeout != 0) 
		{
			m_Handler.removeMessages(FADE_OUT_CONTROLLER);
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_CONTROLLER), timeout);
		}
	}

	/**
	 * HIDE_LOCK_BUTTON and unknown states fall to the default branch and change nothing. Showing
	 * the unlock button schedules FADE_OUT_LOCK_BUTTON, which toggles it off again after 5 s if
	 * the controller is still locked.
	 */
	public void ChangeVisibility(int state) 
	{
		switch (state)
		{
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
			if(m_btnUnlock.getVisibility() == View.VISIBLE)
			{
				m_btnUnlock.setVisibility(View.GONE);
			}
			else
			{
				m_btnUnlock.setVisibility(View.VISIBLE);
				m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
				m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON), DEFAULT_TIME_OUT);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing while locked. Otherwise it shows the bars and the info panel, whose top margin
	 * decides how much of the panel is visible, resets the info icon, and restarts both the
	 * refresh loop and the 5 s fade.
	 */
	private void ShowHeaderFooter()
	{
		if(!IsLocked())
		{
			m_btnUnlock.setVisibility(View.GONE);
			m_FooterView.setVisibility(View.VISIBLE);
			m_HeaderView.setVisibility(View.VISIBLE);
			
			m_ExtraInfoView.setVisibility(View.VISIBLE);
			m_btnMoreInfo.setVisibility(View.VISIBLE);
			m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
			IsControllerShowing = true;
			UpdatePausePlay();
			m_Handler.removeMessages(SHOW_PROGRESS);
			m_Handler.sendEmptyMessage(SHOW_PROGRESS);
			m_Handler.removeMessages(FADE_OUT_CONTROLLER);
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_CONTROLLER), DEFAULT_TIME_OUT);
		}
	}
	
	/**
	 * Also closes the channel list and both pickers and stops the refresh loop; HideChannels
	 * schedules a new fade, which finds the controls already hidden.
	 */
	private void HideHeaderFooter() 
	{
		m_FooterView.setVisibility(View.INVISIBLE);
		m_HeaderView.setVisibility(View.INVISIBLE);

		m_ExtraInfoView.setVisibility(View.INVISIBLE);
		
		HideChannels();
		
		HideScaleOptions();
		HideQualityOptions();
		
		m_btnMoreInfo.setVisibility(View.GONE);
		
		IsControllerShowing = false;
		IsChannelMenuShowing = false;
		m_Handler.removeMessages(SHOW_PROGRESS);
	}
	
	public void HideScaleOptions()
	{
		m_ScaleTypeView.setVisibility(View.GONE);
		m_bShowScaleOptions = false;
		
		m_btnScaleType.setBackgroundResource(R.drawable.button_transparent);
	}

	
	/**
	 * Records the id even when it is not 1, 2 or 3; for those ids the scale-type icon is left
	 * unchanged.
	 */
	public void SetScaleLabel(int id)
	{
		m_LastVideoScaleSelected = id;
		if (m_btnScaleType != null)
		{
			switch (id)
			{
			case 1:
				m_btnScaleType.setImageResource(R.drawable.video_size_scale);
				break;
			case 2:
				m_btnScaleType.setImageResource(R.drawable.video_size_fullscreen);
				break;
			case 3:
				m_btnScaleType.setImageResource(R.drawable.video_size_zoom);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Shows the bars first so the picker has a visible footer, and closes the quality picker so
	 * that only one picker is open at a time.
	 */
	private void ShowScaleOptions()
	{
		ChangeVisibility(SHOW_HEADER_FOOTER);
		m_ScaleTypeView.setVisibility(View.VISIBLE);
		HideQualityOptions();
		m_bShowScaleOptions = true;
		
		m_btnScaleType.setBackgroundResource(R.drawable.transparent_mid);	
	}
	public void HideQualityOptions()
	{
		m_QualityView.setVisibility(View.GONE);
		m_bShowQualityOptions = false;
		
		m_btnQuality.setBackgroundResource(R.drawable.button_transparent);
	}
	
	/**
	 * Zero or negative resource ids fall back to the auto-quality icon.
	 */
	public void SetQualityIcon(int iIconResID)
	{
		if(iIconResID > 0)
		{
			m_btnQuality.setImageResource(iIconResID);
		}
		else
		{
			m_btnQuality.setImageResource(R.drawable.speed_auto);
		}
		
	}
	
	private void ShowQualityOptions()
	{
		ChangeVisibility(SHOW_HEADER_FOOTER);
		m_QualityView.setVisibility(View.VISIBLE);
		HideScaleOptions();
		m_bShowQualityOptions = true;
		
		m_btnQuality.setBackgroundResource(R.drawable.transparent_mid);
	}
	
	/**
	 * Applies a system UI flag to the anchor and calls PopupWindow.setWindowLayoutType through
	 * reflection; if the method is missing or the call fails, the exception is logged and the
	 * popup keeps its default window type.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setWindowLayoutType() 
	{
		if (android.os.Build.VERSION.SDK_INT >= 14)
		{
			try 
			{
				m_Anchor.setSystemUiVisibility(512);
				Method method11 = PopupWindow.class.getMethod("setWindowLayoutType", new Class[]{Integer.TYPE});                	
				method11.invoke(m_Window, new Object[]{1003});
			}
			catch (Exception e) 
			{
				Log.e(TAG, "setWindowLayoutType: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public boolean IsShowing() {
		return IsControllerShowing;
	}

	public boolean IsLocked()
	{
		return m_bLocked;
	}
	
	/**
	 * Returns the player's current position, or 0 when there is no player or a drag is running.
	 * Buffer percent times 10 fills the 0 to 1000 secondary bar. The thumb is (tvTime - (now - 12
	 * h)) / 12 h × 1000: TV time 3 h behind now gives 9/12 × 1000 = 750, and live gives 1000.
	 */
	private long SetProgress()
	{
		long progPos = 0;
		if (m_Player == null || m_bDragging) 
		{
			return progPos;
		}
		CSettings.UpdateResourceLanguage(getResources());
		int iPosition = m_Player.GetCurrentPosition();
		
		final int percent = m_Player.GetBufferPercentage();
		m_skbProgress.setSecondaryProgress(percent * 10);
		
		long lTvTime = m_Player.GetCurrentTvTime();
		long lMinimum = GetMinimumTimeshiftTime(); 
		int iProg = (int)(((lTvTime - lMinimum)/(float)(43200000)) * MAX_PROGRESS_VALUE);
		m_skbProgress.setProgress(iProg);
		
		if (m_lblCurrentTime != null)
		{
			// Refreshes m_bIsTimeshiftMode on each tick; only live playback gets the localized
			// "now" suffix after the time.
			m_bIsTimeshiftMode = IsTimeshiftMode(lTvTime);
			if(m_bIsTimeshiftMode)
			{
				m_lblCurrentTime.setText(CDateTime.ToTimeString(lTvTime));
			}
			else
			{
				m_lblCurrentTime.setText(CDateTime.ToTimeString(lTvTime) + " " + getResources().getString(R.string.tv_now));
			}
			
		}
		
		progPos = iPosition;
		return progPos;
	}
	
	/**
	 * Runs on each refresh tick. While loading it hides the timing views. Otherwise it converts TV
	 * time to UTC and searches the IPG list only when the cached program no longer covers that
	 * moment, so a steady program costs one range check per second.
	 */
	private void ShowCurrentProgramInfo()
	{
		if(m_Player != null)
		{
			SetViewVisiblity(m_StreamLoadView, m_bisLoading);
			if(m_bisLoading )
			{
				SetViewVisiblity(m_lblElapsedTime,  View.INVISIBLE);
				SetViewVisiblity(m_lblDuration,  View.INVISIBLE);
				SetViewVisiblity(m_lblDurationTitle,  View.INVISIBLE);
				SetViewVisiblity(m_lblStartTime,  View.INVISIBLE);
				SetViewVisiblity(m_lblStartTimeTitle,  View.INVISIBLE);
				SetViewVisiblity(m_prgElapsedTime,  View.INVISIBLE);
			}
			else if(!m_bDragging)
			{
				long lCurrentUtcTime = m_Player.GetCurrentTvTime();
				lCurrentUtcTime = TimeManager.ToUtcTime(lCurrentUtcTime);
				if(!CurrentProgramIsValid(lCurrentUtcTime))
				{
					m_CurrentProgram = FindIpgAtTime(lCurrentUtcTime);
					if(m_CurrentProgram != null)
					{
						SetViewVisiblity(m_imgProgramPicture,  View.GONE);
						SetProgramInfoItemsVisible(true);
						m_lblStartTime.setText(m_CurrentProgram.GetStartTime());
						m_lblDuration.setText(CDateTime.GetHumanLanguageTime(m_CurrentProgram.IPGInfo.Length, getResources()));
						m_lblProgramName.setText(m_CurrentProgram.IPGInfo.Title);
						// A null or empty description shows the placeholder text and warning icon
						// instead of a blank area.
						if(m_CurrentProgram.IPGInfo.Desc == null || m_CurrentProgram.IPGInfo.Desc.length() == 0)
						{
							m_lblProgramDesc.setText("");
							m_lblEmptyProgramDesc.setVisibility(View.VISIBLE);
							m_lblEmptyProgramDesc.setText(m_Context.getString(R.string.program_info_empty_description));
							m_imgEmptyProgramWarning.setVisibility(View.VISIBLE);
						}
						else
						{
							m_lblEmptyProgramDesc.setVisibility(View.GONE);
							m_imgEmptyProgramWarning.setVisibility(View.GONE);
							m_lblProgramDesc.setText(m_CurrentProgram.IPGInfo.Desc);
						}
						m_rtbMediaRate.setRating(m_CurrentProgram.IPGInfo.Ranking);
					}
					else
					{
						SetProgramInfoItemsVisible(false);
						m_lblStartTime.setText("");
						m_lblDuration.setText("");
						m_lblProgramName.setText("");
						m_lblElapsedTime.setText("");
						m_lblProgramDesc.setText("");
						m_lblEmptyProgramDesc.setVisibility(View.VISIBLE);
						m_imgEmptyProgramWarning.setVisibility(View.VISIBLE);
						m_lblEmptyProgramDesc.setText(m_Context.getString(R.string.program_info_empty_description));
						m_rtbMediaRate.setRating(0);
					}
				}
				if(m_CurrentProgram != null)
				{
					// The timing views can still be hidden from a loading phase, so they are shown
					// again before use.
					if(m_lblElapsedTime.getVisibility() != View.VISIBLE)
					{
						SetViewVisiblity(m_prgElapsedTime,  View.VISIBLE);
						SetViewVisiblity(m_lblElapsedTime,  View.VISIBLE);
						SetViewVisiblity(m_lblDuration,  View.VISIBLE);
						SetViewVisiblity(m_lblDurationTitle,  View.VISIBLE);
						SetViewVisiblity(m_lblStartTime,  View.VISIBLE);
						SetViewVisiblity(m_lblStartTimeTitle,  View.VISIBLE);
					}
					// Program Length is in seconds and times are in milliseconds. For a start at
					// 10:00:00 UTC, a length of 3600 and a current time of 10:15:00, elapsed is
					// 900 s and the bar is 900000 / 3600000 × 1000 = 250.
					int iElapsedSec = (int)((lCurrentUtcTime - m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate)/1000);
					m_lblElapsedTime.setText(CDateTime.GetElapsedTimeString(iElapsedSec, 
							m_CurrentProgram.IPGInfo.Length, getResources()));
					m_prgElapsedTime.setProgress((int) ((((float)(lCurrentUtcTime - m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate )) / (m_CurrentProgram.IPGInfo.Length * 1000)) * MAX_PROGRESS_VALUE));
				}
				// Next and previous titles and the picture are updated only while the info panel
				// is open.
				if(m_bShowingExtraInfo)
				{
					SetNextAndPrevProgram(lCurrentUtcTime);
					
					ShowCurrentProgramImage();
				}
			}
		}
	}
	
	/**
	 * Uses only the first image id, and starts a 128 by 128 download only when that id differs
	 * from the last one requested; the earlier download is cancelled first so a stale image cannot
	 * arrive later.
	 */
	private void ShowCurrentProgramImage()
	{
		if(m_CurrentProgram != null)
		{
			if(m_CurrentProgram.IPGInfo.ImagesID != null && m_CurrentProgram.IPGInfo.ImagesID.length > 0 && m_iCurrentProgramImageID != m_CurrentProgram.IPGInfo.ImagesID[0] )
			{
				m_iCurrentProgramImageID = m_CurrentProgram.IPGInfo.ImagesID[0];
				if(m_ExtraInfoImageDownloader != null)
				{
					m_ExtraInfoImageDownloader.CancelThread();
				}
				m_prgProgramLoading.setVisibility(View.VISIBLE);
				m_imgProgramPicture.setVisibility(View.GONE);
				m_ExtraInfoImageDownloader = new ImageDownloader(m_Context, m_iCurrentProgramImageID, 128, 128, this);
				m_ExtraInfoImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}	
	}
	
	/**
	 * A null bitmap hides the picture; either way the loading spinner is removed.
	 */
	@Override
	public void OnImageDownloadCompleted(Bitmap DownloadedImage, int downloadedImageID) 
	{
		m_imgProgramPicture.setImageBitmap(DownloadedImage);
		m_prgProgramLoading.setVisibility(View.GONE);
		if(DownloadedImage == null)
		{
			m_imgProgramPicture.setVisibility(View.GONE);
		}
		else
		{
			m_imgProgramPicture.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Hiding also hides the picture, but showing leaves it alone, because OnImageDownloadCompleted
	 * decides whether an image exists.
	 */
	private void SetProgramInfoItemsVisible(boolean bVisible) 
	{
		if(bVisible)
		{
			SetViewVisiblity(m_lblElapsedTime,  View.VISIBLE);
			SetViewVisiblity(m_lblStartTime,  View.VISIBLE);
			SetViewVisiblity(m_lblDuration,  View.VISIBLE);
			SetViewVisiblity(m_lblProgramName,  View.VISIBLE);
			SetViewVisiblity(m_lblDurationTitle,  View.VISIBLE);
			SetViewVisiblity(m_lblStartTimeTitle,  View.VISIBLE);
			SetViewVisiblity(m_lblProgramDesc,  View.VISIBLE);
			SetViewVisiblity(m_rtbMediaRate,  View.VISIBLE);
			SetViewVisiblity(m_prgElapsedTime,  View.VISIBLE);
		}
		else
		{
			SetViewVisiblity(m_lblElapsedTime,  View.GONE);
			SetViewVisiblity(m_lblStartTime,  View.GONE);
			SetViewVisiblity(m_lblDuration,  View.GONE);
			SetViewVisiblity(m_lblProgramName,  View.GONE);
			SetViewVisiblity(m_lblDurationTitle,  View.GONE);
			SetViewVisiblity(m_lblStartTimeTitle,  View.GONE);
			SetViewVisiblity(m_lblProgramDesc,  View.GONE);
			SetViewVisiblity(m_rtbMediaRate,  View.GONE);
			SetViewVisiblity(m_imgProgramPicture,  View.GONE);
			SetViewVisiblity(m_prgElapsedTime,  View.GONE);
		}
	}
	private void SetViewVisiblity(View view, boolean bVisible)
	{
		SetViewVisiblity(view, bVisible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Calls setVisibility only on a real change, since these views are set again every second.
	 */
	private void SetViewVisiblity(View view, int visible)
	{
		if(view.getVisibility() != visible)
		{
			view.setVisibility(visible);
		}
	}
	/**
	 * Both ends are inclusive: start ≤ t ≤ start + Length × 1000.
	 */
	private boolean CurrentProgramIsValid(long lCurrentUtcTime)
	{
		return m_CurrentProgram 
				!= null && m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate <= lCurrentUtcTime 
				&& m_CurrentProgram.IPGInfo.StartTimeMilliFromBaseDate + m_CurrentProgram.IPGInfo.Length * 1000 >= lCurrentUtcTime;
	}
	/**
	 * Keeps the last entry of the first run of matching entries and stops at the first non-match
	 * after it. With inclusive ends, a program A from 10:00 lasting 3600 s and a program B
	 * starting at 11:00 both match at 11:00, and B, the later one, is returned. A null list gives
	 * null.
	 */
	public CILIPG_Mobile FindIpgAtTime(long lUtcTime) 
	{
		CILIPG_Mobile Result = null;
		boolean bFound = false;
		if (m_MobileIpgList != null) 
		{
			for (CILIPG_Mobile ipg : m_MobileIpgList) 
			{
				if (ipg.IPGInfo.StartTimeMilliFromBaseDate <= lUtcTime 
						&& ipg.IPGInfo.StartTimeMilliFromBaseDate + ipg.IPGInfo.Length * 1000 >= lUtcTime) 
				{
					Result = ipg;
					bFound = true;
				}
				else if (bFound) 
				{
					break;
				}
			}
		}
		return Result;
	}
	/**
	 * Searches again only when the cached pair no longer brackets the current time; a missing next
	 * program hides both the next title and its time.
	 */
	private void SetNextAndPrevProgram(long lCurrentUtcTime)
	{
		if(!NextAndPrevProgramIsValid(lCurrentUtcTime))
		{
			m_PrevProgram = FindIpgBeforeTime(lCurrentUtcTime);
			m_NextProgram = FindIpgAfterTime(lCurrentUtcTime);
			if(m_PrevProgram != null)
			{
				SetViewVisiblity(m_lblPrevProgramTitle, View.VISIBLE);
				m_lblPrevProgramTitle.setText(m_PrevProgram.IPGInfo.Title);
			}
			else
			{
				SetViewVisiblity(m_lblPrevProgramTitle, View.GONE);
				m_lblPrevProgramTitle.setText("");
			}
			if(m_NextProgram != null)
			{
				SetViewVisiblity(m_lblNextProgramTitle, View.VISIBLE);
				SetViewVisiblity(m_lblNextProgramTime, View.VISIBLE);
				m_lblNextProgramTitle.setText(m_NextProgram.IPGInfo.Title);
				m_lblNextProgramTime.setText(CDateTime.GetShortStringFormattedTimeFromElapsedSecInDay(m_NextProgram.StartSecLocal));
			}
			else
			{
				SetViewVisiblity(m_lblNextProgramTitle, View.GONE);
				SetViewVisiblity(m_lblNextProgramTime, View.GONE);
				m_lblNextProgramTitle.setText("");
				m_lblNextProgramTime.setText("");
			}
		}
	}
	/**
	 * Valid only when the previous program ended strictly before t and the next one starts
	 * strictly after t; a null in either fails the check.
	 */
	private boolean NextAndPrevProgramIsValid(long lCurrentUtcTime)
	{
		return m_PrevProgram != null && m_PrevProgram.IPGInfo.StartTimeMilliFromBaseDate + m_PrevProgram.IPGInfo.Length * 1000< lCurrentUtcTime 
				&& m_NextProgram != null && m_NextProgram.IPGInfo.StartTimeMilliFromBaseDate > lCurrentUtcTime ;
	}
	/**
	 * Returns the first entry in list order whose start is strictly after the given time, or null.
	 */
	public CILIPG_Mobile FindIpgAfterTime(long lUtcTime)
	{
		CILIPG_Mobile Result = null;
		if(m_MobileIpgList != null)
		{	
			for(CILIPG_Mobile ipg: m_MobileIpgList)
			{
				if( ipg.IPGInfo.StartTimeMilliFromBaseDate > lUtcTime)
				{
					Result = ipg;
					break;
				}
			}
		}
		
		return Result;
	}
	/**
	 * Returns the last entry of the first run of entries that ended strictly before the given
	 * time; with entries in start order this is the most recently finished program.
	 */
	public CILIPG_Mobile FindIpgBeforeTime(long lUtcTime) 
	{
		CILIPG_Mobile Result = null;
		boolean bFound = false;
		if (m_MobileIpgList != null) 
		{
			for (CILIPG_Mobile ipg : m_MobileIpgList) 
			{
				if (ipg.IPGInfo.StartTimeMilliFromBaseDate + ipg.IPGInfo.Length*1000 < lUtcTime) 
				{
					Result = ipg;
					bFound = true;
				}
				else if (bFound) 
				{
					break;
				}
			}
		}
		return Result;
	}


	/**
	 * Hysteresis keeps the "now" label from flickering. While live, the TV time must fall more
	 * than 10000 ms behind to count as timeshift; while timeshifted, it must come within 5000 ms
	 * to count as live. At 7 s behind, live stays live and timeshift stays timeshift.
	 */
	public boolean IsTimeshiftMode(long lTvTime)
	{
		long lTimeNow = TimeManager.getTime();
		
		// Compare against a tolerance; the threshold depends on the current mode.
		long lDiff = lTimeNow - lTvTime;
		
		boolean bTimeShiftMode = true;
		
		if(m_bIsTimeshiftMode)
		{
			bTimeShiftMode = lDiff > TIME_SHIFT_CHECKING_TELORANCE_LIVE_MILI;
		}
		else
		{
			bTimeShiftMode = lDiff > TIME_SHIFT_CHECKING_TELORANCE_TS_MILI;
		}
		return bTimeShiftMode;
	}

	/**
	 * Has no hysteresis and reports true only beyond 2 minutes behind; with no player the
	 * difference stays 0 and the result is false.
	 */
	public boolean isTimeShift()
	{
		
		long lTimeNow = TimeManager.getTime();
		
		long lDiff = 0;
		
		if(m_Player != null)
		{
			lDiff = lTimeNow - m_Player.GetCurrentTvTime();
		}
		return lDiff > SAVE_TIME_SHIFT_THRESHOLD_VALUE_MILI;
	}
	
	/**
	 * Left edge of the seek bar, 12 hours before the current time.
	 */
	private long GetMinimumTimeshiftTime()
	{
		long lTimeNow = TimeManager.getTime();
		return lTimeNow - TIME_SHIFT_RANGE_MILLIS;
	}
	
	public void onClick(View v)
	{
		// An open channel list closes on any click except the name or logo, which toggle it below.
		if(IsChannelMenuShowing)
		{
			if(v.getId() != R.id.lblChannelName && v.getId() != R.id.btnChannelLogo)
			{
				HideChannels();
			}
		}
		// While the info panel is open or being dragged, no button acts. In each branch the
		// caller's listener runs before the controller's own action.
		if(!m_bShowingExtraInfo)
		{
			if(v.getId() == R.id.btnBack)
			{
				if(m_OnBackClickListener != null)
				{
					m_OnBackClickListener.onClick(v);
				}
			}
			else if(v.getId() == R.id.btnLock)
			{
				if(m_OnLockClickListener != null)
				{
					m_OnLockClickListener.onClick(v);
				}
				// The caller's lock listener has already run by the time the controls are hidden
				// and the lock is set.
				Lock();
			}
			else if(v.getId() == R.id.btnTimeshift)
			{
				if(m_OnTimeshiftClickListener != null)
				{
					m_OnTimeshiftClickListener.onClick(v);
				}
			}
			else if(v.getId() == R.id.btnIpgList)
			{
				if(m_OnIpgClickListener != null)
				{
					m_OnIpgClickListener.onClick(v);
				}
			}
			else if(v.getId() == R.id.btnShowMoreInfo  || v.getId() == R.id.btnMoreInfo || v.getId() == R.id.ExtraInfoPanel 
					)
			{
				if(m_OnInfoClickListener != null)
				{
					m_OnInfoClickListener.onClick(v);
				}
				
				ToggleShowExtraInfo();
			}
			else if(v.getId() ==  R.id.btnGotoLive)
			{
				if(m_OnLiveClickListener != null)
				{
					m_OnLiveClickListener.onClick(v);
				}
				gotoLive(false);
			}
			else if(v.getId() == R.id.lblChannelName || v.getId() == R.id.btnChannelLogo)
			{
				if (IsChannelMenuShowing) 
				{
					HideChannels();
				}
				else
				{
					ChangeVisibility(SHOW_HEADER_FOOTER);
					ShowChannels();
				}
				if(m_OnChannelLogoClickListener != null)
				{
					m_OnChannelLogoClickListener.onClick(v);
				}
			}
			else if(v.getId() == R.id.btnUnlock)
			{
				if(m_OnUnlockClickListener != null)
				{
					m_OnUnlockClickListener.onClick(v);
				}
				Unlock();
			}
			else if(v.getId() == R.id.btnPausePlay)
			{			
				if(m_OnPausePlayClickListener != null)
				{
					m_OnPausePlayClickListener.onClick(v);
				}
				DoPauseResume();
				ShowController();
			}
			else if (v.getId() == R.id.btnPlayAtTimeshift) 
			{
				Object objTag = v.getTag();
				if (objTag != null)
				{
					PlayChannel(Integer.parseInt(objTag.toString()), true);
				}
			}
			else if(v.getId() == R.id.btnScaleType)
			{
				if(!m_bShowScaleOptions)
				{
					ShowScaleOptions();
				}
				else
				{
					HideScaleOptions();
				}
			}
			else if(v.getId() == R.id.btnQuality)
			{
				if(!m_bShowQualityOptions)
				{
					ShowQualityOptions();
				}
				else
				{
					HideQualityOptions();
				}
			}
			else if(v.getId() == R.id.btnAutoQuality)
			{
				// Auto quality is sent as a CVideoQuality with bandwidth 0, the same value
				// SetOnQualityOptionClickHandler uses to pick the fixed auto button.
				if(m_OnQualityOptionClick != null)
				{
					m_OnQualityOptionClick.OnQualityClick(new CVideoQuality(0, R.drawable.speed_auto, R.drawable.speed_auto_selected, 0));
				}
			}
			else if(v.getId() == R.id.btnScaleVideo)
			{
				// Scale buttons do nothing until a scale handler is set; the selected icon is
				// drawn before the handler is told the scale id.
				if(m_OnScaleOptionClick != null)
				{
					setSelectedScaleButton(m_btnScale);
					m_btnScale.setImageResource(R.drawable.video_size_scale_selected);
					m_OnScaleOptionClick.OnScaleClick(1);
				}
			}
			else if(v.getId() == R.id.btnStretchVideo)
			{
				if(m_OnScaleOptionClick != null)
				{
					setSelectedScaleButton(m_btnStretch);
					m_btnStretch.setImageResource(R.drawable.video_size_fullscreen_selected);
					m_OnScaleOptionClick.OnScaleClick(2);
				}
			}
			else if(v.getId() == R.id.btnZoomVideo)
			{
				if(m_OnScaleOptionClick != null)
				{
					setSelectedScaleButton(m_btnZoom);
					m_btnZoom.setImageResource(R.drawable.video_size_zoom_selected);
					m_OnScaleOptionClick.OnScaleClick(3);
				}
			}
		}			
	}

	/**
	 * Puts the unselected icon back on the button of the scale recorded in
	 * m_LastVideoScaleSelected; the callers then draw the selected icon on the button that was
	 * clicked.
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

		default:
			break;
		}
	}
	
	/**
	 * The first opening, while there is no adapter, shows the spinner and starts a
	 * ChannelListLoader on the thread pool after cancelling any earlier one. Later openings reuse
	 * the adapter and only refresh the highlight and timeshift labels.
	 */
	public void ShowChannels() 
	{
		IsChannelMenuShowing = true;
		HideExtraInfo();
		HideScaleOptions();
		HideQualityOptions();
		
		ShowChannelList();
		if (m_ChannelListAdapter == null) 
		{
			m_lstChannelList.setAdapter(null);
			if (m_ChannelListLoader != null)
			{
				m_ChannelListLoader.CancelThread();
			}
			SetLoadingVisibility(View.VISIBLE);
			m_ChannelListLoader = new ChannelListLoader(m_Context, 64, true, false);
			m_ChannelListLoader.SetEventListener(this);
			m_ChannelListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else 
		{
			SetCurrentChannelInList();
		}
	}
	
	/**
	 * Tags each channel with its recent timeshift date only when that date is inside the 12 hour
	 * window, and selects and scrolls to the current ChannelID. If there is no match, it scrolls to
	 * the top.
	 */
	private void SetCurrentChannelInList()
	{
		if(m_ChannelListAdapter != null)
		{
			long lRecentTimeshiftDate;
			ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift = m_obvaRenDB.GetAllChannelsRecentPlayDate();
			m_lstChannelList.setSelection(0);
			for (int channelPos = 0; channelPos < m_ChannelListAdapter.getCount(); channelPos++) 
			{
				lRecentTimeshiftDate = FindRecentTimeshitDate(((ChannelItem)m_ChannelListAdapter.getItem(channelPos)).ChannelCode, ChannelsTimeshift);
				// FindRecentTimeshitDate returns -1 for a channel with no saved play, and now -
				// (-1) is far beyond 12 hours, so such channels are never tagged.
				if(TimeManager.getTime() - lRecentTimeshiftDate < TIME_SHIFT_RANGE_MILLIS)
				{
					((ChannelItem)m_ChannelListAdapter.getItem(channelPos)).RecentTimeShiftDate = lRecentTimeshiftDate;
					((ChannelItem)m_ChannelListAdapter.getItem(channelPos)).RecentTimeshift = CDateTime.GetStringFormattedTimeOfDateMilli(TimeManager.ToLocalTime(lRecentTimeshiftDate));
				}
				// The matching row becomes both the selected row and the scroll position, and the
				// adapter is invalidated so the highlight is redrawn.
				if (((ChannelItem) m_ChannelListAdapter.getItem(channelPos)).ChannelID == ChannelID) 
				{		
					TopVisibleChannelPosition = channelPos;
					m_lstChannelList.setSelection(TopVisibleChannelPosition);
					m_ChannelListAdapter.SelectedRowPosition = channelPos;
					m_ChannelListAdapter.notifyDataSetInvalidated();
				}
			}
		}
	}
	
	/**
	 * Returns the RecentPlayDate of the first entry with the same channel code, or -1 when the
	 * list is null, empty or has no match.
	 */
	private long FindRecentTimeshitDate(int ChannelCode, ArrayList<Table_ChannelsTimeshift> ChannelsTimeshift)
	{
		if(ChannelsTimeshift != null && ChannelsTimeshift.size() > 0)
		{
			for(Table_ChannelsTimeshift Channel: ChannelsTimeshift)
			{
				if(Channel.ChannelCode == ChannelCode)
				{
					return Channel.RecentPlayDate;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Restores the header buttons and restarts the 5 s fade, which stayed blocked while the list
	 * was open. The refresh loop stays stopped until the controls are shown again, and a loader
	 * that is still running is cancelled.
	 */
	public void HideChannels() 
	{
		IsChannelMenuShowing = false;
		ShowHeaderButtons();
		HideChannelList();
		
		m_Handler.removeMessages(SHOW_PROGRESS);
		m_Handler.removeMessages(FADE_OUT_CONTROLLER);
		m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_CONTROLLER), DEFAULT_TIME_OUT);
		if (m_ChannelListLoader != null && !m_ChannelListLoader.isCancelled())
		{
			m_ChannelListLoader.CancelThread();
		}
	}
	
	private void HideHeaderButtons()
	{
		m_btnGotoLive.setVisibility(View.GONE);
		m_btnShowMore.setVisibility(View.GONE);
		m_btnIPGList.setVisibility(View.GONE);
		m_btnTimeShift.setVisibility(View.GONE);
		m_btnLock.setVisibility(View.GONE);
		m_btnBack.setVisibility(View.GONE);
		m_btnMoreInfo.setVisibility(View.GONE);
		m_btnQuality.setVisibility(View.GONE);
		m_btnScaleType.setVisibility(View.GONE);
	}
	/**
	 * Also puts back the "more" icon on the info button, since the panel is closed whenever the
	 * list opens.
	 */
	private void ShowHeaderButtons()
	{
		m_btnGotoLive.setVisibility(View.VISIBLE);
		m_btnShowMore.setVisibility(View.VISIBLE);
		m_btnIPGList.setVisibility(View.VISIBLE);
		m_btnTimeShift.setVisibility(View.VISIBLE);
		m_btnLock.setVisibility(View.VISIBLE);
		m_btnBack.setVisibility(View.VISIBLE);
		m_btnMoreInfo.setVisibility(View.VISIBLE);
		m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
		m_btnQuality.setVisibility(View.VISIBLE);
		m_btnScaleType.setVisibility(View.VISIBLE);
	}

	private void ShowChannelList() 
	{
		m_ChannelListView.setVisibility(View.VISIBLE);
	}
	private void HideChannelList() 
	{
		m_ChannelListView.setVisibility(View.GONE);
	}
	private void SetLoadingVisibility(int visible) 
	{
		m_lblLoadingChannel.setVisibility(visible);
		m_prgLoadingChannel.setVisibility(visible);
	}
	/**
	 * When a touch-up has just closed the panel, m_bHideExtraInTouch makes the click from the same
	 * touch show only the bars; checkTouchUpEvent runs before the click is delivered, so the flag
	 * is already set.
	 */
	private void ToggleShowExtraInfo()
	{
		if(m_bShowingExtraInfo)
		{
			HideExtraInfo();
			ChangeVisibility(SHOW_HEADER_FOOTER);
		}
		else if(m_bHideExtraInTouch)
		{
			ChangeVisibility(SHOW_HEADER_FOOTER);
		}
		else
		{
			ShowExtraInfo();
		}
		m_bHideExtraInTouch = false;
	}
	/**
	 * A top margin of minus the panel height moves the panel just out of view above its layout
	 * position; the picture download is cancelled and both info flags are cleared.
	 */
	public void HideExtraInfo()
	{
		if(m_ExtraInfoImageDownloader != null)
		{
			m_ExtraInfoImageDownloader.CancelThread();
		}
		m_bIsExtraInfoShowing = false;
		m_bShowingExtraInfo = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
		params.setMargins(0, m_iExtraInfoHeight * -1, 0, 0);
		m_ExtraInfoView.setLayoutParams(params);
		m_btnMoreInfo.setImageBitmap(m_MoreInfoBitmap);
	}
	/**
	 * A zero top margin shows the whole panel, and the icon switches to "less".
	 */
	private void ShowExtraInfo()
	{
		m_bIsExtraInfoShowing = true;
		m_bShowingExtraInfo = true;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		m_ExtraInfoView.setLayoutParams(params);
		m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);
	}

	
	/**
	 * Hides the panel and bars before setting the lock, because HideHeaderFooter works in either
	 * state, and shows the unlock button for 5 s.
	 */
	private void Lock()
	{
		HideExtraInfo();
		ChangeVisibility(HIDE_HEADER_FOOTER);
		m_bLocked = true;
		m_btnUnlock.setVisibility(View.VISIBLE);
		m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
		m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_LOCK_BUTTON), DEFAULT_TIME_OUT);
	}
	/**
	 * Uses the same live check as gotoLive and also writes the "now" label at once instead of
	 * waiting for the next tick; m_Player must be set.
	 */
	public void GoToLive(boolean bForceGotoLive) 
	{
		if(bForceGotoLive || IsTimeshiftMode(m_Player.GetCurrentTvTime()))
		{
			gotoLive(bForceGotoLive);
			m_lblCurrentTime.setText(CDateTime.ToTimeString(m_Player.GetCurrentTvTime()) + " " + getResources().getString(R.string.tv_now));
		}

	}

	private void gotoLive(boolean bForceGotoLive) 
	{
		if(bForceGotoLive || IsTimeshiftMode(m_Player.GetCurrentTvTime()))
		{
			m_Player.StartTV(0);//0 starts live playback
			UpdatePausePlay();
			ShowController();
			HideExtraInfo();
		}
		else
		{		
			// Shown when playback is already live, so going live again has nothing to do.
			Toast.makeText(m_Context, m_Context.getString(R.string.Play_live_message), TOAST_MESSAGE_SHOW_TIME).show();
		}
	}
	
	/**
	 * Clears the lock before ShowHeaderFooter, which ignores calls while locked, and cancels the
	 * pending fade of the unlock button. The 100 ms vibration needs the vibrate permission.
	 */
	private void Unlock()
	{
		m_bLocked = false;
		ChangeVisibility(SHOW_HEADER_FOOTER);
		m_Handler.removeMessages(FADE_OUT_LOCK_BUTTON);
		//Vibrate on unlock
		
		Vibrator vibrator;
		long milliseconds = 100;
		vibrator = (Vibrator)m_Context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
	/**
	 * Toggles by the player's current state and then redraws the icon to match; m_Player must be
	 * set.
	 */
	private void DoPauseResume()
	{
		if(m_Player.IsPlaying())
		{
			m_Player.Pause();
		}
		else
		{
			m_Player.ResumeTV();
		}
		
		UpdatePausePlay();
	}

	/**
	 * The icon shows the action available: pause while playing, play otherwise.
	 */
	private void UpdatePausePlay()
	{
		if (m_RootView == null || m_btnPausePlay == null)
			return;

		if (m_Player.IsPlaying())
		{
			m_btnPausePlay.setImageResource(R.drawable.button_pause);
		}
		else
		{
			m_btnPausePlay.setImageResource(R.drawable.button_play);
		}
	}

	/**
	 * Stops the refresh loop as well as setting the flag, so no tick moves the thumb under the
	 * finger.
	 */
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		m_bDragging = true;
		m_Handler.removeMessages(SHOW_PROGRESS);
	}

	/**
	 * Previews the target time only for user drags. Progress 500 gives 43200000 × 500 / 1000 =
	 * 21600000 ms, 6 hours after the left edge, that is 6 hours behind now; the product is a long,
	 * so it cannot overflow.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (fromUser)
		{
			long lTimeShift = TIME_SHIFT_RANGE_MILLIS * seekBar.getProgress() / MAX_PROGRESS_VALUE + GetMinimumTimeshiftTime();
			
			String time = CDateTime.ToTimeString(lTimeShift);
			if (m_lblCurrentTime != null)
			{
				m_lblCurrentTime.setText(time);
			}
		}
	}

	/**
	 * Starts playback at the chosen absolute time; releasing at 1000 passes the current time
	 * itself, not 0. The music stream is unmuted, the next tick comes after 1 s so the player can
	 * settle, and the dragging flag is cleared last.
	 */
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		
		long lTimeShift = TIME_SHIFT_RANGE_MILLIS * seekBar.getProgress() / MAX_PROGRESS_VALUE + GetMinimumTimeshiftTime();
		 
		m_Player.StartTV(lTimeShift);
		
		m_Handler.removeMessages(SHOW_PROGRESS);
		m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		m_Handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		m_bDragging = false;
	}

	/**
	 * Holds the controller through a WeakReference, so delayed messages do not keep a detached
	 * controller alive; messages that arrive after it is collected are dropped.
	 */
	private static class MessageHandler extends Handler 
	{
        private final WeakReference<ILTVController> m_TVControllerView;

        public MessageHandler(ILTVController TVControllerView) 
        {
            m_TVControllerView = new WeakReference<ILTVController>(TVControllerView);
        }
        @Override
        public void handleMessage(Message msg) 
        {
        	ILTVController MediaControllerView = m_TVControllerView.get();
            if (MediaControllerView == null) 
            {
                return;
            }
            switch (msg.what) 
            {
                case FADE_OUT_CONTROLLER:
                	// The fade is dropped while the channel list, info panel, lock, a drag or a
                	// picker is active; nothing here reschedules it, so the next ShowHeaderFooter,
                	// HideChannels or ShowController call sets a new one.
                	if (!MediaControllerView.IsChannelMenuShowing && !MediaControllerView.m_bShowingExtraInfo 
                			&& !MediaControllerView.IsLocked() && !MediaControllerView.m_bDragging && !MediaControllerView.m_bShowScaleOptions &&
                				!MediaControllerView.m_bShowQualityOptions) 
                	{
                		MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_HEADER_FOOTER);
                	}
                    break;
                case FADE_OUT_VOLUME_CONTROLLER:
                	MediaControllerView.ChangeVisibility(MediaControllerView.HIDE_VOLUME_CONTROL);
                	// continues into the progress update
                case SHOW_PROGRESS:
                	MediaControllerView.SetProgress();
                	MediaControllerView.ShowCurrentProgramInfo();
                	// A tick schedules the next one 1 s later while the controls or panel are
                	// visible and no drag is running, or while a picker is open; otherwise the
                	// loop ends until something sends SHOW_PROGRESS again.
                	if ((!MediaControllerView.m_bDragging && (MediaControllerView.IsControllerShowing
	                        || MediaControllerView.m_bShowingExtraInfo)) || MediaControllerView.m_bShowScaleOptions 
	                        	|| MediaControllerView.m_bShowQualityOptions)
                	{
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                        MediaControllerView.UpdatePausePlay();
                    }
                	break;
                case FADE_OUT_LOCK_BUTTON:
                	// The button was shown when the lock began or when it was last toggled on, so
                	// this toggle hides it; after an unlock the message does nothing.
                	if(MediaControllerView.IsLocked())
                	{
                		MediaControllerView.ChangeVisibility(MediaControllerView.TOGGLE_VIEW_LOCK_BUTTON);
                	}
                	break;
            }
        }
	}

	/**
	 * Runs the gesture tracking before passing each down, move or up event to the children. Any
	 * other action, such as a cancel, returns false and is not passed to the children.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		boolean retValue = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			checkTouchDownEvent(event.getY());
			retValue = super.dispatchTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			checkTouchUpEvent(event);
			retValue = super.dispatchTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			checkTouchMoveAction(event.getY());
			retValue = super.dispatchTouchEvent(event);
			break;
		}
		return retValue;
	}
	
	/**
	 * A touch in the top strip while the controls are up and the list is closed starts an
	 * info-panel gesture. A touch in the band between header and footer, with no panel, picker or
	 * lock active, records the start volume and builds the step thresholds.
	 */
	private void checkTouchDownEvent(float yPosition)
	{
		if (!m_bisTouchStart)
		{
			if (IsControllerShowing && yPosition <= m_iHeaderHeightEdge && !IsChannelMenuShowing)
			{
				m_bShowingExtraInfo = true;
			}
			else if (!m_bShowingExtraInfo
					&& !m_bShowScaleOptions 
					&& !m_bShowQualityOptions
					&& (yPosition < m_DisplayMetrics.heightPixels - m_iFooterHeight)
					&& yPosition > m_iHeaderHeight 
					&& !IsLocked()) 
			{
				m_iStartVolume = m_sbVolumeControl.getProgress();
				CalculateVolumePosition(yPosition);
			}
			m_iStartTouchYPos = (int) yPosition;
			m_bisTouchStart = true;
			m_bChangeVolume = false;
		}
	}
	
	/**
	 * The info-panel drag takes priority. Otherwise a move beyond the 10 px tap tolerance changes
	 * the volume when it is in the middle band, or anywhere while the controls are hidden.
	 */
	private void checkTouchMoveAction(float yPosition)
	{
		if (m_bisTouchStart) 
		{
			if(IsControllerShowing && m_bShowingExtraInfo && !IsChannelMenuShowing && !m_bShowQualityOptions && !m_bShowScaleOptions)
			{
				moveExtraInfoPanel(yPosition);
			} 
			else if (!isClick(yPosition) && !IsChannelMenuShowing && !m_bShowScaleOptions 
					&& !m_bShowQualityOptions	&& !IsLocked()
					&& ((IsControllerShowing && yPosition > m_iHeaderHeight && yPosition < m_DisplayMetrics.heightPixels - m_iFooterHeight) 
							|| !IsControllerShowing)) 
			{
				handleChangingVolume(yPosition);
			}
		}
	}
	
	/**
	 * The top margin is y - (panel height + header height). With a 60 px header and a 300 px
	 * panel, a finger at 210 gives -150, so half the panel shows. It moves only while the panel is
	 * not already open.
	 */
	private void moveExtraInfoPanel(float yPosition) 
	{
		if((m_iHeaderHeight < yPosition) 
				&& (m_iExtraInfoHeight + m_iHeaderHeight > yPosition) && !m_bIsExtraInfoShowing) 
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_ExtraInfoView.getLayoutParams();
			params.setMargins(0, (int)(yPosition - (m_iExtraInfoHeight + m_iHeaderHeight)), 0, 0);
			m_ExtraInfoView.setLayoutParams(params);
			m_btnMoreInfo.setImageBitmap(m_LessInfoBitmap);
			if (m_bShowQualityOptions || m_bShowScaleOptions)
			{
				HideScaleOptions();
				HideQualityOptions();
			}
		}
	}
	/**
	 * Marks the gesture as a volume change so the touch-up hides the bar, and shows the bar only
	 * once per gesture.
	 */
	private void handleChangingVolume(float yPosition) 
	{
		m_bChangeVolume = true;
		ChangeVolume(yPosition);
		if (!m_bIsVolumeControllerShowing) 
		{
			m_bIsVolumeControllerShowing = true;
			ChangeVisibility(SHOW_VOLUME_CONTROL);
		}
	}
	/**
	 * Both bounds are strict: from a start of 400, positions 391 to 409 count as a tap.
	 */
	private boolean isClick(float yPosition) 
	{
		return m_iStartTouchYPos  + m_iYMoveTolerance > yPosition &&
				m_iStartTouchYPos - m_iYMoveTolerance < yPosition;
	}
	/**
	 * The branches are checked in priority order: end a volume drag, settle an info gesture by the
	 * release position, close an open picker, toggle the unlock button while locked, and otherwise
	 * show or hide the bars. The per-gesture flags are always cleared.
	 */
	private void checkTouchUpEvent(MotionEvent event)
	{
		if (m_bChangeVolume && !IsChannelMenuShowing) 
		{
			ChangeVisibility(HIDE_VOLUME_CONTROL);
		} 
		else if (m_bShowingExtraInfo) 
		{
			handleShowHideExtraInfo(event.getY());
		} 
		else if (m_bShowScaleOptions) 
		{
			HideScaleOptions();
		}
		else if (m_bShowQualityOptions)
		{
			HideQualityOptions();
		}
		else if (IsLocked()) 
		{
			ChangeVisibility(TOGGLE_VIEW_LOCK_BUTTON);
		}
		else if (!IsControllerShowing)
		{
			ChangeVisibility(SHOW_HEADER_FOOTER);
		} 
		else if (IsControllerShowing && !m_bShowQualityOptions && !m_bShowScaleOptions && !IsChannelMenuShowing)
		{
			ChangeVisibility(HIDE_HEADER_FOOTER);
		} 
		else if (!IsChannelMenuShowing && !m_bShowingExtraInfo) 
		{
			ChangeVisibility(HIDE_HEADER_FOOTER);
		}
		
		m_bisTouchStart = false;
		m_bChangeVolume = false;
	}
	
	private void handleShowHideExtraInfo(float yTouchPos) 
	{
		// With a 1920 px display the center is 960, so a release above 910 closes the panel and
		// keeps the bars up.
		if (IsControllerShowing && yTouchPos < (m_iCenterScreen - 50)) 
		{
			HideExtraInfo();
			ChangeVisibility(SHOW_HEADER_FOOTER);
			m_bHideExtraInTouch = false;
		} 
		else if (IsControllerShowing && !m_bIsExtraInfoShowing) 
		{
			ChangeVisibility(SHOW_HEADER_FOOTER);
			ShowExtraInfo();
		} 
		else if (IsControllerShowing)
		{
			// Releasing on an open panel closes it and hides the bars; the flag stops the click
			// from the same touch reopening it.
			HideExtraInfo();
			m_bHideExtraInTouch = true;
			ChangeVisibility(HIDE_HEADER_FOOTER);
		}
		else 
		{
			m_bHideExtraInTouch = false;
			HideExtraInfo();
			ChangeVisibility(SHOW_HEADER_FOOTER);
		}
	}
	
	/**
	 * Example with a 1000 px display, a touch at y 400, start volume 3 and max 15. Down: 600/25 =
	 * 24 slots; indices 0 to 3 get 425, 450, 475 and 500, and the rest get 995. Up: 400/25 = 16
	 * slots; indices 0 to 11, those below 15 - 3, get 375 down to 100, and the rest get 5.
	 */
	private void CalculateVolumePosition(float touchYPos)
	{
		int upVolPosition = (int) touchYPos;
		int downVolPosition = (int)(m_DisplayMetrics.heightPixels - touchYPos);
		int downVolCount = downVolPosition/m_iVolumeStepPosition;
		int upVolCount = upVolPosition/m_iVolumeStepPosition;
		m_arrVolumeDownPosition = new int[downVolCount];
		m_arrVolumeUpPosition = new int[upVolCount];
		for (int downVolIndex = 0; downVolIndex < downVolCount; downVolIndex++)
		{
			if(downVolIndex <= m_iStartVolume)
			{
				m_arrVolumeDownPosition[downVolIndex] = (int)(m_iVolumeStepPosition * (downVolIndex + 1) + touchYPos);
			}
			else
			{
				m_arrVolumeDownPosition[downVolIndex] = m_DisplayMetrics.heightPixels - 5;
			}
		}
		for (int upVolIndex = 0; upVolIndex < upVolCount; upVolIndex++)
		{
			if(upVolIndex < m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - m_iStartVolume)
			{
				m_arrVolumeUpPosition[upVolIndex] = upVolPosition - m_iVolumeStepPosition * (upVolIndex + 1);
			}
			else
			{
				m_arrVolumeUpPosition[upVolIndex] = 5;
			}	
		}
	}
	
	/**
	 * Trackball events are never consumed here.
	 */
	public boolean onTrackballEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean retValue = true;
		int keyCode = event.getKeyCode();

		// Play and pause keys toggle only on the first down event, while both down and up show the
		// controller. BACK and MENU are reported as handled without reaching the children.
		if (event.getRepeatCount() == 0 && 
				(keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
						keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
						keyCode == KeyEvent.KEYCODE_SPACE))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				DoPauseResume();
			}
			ShowController(DEFAULT_TIME_OUT);
			if(m_btnPausePlay != null)
			{
				m_btnPausePlay.requestFocus();
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) 
		{
			if (m_Player.IsPlaying()) 
			{
				m_Player.Pause();
				UpdatePausePlay();
			}
		} 
		else if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)
		{
			ShowController(DEFAULT_TIME_OUT);
			retValue = super.dispatchKeyEvent(event);
		}
		return retValue;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	/**
	 * Each setter stores a callback that onClick calls before the controller's own action for that
	 * button; null turns the callback off.
	 */
	public void SetOnLockButtonClickListener(View.OnClickListener listener)
	{
		m_OnLockClickListener = listener;
	}
	public void SetOnUnlockButtonClickListener(View.OnClickListener listener)
	{
		m_OnUnlockClickListener = listener;
	}
	public void SetOnTimeshiftButtonClickListener(View.OnClickListener listener)
	{
		m_OnTimeshiftClickListener = listener;
	}
	public void SetOnIpgButtonClickListener(View.OnClickListener listener)
	{
		m_OnIpgClickListener = listener;
	}
	public void SetOnInfoButtonClickListener(View.OnClickListener listener)
	{
		m_OnInfoClickListener = listener;
	}
	public void SetOnLiveButtonClickListener(View.OnClickListener listener)
	{
		m_OnLiveClickListener = listener;
	}

	public void SetOnChannelLogoClickListener(View.OnClickListener listener)
	{
		m_OnChannelLogoClickListener = listener;
	}

	public void SetOnBackClickListener(View.OnClickListener listener)
	{
		m_OnBackClickListener = listener;
	}

	public void SetOnPausePlayButtonClickListener(View.OnClickListener listener)
	{
		m_OnPausePlayClickListener = listener;
	}
	/**
	 * Each part is skipped while its view does not exist yet.
	 */
	public void SetChannelInfo(String sChannelName, Bitmap ChannelLogo)
	{
		if(m_lblChannelName != null)
		{
			m_lblChannelName.setText(sChannelName);
		}
		if(m_btnChannelLogo != null)
		{
			m_btnChannelLogo.setImageBitmap(ChannelLogo);
		}
	}
	
	/**
	 * Clears the cached program so the next tick searches the new list.
	 */
	public void UpdateIpgList(ArrayList<CILIPG_Mobile> IpgList)
	{
		m_MobileIpgList = IpgList;
		m_CurrentProgram = null;
	}
	public ArrayList<CILIPG_Mobile> GetIpgList()
	{
		return m_MobileIpgList;
	}

	/**
	 * Uses the thresholds from CalculateVolumePosition and the step index of the first threshold
	 * the finger has crossed. In that example, a finger moving down to 460 first beats 475 at
	 * index 2, giving 3 - 2 = 1; past 500 the 995 slot gives -1, which becomes 0. Moving up to 340
	 * first beats 325 at index 2, giving 5, and the result is capped at the stream maximum.
	 */
	public void ChangeVolume(float touchYPos)
	{
		
		if (touchYPos > m_iStartTouchYPos)
		{
			if (m_arrVolumeDownPosition != null) 
			{
				for (int downIndex = 0; downIndex < m_arrVolumeDownPosition.length; downIndex++) 
				{
					if (touchYPos < m_arrVolumeDownPosition[downIndex])
					{
						if(m_iStartVolume - downIndex <= 0)
						{
							setVolume(0);
						}
						else
						{
							setVolume(m_iStartVolume - downIndex);
						}
						
						break;
					}
				}
			}
		}
		else if (touchYPos < m_iStartTouchYPos)
		{
			if (m_arrVolumeUpPosition != null) 
			{
				for (int upIndex = 0; upIndex < m_arrVolumeUpPosition.length; upIndex++) 
				{
					if (touchYPos > m_arrVolumeUpPosition[upIndex])
					{
						
						if(m_iStartVolume + upIndex >= m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
						{
							setVolume(m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
						}
						else
						{
							setVolume(m_iStartVolume + upIndex);
						}
						
						break;
					}
				}
			}
		}
	}
	/**
	 * Hardware-key path: shows the bar, schedules its hide after 5 s, and steps one level from the
	 * current stream volume. A result below zero is set as 0 by setVolume.
	 */
	public void SetVolume(boolean isUp)
	{
			ChangeVisibility(SHOW_VOLUME_CONTROL);
			m_Handler.removeMessages(FADE_OUT_VOLUME_CONTROLLER);
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(FADE_OUT_VOLUME_CONTROLLER), DEFAULT_TIME_OUT);
			if (!isUp)
			{
				setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
			}
			else if (isUp)
			{
				setVolume(m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
			}
	}
	/**
	 * Records the current scale and draws its option button as selected; only the scale-type and
	 * scale buttons are checked for null.
	 */
	public void SetOnScaleOptionClickHandler(ScaleClickHandler onClick, int selectedScaleID) 
	{
		m_OnScaleOptionClick = onClick;
		m_LastVideoScaleSelected = selectedScaleID;
		
		if (m_btnScaleType != null && m_btnScale != null) 
		{
			switch (selectedScaleID) 
			{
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
			default:
				break;
			}
		}
	}
	public void SetOnQualityOptionClickHandler(QualityClickHandler onClick)
	{
		m_OnQualityOptionClick = onClick;
	}
	/**
	 * Rebuilds the quality picker; SelectedQuality must not be null. Inflated buttons and their
	 * dividers are each inserted at index 0. For qualities A and B the row starts divider B, B,
	 * divider A, A, so the last quality in the list is drawn first.
	 */
	public void SetOnQualityOptionClickHandler(QualityClickHandler onClick, ArrayList<CVideoQuality> Qualities, CVideoQuality SelectedQuality)
	{
		m_pbDownloadQuality.setVisibility(View.GONE);
		m_OnQualityOptionClick = onClick;
		Resources res = getResources();
		ClearQualities();
		for(int iIndex = 0; iIndex < Qualities.size(); iIndex++)
		{
			CVideoQuality NewQuality = Qualities.get(iIndex);
			Button btnQuality;
			if(NewQuality.Bandwidth == 0)
			{
				// The fixed auto button is reused, and its listener to onClick is replaced by the
				// per-button listener below.
				btnQuality = m_btnAutoQuality;
			}
			else
			{
				btnQuality = (Button)LayoutInflater.from(getContext()).inflate(R.layout.quality_button_template, null, false);
				View vwDivider = LayoutInflater.from(getContext()).inflate(R.layout.quality_divider_template, null, false);
				LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lpButton.leftMargin = (int) res.getDimension(R.dimen.player_quality_button_left_margin);
				lpButton.rightMargin = (int) res.getDimension(R.dimen.player_quality_button_right_margin);
				LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams((int)res.getDimension(R.dimen.player_quality_divider_width),LinearLayout.LayoutParams.MATCH_PARENT);
				lpDivider.leftMargin = (int) res.getDimension(R.dimen.player_quality_divider_left_margin);
				lpDivider.rightMargin = (int) res.getDimension(R.dimen.player_quality_divider_right_margin);
				
				btnQuality.setText(NewQuality.GetQualityTitle());
				
				m_QualityView.addView(btnQuality, 0, lpButton);
				m_QualityView.addView(vwDivider, 0, lpDivider);
			}
			btnQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0,  NewQuality.IconResID, 0);
			btnQuality.setTag(NewQuality);
			btnQuality.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Marks the clicked button before calling the handler, then restores the
					// previous selection's color and plain icon from the CVideoQuality in its tag.
					CVideoQuality Quality = (CVideoQuality)v.getTag();
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0,  Quality.IconSelectedResID, 0);
					if(m_OnQualityOptionClick != null)
					{
						m_OnQualityOptionClick.OnQualityClick(Quality);
					}
					((Button)v).setTextColor(android.graphics.Color.parseColor(m_Context.getString(R.color.selected_video_feature)));
					if(m_btnLastQualitySelected != null)
					{
						m_btnLastQualitySelected.setTextColor(android.graphics.Color.parseColor(m_Context.getString(R.color.normal_video_feature)));
						CVideoQuality PrevQuality = (CVideoQuality)m_btnLastQualitySelected.getTag();
						if(PrevQuality != null)
						{
							m_btnLastQualitySelected.setCompoundDrawablesWithIntrinsicBounds(0, 0,  PrevQuality.IconResID, 0);
						}
					}
					m_btnLastQualitySelected = (Button)v;
				}
			});
			// The preselected button is matched by Bandwidth, not by object identity.
			if(NewQuality.Bandwidth == SelectedQuality.Bandwidth)
			{
				btnQuality.setTextColor(Color.YELLOW);
				btnQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0,  NewQuality.IconSelectedResID, 0);
				m_btnLastQualitySelected = btnQuality;
			}
		}
	}
	
	/**
	 * Removes every child except the spinner, the fixed divider and the auto button. The index
	 * steps back after each removal because the next child moves into the freed slot and would
	 * otherwise be skipped.
	 */
	private void ClearQualities()
	{
		for(int iIndex = 0; iIndex < m_QualityView.getChildCount() ; iIndex++)
		{
			int iChildID = m_QualityView.getChildAt(iIndex).getId();
			
			if(iChildID != R.id.pbDownloadQuality && iChildID != R.id.dividerLowQuality
					&& iChildID != R.id.btnAutoQuality)
			{
				m_QualityView.removeViewAt(iIndex);
				iIndex--;
			}
		}
	}
	
	/**
	 * Highlights the auto button and drops the quality handler, so quality clicks reach no handler
	 * until one is set again.
	 */
	public void SetQualityToAuto()
	{
		m_pbDownloadQuality.setVisibility(View.GONE);
		m_OnQualityOptionClick = null;
		m_btnAutoQuality.setTextColor(Color.YELLOW);
		m_btnAutoQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.speed_auto_selected, 0);
		m_btnLastQualitySelected = m_btnAutoQuality;
		
	}

	/**
	 * Any value at or below 0 is applied as 0 with the remove-sound-and-vibrate flag. The bar and
	 * the icon are updated with the given value before or without any clamping by AudioManager.
	 */
	private void setVolume(int volume)
	{
		if(volume <= 0)
		{
			m_sbVolumeControl.setProgressAndThumb(0);
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);	
		}
		else
		{
			m_sbVolumeControl.setProgressAndThumb(volume);
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);			
		}
		setVolumeButtonIcon(volume);
	}

	/**
	 * With max 15, 0 or less shows mute, 1 to 5 low, 6 to 11 medium and 12 or more high.
	 */
	private void setVolumeButtonIcon(int currentColume)
	{
		if(currentColume <= 0)
		{
			m_btnVolume.setImageResource(R.drawable.volume_mute);
		}
		else if(currentColume <= m_iLowVolume)
		{
			m_btnVolume.setImageResource(R.drawable.volume_low);
		}
		else if(currentColume > m_iLowVolume && currentColume < m_iMidVolume)
		{
			m_btnVolume.setImageResource(R.drawable.volume_medium);
		}
		else if(currentColume >= m_iMidVolume)
		{
			m_btnVolume.setImageResource(R.drawable.volume_high);
		}
	}
		
	/**
	 * Ignores a missing adapter or a negative position. It saves the position and closes the list;
	 * a normal play sets the channel's timeshift date to 0, while a timeshift play keeps the date
	 * set by SetCurrentChannelInList. SetSelectChannelListener must have been called first.
	 */
	private void PlayChannel(int position, boolean isTimeShift)
	{
		if (m_ChannelListAdapter != null && position > -1)
		{
			ChannelItem Channel = m_ChannelListAdapter.getItem(position);
			if (Channel != null)
			{
				m_obvaRenDB.SaveRecentChannelPosition(true, position);
				HideChannels();
				if(!isTimeShift)
				{
					Channel.RecentTimeShiftDate = 0;
				}
				m_PlayChannelHandler.OnTVChannelSelected(Channel,true);
			}
		}
	}

	public interface PlayTVChannelHandler
	{
		void OnTVChannelSelected(ChannelItem Channel, boolean isTimeShift);
	}

	/**
	 * Builds the adapter with the row timeshift and title listeners, hides the spinner and
	 * highlights the current channel.
	 */
	@Override
	public void OnDownloadCompleted(
			ArrayList<ChannelItem> ChannelList) 
	{
		m_ChannelListAdapter = new ChannelListAdapter(m_Context, ChannelList, onChannelTimeshiftClick, onChannelTitleClick, false);
		SetLoadingVisibility(View.GONE);
		m_lstChannelList.setAdapter(m_ChannelListAdapter);
		
		m_lstChannelList.setOnItemClickListener(onChannelItemClick);
		
		SetCurrentChannelInList();
	}

	/**
	 * Leaves the adapter null and the spinner visible, so the next ShowChannels starts a new
	 * download.
	 */
	@Override
	public void OnDownloadFailed() 
	{
	}

	/**
	 * Redraws the rows so updated channel data appears.
	 */
	@Override
	public void OnChannelInfoUpdated() 
	{
		if(m_ChannelListAdapter != null)
		{
			m_ChannelListAdapter.notifyDataSetInvalidated();
		}		
	}

	public void SetSelectChannelListener(PlayTVChannelHandler handler) 
	{
		m_PlayChannelHandler = handler;
	}
	
	/**
	 * Showing sets the flag and shows the load panel at once only while the footer is hidden; with
	 * the footer visible, ShowCurrentProgramInfo shows it on the next refresh tick. Hiding clears
	 * both at once.
	 */
	public void ShowLoading(boolean isShow)
	{
		if (m_StreamLoadView != null)
		{
			if (isShow)
			{
				m_bisLoading = true;
				if(m_FooterView.getVisibility()!= View.VISIBLE)
				{
					SetViewVisiblity(m_StreamLoadView,  View.VISIBLE);
				}
			}
			else if (!isShow)
			{
				m_bisLoading = false;
				SetViewVisiblity(m_StreamLoadView,  View.GONE);
			}
		}
	}
}
