/*
 * Keeps string key/value pairs in the push_values table of push_storage.db. open must be called
 * before setValue, which writes through the database that open stores.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push side's key/value store: one SQLite table of string pairs. LocalPushReceiver records
 * the id of the last fired alarm here.
 */
public class PushStorage extends SQLiteOpenHelper
{
    static final String DATABASE_NAME = "push_storage.db";
    private SQLiteDatabase database;

    public PushStorage(final Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push_values (key TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * The constructor only asks for version 1, so no upgrade step is needed.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void setValue(final String key, final String value) {
        final ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // key is the primary key, so CONFLICT_REPLACE overwrites an existing row for the same key
        // instead of failing.
        database.insertWithOnConflict("push_values", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
