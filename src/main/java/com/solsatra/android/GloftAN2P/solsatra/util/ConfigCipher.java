package com.solsatra.android.GloftAN2P.solsatra.util;

import com.solsatra.android.GloftAN2P.solsatra.security.AesCipher;

/** The config files' cipher: hands on to security.AesCipher, keyed by the password. */
public class ConfigCipher {

    public static ConfigCipher getInstance() {
        return new ConfigCipher();
    }

    /** The plain text, or null when the text does not decrypt. */
    public String decrypt(String text, String password) {
        return new AesCipher(password).decrypt(text);
    }
}
