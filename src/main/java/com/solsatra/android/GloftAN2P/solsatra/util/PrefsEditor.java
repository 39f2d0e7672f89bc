/*
 * Keeps one lazily created editor that all callers share. Each put adds to it, and commit writes
 * it synchronously and then drops it, so the next put opens a fresh editor. Because remove ends
 * with commit, any puts still pending at that moment are written along with the removals.
 */
package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

/**
 * Chained writes to the "GL_AYCE" preferences that CheckTimeReceiver reads. put calls gather in
 * one editor until commit; remove applies at once.
 */
public class PrefsEditor {

    private static final PrefsEditor instance = new PrefsEditor();
    private SharedPreferences.Editor editor;

    public static PrefsEditor getInstance() {
        return instance;
    }

    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = GameContext.getContext().getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE).edit();
        }
        return editor;
    }

    public PrefsEditor put(String key, int value) {
        editor().putInt(key, value);
        return this;
    }

    public PrefsEditor put(String key, long value) {
        editor().putLong(key, value);
        return this;
    }

    public synchronized boolean commit() {
        boolean done = editor().commit();
        // Dropping the editor keeps later puts from reusing an editor whose changes were already
        // committed.
        editor = null;
        return done;
    }

    public void remove(String[] keys) {
        for (String key : keys) {
            editor().remove(key);
        }
        commit();
    }
}
