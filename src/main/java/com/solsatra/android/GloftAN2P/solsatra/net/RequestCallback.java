package com.solsatra.android.GloftAN2P.solsatra.net;

/**
 * What an HttpRequestTask reports back to its owner: the owner's retry count, which resets the
 * error reports at 0, and each kind of network error (1402 connect, 1403 write, 1409 read).
 */
public interface RequestCallback {

    int getRetryCount();

    void onRequestError(int code, String message);
}
