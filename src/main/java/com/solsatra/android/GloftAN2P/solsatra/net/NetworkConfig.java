/*
 * Process-wide, mutable network settings. Of these, the shown code reads only WAIT_TIMEOUT_MS,
 * which HttpRequestTask copies once into its idle timeout, so later changes do not affect it.
 */
package com.solsatra.android.GloftAN2P.solsatra.net;

public class NetworkConfig {

    public static int MAX_ATTEMPTS = 99;
    public static int CONNECT_TIMEOUT_MS = 5000;
    public static int MAX_CONNECTIONS = 20;
    public static int RETRY_COUNT = 3;
    public static int READ_TIMEOUT_MS = 30000;
    public static int RETRY_DELAY_MS = 3000;
    public static boolean verboseLogging = false;
    public static int WAIT_TIMEOUT_MS = 5000;
    public static boolean proxyEnabled = false;
    public static boolean testMode = false;
    public static int KEEP_ALIVE_S = 60;
}
