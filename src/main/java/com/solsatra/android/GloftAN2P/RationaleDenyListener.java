/*
 * Builder decline button for the same variant; it finishes owner with -2 when something is still
 * missing at option 1.
 */
package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;

class RationaleDenyListener implements DialogInterface.OnClickListener {

	final RationaleDialogTask task;

    RationaleDenyListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(DialogInterface dialog, int which) {
		task.owner.setResult(-2);
		task.owner.finish();
	}
}
