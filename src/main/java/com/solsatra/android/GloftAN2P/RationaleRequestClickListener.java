/*
 * Layout confirm button of the rationale dialog; it requests the task's permissions, and
 * onRequestPermissionsResult handles the answer.
 */
package com.solsatra.android.GloftAN2P;

import android.view.View;

class RationaleRequestClickListener implements View.OnClickListener {

	final RationaleDialogTask task;

    RationaleRequestClickListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(View v) {
		// go ask the permissions
		task.owner.requestPermissions(task.permissions, 0x00);
	}
}
