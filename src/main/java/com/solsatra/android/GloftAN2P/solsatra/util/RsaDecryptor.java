/*
 * Takes one ciphertext block at construction and a key through withKey. decrypt must run before
 * getText, which returns null until then. The decrypted bytes are read as UTF-8 text.
 */
package com.solsatra.android.GloftAN2P.solsatra.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;

/** Decrypts one RSA block (PKCS#1 padding) of the subscription answer. */
public class RsaDecryptor {
    private final byte[] block;
    private RSAPrivateKey key;
    private String text;

    public RsaDecryptor(byte[] block) {
        this.block = block;
    }

    public RsaDecryptor withKey(RSAPrivateKey key) {
        this.key = key;
        return this;
    }

    public RsaDecryptor decrypt() throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Without a prior withKey the key is null and init throws.
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal throws when the block's padding does not check out under this key, so no text is
        // set.
        text = new String(cipher.doFinal(block), StandardCharsets.UTF_8);
        return this;
    }

    public String getText() {
        return text;
    }
}
