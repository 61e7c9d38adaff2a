/*
 * Shows the welcome page and hands its start button to the listener the host supplies.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;

public class WelcomeFragment extends BaseFragment
{
	/**
	 * Read once in InitControls, so it must be set before the view is created; a value assigned
	 * later does not reach the button. If it is null, the button has no click handler.
	 */
	public View.OnClickListener StartButtonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View RootView = inflater.inflate(R.layout.fragment_registeration_welcome, container, false);
		InitControls(RootView);
		return RootView;
	}

	private void InitControls(View RootView)
	{
		InitTextView(RootView, R.id.lblWelcome);
		InitTextView(RootView, R.id.lblWelcomeNote);
		InitTextView(RootView, R.id.lblLevelNumber);

		InitButton(RootView, R.id.btnStart);
		((Button)RootView.findViewById(R.id.btnStart)).setOnClickListener(StartButtonClickListener);
	}
}
