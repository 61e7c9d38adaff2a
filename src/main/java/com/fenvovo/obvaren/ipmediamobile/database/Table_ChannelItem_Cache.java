/*
 * Declares the SQLite table that caches channel entries and holds an in-memory row type for it.
 * onCreate runs the create statement, and onUpgrade runs the same statement, which leaves an
 * existing table and its columns as they are.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

public class Table_ChannelItem_Cache {
	public static final String TAG = "Table_Channel_Cache *****";
	public static final String TABLE_Name = "ChannelsItemCache";

    /**
     * ChannelLogo, RecentTimeShiftDate and RecentTimeshift have no column in the table, so they
     * exist in memory only.
     */
    public Bitmap ChannelLogo;
    public long RecentTimeShiftDate;
    public String RecentTimeshift;

	public int ID;
    public int ChannelID;
    public int ChannelCode;
    public String ChannelTitle;
    public int ChannelLogoImageID;
	public String URL;
	/**
	 * Stored in the integer TVChannel column, since SQLite has no boolean type.
	 */
	public boolean TVChannel;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CHANNEL_ID = "ChannelId";
    public static final String COLUMN_ChannelCode = "ChannelCode";
    public static final String COLUMN_CHANNEL_TITLE = "ChannelTitle";
    public static final String COLUMN_CHANNEL_LOGO_IMAGE_ID = "ChannelLogoImageId";
    public static final String COLUMN_CHANNEL_URL = "ChannelUrl";
    public static final String COLUMN_TV_CHANNEL = "TVChannel";


    /**
     * ChannelCode is the only column besides _id declared not null, so every insert must supply
     * it.
     */
    private static final String DATABASE_CREATE = ""
            + "create table if not exists "
            + TABLE_Name + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CHANNEL_ID  + " integer" + ", "
            + COLUMN_ChannelCode + " integer not null" + ", "
            + COLUMN_CHANNEL_TITLE + " TEXT" + ", "
            + COLUMN_CHANNEL_LOGO_IMAGE_ID + " integer" + ", "
            + COLUMN_CHANNEL_URL + " TEXT" + ", "
            + COLUMN_TV_CHANNEL + " integer"
            + " );";


	// Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Because the statement uses "if not exists", a version change adds no new columns to an
     * existing table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
