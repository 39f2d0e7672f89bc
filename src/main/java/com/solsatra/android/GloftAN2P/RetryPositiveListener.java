/*
 * Builder confirm button of the retry dialog; like the layout button, it requests the task's
 * permissions with request code 0.
 */
package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;

class RetryPositiveListener implements DialogInterface.OnClickListener {

	final RetryDialogTask task;

    RetryPositiveListener(RetryDialogTask task) {
		this.task = task;
	}

    public void onClick(DialogInterface dialog, int which) {
		// go ask the permissions
		task.owner.requestPermissions(task.permissions, 0x00);
	}
}
