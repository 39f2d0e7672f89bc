package com.solsatra.android.GloftAN2P.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.GloftAN2P.FrameworkApplication;
import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.UtilsWrapper;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Shared helpers for the game's Java side. The contexts come from FrameworkApplication and
 * MainActivity, which hold them; UtilsWrapper hands on to these, so none of them call it back.
 */
public class SUtils {

    public static Context getApplicationContext() {
        return FrameworkApplication.getContext();
    }

    /** The game's activity, or null before MainActivity is created. */
    public static Activity getActivity() {
        return MainActivity.getActivityContext();
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The installed versionName, or "" when the package can't be read. */
    public static String getVersionInstalled() {
        try {
            Context context = getApplicationContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getPreferenceInt(String key, int def, String prefName) {
        return UtilsWrapper.getPreferenceInt(key, def, prefName);
    }

    public static void setPreference(String key, Object value, String prefName) {
        UtilsWrapper.setPreference(key, value, prefName);
    }

    public static String getSDFolder() {
        return UtilsWrapper.getSDPath();
    }

    /**
     * The value of a "KEY=value" line of a settings file that testers put on the device, or null
     * when the file or the key is missing.
     */
    public static String getOverriddenSetting(String file, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                if (equals > 0 && line.substring(0, equals).trim().equals(key))
                    return line.substring(equals + 1).trim();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
