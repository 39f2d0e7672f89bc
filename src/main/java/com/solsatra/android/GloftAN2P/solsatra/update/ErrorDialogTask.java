/*
 * Runnable posted to the UI thread that builds and shows an error popup and picks the second
 * button's action from the message text. The no-internet text gets an image and a retry action,
 * and the mobile-data text gets a download-start action. Any other text, such as the download
 * failure message, gets a download-retry action. The shown popup is stored on the updater as its
 * alert dialog.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.text.Html;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;

class ErrorDialogTask implements Runnable {
    final String cancelLabel;
    final String confirmLabel;
    final String message;
    final boolean mandatory;
    final String title;
    final Updater updater;

    ErrorDialogTask(Updater updater, String message, String title, String cancelLabel, boolean mandatory, String confirmLabel) {
        this.updater = updater;
        this.message = message;
        this.title = title;
        this.cancelLabel = cancelLabel;
        this.mandatory = mandatory;
        this.confirmLabel = confirmLabel;
    }

    @Override
    public void run() {
        SimplePopupBuilder builder = new SimplePopupBuilder(AppContext.getContext(), InterfaceConfigManager.getSimplePopupUpdatingConfig());
        boolean noInternet;
        // The check is an exact string match against the localized text, so a message that differs
        // in any way falls through to the later branches.
        if (this.message.equals(this.updater.strings.getString("UPDATE_NO_INTERNET_MESSAGE"))) {
            noInternet = true;
        } else {
            noInternet = false;
        }

        if (noInternet) {
            builder.setImageName(InterfaceConfigManager.getSimplePopupUpdatingConfig().getImageName());
        }

        // The first button always goes to ErrorOkListener, labelled with cancelLabel, and the flag
        // tells it whether this popup is the no-internet one.
        builder.setTitle(this.title).setMessage(Html.fromHtml(this.message)).setPositiveButton(this.cancelLabel, new ErrorOkListener(this, noInternet));
        if (noInternet) {
            builder.setNegativeButton(this.confirmLabel, new RetryListener(this));
        } else if (this.message.equals(this.updater.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"))) {
            builder.setNegativeButton(this.confirmLabel, new DownloadStartListener(this));
        } else {
            builder.setNegativeButton(this.confirmLabel, new DownloadRetryListener(this));
        }

        this.updater.alertDialog = builder.createAndShow();
    }
}
