/*
 * Layout decline button of the rationale dialog when nothing is missing at option 1; it finishes
 * the activity with RESULT_OK.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.view.View;

class RationaleCancelClickListener implements View.OnClickListener {

	final RationaleDialogTask task;

    RationaleCancelClickListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(View v) {
		task.owner.setResult(Activity.RESULT_OK);
		task.owner.finish();
	}
}
