/*
 * UI-thread task, posted by DrmChecker.showNoInternetDialog, that builds and shows the simple
 * no-connection popup and stores it in the checker's noInternetDialog field.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import android.text.Html;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.GameInfo;

class NoInternetDialogTask implements Runnable {
    final String message;
    final String title;
    final String buttonLabel;
    final DrmChecker checker;

    NoInternetDialogTask(DrmChecker checker, String message, String title, String buttonLabel) {
        this.checker = checker;
        this.message = message;
        this.title = title;
        this.buttonLabel = buttonLabel;
    }

    @Override
    public void run() {
        SimplePopupBuilder builder = new SimplePopupBuilder(checker.activity, InterfaceConfigManager.getSimplePopupDrmConfig());
        String gameName = GameInfo.getInstance().getGameName();
        // The placeholder is replaced before Html.fromHtml parses the message, so markup in the
        // localized string renders in the popup.
        String formattedMessage = message.replace("{GAME_NAME}", gameName);
        builder.setImageName(InterfaceConfigManager.getSimplePopupDrmConfig().getImageName());
        // The only button is OpenSettingsListener, which leaves the app; the task passes itself so
        // the listener can reach the checker.
        builder.setTitle(title).setMessage(Html.fromHtml(formattedMessage)).setNegativeButton(buttonLabel, new OpenSettingsListener(this));
        checker.noInternetDialog = builder.createAndShow();
    }
}
