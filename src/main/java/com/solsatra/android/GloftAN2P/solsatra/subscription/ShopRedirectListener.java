/*
 * Click handler for the full-screen subscription popup: for the no-subscription, pending and
 * expired errors it tries to open the shop, then in every case finishes the activity and kills the
 * process.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupCallback;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.util.AppHelper;

class ShopRedirectListener implements PopupCallback {
    final ExpiredDialogTask owner;

    ShopRedirectListener(ExpiredDialogTask expiredDialogTask) {
        super();
        this.owner = expiredDialogTask;
    }

    @Override
    public void onClick(PopupDialog popupDialog) {

        // Any other error only logs before the shutdown below.
        if (owner.owner.validator.getError() == SubscriptionError.ERROR_NO_SUBSCRIPTION || owner.owner.validator.getError() == SubscriptionError.ERROR_USER_PENDING || owner.owner.validator.getError() == SubscriptionError.ERROR_LICENSE_EXPIRED) {
            AppLog.logInfo(SubscriptionChecker.TAG, "Go to shop page");

            String shopURL = owner.owner.validator.getShopUrl();

            AppLog.logInfo(SubscriptionChecker.TAG, "Link shop:" + shopURL);

            // Redirect to shop page based on the APP-PACKAGE-ID
            String packageID = AppHelper.getInstance().getMetaData("APP-PACKAGE-ID");
            AppLog.logInfo(SubscriptionChecker.TAG, "APP-PACKAGE-ID:" + packageID);

            if (!TextUtils.isEmpty(packageID) && !packageID.equals("0")) {
                AppHelper.getInstance().openStoreLink(packageID, shopURL);
            } else if (shopURL.startsWith("http://") || shopURL.startsWith("https://")) {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(shopURL));
                // NEW_TASK lets the view intent start from the helper's context even when that
                // context is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppHelper.getInstance().getContext().startActivity(i);
            }
        } else {
            AppLog.logInfo(SubscriptionChecker.TAG, "Killing app");
        }
        //kill app at close
        owner.owner.activity.finish();
        // Killing the process right after finish means the store or browser launch must already
        // have been dispatched; nothing after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
