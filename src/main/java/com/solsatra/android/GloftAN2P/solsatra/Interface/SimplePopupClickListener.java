/*
 * Routes a button click to its bound callback by posting a message to the dialog's handler, with
 * the view id as its code.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.view.View;

class SimplePopupClickListener implements View.OnClickListener {
    final SimplePopupDialog dialog;

    SimplePopupClickListener(SimplePopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.handler.obtainMessage(v.getId(), this.dialog.viewCallbacks.get(v)).sendToTarget();
    }
}
