/*
 * Data holder for one channel row: identifiers, title, logo, URL, recent timeshift text and date,
 * and the current CILIPG_Mobile entry.
 */
package com.fenvovo.obvaren.ipmediamobile.channels;

import android.graphics.Bitmap;

import com.fenvovo.obvaren.ipmediamobile.channels.play.CILIPG_Mobile;

public class ChannelItem
{
    public int ChannelID;
    public int ChannelCode;
    public String ChannelTitle;
    public Bitmap ChannelLogo;
    public int ChannelLogoImageID;
    public String URL;
    public String RecentTimeshift;
    public long RecentTimeShiftDate;
    public CILIPG_Mobile CurrentIPG;
}
