package com.solsatra.android.GloftAN2P.solsatra.core;

/**
 * The process-wide lock that the upload loops hold while they pump the event queue.
 */
public class CoreState {

    private static final CoreState instance = new CoreState();

    public static CoreState getInstance() {
        return instance;
    }

    public static long getTimestamp() {
        return GameContext.getTimestamp();
    }
}
