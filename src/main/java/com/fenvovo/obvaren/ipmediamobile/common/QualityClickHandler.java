package com.fenvovo.obvaren.ipmediamobile.common;

/**
 * Callback raised when the user picks a video quality.
 */
public interface QualityClickHandler 
{
	/** Function call when quality changed and raise event
	 * @param quality
	 */
	void OnQualityClick(CVideoQuality quality);
}
