/*
 * Opens the local database file at schema version 1 and creates its single city table, with id,
 * name and letter columns, on first open.
 */
package com.eldara.master.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class CityDatabaseHelper extends SQLiteOpenHelper {

    public CityDatabaseHelper(Context context) {
        super(context, "bcbMaster.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table city(id String,name String,letter String)";
        // The instanceof test holds for any non-null db, so the statement runs through the
        // instrumentation wrapper.
        if(!(db instanceof SQLiteDatabase)){   db.execSQL(sql);   }else{  SQLiteInstrumentation.execSQL(db,sql);}

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
