/*
 * Wraps CityDatabaseHelper to run raw SQL against the city database and return cursors, which the
 * caller must close.
 */
package com.eldara.master.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class CityDatabaseManager {
    private CityDatabaseHelper dbHelper ;
    private SQLiteDatabase database ;

    public CityDatabaseManager(Context context){
        dbHelper = new CityDatabaseHelper(context);
        // Opening a writable database here makes the helper create the table on first use.
        database = dbHelper.getWritableDatabase();
    }

    public Cursor query(String sql, String[] selection){
        database= dbHelper.getReadableDatabase();
        if(!(database instanceof SQLiteDatabase)){  return  database.rawQuery(sql, selection); } else{  return	SQLiteInstrumentation.rawQuery(database,sql, selection); }
    }
}
