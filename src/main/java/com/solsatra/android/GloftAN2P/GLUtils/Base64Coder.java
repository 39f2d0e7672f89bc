package com.solsatra.android.GloftAN2P.GLUtils;

import android.util.Base64;

/**
 * Base64 as the game's ciphers use it, handed on to the platform's Base64.
 */
public class Base64Coder {

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    /** Decodes text that may be split over several lines. */
    public static byte[] decodeLines(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
