/*
 * Wraps one HttpURLConnection, opened with fixed connect and read timeouts when the object is
 * built. Callers set the method and headers, write any body, and then read the status, headers and
 * body; close disconnects. Settings must come before the request is sent.
 */
package com.solsatra.android.GloftAN2P.solsatra.http;

import com.solsatra.android.GloftAN2P.solsatra.net.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request over HttpURLConnection, with NetworkConfig's timeouts.
 */
public class HttpConnection {

    private final HttpURLConnection connection;

    /**
     * Package-private, so other packages get instances through HttpConnectionFactory.open.
     */
    HttpConnection(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(NetworkConfig.CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(NetworkConfig.READ_TIMEOUT_MS);
    }

    /**
     * HttpURLConnection drops a Content-Length header, so that one sets the fixed body length.
     */
    public void setHeader(String name, String value) {
        if (name.equalsIgnoreCase("Content-Length")) {
            // A non-numeric value throws NumberFormatException. Once this is set, the body must be
            // exactly that many bytes.
            connection.setFixedLengthStreamingMode(Integer.parseInt(value));
        } else {
            connection.setRequestProperty(name, value);
        }
    }

    public void setMethod(String method) throws IOException {
        connection.setRequestMethod(method);
        // Output is turned on for every method except "GET". The check is case-sensitive, so "get"
        // also turns it on.
        connection.setDoOutput(!method.equals("GET"));
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public long getContentLength() {
        // -1 when the response gives no length.
        return connection.getContentLengthLong();
    }

    /**
     * Returns the default when the header is missing or does not parse as an int.
     */
    public int getHeaderInt(String name, int defaultValue) {
        return connection.getHeaderFieldInt(name, defaultValue);
    }

    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    public void close() {
        connection.disconnect();
    }
}
