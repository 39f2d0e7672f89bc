/*
 * Runnable that PopupBuilder.create posts to the right button when both buttons are shown. It runs
 * later from the view's queue rather than during create, when getHeight may still return zero.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.widget.Button;

// Gives both buttons the height of the taller one.
class ButtonHeightSync implements Runnable {
   final PopupBuilder builder;
   final Button leftButton;
   final Button rightButton;

   ButtonHeightSync(PopupBuilder builder, Button leftButton, Button rightButton) {
      this.builder = builder;
      this.leftButton = leftButton;
      this.rightButton = rightButton;
   }

   @Override
   public void run() {
      int leftHeight = this.leftButton.getHeight();
      int rightHeight = this.rightButton.getHeight();
      // Equal heights, including both zero, leave both buttons unchanged.
      if(leftHeight < rightHeight) {
         this.leftButton.setHeight(rightHeight);
      } else if(rightHeight < leftHeight) {
         this.rightButton.setHeight(leftHeight);
      }

   }
}
