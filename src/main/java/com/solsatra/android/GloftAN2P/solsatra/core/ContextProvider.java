package com.solsatra.android.GloftAN2P.solsatra.core;

import android.content.Context;

import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

/** The application context of the wrapper's checks. */
public class ContextProvider {
    public static Context getContext() {
        return AppContext.getInstance().getContext();
    }
}
