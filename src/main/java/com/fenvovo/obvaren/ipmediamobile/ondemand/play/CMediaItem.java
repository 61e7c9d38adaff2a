/*
 * Holds one media entry: its id, media path, quality list and a teaser type code that isTeaser and
 * isIntro classify.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.play;

import com.fenvovo.obvaren.ipmediamobile.common.CVideoQuality;

import java.util.ArrayList;

public class CMediaItem {

	
	public String Guid;
	public String MediaPath;
	public int TeaserType;
	public ArrayList<CVideoQuality> Qualities;

	public CMediaItem(String sGuid,int iTeaserType)
	{
		Guid = sGuid;
		TeaserType = iTeaserType;
	}
	
	public boolean isTeaser()
	{
		// Any non-negative code counts, so an intro (1) is also a teaser, while a negative code
		// marks ordinary content.
		return (TeaserType >= 0);
	}
	
	public boolean isIntro()
	{
		return (TeaserType == 1);
	}
}
