package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.Intent;

/**
 * One entry of the quick menu drawer: its title, its icon and the intent started on a tap.
 */
public class CDrawerItem {
	/**
	 * ResLogoID is the icon's resource id.
	 */
	public String ItemName;
	public int ResLogoID;
	public Intent Action;
}
