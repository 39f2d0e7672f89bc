/*
 * Layout decline button of the rationale dialog when something is still missing at option 1; it
 * finishes with -2.
 */
package com.solsatra.android.GloftAN2P;

import android.view.View;

class RationaleDenyClickListener implements View.OnClickListener {

	final RationaleDialogTask task;

    RationaleDenyClickListener(RationaleDialogTask task) {
		this.task = task;
	}

    public void onClick(View v) {
		task.owner.setResult(-2);
		task.owner.finish();
	}
}
