/*
 * Popup button callback that closes its AlertExpireTime activity; the dialog argument is ignored.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

class DismissListener implements SimplePopupCallback
{
	final AlertExpireTime alertExpireTime;

	DismissListener(AlertExpireTime alertExpireTime)
	{
		this.alertExpireTime = alertExpireTime;
	}

	@Override
	public void onAction(SimplePopupDialog dialog)
	{
		alertExpireTime.finish();
	}
}
