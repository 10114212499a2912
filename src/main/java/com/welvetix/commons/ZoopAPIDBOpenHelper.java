/*
 * Supplies one shared SQLite open helper for the API database file. It creates the schema from the
 * template script and brings older schemas to version 5 with bundled upgrade scripts. Callers get
 * it through getInstance, which needs the ZoopAPI application context on the first call. They then
 * open the database through getDB or through the ZoopSQLiteDatabase wrapper returned by getZDB.
 */
package com.welvetix.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvetix.api.ZoopAPI;

public class ZoopAPIDBOpenHelper extends SQLiteOpenHelper  {

    private static ZoopAPIDBOpenHelper instance;

    private ZoopAPIDBOpenHelper(Context context) {
        // When the database is opened, version 5 is compared against the stored version, and that
        // comparison is what triggers onCreate or onUpgrade.
        super(context, "zoopAPIDB_v1.1.db", null, 5);
    }

    public static ZoopAPIDBOpenHelper getInstance() throws Exception {

        Context context = ZoopAPI.getApplicationContext();
        // The context is checked only while no instance exists; once created, the cached helper is
        // returned even if the context is later null.
        if (null == instance) {
            if (null == context) {
                throw new Exception("Exception Zoop 677319");
            }

            try {
                instance = new ZoopAPIDBOpenHelper(context);
            } catch (Exception e) {
                throw new Exception("Exception Zoop 677566");
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Script errors are rethrown so SQLiteOpenHelper does not record version 5 as created.
        try {
            Extras.executeSQLScriptFromString( 
                db, 
                    Resources.zoopapi_template_sql 
            );
            Extras.executeSQLScriptFromString( 
                db, 
                ""
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Starting at 3 or below runs the template upgrade script, then the 4→5 script; 4→5 runs
        // its own script.
        if (oldVersion <= 3) {
            Extras.executeSQLScriptFromString(
                db, 
                    Resources.zoopapi_template_upgrade_sql
            );
        }
        if (oldVersion <= 4 && 5 == newVersion) {
            Extras.executeSQLScriptFromString(
                db, 
                    Resources.zoopapi_upgrade_from_version_4_to_version_5
            );
        }
    }

    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }
    
    public ZoopSQLiteDatabase getZDB() {
    	// A new wrapper is built on each call around the same writable database.
    	return new ZoopSQLiteDatabase(getDB());
    }

}
