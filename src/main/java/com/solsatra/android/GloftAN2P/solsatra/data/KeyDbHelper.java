/*
 * Opens or creates the file glshare.db at schema version 1, and builds the table on first open.
 */
package com.solsatra.android.GloftAN2P.solsatra.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind KeyProvider: one table, glshare, of key and value pairs.
 */
public class KeyDbHelper extends SQLiteOpenHelper {
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public KeyDbHelper(Context context) {
        super(context, "glshare.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key column allows one row per key, so inserting an existing key conflicts
        // unless the insert replaces the row.
        db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
