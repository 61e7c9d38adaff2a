/*
 * Holds one playback-resume record and converts it to and from a colon-separated string of six
 * numbers: media ID, audio language, subtitle language, position, stop timestamp and played
 * seconds. The string constructor and toString are inverses, and CRecentPlay joins several such
 * strings with semicolons.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

public class CRecentInfo {
    private static final String SEPRATOR = ":";

    public int iMediaID;
    public int iAudioLangID;
    public int iSubtitleLangID;
    public int iPosition;
    public long lStopTimeStamp;
    public int iPlayedTimeSec;

    /**
     * With a null input or fewer than six parts, every field stays 0. A number that fails to parse
     * is caught and printed, leaving the fields before it set and the rest at 0.
     */
    public CRecentInfo(String sRecentInfoRaw) {
        try {
            if (sRecentInfoRaw != null) {
                String[] sInfoPart = sRecentInfoRaw.split(SEPRATOR);
                if (sInfoPart != null && sInfoPart.length >= 6) {
                    this.iMediaID = Integer.parseInt(sInfoPart[0]);
                    this.iAudioLangID = Integer.parseInt(sInfoPart[1]);
                    this.iSubtitleLangID = Integer.parseInt(sInfoPart[2]);
                    this.iPosition = Integer.parseInt(sInfoPart[3]);
                    this.lStopTimeStamp = Long.parseLong(sInfoPart[4]);
                    this.iPlayedTimeSec = Integer.parseInt(sInfoPart[5]);
                    // Clamping happens only after all six parse, so "5:1:2:-3:1000:60" gives
                    // position 0.
                    this.iPosition = (this.iPosition >= 0) ? this.iPosition : 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public CRecentInfo(int mediaID, int audioID, int subtitleID, int Position, long StopDateTime, int PlayedTimeSec) {

        this.iMediaID = mediaID;
        this.iAudioLangID = audioID;
        this.iSubtitleLangID = subtitleID;
        this.iPosition = (Position >= 0) ? Position : 0;
        this.lStopTimeStamp = StopDateTime;
        this.iPlayedTimeSec = PlayedTimeSec;
    }

    @Override
    public String toString() {
        // Field order must match the indexes read by the string constructor for a record to
        // round-trip.
        String sRecentInfo = String.valueOf(this.iMediaID) + SEPRATOR +
                this.iAudioLangID + SEPRATOR + this.iSubtitleLangID + SEPRATOR +
                this.iPosition + SEPRATOR + this.lStopTimeStamp + SEPRATOR + this.iPlayedTimeSec;

        return sRecentInfo;
    }
}
