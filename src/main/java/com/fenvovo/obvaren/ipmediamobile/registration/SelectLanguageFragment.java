/*
 * Shows the language-choice screen. Clicking a language button or its label stores a language id
 * through obvaRenDB and CSettings and refreshes resources. It then forwards the same click to
 * ButtonClickListener so the host can change step.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

public class SelectLanguageFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Set by the host after construction. If it is null, a click only saves the language.
	 */
	public View.OnClickListener ButtonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View RootView = inflater.inflate(R.layout.fragment_registeration_select_language, container, false);
		InitControls(RootView);
		return RootView;
	}

	private void InitControls(View RootView)
	{
		InitTextView(RootView, R.id.lblPersian);
		InitTextView(RootView, R.id.lblEnglish);
		InitTextView(RootView, R.id.lblMessagePersian);
		InitTextView(RootView, R.id.lblMessageEnglish);

		((ImageButton) RootView.findViewById(R.id.btnPersian)).setOnClickListener(this);
		((ImageButton) RootView.findViewById(R.id.btnEnglish)).setOnClickListener(this);
		((TextView) RootView.findViewById(R.id.lblPersian)).setOnClickListener(this);
		((TextView) RootView.findViewById(R.id.lblEnglish)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		obvaRenDB db = new obvaRenDB(getActivity());

		int id = v.getId();
		// The Persian controls map to id 2 and the English controls to id 3. Any other view id
		// saves nothing but is still forwarded.
		if (id == R.id.btnPersian || id == R.id.lblPersian)
		{
			db.SaveAppLang(2);
			CSettings.CurrentLanguageID = 2;
			CSettings.UpdateResourceLanguage(getResources());
		}

		else if (id == R.id.btnEnglish || id == R.id.lblEnglish)
		{
			db.SaveAppLang(3);
			CSettings.CurrentLanguageID = 3;
			CSettings.UpdateResourceLanguage(getResources());
		}


		// Forwarding happens after saving, so the new language is already in place when the host
		// reacts.
		if (ButtonClickListener != null)
			ButtonClickListener.onClick(v);
	}
}
