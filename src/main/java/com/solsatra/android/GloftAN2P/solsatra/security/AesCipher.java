/*
 * Encrypts and decrypts strings with AES under one key derived from a passphrase at construction.
 * The constructor derives the key bytes, through KeyDeriver above API level M and through
 * deriveKey otherwise. It then initialises one encrypting and one decrypting Cipher on the same
 * key spec, and encrypt and decrypt reuse these for every call. Output of encrypt is Base64 text,
 * which is what decrypt expects back.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import android.os.Build;
import android.util.Base64;

import com.solsatra.android.GloftAN2P.solsatra.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private final String algorithm =  "AES";
    Cipher encryptor;
    Cipher decryptor;
    String key;
    SecretKeySpec keySpec;

    public AesCipher(String key) {
        this.key = key;
        byte[] derivedKey;
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                derivedKey = KeyDeriver.derive(this.key.getBytes(), 16);
            }
            else{
                derivedKey = deriveKey(this.key.getBytes());
            }
            keySpec = new SecretKeySpec(derivedKey, algorithm);

            encryptor = Cipher.getInstance(algorithm);
            encryptor.init(Cipher.ENCRYPT_MODE, keySpec);

            decryptor = Cipher.getInstance(algorithm);
            decryptor.init(Cipher.DECRYPT_MODE, keySpec);
        }
        catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Generates a 128-bit AES key from a SHA1PRNG seeded only with the passphrase bytes; from API
     * 17 the PRNG is requested from the provider named Crypto.
     */
    private byte[] deriveKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
        SecureRandom secureRandom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
           secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    } else {
          secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }
       secureRandom.setSeed(key);
       keyGenerator.init(128, secureRandom);

       return keyGenerator.generateKey().getEncoded();
   }

    /**
     * Returns Base64 of the ciphertext of the text's default-charset bytes, or null after logging
     * if anything throws; the DEFAULT flag lets the encoder insert line breaks.
     */
    public String encrypt(String text){
        String cifrado = null;
        try {
            byte[] textBytes = text.getBytes();
            byte[] cifradoBytes = encryptor.doFinal(textBytes);
            cifrado = Base64.encodeToString(cifradoBytes, Base64.DEFAULT);
        } catch (Exception e){
            Logger.logException(e);
        }
        return cifrado;
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts and builds a default-charset string, returning
     * null after logging on bad input or a missing cipher.
     */
    public String decrypt(String text) {
        String sensitive = null;
        try {
            byte[] descoded_text = Base64.decode(text, Base64.DEFAULT);
            byte[] byte_decrypt = decryptor.doFinal(descoded_text);
            sensitive = new String(byte_decrypt);
        } catch(Exception e) {
            Logger.logException(e);
        }
        return sensitive;
    }
}
