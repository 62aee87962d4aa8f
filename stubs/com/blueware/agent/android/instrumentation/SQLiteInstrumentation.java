// Stand-in for the OneAPM agent's SQLiteInstrumentation: calls SQLiteDatabase directly.
package com.blueware.agent.android.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs SQL on the database without timing or tracing it, unlike the agent.
 */
public class SQLiteInstrumentation {
	public static void execSQL(SQLiteDatabase database, String sql) {
		database.execSQL(sql);
	}

	public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}
}
