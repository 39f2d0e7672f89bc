package com.solsatra.android.GloftAN2P.solsatra.util.download;

/** Holds the listener of the updater's download until it is released. */
public class Downloader {
    private DownloadListener listener;

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
