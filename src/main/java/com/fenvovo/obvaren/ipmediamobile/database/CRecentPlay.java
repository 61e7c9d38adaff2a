/*
 * Keeps an ordered list of CRecentInfo records, loaded from and saved back to one
 * semicolon-separated string. AddToRecent updates the record for a media ID in place or appends a
 * new one, dropping entries from the front. GetRecent looks a record up by media ID.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import java.util.ArrayList;

public class CRecentPlay {
    private static final String SEPRATOR = ";";
    private static final int MAX_RECENT_ITEMS = 10;

    ArrayList<CRecentInfo> RecentList;

    public CRecentPlay(String sRecentPlayed)  {
        try {
            RecentList = new ArrayList<CRecentInfo>();

            // A part that does not parse still adds a CRecentInfo with all fields 0, so "a;;b"
            // adds three such entries.
            if(sRecentPlayed != null && sRecentPlayed.length() > 0){
                String[] RecentParts = sRecentPlayed.split(SEPRATOR);

                if (RecentParts != null && RecentParts.length > 0) {
                    for (String sRecentInfo : RecentParts)
                        RecentList.add(new CRecentInfo(sRecentInfo));
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}

    }

    public void AddToRecent(int iMediaID, int iAudioLangID, int iSubtitleLangID, int iPosition, long lStopDateTime, int iPlayedTimeSec){
        // An updated record keeps its slot in the list, so updating does not move it toward the
        // end.
        for ( CRecentInfo info : RecentList) {
            if (info.iMediaID == iMediaID){
                info.iAudioLangID = iAudioLangID;
                info.iSubtitleLangID = iSubtitleLangID;
                info.iPosition = (iPosition >= 0) ? iPosition : 0;;
                info.lStopTimeStamp = lStopDateTime;
                info.iPlayedTimeSec = iPlayedTimeSec;
                return;
            }
        }

        // Trimming runs only when the list already holds more than MAX_RECENT_ITEMS. At 10 entries
        // the new one makes 11, and at 11 the first is removed before adding.
        if(this.RecentList.size() > MAX_RECENT_ITEMS){
            this.RecentList.remove(0);
        }

        this.RecentList.add(new CRecentInfo(iMediaID,iAudioLangID,iSubtitleLangID,iPosition,lStopDateTime,iPlayedTimeSec));
    }


    /**
     * Returns the first record with a matching media ID, or null when none matches.
     */
    public CRecentInfo GetRecent(int iMediaID) {
        CRecentInfo Result = null;
        for ( CRecentInfo info : RecentList) {
            if (info.iMediaID == iMediaID){
                Result = info;
                break;
            }
        }
        return Result;
    }


    /**
     * Joins records in list order with the separator and gives "" for an empty list. The result
     * can be passed back to the constructor.
     */
    public String GetRecentListAsString() {
        String sResult = "";
        if(RecentList != null){
            for (CRecentInfo Info : RecentList){
                if (sResult.length() > 0) { sResult += SEPRATOR; }
                sResult += Info.toString();
            }
            return sResult;
        }
        else {
            return sResult;
        }

    }
}
