package com.solsatra.android.GloftAN2P.solsatra.util;
public class ConfigCipher { public static ConfigCipher getInstance(){return new ConfigCipher();} 
    /** AES of the feature config files, keyed by the password; null when the text does not decrypt. */
    public String decrypt(String text, String password) {
        return new com.solsatra.android.GloftAN2P.solsatra.security.AesCipher(password).decrypt(text);
    }
}
