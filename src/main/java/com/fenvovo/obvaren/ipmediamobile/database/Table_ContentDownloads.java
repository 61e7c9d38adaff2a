/*
 * Declares the SQLite table that tracks content downloads, with a row type and integer codes for
 * content type and status. The TYPE_ constants go in the Type column and the STATUS_ constants in
 * Status, so code that writes and reads rows must use these same numbers. Upgrading re-runs the
 * create statement only.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_ContentDownloads {
	public static final String TAG = "Table_ContentDownloads *****";
	public static final String TABLE_Name = "ContentDownloads";

    public static final int TYPE_VOD = 0;
    public static final int TYPE_AOD = 1;

    /**
     * Status values run from 0 to 3. A row inserted without Status gets NULL, which matches none
     * of them.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAILED = 3;


	public int ID;
	public String Title;
	public int Status;
	public int Type;
	public int Progress;
	public String FileName;
	public String DownloadGuid;
	public int ContentID;
	public int DetailID;
	/**
	 * Read from the FailReason column. No codes for it are defined here.
	 */
	public int FailReason;


    public static final String COLUMN_ID = "_id";
    /**
     * This column name is lowercase, unlike the others. SQLite matches column names
     * case-insensitively.
     */
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_Status = "Status";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_PROGRESS = "Progress";
    public static final String COLUMN_FILE_NAME = "FileName";
    public static final String COLUMN_DOWNLOAD_GUID = "DownloadGuid";
    public static final String COLUMN_CONTENT_ID = "ContentID";
    public static final String COLUMN_DETAIL_ID = "DetailID";
    public static final String COLUMN_FAIL_REASON = "FailReason";


    /**
     * Every column except _id may be NULL, so readers must handle missing values.
     */
    private static final String DATABASE_CREATE = ""
            + "create table if not exists "
            + TABLE_Name + "("
            + COLUMN_ID + " integer primary key autoincrement "
            + ", " + COLUMN_TITLE + " TEXT "
            + ", " + COLUMN_Status + " integer "
            + ", " + COLUMN_TYPE + " integer "
            + ", " + COLUMN_PROGRESS + " integer "
            + ", " + COLUMN_FILE_NAME + " TEXT "
            + ", " + COLUMN_DOWNLOAD_GUID + " TEXT "
            + ", " + COLUMN_CONTENT_ID + " integer "
            + ", " + COLUMN_DETAIL_ID + " integer "
            + ", " + COLUMN_FAIL_REASON + " integer "
            + ");";


	// Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
