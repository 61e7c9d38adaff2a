/*
 * Public-field record of a date, a city's identity, and its time-offset settings, including
 * summer-time bounds held as long values.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.Date;

public class CILSystemDate {
	public Date date;
	public int CityID;
	public String CityName;
	public int DefaultLocalTimeOffset;
	public int NormalLocalTimeOffset;
	public int SummerLocalTimeOffset;
	public long SummerBeginTime;
	public long SummerEndTime;	
	public int OffsetWithCapital;
}
