/*
 * Turns a view count into a rounded-down label with a plus sign, such as +4000 for 4567, keeping
 * the leading digit of hundreds or thousands, or the leading digits of ten-thousands (123456 gives
 * +120000).
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.res.Resources;

import com.fenvovo.obvaren.ipmediamobile.R;

public class ILProximateViewCount 
{
	//
	// Variable Declaration
	//
	private Resources m_Res;
	
	public ILProximateViewCount(Resources Res)
	{
		m_Res = Res;
	}
	
	public String GenerateProximateViewCount(int iViewCount, boolean bRtl)
	{
		String sProximateCount = "";
		String sCount;
			
		try
		{
			if (iViewCount < 100)
			{
				// Counts below 100 show the localised string resource instead of a number.
				sProximateCount = m_Res.getString(R.string.LessThanOneHundered);
			}
			else
			{
				if (iViewCount < 1000)
				{
					sCount = String.valueOf(iViewCount/100) + "00"; // 100s
				}
				else if (iViewCount < 10000)
				{
					sCount = String.valueOf(iViewCount/1000) + "000"; // 1000s
				}
				else if (iViewCount >= 10000)
				{
					sCount = String.valueOf(iViewCount/10000) + "0000"; // 10000s
				}
				else
				{
					return String.valueOf(iViewCount);
				}
				
				// bRtl moves the plus sign to the end, giving 4000+ for right-to-left text.
				if (bRtl)
				{
					sProximateCount = sCount + "+";
				}
				else
				{
					sProximateCount = "+" + sCount;
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception while building the label falls back to the plain count.
			sProximateCount = String.valueOf(iViewCount);
		}
		
		return sProximateCount;
	}
}
