/*
 * Shows the simple subscription popup on the UI thread with a caller-supplied title, message and
 * single button, and stores it as the checker's pendingDialog. The button is wired to a
 * WifiSettingsListener.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import android.text.Html;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.util.AppHelper;

class ShowValidationDialogTask implements Runnable {
    final SubscriptionChecker owner;
    final String text;
    final String title;
    final String confirmText;

    ShowValidationDialogTask(SubscriptionChecker subscriptionChecker, String text, String title, String confirmText) {
        super();
        this.owner = subscriptionChecker;
        this.text = text;
        this.title = title;
        this.confirmText = confirmText;
    }

    @Override
    public void run() {
        SimplePopupBuilder builder = new SimplePopupBuilder(GameContext.getActivity(), InterfaceConfigManager.getSimplePopupSubscriptionConfig());
        String gameName = AppHelper.getInstance().getGameName();

        // Every {GAME_NAME} placeholder is replaced with the app's game name before the text is
        // parsed as HTML, so the message may carry markup.
        String message = text.replace("{GAME_NAME}", gameName);

        builder.setImageName(InterfaceConfigManager.getSimplePopupSubscriptionConfig().getImageName());
        // The button is set as the negative one; its listener gets this task so it can reach the
        // checker's activity.
        builder.setTitle(title).setMessage(Html.fromHtml(message)).setNegativeButton(confirmText, new WifiSettingsListener(this));

        owner.pendingDialog = builder.createAndShow();
    }
}
