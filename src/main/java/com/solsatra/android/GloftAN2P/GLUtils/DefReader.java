package com.solsatra.android.GloftAN2P.GLUtils;

import com.solsatra.android.GloftAN2P.solsatra.security.AesCipher;

/**
 * Reads the game's encrypted values (the property file, the injected values, the master version)
 * with the tree's own cipher, AesCipher, keyed by the password that each caller names.
 */
public class DefReader {
    private static final DefReader instance = new DefReader();

    public static DefReader getInstance() {
        return instance;
    }

    /** Null when the content does not decrypt with that key. */
    public String decrypt(String content, String key) {
        return new AesCipher(key).decrypt(content);
    }

    /** An encrypted value kept in the code, read with its key. */
    public String readValue(String value, String key) {
        return decrypt(value, key);
    }
}
