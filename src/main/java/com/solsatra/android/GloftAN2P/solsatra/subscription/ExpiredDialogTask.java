/*
 * Builds and shows the full-screen subscription popup on the UI thread, choosing its image, title,
 * message and button text from the checker's last validator error. The checker's strings and
 * validator are read through the owner reference, and the shown dialog is stored back into the
 * owner's dialog field. The popup's single right button is wired to a ShopRedirectListener, which
 * ends the app after its click.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

class ExpiredDialogTask implements Runnable {
    final SubscriptionChecker owner;

    ExpiredDialogTask(SubscriptionChecker subscriptionChecker) {
        this.owner = subscriptionChecker;
    }

    @Override
    public void run() {
        String imagePath;

        //Full screen popups data
        String title;
        // These defaults survive only in the license-expired branch; every other branch overwrites
        // both.
        String dialogText = owner.strings.getString("SUB_GAME_NOT_AVAILABLE_MESSAGE");
        String confirmText = owner.strings.getString("SUB_GAME_NOT_AVAILABLE_BUTTON");

        //If the error is caused when the subscription was expired then change the images and text
        String expiredMessage = owner.strings.getString("SUB_EXPIRED_MESSAGE");

        // getError is read afresh in each condition; any error not matched here, ERROR_NO_NETWORK
        // or ERROR_NONE among them, falls to the generic error branch.
        if (owner.validator.getError() == SubscriptionError.ERROR_LICENSE_EXPIRED) {
            imagePath = InterfaceConfigManager.getFullScreenSubscriptionConfig().getLicenseExpiredImage();
            title = owner.strings.getString("SUB_GAME_NOT_AVAILABLE_TITLE");

        } else if (owner.validator.getError() == SubscriptionError.ERROR_NO_SUBSCRIPTION) {
            imagePath = InterfaceConfigManager.getFullScreenSubscriptionConfig().getNoSubscriptionImage();
            title = owner.strings.getString("SUB_EXPIRED_TITLE");
            dialogText = expiredMessage;
            confirmText = owner.strings.getString("SUB_EXPIRED_BUTTON");

        } else if (owner.validator.getError() == SubscriptionError.ERROR_USER_PENDING) {
            imagePath = InterfaceConfigManager.getFullScreenSubscriptionConfig().getLicenseExpiredImage();
            // Pending users get an empty title rather than a string lookup.
            title = "";
            dialogText = owner.strings.getString("SUB_PERIOD_IS_OVER");
            confirmText = owner.strings.getString("GO_TO_SHOP");
        } else {
            imagePath = InterfaceConfigManager.getFullScreenSubscriptionConfig().getErrorImage();
            title = owner.strings.getString("SUB_NO_INTERNET_TITLE");
            dialogText = owner.strings.getString("SUB_ERROR");
            confirmText = owner.strings.getString("OK");
        }

        PopupBuilder builder = new PopupBuilder(GameContext.getActivity(), InterfaceConfigManager.getFullScreenSubscriptionConfig());
        // The listener receives this task so it can reach the checker's validator and activity
        // through owner.owner.
        builder.setImagePath(imagePath).setTitle(title).setMessage(dialogText).setRightButton(confirmText, new ShopRedirectListener(this));

        owner.dialog = builder.show();
    }
}
