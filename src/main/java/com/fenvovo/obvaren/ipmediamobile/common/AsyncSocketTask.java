package com.fenvovo.obvaren.ipmediamobile.common;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import fenvovo.obvaren.ilmenuclient.CILMenuClient;

/**
 * Base of every loader that talks to the menu service: the work runs in DoInThread on the
 * background thread, over m_MenuClient, which ConnectToMenuService opens and CleanSocket closes.
 */
public abstract class AsyncSocketTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private static final String TAG = "AsyncSocketTask";

	protected CILMenuClient m_MenuClient;

	protected abstract Result DoInThread();

	@Override
	protected Result doInBackground(Params... params) {
		return DoInThread();
	}

	// One attempt; m_MenuClient stays null when it fails.
	protected boolean ConnectToMenuService() {
		// Any earlier connection is closed first, so at most one client is held.
		CleanSocket();
		try {
			// With no service IP set, no attempt is made and false is returned.
			if (CSettings.MenuServiceIP != null && CSettings.MenuServiceIP.length() > 0) {
				CILMenuClient MenuClient = new CILMenuClient(5000, 15000);
				if (MenuClient.Connect(CSettings.MenuServiceIP, CSettings.MenuServicePort, CSettings.UserHandle, CSettings.CurrentLanguageID, CSettings.UserName, CSettings.UserPassword)) {
					// The field is set only after Connect succeeds, so a client that failed to
					// connect is never kept.
					m_MenuClient = MenuClient;
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d(TAG, "Menu service not responding!");
		return false;
	}

	protected void CleanSocket() {
		if (m_MenuClient != null) {
			try {
				m_MenuClient.Disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Cleared even when Disconnect throws, so the next null check leads to a fresh
			// connection.
			m_MenuClient = null;
		}
	}

	protected boolean isCancel() {
		return isCancelled();
	}

	public void CancelThread() {
		cancel(true);
		CleanSocket();
	}

	/**
	 * An interrupt, such as the one from cancel(true), ends the sleep early and is only logged.
	 */
	protected void Sleep(int iMillis) {
		try {
			Thread.sleep(iMillis);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
