/*
 * The retry dialog's only visible button: it requests the task's permissions again with request
 * code 0.
 */
package com.solsatra.android.GloftAN2P;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final RetryDialogTask task;

    RetryClickListener(RetryDialogTask task) {
		this.task = task;
	}

    public void onClick(View v) {
		// go ask the permissions
		task.owner.requestPermissions(task.permissions, 0x00);
	}
}
