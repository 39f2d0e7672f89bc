package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/** The push settings the user keeps: quiet hours and the blocked push types. */
public class Prefs
{
    static final String NAME = "PushNotificationPrefs";

    private static SharedPreferences get(final Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static boolean isDontDisturbEnable(final Context context) {
        return get(context).getBoolean("dont_disturb", false);
    }

    static void setDontDisturbEnable(final Context context, final boolean enabled) {
        get(context).edit().putBoolean("dont_disturb", enabled).apply();
    }

    /** A type is blocked while the key "block_" + type holds true. */
    static boolean isTypeBlock(final Context context, final String type) {
        return get(context).getBoolean("block_" + type, false);
    }
}
