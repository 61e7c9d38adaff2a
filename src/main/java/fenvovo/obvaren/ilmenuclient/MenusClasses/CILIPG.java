/*
 * Holds one schedule entry with its start and length in seconds, and turns them into clock
 * strings. Callers set StartTimeMilliFromBaseDate and call SetLocalTimeOffset before CreateTime.
 * CreateTime derives StartSecLocal as seconds since local midnight, shifted by one day when the
 * entry falls outside the current day, and then derives StartSecUtc from it. GetStartTime and
 * GetDuration format seconds as HH:mm:ss, and GetEndSecUtc adds Length to the UTC start.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

import java.util.Date;
import java.util.Locale;

public class CILIPG {
	public int StartSecUtc;
	public int Length;
	public String Title;
	public String DetailTitle;
	public String Desc;
	public int[] ImagesID;
	public String Link1;
	public String Link2;
	public String Link3;
	public String Link4;
	public float Ranking;
	public int StartSecLocal;
	public long StartTimeMilliFromBaseDate;
	
	private int m_iLocalTimeOffsetSec;
	
	
	private final static int MILLIS_IN_A_SEC = 1000;
	private final static int SECONDS_IN_A_MINUTE = 60;
	private final static int SECONDS_IN_A_HOUR = 3600;
	private final static int SECONDS_IN_A_DAY = 86400;
	
	public String GetDuration(){
		// The deprecated Date constructor normalizes overflowing seconds into hours and minutes,
		// so Length 3725 gives 01:02:05. Lengths of a day or more wrap, because only the clock
		// part is printed.
		Date dt = new Date(0,0,0,0,0,this.Length);
		return GetStringTime(dt);
	}
	
	public String GetStartTime(){
		int iStart = this.StartSecLocal;
		// An entry from the previous day has a negative start, so one day is added before
		// formatting: -1800 becomes 84600, shown as 23:30:00.
		if (iStart < 0)
			iStart += CILIPG.SECONDS_IN_A_DAY;
		Date dt = new Date(0,0,0,0,0,iStart);
		return GetStringTime(dt);
	}
	
	private String GetStringTime(Date dt){
		String sResult = "";
		// Returns an empty string only for a null Date, which neither caller passes.
		if (dt != null){
			
			int iHours = dt.getHours();
        	int iMinutes = dt.getMinutes();
        	int iSeconds = dt.getSeconds();

        	sResult = String.format(Locale.US,"%02d:%02d:%02d",			
					iHours,
					iMinutes,
					iSeconds);
		}
		
		return sResult;
	}

	public void SetLocalTimeOffset(int iOffsetSec) {
		m_iLocalTimeOffsetSec = iOffsetSec;
	}

	public void CreateTime(int iTodayLocalTimeOffsetSec) {
		// Both instants are read with getHours and similar methods, which use the JVM's default
		// time zone.
		Date dtStartTimeLocal = new Date(StartTimeMilliFromBaseDate + m_iLocalTimeOffsetSec * MILLIS_IN_A_SEC);
		Date Today = new Date((System.currentTimeMillis() + iTodayLocalTimeOffsetSec * MILLIS_IN_A_SEC));
		StartSecLocal = 0;
		StartSecLocal += dtStartTimeLocal.getHours() * SECONDS_IN_A_HOUR;
		StartSecLocal += dtStartTimeLocal.getMinutes() * SECONDS_IN_A_MINUTE;
		StartSecLocal += dtStartTimeLocal.getSeconds();
		Today.setHours(0);
		Today.setMinutes(0);
		Today.setSeconds(0);
		// An entry before today's midnight gets a negative start, so 23:30 yesterday gives 84600 -
		// 86400 = -1800. One after 23:59:59 gets a day added. The shift is only ever one day.
		if (dtStartTimeLocal.before(Today)){
			StartSecLocal -= SECONDS_IN_A_DAY;
		}
		else{
			Today.setHours(23);
			Today.setMinutes(59);
			Today.setSeconds(59);
			if (dtStartTimeLocal.after(Today)){
				StartSecLocal += SECONDS_IN_A_DAY;
			}
		}
		
		// With an offset of 12600 and StartSecLocal 36000, StartSecUtc is 23400.
		StartSecUtc = StartSecLocal - m_iLocalTimeOffsetSec;
	}
	
	public int GetEndSecUtc(){
		return StartSecUtc + Length;
	}
}
