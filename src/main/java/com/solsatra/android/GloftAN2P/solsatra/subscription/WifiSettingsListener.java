/*
 * Button handler for the network-error popup: opens the system Wi-Fi settings as a new task, then
 * finishes the activity and kills the process, so the app must be started again after connecting.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import android.content.Intent;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.util.AppHelper;

class WifiSettingsListener implements SimplePopupCallback {

    final ShowValidationDialogTask owner;

    WifiSettingsListener(ShowValidationDialogTask showValidationDialogTask) {
        super();
        this.owner = showValidationDialogTask;
    }

    @Override
    public void onAction(SimplePopupDialog dialog) {

        AppLog.logInfo(SubscriptionChecker.TAG, "Go to setting phone");

        Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.getInstance().getContext().startActivity(i);

        //kill app at close
        owner.owner.activity.finish();
        // The kill follows the settings launch, so the user is left in Wi-Fi settings with the app
        // closed.
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
