package com.solsatra.android.GloftAN2P.solsatra.util;

import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.solsatra.security.AesCipher;

/** Encrypts the values that the subscription check stores, with the tree's cipher keyed by the package. */
public class SecureStore {
    private static SecureStore instance;
    private final AesCipher cipher;

    private SecureStore() {
        cipher = new AesCipher(AppContext.getInstance().getContext().getPackageName());
    }

    public static synchronized SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStore();
        }
        return instance;
    }

    /** The encrypted text, or null for null. */
    public String encrypt(String text) {
        return text == null ? null : cipher.encrypt(text);
    }

    /** The plain text, or "" when nothing is stored or it does not decrypt. */
    public String decrypt(String text) {
        String plain = TextUtils.isEmpty(text) ? null : cipher.decrypt(text);
        return plain != null ? plain : "";
    }
}
