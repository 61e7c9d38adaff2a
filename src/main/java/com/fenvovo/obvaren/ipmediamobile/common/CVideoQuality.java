package com.fenvovo.obvaren.ipmediamobile.common;

import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

/**
 * One playback quality of a stream. Bandwidth 0 is the automatic choice; QualityLevel is 1 (low),
 * 2 (medium) or 3 (high), 0 for auto. Saved in the configs as "Bandwidth,IconResID,
 * IconSelectedResID,QualityLevel".
 */
public class CVideoQuality {
	public int Bandwidth;
	public int IconResID;
	public int IconSelectedResID;
	public int QualityLevel;

	public CVideoQuality(int iBandwidth, int iIconResID, int iIconSelectedResID, int iQualityLevel)
	{
		Bandwidth = iBandwidth;
		IconResID = iIconResID;
		IconSelectedResID = iIconSelectedResID;
		QualityLevel = iQualityLevel;
	}

	/**
	 * Reads the text written by ToCommaSep. A malformed text throws, and the callers then fall
	 * back to the auto quality.
	 */
	public CVideoQuality(String sCommaSep)
	{
		// Spaces around the numbers are allowed. Fewer than four parts throws, and parts after the
		// fourth are ignored.
		String[] sParts = sCommaSep.split(",");
		Bandwidth = Integer.parseInt(sParts[0].trim());
		IconResID = Integer.parseInt(sParts[1].trim());
		IconSelectedResID = Integer.parseInt(sParts[2].trim());
		QualityLevel = Integer.parseInt(sParts[3].trim());
	}

	public String ToCommaSep()
	{
		// The field order here must match the order the String constructor reads.
		return Bandwidth + "," + IconResID + "," + IconSelectedResID + "," + QualityLevel;
	}

	public String GetQualityTitle()
	{
		switch (QualityLevel)
		{
		case 3:
			return CSettings.HIGH_PLAY_BACK_QUALITY_LABEL;
		case 2:
			return CSettings.MEDIUM_PLAY_BACK_QUALITY_LABEL;
		case 1:
			return CSettings.LOW_PLAY_BACK_QUALITY_LABEL;
		// Any level other than 1 to 3, including 0, shows as auto.
		default:
			return CSettings.AUTO_PLAY_BACK_QUALITY_LABEL;
		}
	}
}
