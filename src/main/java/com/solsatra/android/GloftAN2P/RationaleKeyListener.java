/*
 * Key handler for the rationale dialog: back shows the stored toast text, and returning true for
 * every key consumes it, so no key can dismiss the dialog.
 */
package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

class RationaleKeyListener implements DialogInterface.OnKeyListener {

	final RationaleDialogTask task;
	String message;

    RationaleKeyListener(RationaleDialogTask task, String toastText) {
		this.task = task;
		this.message = toastText;
	}

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(task.owner.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
