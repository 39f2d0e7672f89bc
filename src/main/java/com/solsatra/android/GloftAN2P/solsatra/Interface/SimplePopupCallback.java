/*
 * Action run when a popup button is clicked; it receives that dialog.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

public interface SimplePopupCallback {
    void onAction(SimplePopupDialog dialog);
}
