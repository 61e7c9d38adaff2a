/*
 * Keeps seven daily time strings plus optional sunrise and sunset instants. They are filled either
 * by parsing a comma-separated string or by SetValues from second offsets. toString writes the
 * same layout the parsing constructor reads, so a value can round-trip through a string.
 * BadParsingValues marks empty input or input with too few parts, and SetValues clears it.
 * StartDate, CityTimeOffset and GMTLocalTimeOffset must be set before SetValues, because both
 * converters add them to every offset.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.Date;
import java.util.Locale;

public class CILLegalTimes {
	public long StartDate;
	public int GMTLocalTimeOffset;
	public int CityTimeOffset;
	public String AzanMorning;
	public String AzanMidday;
	public String AzanAfternoon;
	public String AzanEvening;
	public String SunRise;
	public String SunSet;
	public String MidNight;
	
	public Date SunriseTime;
	public Date SunsetTime;
	
	public boolean BadParsingValues;
	
	public CILLegalTimes(){
		
	}
	
	//"3,12,16,18,5,19,22"
	public CILLegalTimes(String sRawData){		
		// Null or empty input only sets BadParsingValues and leaves every string null. Fewer than
		// seven parts sets the flag and blanks the strings instead.
		if (sRawData != null && sRawData.length() > 0){
			String[] sInfoPart = sRawData.split(",");
			if (sInfoPart.length >= 7){
				AzanMorning = sInfoPart[0];
				AzanMidday = sInfoPart[1];
				AzanAfternoon = sInfoPart[2];
				AzanEvening = sInfoPart[3];
				SunRise = sInfoPart[4];
				SunSet = sInfoPart[5];
				MidNight = sInfoPart[6];
				
				// Parts 7 and 8 are epoch milliseconds. Exactly eight parts leaves both instants
				// null, and a non-numeric part makes Long.parseLong throw out of the constructor.
				if (sInfoPart.length >= 9){
					SunriseTime = new Date(Long.parseLong(sInfoPart[7]));
					SunsetTime = new Date(Long.parseLong(sInfoPart[8]));
				}
			}
			else{
				BadParsingValues = true;
				AzanMorning = "";
				AzanMidday = "";
				AzanAfternoon = "";
				AzanEvening = "";
				SunRise = "";
				SunSet = "";
				MidNight = "";
			}
		}else{
			BadParsingValues = true;
		}
	}

	/**
	 * Each argument is a count of seconds converted against StartDate and both offsets. Sunrise
	 * and sunset are also kept as Date values so toString can append their milliseconds.
	 */
	public void SetValues(int iAzanMorning, int iAzanMidday,
			int iAzanAfternoon, int iAzanEvening, int iSunRise, int iSunSet, int iMidNight) {
		AzanMorning = ConvertToTimeString(iAzanMorning);
		AzanMidday  = ConvertToTimeString(iAzanMidday);
		AzanAfternoon = ConvertToTimeString(iAzanAfternoon);
		AzanEvening = ConvertToTimeString(iAzanEvening);
		SunRise = ConvertToTimeString(iSunRise);
		SunSet = ConvertToTimeString(iSunSet);
		MidNight = ConvertToTimeString(iMidNight);
		
		SunriseTime = ConvertToTime(iSunRise);
		SunsetTime = ConvertToTime(iSunSet);
		
		BadParsingValues = false;		
	}
	
	private Date ConvertToTime(int iTime){
		// The seconds are summed and scaled to milliseconds: StartDate 0, CityTimeOffset 3600,
		// iTime 0 and GMTLocalTimeOffset 12600 give 16200 s, or 16200000 ms.
		return new Date(StartDate + (CityTimeOffset + iTime + GMTLocalTimeOffset) * 1000);
	}

	private String ConvertToTimeString(int iTime) {
		Date dt = new Date(StartDate + (CityTimeOffset + iTime + GMTLocalTimeOffset) * 1000);
		String sResult = "";
		// Hour zero prints as "00" and other hours are space-padded, so 5:07 gives " 5:07" while
		// 0:07 gives "00:07". Minutes always get two digits.
		if (dt.getHours() == 0)
			sResult += String.format(Locale.US, "%02d", dt.getHours());
		else
			sResult += String.format(Locale.US, "% 2d", dt.getHours());
			
		sResult += ":";
		sResult += String.format(Locale.US, "%02d", dt.getMinutes());
		return sResult;
	}
	
	@Override
	public String toString() {
		String sResult = CheckNull(AzanMorning) + "," + CheckNull(AzanMidday) + "," + 
						 CheckNull(AzanAfternoon) + "," + CheckNull(AzanEvening) + "," +
						 CheckNull(SunRise) + "," + CheckNull(SunSet) + "," + CheckNull(MidNight);
		// Both instants must be set for the last two fields to appear; with only one set, neither
		// is written.
		if (SunriseTime != null && SunsetTime != null){
			sResult += "," + SunriseTime.getTime() + "," + SunsetTime.getTime();
		}
		return sResult;
	}
	
	/**
	 * Maps null to empty, so toString never prints "null" and always writes seven leading fields.
	 */
	private String CheckNull(String value){
		if (value == null)
			return "";
		else
			return value;
	}

}
