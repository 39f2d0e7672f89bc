package com.solsatra.android.GloftAN2P.solsatra.util;

import android.net.Uri;

/** The client's public key as the subscription request carries it in its URL. */
public class PublicKeyProvider {
    private static final PublicKeyProvider instance = new PublicKeyProvider();

    public static PublicKeyProvider getInstance() {
        return instance;
    }

    /** The key's Base64 body, without PEM armour or line breaks, encoded for a URL. */
    public String getPublicKey(String pem) {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Uri.encode(body);
    }
}
