/*
 * Shows the last registration step: it inflates the completion layout, applies the base fragment's
 * styling to its labels and finish button, shows the level number and passes finish clicks to
 * ButtonClickListener.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;

public class CompleteRegistrationFragment extends BaseFragment
{
    /**
     * Read only once, while the view is being built, so it must be set before onCreateView runs;
     * assigning it later does not reach the button.
     */
    public View.OnClickListener ButtonClickListener;

    private Button m_btnFinishSend;
    private int m_iLevelNumber;

    /**
     * Leaves the level number at 0, which is then what the level label shows.
     */
    public CompleteRegistrationFragment()
    {
        super();
    }

    public CompleteRegistrationFragment(int iLevelNumber)
    {
        super();
        m_iLevelNumber = iLevelNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View RootView = inflater.inflate(R.layout.fragment_registeration_complete, container, false);
        InitControls(RootView);

        return RootView;
    }

    private void InitControls(View RootView)
    {
        InitTextView(RootView, R.id.lblTitle);
        InitTextView(RootView, R.id.lblMessage);
        InitTextView(RootView, R.id.lblLevelNumber);

        InitButton(RootView, R.id.btnFinish);

        m_btnFinishSend = (Button) RootView.findViewById(R.id.btnFinish);

        m_btnFinishSend.setOnClickListener(ButtonClickListener);

        ((TextView)RootView.findViewById(R.id.lblLevelNumber)).setText(String.valueOf(m_iLevelNumber));
    }
}
