/*
 * Declares the SQLite image cache table and an in-memory row type. Each row records a key, a
 * source, a size and an expiry timestamp, and onUpgrade only re-runs the create statement.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

public class Table_ImageCache {
	public static final String TAG = "Table_Logo_Cache *****";
	public static final String TABLE_Name = "LogoCache";

    /**
     * These fields do not mirror the columns: LogoBitmap has no column, and no field holds
     * ImageSize or ExpireTimestamp.
     */
    public Bitmap LogoBitmap;
	public int ID;
    public int LogoID;
    public String LogoSRC;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IMAGE_KEY_OR_ID = "ImageKeyOrID";
    public static final String COLUMN_IMAGE_Local_SRC = "ImageSRC";
    public static final String COLUMN_IMAGE_SIZE = "ImageSize";
    public static final String COLUMN_EXPIRE_TIMESTAMP = "ExpireTimestamp";


    /**
     * Key and source are TEXT, while size and expiry are integer. None of these columns is
     * declared not null or unique.
     */
    private static final String DATABASE_CREATE = ""
            + "create table if not exists "
            + TABLE_Name + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_IMAGE_KEY_OR_ID  + " TEXT" + ", "
            + COLUMN_IMAGE_Local_SRC + " TEXT" + ","
            + COLUMN_IMAGE_SIZE + " integer" + ", "
            + COLUMN_EXPIRE_TIMESTAMP + " integer "
            + ");";


	// Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
