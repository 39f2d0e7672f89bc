/*
 * Reads and writes the do-not-disturb setting through Prefs, and decides from the device clock
 * whether the current time falls inside the quiet hours.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class DontDisturbPolicy
{
    static boolean isDontDisturbEnable(final Context context) {
        return Prefs.isDontDisturbEnable(context);
    }
    
    /**
     * Always false while the setting is off. Local time comes from the default Calendar; for
     * example 22:59 gives 1379 and returns false, and 08:01 gives 481 and returns false.
     */
    public static boolean isDontDisturbeTime(final Context context) {
        if (Prefs.isDontDisturbEnable(context)) {
            final Calendar now = Calendar.getInstance();
            // Minutes since midnight. 08:00 is 480 and 23:00 is 1380, both inclusive, so the
            // quiet window wraps past midnight.
            final int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            if (minutes <= 480 || minutes >= 1380) {
                return true;
            }
        }
        return false;
    }
    
    static void setDontDisturbEnable(final Context context, final boolean enabled) {
        Prefs.setDontDisturbEnable(context, enabled);
    }
}
