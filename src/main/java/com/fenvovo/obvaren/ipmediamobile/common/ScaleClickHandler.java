package com.fenvovo.obvaren.ipmediamobile.common;

/**
 * Callback raised when the user picks a scale value.
 */
public interface ScaleClickHandler 
{
	/** Function call when scale changed and raise event
	 * @param iScale
	 */
	void OnScaleClick(int iScale);
}
