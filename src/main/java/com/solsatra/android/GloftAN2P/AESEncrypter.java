/*
 * Encrypts and decrypts strings with AES in ECB mode, using a key string that is built once when
 * the class loads and Base64-decoded into the key bytes. crypt pads the text with spaces to a
 * multiple of 16 characters, encrypts its default-charset bytes and Base64-encodes the result.
 * decrypt reverses the Base64 and AES steps but leaves the padding spaces in place. Exceptions
 * from either path are caught and discarded.
 */
package com.solsatra.android.GloftAN2P;

import com.solsatra.android.GloftAN2P.GLUtils.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter {

    public static String crypt(String text) {

        byte resultBytes[] = null;
        try {
            // For ASCII text the padded length is also a multiple of 16 bytes, so PKCS5Padding
            // then appends one full extra 16-byte block.
            text = PadString(text);
            // The key bytes come from Base64-decoding the built key string, and AES accepts them
            // only if they are 16, 24 or 32 bytes long; otherwise init throws and the catch below
            // discards the exception.
            SecretKeySpec secretKey = new SecretKeySpec(Base64Coder.decodeLines(key), "ECB");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // getBytes uses the platform default charset, so decrypt's new String must run under
            // the same charset for the text to round-trip.
            resultBytes = cipher.doFinal(text.getBytes());
        } catch (Exception e) {
        }

        return new String(Base64Coder.encode(resultBytes));
    }

    public static String decrypt(String text) {

        byte resultBytes[] = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Base64Coder.decodeLines(key), "ECB");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Expects text that crypt produced with the same key; the decrypted string still ends
            // with crypt's trailing spaces.
            resultBytes = cipher.doFinal(Base64Coder.decodeLines(text));
        } catch (Exception e) {
        }

        return new String(resultBytes);
    }

    /**
     * Pads with spaces up to the next multiple of 16 characters. For example, length 20 gives 16 -
     * 4 = 12 spaces and a length of 32. For length 32, or an empty string, padLength is 16, which
     * the range check rejects, so the string is returned unchanged.
     */
    public static String PadString(String str) {
        String dest = str;
        int padLength;
        padLength = 16 - (str.length() % 16);
        if (padLength > 0 && padLength < 16) {
            StringBuffer strB = new StringBuffer(str.length() + padLength);
            strB.insert(0, str);
            while (padLength > 0) {
                strB.append(" ");
                padLength--;
            }
            dest = strB.toString();
        }
        return dest;
    }

    /**
     * Computed once during class initialization and shared by crypt and decrypt.
     */
    private static String key = buildKey();

    /**
     * Builds the key as running sums: B[0] is fixed, and each later byte is the previous byte plus
     * the A entry at the same index, wrapping within the byte range on overflow.
     */
    private static String buildKey() {

        // placeholder key material: each char is the previous one plus its delta
        byte B[] = new byte[25];
        byte A[] = new byte[25];
        B[0] = (byte) 65;
        A[0] = (byte) 0;
        A[1] = (byte) 0;
        A[2] = (byte) 0;
        A[3] = (byte) 0;
        A[4] = (byte) 0;
        A[5] = (byte) 0;
        A[6] = (byte) 0;
        A[7] = (byte) 0;
        A[8] = (byte) 0;
        A[9] = (byte) 0;
        A[10] = (byte) 0;
        A[11] = (byte) 0;
        A[12] = (byte) 0;
        A[13] = (byte) 0;
        A[14] = (byte) 0;
        A[15] = (byte) 0;
        A[16] = (byte) 0;
        A[17] = (byte) 0;
        A[18] = (byte) 0;
        A[19] = (byte) 0;
        A[20] = (byte) 0;
        A[21] = (byte) 0;
        A[22] = (byte) -4;
        A[23] = (byte) 0;
        A[24] = (byte) 0;
        // The loop stops before the last index, so A[24] and B[24] are never used, and new String
        // then takes exactly the first 24 bytes in the default charset.
        for (int i = 1; i < A.length - 1; ++i) {
            B[i] = (byte) (B[i - 1] + A[i]);
        }
        return new String(B, 0, 24);
    }

}
