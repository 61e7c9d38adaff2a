/*
 * Serializable playlist entry holding its parent and detail content IDs, title, description, type,
 * durations as int and Date, view count, order and image ID.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.aodcontentdetail;

import java.io.Serializable;
import java.util.Date;

public class CILPlayListItem implements Serializable {
	private static final long serialVersionUID = 1033529846466012564L;
	public int _id;
	public int MainContentID;
	/**
	 * The playlist adapter uses this as the row ID.
	 */
	public int DetailID;
	public String Title;
	public String Description;
	public int Type;
	public String Guid;
	public int lDuration;
	public Date Duration;
	public int ViewCount;
	public String HistoryBarContent;
	public int Order;
	public int ImageID;
}
