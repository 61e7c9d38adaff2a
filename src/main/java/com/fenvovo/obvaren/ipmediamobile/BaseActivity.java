/*
 * Base activity that wraps each subclass layout in a drawer container with a right-hand quick-menu
 * drawer, and gives subclasses a header search box plus fade, font, toast and key helpers.
 * onCreate installs the container layout. Each later setContentView call with a subclass layout
 * inflates it behind the drawer, moves the header bar into the master container and installs a
 * fresh ILQuickMenu fragment. Language resources are reapplied on create, start, resume and
 * configuration change. The search box stays hidden until the search button is tapped, and it
 * launches SearchWindow with the trimmed text.
 */
package com.fenvovo.obvaren.ipmediamobile;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.common.ILQuickMenu;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail.AODPlayService;
import com.fenvovo.obvaren.ipmediamobile.search.SearchWindow;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class BaseActivity extends Activity implements TextView.OnEditorActionListener, Animation.AnimationListener{
	/**
	 * Subclasses set this to false to stop onResume from loading app settings from the database
	 * while CSettings is not yet initialized.
	 */
	protected boolean m_bAllowLoadAppSetting=true;
	/**
	 * Assigned only in AddExtraContainer, so SetNavigationLock and the menu-key branch of
	 * onKeyDown need a prior setContentView call with a subclass layout.
	 */
	private DrawerLayout m_DrawerLayout;
	/**
	 * Passed as the ILQuickMenu arguments each time a subclass layout is set, so subclasses fill
	 * it after super.onCreate and before their own setContentView call.
	 */
	protected Bundle m_NavigationDrawerParameter;
	protected AlphaAnimation m_FadeinAnimation, m_FadeoutAnimation;
	protected Animation m_SlideRightAnimation;
	protected Typeface m_Font;
	protected Animation m_ShakeAnimation;
	private OnKeyDownHandler m_OnKeyDownHandler;
	
	private EditText m_txtSearch;	
	private View m_btnSearch;	
	private InputMethodManager m_InputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the static parent type that ILQuickMenu reads; subclasses change it through
		// setParentActivityType after calling super.onCreate.
		ILQuickMenu.ParentActivityType=0;
		CSettings.UpdateLanguageAndResources(BaseActivity.this);
		m_Font = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font));
		m_InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		InitAnimations();
		if (AllowAddExtraContainer()){
			// The override below passes activity_container straight to the framework. A subclass's
			// own setContentView call must come after super.onCreate, because AddExtraContainer
			// looks up drawer_layout in this layout.
			setContentView(R.layout.activity_container);
		}
		m_NavigationDrawerParameter=new Bundle();
	}
		
	private void InitAnimations(){
		// Both fades run once over 1000 ms and are shared by every show/hide helper and by the
		// search box.
		m_FadeinAnimation = new AlphaAnimation(0.0f, 1.0f); 
		m_FadeinAnimation.setRepeatCount(0); 
		m_FadeinAnimation.setDuration(1000);
		m_FadeoutAnimation = new AlphaAnimation(1.0f, 0.0f); 
		m_FadeoutAnimation.setRepeatCount(0); 
		m_FadeoutAnimation.setDuration(1000);
		m_ShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		m_SlideRightAnimation= AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		// onAnimationEnd runs when this slide-in finishes and then forces the keyboard onto the
		// search box.
		m_SlideRightAnimation.setAnimationListener(this);
	}
	
	/**
	 * Subclasses return false to get a plain layout with no drawer, header move or quick menu.
	 */
	protected boolean AllowAddExtraContainer(){
		return true;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Any layout other than the container is inflated into the drawer, and the drawer is then
		// closed. With the container disabled, or for the container itself, the framework sets the
		// layout unchanged.
		if ((layoutResID!=R.layout.activity_container) && AllowAddExtraContainer()){
			AddExtraContainer(layoutResID);
			drawerHandler.CloseDrawer();
		}else{
			super.setContentView(layoutResID);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    UpdateLanguageAndResources();	
	}
	
	private void AddExtraContainer(int iChildContentResID){
		m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);		
		// DrawerLayout treats its first child as the main content, so adding the child at index 0
		// keeps the drawer panel above it.
		View vChild=LayoutInflater.from(this).inflate(iChildContentResID, null, false);
		m_DrawerLayout.addView(vChild, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// These lookups run after the child is added, because the logo and header views live in
		// the child layout.
		AssignNavigationSlidingHandler();
		RearrangeHeaderbar();
		ReplaceNavigationContentFrame();
		
	}
	
	protected void SetNavigationLock(boolean bLock){
		if (bLock){
			m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else{
			m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}
	
	private void RearrangeHeaderbar(){
		View view=findViewById(R.id.HeaderPanel);
		if (view!=null){
			RelativeLayout HeaderPanel=(RelativeLayout) view;
			
			//Create navigation drawer icon (and add it to the right side of headerbar)
			ImageView imgNavigationIcon=new ImageView(this);
			imgNavigationIcon.setImageResource(R.drawable.navigation_drawer_icon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.MATCH_PARENT);			
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			HeaderPanel.addView(imgNavigationIcon, lp);			
			
			// When both containers exist, the header leaves RootView and becomes the first child
			// of MasterContainer at the fixed header height. RootView must be a RelativeLayout and
			// MasterContainer a LinearLayout, or the casts throw ClassCastException.
			View vwRoot=findViewById(R.id.RootView);
			View vwMaster=findViewById(R.id.MasterContainer);
			
			if ((vwRoot!=null) &&(vwMaster!=null)){
				RelativeLayout RootViewPanel=(RelativeLayout)vwRoot;				
				RootViewPanel.removeView(HeaderPanel);
				
				android.widget.LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.header_panel_height));
				((LinearLayout)vwMaster).addView(HeaderPanel,0, lp2);					
			}
		}
	}
	
	private void AssignNavigationSlidingHandler(){
		View view=findViewById(R.id.imgAppLogo);
		if (view!=null){
			ImageView imgAppLogo=(ImageView)view;
			imgAppLogo.setClickable(true);
			imgAppLogo.setFocusable(true);
			imgAppLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the logo toggles the right-hand drawer; a locked drawer is never
					// opened this way.
					if (m_DrawerLayout.isDrawerVisible(Gravity.RIGHT)){
						m_DrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					else{
						if (m_DrawerLayout.getDrawerLockMode(Gravity.RIGHT)==DrawerLayout.LOCK_MODE_UNLOCKED){
							m_DrawerLayout.openDrawer(Gravity.RIGHT);
						}
					}
				}
			});
		}
	}

		
	private void ReplaceNavigationContentFrame(){
		ILQuickMenu QuickMenuFragment=new ILQuickMenu();
		// A new fragment replaces the previous one on every subclass setContentView call and takes
		// the current contents of m_NavigationDrawerParameter.
		QuickMenuFragment.setArguments(m_NavigationDrawerParameter);
		QuickMenuFragment.SetDrawerActionHandler(drawerHandler);
		
		FragmentTransaction PageTransaction = getFragmentManager().beginTransaction();
		PageTransaction=PageTransaction.replace(R.id.navigation_content_frame, QuickMenuFragment);
		// The fragment also receives the drawer's open, close and slide events.
		m_DrawerLayout.setDrawerListener(QuickMenuFragment);		
		PageTransaction.commit();
	}
	
	/**
	 * Created with the activity, so ILQuickMenu can call it at any time. The null check covers
	 * calls made before a subclass layout has created the drawer.
	 */
	ILQuickMenu.DrawerActionHandler drawerHandler=new ILQuickMenu.DrawerActionHandler() {
		
		@Override
		public void CloseDrawer() {
			if (m_DrawerLayout!=null){
				if (m_DrawerLayout.isDrawerVisible(Gravity.RIGHT)){
					m_DrawerLayout.closeDrawer(Gravity.RIGHT);
				}
			}
		}
	};
		
	protected void setParentActivityType(int type){
		ILQuickMenu.ParentActivityType=type;
	}
	  
	protected void onStart() {
		// Runs before super.onStart on every start, so the search box and button are hidden again
		// each time the activity starts.
		UpdateLanguageAndResources();		
		InitSearch();
		super.onStart();
	}
	
	private void InitSearch(){
		View view=findViewById(R.id.txtSearch);
		if (view!=null){
			m_txtSearch=(EditText)view;
			m_txtSearch.setTypeface(m_Font);
			m_txtSearch.setOnEditorActionListener(this);
			m_txtSearch.setImeActionLabel(getString(R.string.search), 3);
		}
		// If txtSearch is absent, m_txtSearch keeps any earlier value, while m_btnSearch becomes
		// null here.
		m_btnSearch=findViewById(R.id.btnSearch);		
		if (m_txtSearch!=null){
			m_txtSearch.setVisibility(View.GONE);
		}
		if (m_btnSearch!=null){
			m_btnSearch.setVisibility(View.GONE);
		}
	}

	private void UpdateLanguageAndResources(){
		// 0 means the language is not known yet. The id is then read from the database once,
		// cached in CSettings, and applied to the resources.
		if (CSettings.CurrentLanguageID==0){
			obvaRenDB db=new obvaRenDB(BaseActivity.this);
			CSettings.CurrentLanguageID=db.GetAppLang();
		}
		CSettings.UpdateResourceLanguage(getResources());
	}
	
	protected void HideControl(int iControlID){		
		View vw=findViewById(iControlID);
		if (vw!=null){
			// Skips views that are already gone, so the fade-out is not replayed.
			if (vw.getVisibility()!=View.GONE){
				vw.startAnimation(m_FadeoutAnimation);
				vw.setVisibility(View.GONE);
			}
		}
	}
	
	protected void ShowControl(int iControlID){
		View vw=findViewById(iControlID);
		if (vw!=null){
			if (vw.getVisibility()!=View.VISIBLE){				
				findViewById(iControlID).startAnimation(m_FadeinAnimation);
				findViewById(iControlID).setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void ShowControl(View vw){
		if (vw!=null){
			if (vw.getVisibility()!=View.VISIBLE){				
				vw.startAnimation(m_FadeinAnimation);
				vw.setVisibility(View.VISIBLE);
			}
		}
	}
		
	protected void HideControl(View vw){
		if (vw!=null){
			if (vw.getVisibility()!=View.GONE){
				vw.startAnimation(m_FadeoutAnimation);
				vw.setVisibility(View.GONE);
			}
		}
	}
		
	protected void SetFont(int iViewID){
		View v=findViewById(iViewID);
		if (v!=null){
			if (v instanceof TextView){
				((TextView)(v)).setTypeface(m_Font);
			}	
		}		
	}
	
	protected void SetFont(TextView view){		
		if (view!=null){			
			view.setTypeface(m_Font);
		}		
	}
		
	@Override
	protected void onResume() {		
		CSettings.UpdateLanguageAndResources(BaseActivity.this);
		
		// The playback notification is requested hidden while this activity is resumed and
		// requested shown again in onPause.
		AODPlayService.RequestShowHideNotification(this, false);
		
		if (m_bAllowLoadAppSetting){
			// Settings load at most until CSettings reports itself initialized, not on every
			// resume.
			if (!CSettings.isInitialized){
				obvaRenDB db=new obvaRenDB(this);
				db.LoadAppSettings();
			}
		}
		super.onResume();
	}
	    
	@Override
	protected void onPause() {
		
		AODPlayService.RequestShowHideNotification(this, true);
		
		super.onPause();
	}
	
	protected void ShowToast(int iStringResID){
		Toast.makeText(BaseActivity.this, getString(iStringResID), Toast.LENGTH_SHORT).show();
	}
	
	protected void ShowToast(String sMessage){
		Toast.makeText(BaseActivity.this, sMessage, Toast.LENGTH_SHORT).show();
	}
		
	public interface OnKeyDownHandler{
		public boolean OnFragmentKeyDown(int keyCode, KeyEvent event);
	}
	
	public void setOnKeyDownHandler(OnKeyDownHandler handler){
		m_OnKeyDownHandler=handler;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet=false;
		switch (keyCode){
			// The menu key is always consumed. It toggles the right drawer only when the container
			// is in use, and opens the drawer only when it is unlocked.
			case KeyEvent.KEYCODE_MENU:
				if (AllowAddExtraContainer()){
					if (m_DrawerLayout.isDrawerVisible(Gravity.RIGHT)){
						m_DrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					else if (m_DrawerLayout.getDrawerLockMode(Gravity.RIGHT)==DrawerLayout.LOCK_MODE_UNLOCKED){
						m_DrawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
				bRet=true;
				break;
			default:
				// Other keys go first to the handler a fragment registered. The framework handles
				// them only when no handler is set or the handler returns false.
				if ((m_OnKeyDownHandler!=null) && m_OnKeyDownHandler.OnFragmentKeyDown(keyCode, event)){
					bRet=true;
				}else{
					bRet=super.onKeyDown(keyCode, event);
				}
		}
			
		return bRet;
	}
	public void Vibrate(long Millisecond){
        Vibrator v =(Vibrator)getSystemService(BaseActivity.VIBRATOR_SERVICE);
        // Vibrator.vibrate needs the VIBRATE permission in the manifest.
        v.vibrate(Millisecond);
	}
	
	public void OnSearchButtonClick(View v){
		// Only the btnSearch view starts a search; any other view wired to this handler does
		// nothing.
		if (v.getId()==R.id.btnSearch){
			DoSearch();
		}	
	}
	
	private void DoSearch(){
		// The first tap clears the box and slides it in, after which onAnimationEnd focuses it and
		// forces the keyboard. A tap while the box is visible searches with the trimmed text. This
		// needs m_txtSearch to have been found by InitSearch.
		if (m_txtSearch.getVisibility()==View.VISIBLE){			
			String sSearchValue=m_txtSearch.getText().toString().trim();
			SearchContent(sSearchValue);			
		}else{			
			m_txtSearch.setText("");			
			OnSearchBoxVisibilityChanged(true);
			m_txtSearch.setVisibility(View.VISIBLE);
			m_txtSearch.startAnimation(m_SlideRightAnimation);
		}		
	}
	
	/**
	 * Hook for subclasses, called just before the box is shown and just before it is hidden.
	 */
	public void OnSearchBoxVisibilityChanged(boolean bVisible) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ForceShowKeyboardOnSearchBox();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	private void ForceShowKeyboardOnSearchBox(){
		m_txtSearch.requestFocus();
        m_InputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action from the box runs the search. The return value tells the framework
		// whether the action was consumed, so an empty query leaves it unhandled.
		String sSearchValue=m_txtSearch.getText().toString().trim();
		return SearchContent(sSearchValue);
	}
	
	public boolean SearchContent(String sSearchValue){
		boolean bRet=false;
		// "  news " reaches here as "news", hides the box and starts SearchWindow. "   " arrives
		// empty, so it only shows a toast and shakes the box.
		if (sSearchValue.length()>0){
			HideSearchBox();
			Intent SearchActivity = new Intent(this,SearchWindow.class);					        	
			SearchActivity.putExtra(ActivityKeyParams.Key_Search_Value,sSearchValue);        				   
			startActivity(SearchActivity);
			bRet=true;
		}else{
			ShowToast(R.string.search_empty_input);
			m_txtSearch.startAnimation(m_ShakeAnimation);
		}
		return bRet;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes a visible search box; the activity handles back normally only when no
		// box is showing.
		if (!HideSearchBox()){
			super.onBackPressed();
		}		
	}
	
	public void SetSearchButtonVisibility(boolean bVisible) {
		if (m_btnSearch!=null){
			m_btnSearch.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns true only when the box was visible and got hidden; onBackPressed uses this result to
	 * decide whether to consume the back press.
	 */
	private boolean HideSearchBox() {
		boolean bRet=false;
		if (m_txtSearch!=null){
			if (m_txtSearch.getVisibility()==View.VISIBLE){
				ForceHideKeyboardFromSearchBox();
				OnSearchBoxVisibilityChanged(false);
				m_txtSearch.setVisibility(View.GONE);
				m_txtSearch.startAnimation(m_FadeoutAnimation);
				bRet=true;
			}
		}
		return bRet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean bRet;
		if ((m_txtSearch!=null)&&(m_btnSearch!=null)){
			// A touch-down outside both the focused box and the search button closes the box. The
			// button's area is excluded so a tap on it can still run the search. The event is
			// passed on in every case.
			if ((event.getAction()==MotionEvent.ACTION_DOWN)&&(m_txtSearch.isFocused())){
				Rect outTxtRect=new Rect(), outButtonRect=new Rect();
				m_txtSearch.getGlobalVisibleRect(outTxtRect);
				m_btnSearch.getGlobalVisibleRect(outButtonRect);				
				if (!outTxtRect.contains((int)event.getRawX(), (int)event.getRawY())
						&&!outButtonRect.contains((int)event.getRawX(), (int)event.getRawY())){
					HideSearchBox();
				}
			}
			bRet=super.dispatchTouchEvent(event);
		}else{
			bRet=super.dispatchTouchEvent(event);
		}
		return bRet;
	}
	
	private void ForceHideKeyboardFromSearchBox(){
		// Focus is cleared before the keyboard is hidden, so the box no longer counts as focused
		// for dispatchTouchEvent.
		m_txtSearch.clearFocus();				
        m_InputMethodManager.hideSoftInputFromWindow(m_txtSearch.getWindowToken(), 0);
	}
	
}
