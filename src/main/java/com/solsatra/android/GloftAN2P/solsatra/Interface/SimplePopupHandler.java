/*
 * Runs the callback carried in a message's obj with the dialog, held weakly so pending messages do
 * not keep the dialog alive.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SimplePopupHandler extends Handler {
    private WeakReference dialogRef;

    public SimplePopupHandler(SimplePopupDialog dialog) {
        this.dialogRef = new WeakReference(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        ((SimplePopupCallback) msg.obj).onAction((SimplePopupDialog) this.dialogRef.get());
    }
}
