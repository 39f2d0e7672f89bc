/*
 * Cancels the updater's download on a progress callback, but only while the updater is in the
 * download state and its update info is not yet done.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import com.solsatra.android.GloftAN2P.solsatra.util.download.DownloadListener;

class DownloadProgressListener implements DownloadListener {
    final Updater updater;

    DownloadProgressListener(Updater updater) {
        this.updater = updater;
    }

    @Override
    public void onProgress(int current, int total) {
        if (!this.updater.updateInfo.isDone() && this.updater.state == UpdateState.ST_NEW_VERSION_DOWNLOAD) {
            this.updater.updateInfo.cancelDownload();
        }

    }
}
