package com.solsatra.android.GloftAN2P.solsatra.http;

import java.io.IOException;

/**
 * Opens an HttpConnection on a URL.
 */
public class HttpConnectionFactory {

    public static HttpConnection open(String url) throws IOException {
        return new HttpConnection(url);
    }
}
