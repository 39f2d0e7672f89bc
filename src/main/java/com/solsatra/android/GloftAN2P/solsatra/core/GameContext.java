package com.solsatra.android.GloftAN2P.solsatra.core;

import android.content.Context;

import com.solsatra.android.GloftAN2P.MainActivity;

/**
 * The context that the tracking receiver and services run with, and whether the game runs.
 */
public class GameContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GameContext.context = context;
    }

    /** The activity in front, which the wrapper's popups are built on. */
    public static Context getActivity() {
        return com.solsatra.android.GloftAN2P.solsatra.util.AppContext.activity;
    }

    /**
     * True while the game's activity exists in this process and is neither finishing nor
     * destroyed. A process started after the game ended sees false.
     */
    public static boolean isGameRunning() {
        MainActivity game = MainActivity.instance;
        return game != null && !game.isFinishing() && !game.isDestroyed();
    }

    /**
     * Wall-clock milliseconds, the client_time of an event.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
