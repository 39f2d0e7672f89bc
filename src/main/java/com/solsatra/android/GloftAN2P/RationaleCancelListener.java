package com.solsatra.android.GloftAN2P;

import android.content.DialogInterface;

/**
 * Finishes with -1, the same value as RESULT_OK. Used when nothing passes the option-1 filter.
 */
class RationaleCancelListener implements DialogInterface.OnClickListener {

	final RationaleDialogTask task;

    RationaleCancelListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(DialogInterface arg0, int arg1) {
		task.owner.setResult(-1);
		task.owner.finish();
	}
}
