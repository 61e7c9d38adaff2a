/*
 * Registration step that shows two service provider logos in random order together with a message
 * and a level number, and reports the tapped provider to a listener. onCreateView inflates the
 * layout and wires the controls. RandomFillServiceProviders decides which provider sits behind
 * each button, and onClick sends that provider to SelectServiceProviderResult.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.Random;

public class SelectServiceProviderFragment extends BaseFragment implements View.OnClickListener
{
	private CServiceProvider m_ServiceProvider1;
	private CServiceProvider m_ServiceProvider2;
	private ImageButton m_btnServiceProvider1;
	private ImageButton m_btnServiceProvider2;
	private String m_sMessage;
	/**
	 * Assigned by the host; while it is null, taps on either button do nothing.
	 */
	public SelectServiceProviderListener SelectServiceProviderResult;
	private int m_iLevelNumber;


	/**
	 * Leaves the message null and the level 0, so the layout's own message text stays and "0" is
	 * shown as the level.
	 */
	public SelectServiceProviderFragment()
	{
	}

	public SelectServiceProviderFragment(String sMessage, int iLevelNumber)
	{
		m_sMessage = sMessage;
		m_iLevelNumber = iLevelNumber;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View RootView = inflater.inflate(R.layout.fragment_registeration_select_service_provider, container, false);
		InitControls(RootView);
		return RootView;
	}

	private void InitControls(View RootView)
	{
		InitTextView(RootView, R.id.lblTitle);
		InitTextView(RootView, R.id.lblMessage);
		InitTextView(RootView, R.id.lblLevelNumber);

		m_btnServiceProvider1 = (ImageButton)RootView.findViewById(R.id.btnServiceProvider1);
		m_btnServiceProvider2 = (ImageButton)RootView.findViewById(R.id.btnServiceProvider2);
		m_btnServiceProvider1.setOnClickListener(this);
		m_btnServiceProvider2.setOnClickListener(this);

		// Must run after both buttons are found, because it sets their images.
		RandomFillServiceProviders();

		if (m_sMessage != null && m_sMessage.length() > 0)
			((TextView)RootView.findViewById(R.id.lblMessage)).setText(m_sMessage);

		((TextView)RootView.findViewById(R.id.lblLevelNumber)).setText(String.valueOf(m_iLevelNumber));
	}

	private void RandomFillServiceProviders()
	{
		// nextInt(2) gives 0 or 1; 0 puts the Iseema provider on the first button, and 1 puts
		// Behseema there.
		int iChance = new Random(System.currentTimeMillis()).nextInt(2);

		Resources Res = getResources();

		if (iChance == 0)
		{
			m_ServiceProvider1 = CServiceProvider.GetIseemaServiceProvider(Res);
			m_ServiceProvider2 = CServiceProvider.GetBehseemaServiceProvider(Res);
		}
		else
		{
			m_ServiceProvider1 = CServiceProvider.GetBehseemaServiceProvider(Res);
			m_ServiceProvider2 = CServiceProvider.GetIseemaServiceProvider(Res);
		}

		m_btnServiceProvider1.setImageResource(m_ServiceProvider1.LogoResID);
		m_btnServiceProvider2.setImageResource(m_ServiceProvider2.LogoResID);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// Each button reports whichever provider the random draw placed in its slot, not a fixed
		// provider.
		if (id == R.id.btnServiceProvider1)
		{
			if (SelectServiceProviderResult != null)
				SelectServiceProviderResult.OnSelectServiceProvider(m_ServiceProvider1);
		}

		else if (id == R.id.btnServiceProvider2)
		{
			if (SelectServiceProviderResult != null)
				SelectServiceProviderResult.OnSelectServiceProvider(m_ServiceProvider2);
		}
	}
}
