/*
 * Declares the SQLite table of playlist entries, each pointing at a playlist and an item and
 * holding a title, description, duration, image, view count and sort order. Only column names and
 * the create statement live here, and onUpgrade re-runs that statement.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_PlayList_Item {
	public static final String TAG = "Table_PlayList_Item *****";
	public static final String TABLE_Name = "PlayListItem";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MAIN_CONTENT_ID = "MainContentId";
    /**
     * PlayListId is a plain integer with no foreign key or index, so deleting a PlayList row
     * leaves its items in place.
     */
    public static final String COLUMN_PLAYLIST_ID = "PlayListId";
    public static final String COLUMN_ITEM_ID = "ItemId";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_DURATION = "Duration";
    public static final String COLUMN_IMAGE_ID = "ImageID";
    public static final String COLUMN_VIEW_COUNT = "ViewCount";
    /**
     * SQLite returns rows in no set order without ORDER BY, so queries that need playlist order
     * must sort on this column.
     */
    public static final String COLUMN_ITEM_ORDER = "ItemOrder";
    public static final String COLUMN_HISTORY_CONTENT = "HistoryContent";


	/**
	 * Only _id is constrained, and every other column accepts NULL.
	 */
	private static final String DATABASE_CREATE = ""
			+ "create table if not exists "
			+ TABLE_Name + "("
			+ COLUMN_ID + " integer primary key autoincrement "
			+ "," + COLUMN_MAIN_CONTENT_ID  + " integer" + " , "
            + COLUMN_PLAYLIST_ID + " integer" + " , "
            + COLUMN_ITEM_ID + " integer" + " , "
            + COLUMN_TYPE + " integer" + ", "
            + COLUMN_GUID + " TEXT" + ", "
            + COLUMN_TITLE + " TEXT" + ", "
            + COLUMN_DESCRIPTION + " TEXT" + " , "
            + COLUMN_DURATION + " integer" + ", "
            + COLUMN_IMAGE_ID + " INTEGER" + " , "
            + COLUMN_VIEW_COUNT + " integer"  + " ,"
            + COLUMN_ITEM_ORDER + " integer"  + " ,"
            + COLUMN_HISTORY_CONTENT + " TEXT"
			+ " );";




	// Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
