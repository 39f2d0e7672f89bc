/*
 * Button callback for the DRM popup that ends the app: it finishes the checker's activity, then
 * kills the current process so nothing keeps running after the license failure.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import com.solsatra.android.GloftAN2P.solsatra.Logger;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;

class KillAppListener implements PopupCallback {
    final DrmChecker checker;

    KillAppListener(DrmChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(PopupDialog dialog) {
        Logger.logInfo(DrmChecker.TAG, "Killing app");
        this.checker.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
