/*
 * Click listener for popup buttons; DialogHandler passes it the weakly held dialog, which may be
 * null.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

public interface PopupCallback {
   void onClick(PopupDialog dialog);
}
