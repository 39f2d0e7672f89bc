/*
 * Handles the update-now button. It reads the state of the mobile network. When mobile data is
 * connected, it shows a confirmation popup and parks the updater in the mobile-data state.
 * Otherwise it reuses the clicked dialog as the progress view, starts a GET download into it and
 * moves the updater to the download state.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;

class UpdateNowClickListener implements PopupCallback {
    final UpdateDialogTask task;

    UpdateNowClickListener(UpdateDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(PopupDialog dialog) {
        // Devices without a mobile radio report no mobile network info
        NetworkInfo mobileInfo = ((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        AppLog.logInfo("Updated", "mobile: " + mobileState);
        // A null state or any state other than CONNECTED takes the direct download branch.
        if (mobileState == NetworkInfo.State.CONNECTED) {
            this.task.updater.showErrorDialog("", this.task.updater.strings.getString("UPDATE_MOBILE_DATA_MESSAGE"), this.task.updater.strings.getString("CANCEL"), this.task.updater.strings.getString("DOWNLOAD"), this.task.updater.updateInfo.isMandatory());
            // In runStateMachine this state only sleeps, so the loop waits until the popup's
            // download action moves it to the download state.
            this.task.updater.setState(UpdateState.ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD);
        } else {
            dialog.setTitleText(this.task.updater.strings.getString("UPDATING"));
            dialog.setMessageText(this.task.updater.strings.getString("UPDATE_DOWNLOADING"));
            dialog.setProgressValue(0);
            // The buttons are hidden so that the dialog only shows progress while the download
            // runs.
            dialog.setButtonsVisible(false);
            this.task.updater.updateInfo.setRequestMethod(HttpMethod.GET);
            this.task.updater.updateInfo.startDownload(dialog);
            this.task.updater.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
        }

    }
}
