/*
 * Key handler for the retry dialog: back shows the stored toast text, and every key is consumed by
 * returning true, so keys cannot dismiss the dialog.
 */
package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

class RetryKeyListener implements DialogInterface.OnKeyListener {

	final RetryDialogTask task;
	String message;

    RetryKeyListener(RetryDialogTask task, String toastText) {
		this.task = task;
		message = toastText;
	}

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(task.owner.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
