package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.res.Resources;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts shared by the screens. Millisecond times that TimeManager has already moved
 * to local time (getTime, ToLocalTime, the player's TV clock) are read on a GMT calendar, so no
 * device zone is added again. Durations kept as Date (new Date(0,0,0,0,0,seconds)) are read from
 * their clock fields.
 */
public final class CDateTime {
	private static final int SECONDS_IN_A_MINUTE = 60;
	private static final int SECONDS_IN_A_HOUR = 3600;
	private static final int SECONDS_IN_A_DAY = 86400;
	private static final long MILLIS_IN_A_DAY = 86400000L;

	/**
	 * Date of a UTC instant as "yyyy/MM/dd", e.g. "2024/03/05". With bLocalTime the instant is
	 * first moved to the server's local time.
	 */
	public static String GetFormattedDateString(long lDate, boolean bLocalTime)
	{
		if (bLocalTime)
			lDate = TimeManager.ToLocalTime(lDate);

		Calendar cal = GetGmtCalendar(lDate);
		// Locale.US keeps ASCII digits whatever the device locale is.
		return String.format(Locale.US, "%04d/%02d/%02d",
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Local time of day of a UTC instant as "HH:mm".
	 */
	public static String GetTimeStringFormatted(long lUtcDate)
	{
		return GetStringFormattedTimeOfDateMilli(TimeManager.ToLocalTime(lUtcDate));
	}

	/**
	 * Time of day of a time already in local time as "HH:mm", e.g. "21:05".
	 */
	public static String GetStringFormattedTimeOfDateMilli(long lLocalTime)
	{
		return GetShortStringFormattedTimeFromElapsedSecInDay(GetSecsInDay(GetGmtCalendar(lLocalTime)));
	}

	/**
	 * Seconds since midnight of the calendar's own day, read in the calendar's zone.
	 */
	public static int GetSecsInDay(Calendar cal)
	{
		return cal.get(Calendar.HOUR_OF_DAY) * SECONDS_IN_A_HOUR
				+ cal.get(Calendar.MINUTE) * SECONDS_IN_A_MINUTE
				+ cal.get(Calendar.SECOND);
	}

	/**
	 * Clock fields of a Date as seconds, so a duration Date gives its length. Null gives 0.
	 */
	public static int GetSecsInDay(Date dt)
	{
		if (dt == null)
			return 0;

		return dt.getHours() * SECONDS_IN_A_HOUR
				+ dt.getMinutes() * SECONDS_IN_A_MINUTE
				+ dt.getSeconds();
	}

	/**
	 * Midnight of the day of a local time, e.g. 13:56 on a day gives 00:00 of that day.
	 */
	public static long RemoveTodayTime(long lLocalTime)
	{
		// The double modulo keeps the time of day non-negative for times before 1970, e.g. -1 ms
		// gives 86399999, so the result is the previous midnight.
		long lTimeOfDay = ((lLocalTime % MILLIS_IN_A_DAY) + MILLIS_IN_A_DAY) % MILLIS_IN_A_DAY;
		return lLocalTime - lTimeOfDay;
	}

	/**
	 * A length in seconds in words, e.g. 5400 gives "1 hour and 30 min" (CSettings.GetStringTime
	 * with the hour, min, second and and strings). Zero gives "".
	 */
	public static String GetHumanLanguageTime(int iSecs, Resources res)
	{
		return CSettings.GetStringTime(SecsToDate(iSecs),
				res.getString(R.string.hour),
				res.getString(R.string.min),
				res.getString(R.string.second),
				res.getString(R.string.and));
	}

	/**
	 * How far a programme has run: the start-of-program text before it starts, the end-of-program
	 * text once the length is reached, otherwise e.g. "25 min elapsed".
	 */
	public static String GetElapsedTimeString(int iElapsedSec, int iLengthSec, Resources res)
	{
		// Zero elapsed seconds already counts as the start of the programme.
		if (iElapsedSec <= 0)
			return res.getString(R.string.program_info_start_of_program);

		// A length of 0 or less never gives the end-of-program text.
		if (iLengthSec > 0 && iElapsedSec >= iLengthSec)
			return res.getString(R.string.program_info_end_of_program);

		return CSettings.GetStringTime(SecsToDate(iElapsedSec),
				res.getString(R.string.program_info_hour),
				res.getString(R.string.program_info_min),
				res.getString(R.string.program_info_sec),
				res.getString(R.string.program_info_and))
				+ " " + res.getString(R.string.program_info_elapsed);
	}

	/**
	 * Seconds from local midnight as "HH:mm". Starts on the day before (negative) or after
	 * (86400 and over) are wrapped into the day, e.g. -3600 gives "23:00".
	 */
	public static String GetShortStringFormattedTimeFromElapsedSecInDay(int iSecs)
	{
		// The double modulo also wraps large values, e.g. 90000 gives "01:00".
		int iSecInDay = ((iSecs % SECONDS_IN_A_DAY) + SECONDS_IN_A_DAY) % SECONDS_IN_A_DAY;
		return String.format(Locale.US, "%02d:%02d",
				iSecInDay / SECONDS_IN_A_HOUR,
				(iSecInDay % SECONDS_IN_A_HOUR) / SECONDS_IN_A_MINUTE);
	}

	/**
	 * Time of day of a time already in local time as "HH:mm:ss".
	 */
	public static String ToTimeString(long lLocalTime)
	{
		Calendar cal = GetGmtCalendar(lLocalTime);
		return String.format(Locale.US, "%02d:%02d:%02d",
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
	}

	/**
	 * Clock fields of a duration Date as "HH:mm:ss". Null gives "".
	 */
	public static String ToTimeString(Date dt)
	{
		if (dt == null)
			return "";

		return String.format(Locale.US, "%02d:%02d:%02d", dt.getHours(), dt.getMinutes(), dt.getSeconds());
	}

	/**
	 * A player position in milliseconds as "HH:mm:ss", e.g. 3725000 gives "01:02:05".
	 */
	public static String ToFormattedTimeString(int iMillis)
	{
		// Negative positions show as "00:00:00". Hours are not wrapped, e.g. 90000000 gives
		// "25:00:00".
		int iSecs = Math.max(iMillis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d",
				iSecs / SECONDS_IN_A_HOUR,
				(iSecs % SECONDS_IN_A_HOUR) / SECONDS_IN_A_MINUTE,
				iSecs % SECONDS_IN_A_MINUTE);
	}

	/**
	 * A media position in milliseconds as a clock text with no time zone applied.
	 */
	public static String ToTimeStringWithNoTimezone(int iMillis)
	{
		return ToFormattedTimeString(iMillis);
	}

	/**
	 * Formats a count of seconds as [HH:]MM:SS; e.g. 3725 gives "01:02:05" and 45 gives "00:45".
	 * Hours are not wrapped, and negative input is not handled.
	 */
	public static String getLenghtfromInt(int iLenght)
	{
		String lenght = "";
		int lenghtMin = (iLenght / 60) % 60;
		int lenghtHour = (iLenght / 60) / 60;
		int lenghtSec = iLenght;
		// Seconds are reduced modulo 60 only when there are minutes or hours; below 60 the raw
		// value is already right.
		if(lenghtMin > 0 || lenghtHour > 0)
			lenghtSec = iLenght % 60;
		// Minutes of 0 still write "00:" when there are hours, e.g. 3605 gives "01:00:05".
		if(lenghtHour > 0) 
		{
			if(lenghtHour < 10)
				lenght = "0" + lenghtHour + ":";
			else
				lenght = lenghtHour + ":";
		}
		if(lenghtMin > 0)
		{
			if(lenghtMin < 10)
				lenght += "0" + lenghtMin;
			else
				lenght += lenghtMin;
			lenght += ":";
		}
		else
		{
			lenght += "00:";
		}
		if(lenghtSec < 10)
			lenght += "0" + lenghtSec;
		else
			lenght += lenghtSec;
		
		return lenght;
	}
	
	public static String getLenghtfromDate(Date duration)
	{
		return getLenghtfromInt(getDuration(duration));
	}

	/**
	 * Length of a duration Date in seconds; callers divide millisecond positions by it to get a
	 * 0..1000 progress.
	 */
	public static int getDuration(Date duration)
	{
		// A null Date gives 0.
		return GetSecsInDay(duration);
	}

	/**
	 * Seconds carried into a 1900 date the way the menu client builds durations.
	 */
	@SuppressWarnings("deprecation")
	private static Date SecsToDate(int iSecs)
	{
		// The Date constructor carries the seconds into minutes and hours, e.g. 5400 reads back as
		// 01:30:00. A day or more spills into the date, and the clock fields lose the whole days,
		// e.g. 90000 reads back as 01:00:00.
		return new Date(0, 0, 0, 0, 0, iSecs);
	}

	private static Calendar GetGmtCalendar(long lTime)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
		cal.setTimeInMillis(lTime);
		return cal;
	}
}
