/*
 * Keeps one Activity for the in-game browser in a static field and sends log text to the native
 * function IGBLogFn. Failures are swallowed, including a native method with no loaded
 * implementation.
 */
package com.solsatra.ingamebrowser;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
    static Activity GetActivity() {
        return activity;
    }


    /**
     * Catching UnsatisfiedLinkError lets logging run before the native library is loaded. A bad
     * format string is dropped silently.
     */
    static void Log(String format, Object... args) {
        try {
            IGBLogFn(String.format(format, args));
        } catch (UnsatisfiedLinkError | Exception ignored) {
        }
    }

    /**
     * Sends the full printed stack trace as a single log string.
     */
    static void LogException(Exception e) {
        try {
            StringWriter exceptionString = new StringWriter();
            PrintWriter printWriter = new PrintWriter(exceptionString);
            e.printStackTrace(printWriter);
            IGBLogFn(exceptionString.toString());
        } catch (UnsatisfiedLinkError | Exception ignored) {
        }
    }

    /**
     * Returns false for null or for any object that is not an Activity, and in that case the
     * stored activity is unchanged.
     */
    static boolean SetActivity(Object activityObj) {
        try {
            if (activityObj instanceof Activity) {
                activity = (Activity) activityObj;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    static Activity activity = null;

    static native void IGBLogFn(String logString);

    /**
     * Needs a successful SetActivity first. While activity is null this call throws.
     */
    public static Context GetApplicationContext() {
        return activity.getApplicationContext();
    }

}
