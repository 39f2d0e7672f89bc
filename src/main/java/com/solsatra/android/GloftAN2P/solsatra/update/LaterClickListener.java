/*
 * Handles the later button of the update-available dialog. For a mandatory update it finishes the
 * activity and kills the process. Otherwise it marks the updater done and closes the dialog.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.Process;

import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;

class LaterClickListener implements PopupCallback {
    final UpdateDialogTask task;

    LaterClickListener(UpdateDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(PopupDialog dialog) {
        if (this.task.mandatory) {
            this.task.updater.activity.finish();
            Process.killProcess(Process.myPid());
        } else {
            this.task.updater.setDone();
            dialog.dismiss();
        }
    }
}
