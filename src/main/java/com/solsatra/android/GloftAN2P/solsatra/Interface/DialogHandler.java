/*
 * Passes the PopupCallback carried in message.obj to the dialog held through a weak reference, so
 * a dialog that has been collected reaches the callback as null.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DialogHandler extends Handler {
   private WeakReference dialogRef;

   public DialogHandler(PopupDialog dialog) {
      this.dialogRef = new WeakReference<>(dialog);
   }

   @Override
   public void handleMessage(Message message) {
      ((PopupCallback)message.obj).onClick((PopupDialog)this.dialogRef.get());
   }
}
