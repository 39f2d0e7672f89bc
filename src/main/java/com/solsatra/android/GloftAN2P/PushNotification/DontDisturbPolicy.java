package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class DontDisturbPolicy
{
    static boolean isDontDisturbEnable(final Context context) {
        return Prefs.isDontDisturbEnable(context);
    }
    
    public static boolean isDontDisturbeTime(final Context context) {
        if (Prefs.isDontDisturbEnable(context)) {
            final Calendar instance = Calendar.getInstance();
            // Minutes since midnight, from HOUR_OF_DAY (11) and MINUTE (12). 08:00 is 480 and
            // 23:00 is 1380, both inclusive, so the quiet window wraps past midnight.
            final int n = instance.get(11) * 60 + instance.get(12);
            if (n <= 480 || n >= 1380) {
                return true;
            }
        }
        return false;
    }
    
    static void setDontDisturbEnable(final Context context, final boolean b) {
        Prefs.setDontDisturbEnable(context, b);
    }
}
