/*
 * Runs a one-pass subscription check: it asks the validator whether an online check is needed,
 * validates against the server or checks local license expiry, and on failure flags itself invalid
 * and shows a popup. ShowValidationDialogTask handles network errors and ExpiredDialogTask the
 * rest, both posted to the activity's UI thread after the loading indicator is hidden. Those tasks
 * read the package-private activity, validator and strings fields and write back the shown dialog,
 * and their button listeners end the process.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import android.app.Activity;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.loading.impl.LoadingIndicator;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

public class SubscriptionChecker {

    public static String TAG = SubscriptionChecker.class.getSimpleName();

    Activity activity;
    SubscriptionValidator validator = null;

    SimplePopupDialog pendingDialog;
    PopupDialog dialog;

    WrapperStrings strings;

    private CheckState state;
    /**
     * Set only on a failed check and never cleared, so isInvalid stays true after any failure.
     */
    private boolean invalid = false;

    public SubscriptionChecker(Activity activity){
        this.activity = activity;
        this.state = CheckState.ST_SUBSCRIPTION_CHECK;
        this.validator = new SubscriptionValidator();
        this.strings = WrapperStrings.getInstance();
    }

    private void setState(CheckState state) {
        this.state = state;
        AppLog.logInfo(TAG, "Change state: " + this.state);
    }

    private void showDialog(String title, String text, String confirmText) {

        LoadingIndicator particles = LoadingIndicator.getInstance();

        particles.hide();

        // runOnUiThread runs the task at once when called on the UI thread and otherwise posts it,
        // so the popup may appear after runStateMachine returns.
        activity.runOnUiThread(new ShowValidationDialogTask(this, text, title, confirmText));
    }

    public boolean isInvalid(){
        return  invalid;
    }
    /**
     * Runs the subscription check state machine until it is done
     * @return always true
     */
    public boolean runStateMachine() {

        // The only case always moves to ST_DONE, so the loop makes one pass; a second call on the
        // same instance skips the check and just returns true.
        while (state != CheckState.ST_DONE) {
            switch (state) {
                case ST_SUBSCRIPTION_CHECK: {

                    if (validator.needsOnlineValidation()) {
                        AppLog.logInfo(TAG, "Need validation");
                        if (validator.validateFromServer()) {
                            AppLog.logInfo(TAG, "Online Validate Success");

                        } else {
                            AppLog.logInfo(TAG,"LastError: " + validator.getError());
                            AppLog.logInfo(TAG, "Invalid subscription");
                            // The subscription is invalid
                            invalid = true;

                            // Network failures get the Wi-Fi settings popup; every other server
                            // failure gets the full-screen error popup.
                            if(validator.getError() == SubscriptionError.ERROR_NO_NETWORK){
                                showDialog(strings.getString("SUB_NO_INTERNET_TITLE"),strings.getString("SUB_NO_INTERNET_MESSAGE"), strings.getString("GO_TO_SETTING"));
                            } else {
                                showErrorDialog();
                            }
                        }
                    } else {
                        AppLog.logInfo(TAG, "No need online validation, but still need to check PID expiration");
                        if (validator.isLicenseExpired()) {
                            AppLog.logInfo(TAG, "Expired PID");
                            invalid = true;
                            showErrorDialog();
                        }
                    }

                    setState(CheckState.ST_DONE);
                    break;
                }

            }
        }

        return true;
    }

    public void showErrorDialog(){
        LoadingIndicator particles = LoadingIndicator.getInstance();
        particles.hide();

        activity.runOnUiThread(new ExpiredDialogTask(this));
    }

}
