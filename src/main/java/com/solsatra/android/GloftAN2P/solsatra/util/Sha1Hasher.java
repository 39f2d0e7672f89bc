package com.solsatra.android.GloftAN2P.solsatra.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a byte array as 40 lowercase hex digits, the form of the X-ETS-sha1 header.
 */
public class Sha1Hasher {

    private static final Sha1Hasher instance = new Sha1Hasher();

    public static Sha1Hasher getInstance() {
        return instance;
    }

    public String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
