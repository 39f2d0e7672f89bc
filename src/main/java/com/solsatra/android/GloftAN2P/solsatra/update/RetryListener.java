package com.solsatra.android.GloftAN2P.solsatra.update;

import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupCallback2;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog2;

class RetryListener implements PopupCallback2 {
    final ErrorDialogTask errorTask;

    RetryListener(ErrorDialogTask errorTask) {
        this.errorTask = errorTask;
    }

    @Override
    public void onAction(PopupDialog2 dialog) {
        this.errorTask.updater.setState(UpdateState.ST_NEW_VERSION_CHECK);
        dialog.dismiss();
    }
}
