/*
 * Handles the download button of the mobile-data confirmation popup. It turns the shared progress
 * dialog into a download view, starts a GET download that reports into that dialog, moves the
 * updater to the download state and closes the popup.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;

class DownloadStartListener implements SimplePopupCallback {
    final ErrorDialogTask errorTask;

    DownloadStartListener(ErrorDialogTask errorTask) {
        this.errorTask = errorTask;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {
        this.errorTask.updater.progressDialog.setTitleText(this.errorTask.updater.strings.getString("UPDATING"));
        this.errorTask.updater.progressDialog.setMessageText(this.errorTask.updater.strings.getString("UPDATE_DOWNLOADING"));
        // Progress starts at zero and the buttons are hidden while the download runs, as in the
        // direct download path of UpdateNowClickListener.
        this.errorTask.updater.progressDialog.setProgressValue(0);
        this.errorTask.updater.progressDialog.setButtonsVisible(false);
        this.errorTask.updater.updateInfo.setRequestMethod(HttpMethod.GET);
        this.errorTask.updater.updateInfo.startDownload(this.errorTask.updater.progressDialog);
        this.errorTask.updater.setState(UpdateState.ST_NEW_VERSION_DOWNLOAD);
        dialog.dismiss();
    }
}
