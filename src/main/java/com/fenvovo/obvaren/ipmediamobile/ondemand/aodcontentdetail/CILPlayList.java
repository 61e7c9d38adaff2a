/*
 * Plain playlist record: ID, name, image name, item count and an initially empty item list.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import java.util.ArrayList;

public class CILPlayList {
	public int ID;
	public int ITEM_COUNT;
	public String NAME;
	public String ImageName;
	public ArrayList<CILPlayListItem> PlayListItems = new ArrayList<CILPlayListItem>();
}
