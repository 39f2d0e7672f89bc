package com.solsatra.android.GloftAN2P.solsatra.util.download;

/** Told of a download's progress, in bytes. */
public interface DownloadListener {
    void onProgress(int current, int total);
}
