/*
 * Keeps int and bool preferences, each in a private SharedPreferences file the caller names,
 * checks a permission and whether notifications are enabled, and closes the game. Every call gets
 * its Context from context(), which prefers the activity given to init and uses the application
 * context until then.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Preferences and system queries for the game. Each preference is kept in its own file, named by
 * the caller.
 */
public class AndroidUtils {
    private static Activity activity;

    /**
     * The boolean argument is ignored; only the activity is kept.
     */
    public static void init(Activity gameActivity, boolean unused) {
        activity = gameActivity;
    }

    private static Context context() {
        return activity != null ? activity : com.solsatra.android.GloftAN2P.FrameworkApplication.getContext();
    }

    public static int GetPreferenceInt(String key, String file, int def) {
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static boolean GetPreferenceBool(String key, String file, boolean def) {
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void SavePreferenceInt(String key, String file, int value) {
        // commit writes synchronously, so the value is saved when the method returns, blocking the
        // calling thread meanwhile.
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void SavePreferenceBool(String key, String file, boolean value) {
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean isPermissionEnabled(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean AreNotificationsEnabled() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /** Closes the game; with restart, it is started again. */
    public static void ExitApplication(boolean restart) {
        // When init was not given a MainActivity, the process is killed at once and the restart
        // flag has no effect.
        if (activity instanceof com.solsatra.android.GloftAN2P.MainActivity)
            ((com.solsatra.android.GloftAN2P.MainActivity) activity).requestRestart(restart);
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }
}
