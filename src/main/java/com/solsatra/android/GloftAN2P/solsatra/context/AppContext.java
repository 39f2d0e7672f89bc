package com.solsatra.android.GloftAN2P.solsatra.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The updater's statics: the activity in front (util.AppContext's) and values kept in named
 * preferences, so that they outlive the process.
 */
public class AppContext {

    public static Context getContext() {
        return com.solsatra.android.GloftAN2P.solsatra.util.AppContext.activity;
    }

    private static SharedPreferences preferences(String name) {
        return com.solsatra.android.GloftAN2P.solsatra.util.AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue, String name) {
        return preferences(name).getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String name) {
        return preferences(name).getBoolean(key, defaultValue);
    }

    /** Stores a Boolean as a boolean and anything else as its text. */
    public static void setValue(String key, Object value, String name) {
        SharedPreferences.Editor editor = preferences(name).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }
}
