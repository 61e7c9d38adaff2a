package com.fenvovo.obvaren.ipmediamobile.channels.play;

import android.graphics.Bitmap;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;

/**
 * A programme guide entry with the state the screens keep for it: whether it is on air at the
 * play time, whether it is the selected row, its progress (0..1000), its picture and its start in
 * seconds from local midnight (filled by CreateTime).
 */
public class CILIPG_Mobile {
	public CILIPG IPGInfo = new CILIPG();
	public boolean isPlaying;
	public boolean isSelected;
	public int CurrentProgress;
	public Bitmap IPGImage;
	public int StartSecLocal;

	/**
	 * UTC end in milliseconds: the start plus Length seconds.
	 */
	public long getEndTimeinMilis()
	{
		// The long literal keeps Length * 1000 in long arithmetic, so the product cannot overflow
		// int before it is added.
		return IPGInfo.StartTimeMilliFromBaseDate + IPGInfo.Length * 1000L;
	}

	public String GetStartTime()
	{
		return IPGInfo.GetStartTime();
	}

	public void SetLocalTimeOffset(int iOffsetSec)
	{
		IPGInfo.SetLocalTimeOffset(iOffsetSec);
	}

	/**
	 * IpgDownloader calls SetLocalTimeOffset before this. StartSecLocal is a copy taken here and
	 * does not follow later changes to IPGInfo.
	 */
	public void CreateTime(int iTodayLocalTimeOffsetSec)
	{
		IPGInfo.CreateTime(iTodayLocalTimeOffsetSec);
		StartSecLocal = IPGInfo.StartSecLocal;
	}
}
