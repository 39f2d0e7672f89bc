/*
 * Builder decline button of the rationale dialog in the variant where nothing is missing at option
 * 1; it finishes owner with RESULT_OK.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.content.DialogInterface;

class RationaleCancelListener implements DialogInterface.OnClickListener {

	final RationaleDialogTask task;

    RationaleCancelListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(DialogInterface dialog, int which) {
		task.owner.setResult(Activity.RESULT_OK);
		task.owner.finish();
	}
}
