package com.solsatra.android.GloftAN2P.solsatra.util;

/** The updater's name for the wrapper's context, which also knows the installed versions. */
public class AppInfo {
    public static AppContext getInstance() {
        return AppContext.getInstance();
    }
}
