/*
 * Declares the SQLite table of saved user accounts with a row type, and maps a service ID to a
 * server host name and back. When upgrading from version 2 or below, it copies the single login
 * held in the Configs table into Users. GetConfig reads each key, and GetServiceProviderID turns
 * the stored server into an ID.
 */
package com.fenvovo.obvaren.ipmediamobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Table_Users {
    public static final String TAG = "Table_Users *****";
    public static final String TABLE_Name = "Users";

    public int ID;
    public String UserName;
    public String Password;
    public int ServiceID;
    public boolean IsActive;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_NAME = "UserName";
    public static final String COLUMN_PASS = "Pass";
    public static final String COLUMN_SERVICE_CENTER_ID = "ServiceCenterID";
    public static final String COLUMN_ACTIVATED = "Activated";


    private static final String DATABASE_CREATE = ""
            + "create table if not exists "
            + TABLE_Name + "("
            + COLUMN_ID + " integer primary key autoincrement "
            + "," + COLUMN_USER_NAME + " TEXT "
            + ", " + COLUMN_PASS + " TEXT "
            + ", " + COLUMN_SERVICE_CENTER_ID + " integer "
            + "," + COLUMN_ACTIVATED + " integer "
            + ");";

    /**
     * Only IDs 2 and 4 map to a host, and any other ID gives "".
     */
    public String GetServerIP(){
        if(ServiceID == 2){
            return "media-one.example";
        }
        else if(ServiceID == 4){
            return "media-two.example";
        }
        else{
            return "";
        }
    }



    // Method to initialize the database
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The table is created first so the insert in AddCurrentUserToUserList has a target when Users
     * did not exist yet.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);

        // The copy runs only when upgrading from version 2 or below, so later upgrades do not
        // insert the login again.
        if(oldVersion <= 2) {
            AddCurrentUserToUserList(db);
        }
    }


    // Copies the last logged-in user from the Configs table into the Users table
    private static void AddCurrentUserToUserList(SQLiteDatabase db) {
        // Any exception from the queries or the insert is printed and swallowed, so the upgrade
        // continues without the user row.
        try {
            String sUsername = GetConfig(db, "username");
            String sServerIP = GetConfig(db, "server_ip");
            String sPass = GetConfig(db, "password");

            // All three values must be non-null and non-empty, or nothing is inserted.
            if(sUsername != null && sUsername.length() > 0 &&
                    sPass != null && sPass.length() > 0 &&
                    sServerIP != null && sServerIP.length() > 0){
                ContentValues values = new ContentValues();
                values.put(Table_Users.COLUMN_USER_NAME, sUsername);
                values.put(Table_Users.COLUMN_PASS, sPass);
                values.put(Table_Users.COLUMN_SERVICE_CENTER_ID, GetServiceProviderID(sServerIP));
                // The copied user is marked active by storing 1 in the integer Activated column.
                values.put(Table_Users.COLUMN_ACTIVATED, 1);

                db.insert(TABLE_Name, null, values);
            }

        }
        catch (Exception ex){ ex.printStackTrace(); }

    }

    /**
     * Unknown addresses fall back to 2, so an unlisted server reads back through GetServerIP as
     * "media-one.example" rather than as its stored value.
     */
    private static int GetServiceProviderID(String sServerAddress){
        if(sServerAddress.equals("media-one.example")){
            return 2;
        }
        else if(sServerAddress.equals("media-two.example")){
                return 4;
        }
        else{
            return 2;
        }
    }

    private static String GetConfig(SQLiteDatabase database, String sKey) {
        String sResult = null;

        // Matches on Key only. If several rows share the key, the value comes from whichever row
        // the query returns first.
        Cursor cursor = database.query(Table_Configs.TABLE_Name, null, Table_Configs.COLUMN_Key + "=?", new String[]{sKey}, null, null, null);

        // moveToFirst returns false when there are no rows, so a missing key gives null.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(Table_Configs.COLUMN_Value);
            sResult = cursor.getString(columnIndex);
        }

        return sResult;
    }
}
