/*
 * Loads the evvarel native library when the class is first initialized, then exposes native entry
 * points that take an Activity and an Application.
 */
package com.evvarel.an1;

import android.app.Activity;
import android.app.Application;

public final class StartupLogo {

    static {
        System.loadLibrary("evvarel");
    }

    public static native void activity(Activity activity);

    public static native void application(Application application);

}
