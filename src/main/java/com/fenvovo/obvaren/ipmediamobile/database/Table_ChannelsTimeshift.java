/*
 * Declares a SQLite table that pairs a channel code with a RecentPlayDate, plus a matching row
 * type. Both data columns are not null, and upgrading only re-runs the create statement.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_ChannelsTimeshift {

    public int ID;
    public int ChannelCode;
    /**
     * A long matches the integer column, which SQLite stores in up to 64 bits.
     */
    public long RecentPlayDate;


    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ChannelCode = "ChannelCode";
    public static final String COLUMN_RecentPlayDate = "RecentPlayDate";

    public static final String TABLE_Name = "ChannelsTimeshift";

    private static final String DATABASE_CREATE = "create table if not exists "  + TABLE_Name + "("
            + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_ChannelCode + " integer not null,"+ COLUMN_RecentPlayDate + " integer not null"
            + ");";


	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
