/*
 * Returns true only when ConnectivityManager exists and its active network is present and
 * connected; a missing service or no active network gives false.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public final class CNetworkChecker {

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager Manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Manager == null)
			return false;

		NetworkInfo ActiveNetwork = Manager.getActiveNetworkInfo();
		return ActiveNetwork != null && ActiveNetwork.isConnected();
	}
}
