package com.solsatra.android.GloftAN2P.solsatra.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Derives an AES key of the given length from a password: the first bytes of its SHA-256.
 */
public class KeyDeriver {
    public static byte[] derive(byte[] password, int length) throws NoSuchAlgorithmException {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), length);
    }
}
