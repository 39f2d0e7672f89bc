/*
 * Turns a click into a handler message whose what is the clicked view's id and whose obj is its
 * registered callback.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.view.View;

class ButtonClickListener
	implements View.OnClickListener
{
	final PopupDialog dialog;

	ButtonClickListener(PopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog.handler
			.obtainMessage(v.getId(), this.dialog.buttonActions.get(v))
			.sendToTarget();
	}
}
