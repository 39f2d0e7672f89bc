/*
 * Retry action of the no-internet popup. It puts the updater back into the version-check state so
 * that the runStateMachine loop checks connectivity again, then closes the popup.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;

class RetryListener implements SimplePopupCallback {
    final ErrorDialogTask errorTask;

    RetryListener(ErrorDialogTask errorTask) {
        this.errorTask = errorTask;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {
        this.errorTask.updater.setState(UpdateState.ST_NEW_VERSION_CHECK);
        dialog.dismiss();
    }
}
