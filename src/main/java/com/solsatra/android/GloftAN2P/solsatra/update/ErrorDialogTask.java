package com.solsatra.android.GloftAN2P.solsatra.update;

import android.text.Html;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;

class ErrorDialogTask implements Runnable {
    final String cancelLabel;
    final String confirmLabel;
    final String message;
    final boolean flag;
    final String title;
    final Updater updater;

    ErrorDialogTask(Updater instance, String message, String title, String cancelLabel, boolean flag, String confirmLabel) {
        this.updater = instance;
        this.message = message;
        this.title = title;
        this.cancelLabel = cancelLabel;
        this.flag = flag;
        this.confirmLabel = confirmLabel;
    }

    @Override
    public void run() {
        SimplePopupBuilder builder = new SimplePopupBuilder(AppContext.getContext(), InterfaceConfigManager.getSimplePopupUpdatingConfig());
        boolean noInternet;
        if (this.message.equals(this.updater.strings.getString("UPDATE_NO_INTERNET_MESSAGE"))) {
            noInternet = true;
        } else {
            noInternet = false;
        }

        if (noInternet) {
            builder.setImageName(InterfaceConfigManager.getSimplePopupUpdatingConfig().getImageName());
        }

        builder.setTitle((CharSequence) this.title).setMessage(Html.fromHtml(this.message)).setPositiveButton(this.cancelLabel, new ErrorOkListener(this, noInternet));
        if (noInternet) {
            builder.setNegativeButton(this.confirmLabel, new RetryListener(this));
        } else if (this.message.equals(this.updater.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"))) {
            builder.setNegativeButton(this.confirmLabel, new DownloadStartListener(this));
        } else {
            builder.setNegativeButton(this.confirmLabel, new MobileDataConfirmListener(this));
        }

        this.updater.alertDialog = builder.createAndShow();
    }
}
