package com.fenvovo.obvaren.ipmediamobile.persian_tools;

import java.util.TimeZone;

/**
 * Converts a moment to the Solar Hijri (Persian) calendar, on the day it falls on in the device's
 * time zone. Leap years follow the 33-year arithmetic cycle (years whose remainder by 33 is 1, 5,
 * 9, 13, 17, 22, 26 or 30 have 366 days), which matches the official calendar for the years
 * 1178 to 1634 (about 1799 to 2256). Days are counted from 1 Farvardin 1354, which was
 * 21 March 1975.
 */
public class PersianCalendar {
	private static final long MILLIS_IN_A_DAY = 86400000L;
	private static final int EPOCH_YEAR = 1354;
	// Days from 1 January 1970 to 21 March 1975: 5 years with one leap day, plus 31 + 28 + 20.
	private static final long EPOCH_DAY = 5 * 365 + 1 + 31 + 28 + 20;
	private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};

	private long m_lTimeInMillis;

	public PersianCalendar()
	{
		m_lTimeInMillis = System.currentTimeMillis();
	}

	public void setTimeInMillis(long lMillis)
	{
		m_lTimeInMillis = lMillis;
	}

	public DateFields getDateFields()
	{
		// The device zone's offset at that moment, daylight saving included, puts the day boundary
		// at local midnight.
		long lLocalMillis = m_lTimeInMillis + TimeZone.getDefault().getOffset(m_lTimeInMillis);
		long lDay = lLocalMillis / MILLIS_IN_A_DAY;
		// Floor, not truncation, for moments before 1970.
		if (lLocalMillis % MILLIS_IN_A_DAY < 0)
			lDay--;

		int iYear = EPOCH_YEAR;
		long lDayInYear = lDay - EPOCH_DAY;
		// Steps back whole years for days before the epoch. For example, 1354 leaves remainder 1
		// and has 366 days, so EPOCH_DAY + 365 is still in 1354 and EPOCH_DAY + 366 is in 1355.
		while (lDayInYear < 0)
		{
			iYear--;
			lDayInYear += GetDaysInYear(iYear);
		}
		while (lDayInYear >= GetDaysInYear(iYear))
		{
			lDayInYear -= GetDaysInYear(iYear);
			iYear++;
		}

		return new DateFields(iYear);
	}

	private static int GetDaysInYear(int iYear)
	{
		return IsLeapYear(iYear) ? 366 : 365;
	}

	private static boolean IsLeapYear(int iYear)
	{
		// The double modulo keeps the remainder in 0..32 even for negative years.
		int iRemainder = ((iYear % 33) + 33) % 33;
		for (int iLeap : LEAP_REMAINDERS)
		{
			if (iRemainder == iLeap)
				return true;
		}
		return false;
	}
}
