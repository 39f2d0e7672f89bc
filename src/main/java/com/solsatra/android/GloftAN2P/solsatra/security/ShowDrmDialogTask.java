/*
 * Runnable that DrmChecker.postDrmDialog hands to the UI thread, logging and then calling
 * showDrmDialog so the popup is built there.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import com.solsatra.android.GloftAN2P.solsatra.Logger;

class ShowDrmDialogTask implements Runnable {
    final DrmChecker checker;

    ShowDrmDialogTask(DrmChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        Logger.logInfo(DrmChecker.TAG, "Show DRM Interface");
        this.checker.showDrmDialog();
    }
}
