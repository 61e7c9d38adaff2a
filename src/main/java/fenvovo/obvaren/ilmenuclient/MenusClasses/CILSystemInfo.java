/*
 * Carries the same date, city and time-offset fields as the system-date record, plus a service
 * provider's title and image identifiers for two logos.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.Date;

public class CILSystemInfo {
	public Date date;
	public int CityID;
	public String CityName;
	public int DefaultLocalTimeOffset;
	public int NormalLocalTimeOffset;
	public int SummerLocalTimeOffset;
	public long SummerBeginTime;
	public long SummerEndTime;	
	public int OffsetWithCapital;
	public String ServiceProviderTitle;
	public int ServiceProviderLogoImageID;
	public int AccessProviderLogoImageID;
}
