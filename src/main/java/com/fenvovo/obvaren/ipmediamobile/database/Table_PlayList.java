/*
 * Declares the SQLite table of playlists, with a name, an item count and an image name per row. No
 * row type is kept here, and onUpgrade re-runs the create statement, which leaves an existing
 * table unchanged.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_PlayList {
	public static final String TAG = "Table_PlayList *****";
	public static final String TABLE_Name = "PlayList";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "PlayListName";
	public static final String COLUMN_ITEM_COUNT = "ItemCount";
	public static final String COLUMN_IMAGE_NAME = "ImageName";


	/**
	 * ItemCount is a plain stored column, and nothing here keeps it in step with the PlayListItem
	 * rows.
	 */
	private static final String DATABASE_CREATE = ""
			+ "create table if not exists "
			+ TABLE_Name + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_NAME  + " TEXT" + " , "
			+ COLUMN_ITEM_COUNT + " integer" + " , "
			+ COLUMN_IMAGE_NAME + " TEXT"
			+ " );";


	// Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
