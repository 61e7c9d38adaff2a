/*
 * Base fragment that applies the app language to its resources on create, on configuration change
 * and on resume, and loads the app font so subclasses can set it on views by id. On resume, a
 * language id that is still 0 is first read from the database through the hosting activity and
 * cached in CSettings.
 */
package com.fenvovo.obvaren.ipmediamobile;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class BaseFragment extends Fragment {
	protected Typeface m_Font;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CSettings.UpdateResourceLanguage(getResources());
		// The font is loaded after the language update, and the Init helpers use it, so they work
		// only from onCreate onward.
		m_Font = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		CSettings.UpdateResourceLanguage(getResources());		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UpdateLanguageAndResources();
	}

	/**
	 * EditText and Button extend TextView, so this also sets the font on them; a missing id or a
	 * view that is not a TextView is ignored.
	 */
	protected void InitTextView(View RootView, int iTextViewID){
		View vFoundView=RootView.findViewById(iTextViewID);
		if (vFoundView!=null){
			if (vFoundView instanceof TextView){
				((TextView)(vFoundView)).setTypeface(m_Font);
			}
		}
	}
	
	protected void InitEditText(View RootView, int iEditTextID){
		View vFoundView=RootView.findViewById(iEditTextID);
		if (vFoundView!=null){
			if (vFoundView instanceof EditText){
				((EditText)(vFoundView)).setTypeface(m_Font);
			}
		}
	}
	
	protected void InitButton(View RootView, int iButtonID){
		View vFoundView=RootView.findViewById(iButtonID);
		if (vFoundView!=null){
			if (vFoundView instanceof Button){
				((Button)(vFoundView)).setTypeface(m_Font);
			}
		}
	}
	
	protected void ShowToast(int iStringResID){
		Toast.makeText(getActivity(), getString(iStringResID), Toast.LENGTH_SHORT).show();
	}	
	
	/**
	 * getActivity() must return the host here for the database to open, which holds when this is
	 * called from onResume.
	 */
	private void UpdateLanguageAndResources(){
		if (CSettings.CurrentLanguageID==0){
			obvaRenDB db=new obvaRenDB(getActivity());
			CSettings.CurrentLanguageID=db.GetAppLang();
		}
		CSettings.UpdateResourceLanguage(getResources());
	}
}
