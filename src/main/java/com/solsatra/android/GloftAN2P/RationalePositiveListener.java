/*
 * Builder confirm button of the rationale dialog: it asks the system for the task's permissions
 * with request code 0, and the answer reaches GamePermission.onRequestPermissionsResult.
 */
package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;

class RationalePositiveListener implements DialogInterface.OnClickListener {

	final RationaleDialogTask task;

    RationalePositiveListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(DialogInterface dialog, int which) {
		// go ask the permissions
		task.owner.requestPermissions(task.permissions, 0x00);
	}
}
