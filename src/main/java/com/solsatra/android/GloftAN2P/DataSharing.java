/*
 * Reads and writes string values by key through the KeyProvider content provider, whose rows hold
 * a key column and a value column. Both methods get the ContentResolver from resolver(), so Init
 * need not be called first.
 */
package com.solsatra.android.GloftAN2P;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;
import com.solsatra.android.GloftAN2P.solsatra.KeyProvider;
import com.solsatra.android.GloftAN2P.solsatra.data.KeyDbHelper;

/**
 * Values shared through the KeyProvider content provider, by key.
 */
public class DataSharing {
    private static ContentResolver resolver;

    public static void Init() {
        resolver = SUtils.getApplicationContext().getContentResolver();
    }

    /**
     * Falls back to Init when nothing has set the resolver yet, which needs the application
     * context to exist by then.
     */
    private static ContentResolver resolver() {
        if (resolver == null)
            Init();
        return resolver;
    }

    /** Null when the key has no value. */
    public static String getSharedValue(String key) {
        // The key goes in as a bound argument to the ?, so it needs no escaping.
        Cursor cursor = resolver().query(KeyProvider.CONTENT_URI, new String[] {KeyDbHelper.COLUMN_VALUE},
                KeyDbHelper.COLUMN_KEY + "=?", new String[] {key}, null);
        if (cursor == null)
            return null;
        try {
            // Column 0 is the single value column asked for.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released even when getString throws.
            cursor.close();
        }
    }

    public static void setSharedValue(String key, String value) {
        // The key's old rows are deleted first, so the insert replaces the value instead of adding
        // a second row beside it.
        resolver().delete(KeyProvider.CONTENT_URI, KeyDbHelper.COLUMN_KEY + "=?", new String[] {key});
        ContentValues values = new ContentValues();
        values.put(KeyDbHelper.COLUMN_KEY, key);
        values.put(KeyDbHelper.COLUMN_VALUE, value);
        resolver().insert(KeyProvider.CONTENT_URI, values);
    }
}
