/*
 * Converts between epoch milliseconds and compact digit strings; both methods are synchronized on
 * the class.
 */
package fenvovo.obvaren.ilmenuclient;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTools {

	public static synchronized String GetDate(long lDate)
	{
		
		Date dt = new Date(lDate);
		
		// The deprecated Date getters use the default time zone and give the year offset from 1900
		// and a month starting at 0, which this formats as yyyyMMdd.
		return String.format(Locale.US, "%04d%02d%02d", dt.getYear() + 1900, dt.getMonth() + 1, dt.getDate());
	}

	public static synchronized Date ConvertStringDateTimeToDate(String sDateTimeString) {
		int iYear = 	Integer.parseInt(sDateTimeString.substring(0, 4));
		int iMonth = 	Integer.parseInt(sDateTimeString.substring(4, 6));
		int iDay = 		Integer.parseInt(sDateTimeString.substring(6, 8));
		int iHour = 	Integer.parseInt(sDateTimeString.substring(8, 10));
		int iMinute = 	Integer.parseInt(sDateTimeString.substring(10,12));
		int iSec = 		Integer.parseInt(sDateTimeString.substring(12,14));
		
		// The fields of a yyyyMMddHHmmss string are read as GMT, the month is shifted to
		// Calendar's 0-based form, and input shorter than 14 characters throws a
		// StringIndexOutOfBoundsException.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.set(iYear, iMonth - 1, iDay, iHour, iMinute, iSec);
		
		return cal.getTime();
	}
	
}
