/*
 * Describes one service provider: an ID, a title, logo drawables, message-centre numbers and a
 * server address. Two static factories build the only two configurations shown, each filling every
 * field from string and drawable resources and from the string constants at the bottom of the
 * class. Each call returns a new object, so callers never share an instance.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

import android.content.res.Resources;

import com.fenvovo.obvaren.ipmediamobile.R;

public class CServiceProvider
{
    public static final int ISEEMA_ID = 2;
    public static final int BEHSIMA_ID = 4;

    public int ID;
    public String Title;
    public int LogoHorResID;
    public int LogoResID;
    public  String MessageCenterNumber;
    public  String MessageCenterDisplayNumber;
    public String ServerAddress;

    /**
     * Mutable static holding -1, which matches neither ISEEMA_ID (2) nor BEHSIMA_ID (4).
     */
    public static int DEFAULT_SERVICE_PROVIDER = -1;

    /**
     * Needs Resources only for the title string. Logo fields hold resource IDs and are not loaded
     * here.
     */
    public static CServiceProvider GetIseemaServiceProvider(Resources res)
    {
        CServiceProvider SP = new CServiceProvider();
        SP.ID = ISEEMA_ID;
        SP.Title = res.getString(R.string.service_provider_1);
        SP.LogoResID = R.drawable.service_provider_1;
        SP.LogoHorResID = R.drawable.service_provider_1_h;
        // MessageCenterNumber and MessageCenterDisplayNumber take different strings, so code that
        // uses them must not treat them as interchangeable.
        SP.MessageCenterNumber = ISEEMA_MESSAGE_CENTER_NUMBER;
        SP.MessageCenterDisplayNumber = ISEEMA_MESSAGE_CENTER_DISPLAY_NUMBER;
        SP.ServerAddress = ISEEMA_SERVER_ADDRESS;

        return SP;
    }

    public static CServiceProvider GetBehseemaServiceProvider(Resources res)
    {
        CServiceProvider SP = new CServiceProvider();
        SP.ID = BEHSIMA_ID;
        SP.Title = res.getString(R.string.service_provider_2);
        SP.LogoResID = R.drawable.service_provider_2;
        SP.LogoHorResID = R.drawable.service_provider_2_h;
        SP.MessageCenterNumber = BEHSEEMA_MESSAGE_CENTER_NUMBER;
        SP.MessageCenterDisplayNumber = BEHSEEMA_MESSAGE_CENTER_DISPLAY_NUMBER;
        SP.ServerAddress = BEHSEEMA_SERVER_ADDRESS;

        return SP;
    }

    /**
     * Compile-time constants, so the factories above can read them even though they are declared
     * later.
     */
    public static final String ISEEMA_MESSAGE_CENTER_DISPLAY_NUMBER = "200000100";
    public static final String ISEEMA_MESSAGE_CENTER_NUMBER = "98200000100";
    public static final String ISEEMA_SERVER_ADDRESS = "mobile.provider-one.example";

    public static final String BEHSEEMA_MESSAGE_CENTER_DISPLAY_NUMBER = "20000200";
    public static final String BEHSEEMA_MESSAGE_CENTER_NUMBER = "9820000200";
    public static final String BEHSEEMA_SERVER_ADDRESS = "mobile.provider-two.example";
}
