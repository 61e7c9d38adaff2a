/*
 * Declares a key-value SQLite table whose two text columns are both required, plus a row type.
 * Table_Users reads it during an upgrade to find the stored login.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_Configs {
	public static final String TABLE_Name = "Configs";

	public int ID;
	public String Key;
	public String Value;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_Key = "Key";
	public static final String COLUMN_Value = "Value";


	/**
	 * Key has no unique constraint, so the same key may appear in several rows.
	 */
	private static final String TABLE_CREATE = ""
			+ "create table if not exists "
    		+ TABLE_Name + "("
    		+ COLUMN_ID + " integer primary key autoincrement "
			+ ", " + COLUMN_Key + " TEXT not null "
    		+ ", " + COLUMN_Value + " TEXT not null "
    		+ ");";


	// Method to initialize the database
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
