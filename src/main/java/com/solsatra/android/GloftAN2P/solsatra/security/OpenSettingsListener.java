/*
 * Button callback for the no-connection popup: opens the Wi-Fi settings screen, then finishes the
 * game activity and kills its process.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import android.content.Intent;

import com.solsatra.android.GloftAN2P.solsatra.Logger;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.util.GameInfo;

class OpenSettingsListener implements SimplePopupCallback {
    final NoInternetDialogTask task;

    OpenSettingsListener(NoInternetDialogTask task) {
        this.task = task;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {
        Logger.logInfo(DrmChecker.TAG, "Go to setting phone");
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        // The intent is started from the GameInfo context, which may not be an activity; NEW_TASK
        // also puts settings in its own task, so it stays open after the process is killed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameInfo.getInstance().getContext().startActivity(intent);
        this.task.checker.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
