/*
 * Handles the action button of the update error popup by choosing one of three paths. If the
 * download failed while mobile data is connected, it swaps in a dialog asking to download over
 * mobile data. If DeviceHelper reports no network, it keeps the popup open with a no-internet
 * message. Otherwise it restarts the download. Each path that leaves the popup dismisses it and
 * moves the updater to a matching UpdateState.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;

class DownloadRetryListener implements SimplePopupCallback {
    /**
     * Supplies the message now shown and the updater whose strings, dialogs, update info and state
     * are used.
     */
    final ErrorDialogTask errorTask;

    DownloadRetryListener(ErrorDialogTask errorTask) {
        this.errorTask = errorTask;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a mobile radio report no mobile network info
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With no mobile info the state is null, which never equals CONNECTED, so the mobile-data
        // path is skipped.
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        AppLog.logInfo("Updated", "mobile: " + mobileState);
        // The message is compared with the localised failure text. Only that error, with mobile
        // data connected, leads to the mobile-data prompt, which keeps the update's mandatory
        // flag.
        if (this.errorTask.message.equals(this.errorTask.updater.strings.getString("UPDATE_FAIL_MESSAGE")) && mobileState == NetworkInfo.State.CONNECTED) {
            this.errorTask.updater.showErrorDialog("", this.errorTask.updater.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"), this.errorTask.updater.strings.getString("CANCEL"), this.errorTask.updater.strings.getString("DOWNLOAD"), this.errorTask.updater.updateInfo.isMandatory());
            this.errorTask.updater.setState(UpdateState.ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD);
            dialog.dismiss();
        } else if (!(DeviceHelper.getInstance().getNetworkType() != DeviceHelper.NETWORK_NONE)) {
            dialog.setTitle(this.errorTask.updater.strings.getString("UPDATE_FAIL"));
            // The popup is retitled in place and not dismissed, so the user can press again once a
            // network is back.
            dialog.setMessage(this.errorTask.updater.strings.getString("UPDATE_NO_INTERNET_MESSAGE"));
        } else {
            this.errorTask.updater.progressDialog.setMessageText(this.errorTask.updater.strings.getString("UPDATE_DOWNLOADING"));
            this.errorTask.updater.progressDialog.setProgressValue(0);
            // The download restarts with the GET method and progress reset to 0, and the state
            // moves to ST_NEW_VERSION_DOWNLOAD.
            this.errorTask.updater.updateInfo.setRequestMethod(HttpMethod.GET);
            this.errorTask.updater.updateInfo.startDownload(this.errorTask.updater.progressDialog);
            this.errorTask.updater.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
            dialog.dismiss();
        }

    }
}
