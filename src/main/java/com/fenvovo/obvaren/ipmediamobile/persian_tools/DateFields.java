package com.fenvovo.obvaren.ipmediamobile.persian_tools;

/**
 * The fields of a Solar Hijri (Persian) date that PersianCalendar gives out.
 */
public class DateFields {
	/**
	 * Only the year is kept.
	 */
	private int m_iYear;

	public DateFields(int iYear)
	{
		m_iYear = iYear;
	}

	/**
	 * The Solar Hijri year, e.g. 1403 for 1 April 2024.
	 */
	public int getYear()
	{
		return m_iYear;
	}
}
