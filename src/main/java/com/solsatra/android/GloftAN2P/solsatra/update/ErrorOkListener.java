/*
 * Handles the first button of an error popup. If the update is mandatory and the popup is not the
 * no-internet one, it finishes the activity and kills the process. Otherwise it marks the updater
 * done and dismisses the popup, and it dismisses the progress dialog too if one exists.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.Process;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;

class ErrorOkListener implements SimplePopupCallback {
    final ErrorDialogTask errorTask;
    final boolean noInternet;

    ErrorOkListener(ErrorDialogTask errorTask, boolean noInternet) {
        this.errorTask = errorTask;
        this.noInternet = noInternet;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {
        if (this.errorTask.mandatory && !this.noInternet) {
            this.errorTask.updater.activity.finish();
            Process.killProcess(Process.myPid());
        } else {
            this.errorTask.updater.setDone();
            dialog.dismiss();
            if (this.errorTask.updater.progressDialog != null) {
                this.errorTask.updater.progressDialog.dismiss();
            }
        }

    }
}
