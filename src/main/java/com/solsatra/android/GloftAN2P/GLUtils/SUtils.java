package com.solsatra.android.GloftAN2P.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.GloftAN2P.FrameworkApplication;
import com.solsatra.android.GloftAN2P.MainActivity;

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
}
