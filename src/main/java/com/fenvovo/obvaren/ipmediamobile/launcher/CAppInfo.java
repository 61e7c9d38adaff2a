/*
 * Holds one launchable app's id, name, launch intent and icon bitmap.
 */
package com.fenvovo.obvaren.ipmediamobile.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

public class CAppInfo {
	
	public int AppID;
	public String AppName;
	public Intent AppIntent;
	public Bitmap AppIcon;
	
}
