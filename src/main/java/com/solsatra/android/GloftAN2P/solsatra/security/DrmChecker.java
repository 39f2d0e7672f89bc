/*
 * Runs a one-pass license check and, when there is no license and free play is not allowed, marks
 * the license invalid and shows a blocking popup on the UI thread. runDrmCheck drives a small
 * state machine over DrmState. The popups are posted as ShowDrmDialogTask or NoInternetDialogTask,
 * and their buttons (KillAppListener, OpenSettingsListener) finish the activity and kill the
 * process. Those helper classes read the package-private activity and noInternetDialog fields
 * directly.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import android.app.Activity;

import com.solsatra.android.GloftAN2P.solsatra.Logger;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.loading.impl.LoadingIndicator;
import com.solsatra.android.GloftAN2P.solsatra.util.GameInfo;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

public class DrmChecker {
    Activity activity;
    static final String TAG = DrmChecker.class.getSimpleName();
    protected LicenseChecker licenseManager = null;
    private boolean licenseInvalid = false;
    PopupDialog drmDialog;
    SimplePopupDialog noInternetDialog = null;
    /**
     * Starts at the check state; once set to ST_DONE nothing resets it, so later runDrmCheck calls
     * skip the check.
     */
    private DrmState state = DrmState.ST_DRM_CHECK;
    private WrapperStrings strings = WrapperStrings.getInstance();

    public DrmChecker(Activity activity)
    {
        this.licenseManager = new LicenseChecker();
        this.activity = activity;
    }

    private void setState(DrmState state) {
        this.state = state;
        Logger.logInfo(TAG, "Change state: " + this.state);
    }

    /**
     * Hides the loading indicator so it does not cover the popup, then hands showDrmDialog to the
     * UI thread, where runOnUiThread runs it at once or queues it.
     */
    private void postDrmDialog()
    {
        LoadingIndicator.getInstance().hide();
        activity.runOnUiThread(new ShowDrmDialogTask(this));
    }

    protected void showNoInternetDialog(String title, String message, String buttonLabel) {
        LoadingIndicator.getInstance().hide();
        this.activity.runOnUiThread(new NoInternetDialogTask(this, message, title, buttonLabel));
    }

    public boolean isLicenseInvalid()
    {
        return this.licenseInvalid;
    }

    /**
     * Loops until the state is ST_DONE; with only ST_DRM_CHECK handled, one pass checks and
     * finishes. It always returns true, so callers read the outcome from isLicenseInvalid, and a
     * dialog may still be pending when it returns.
     */
    public boolean runDrmCheck()
    {
        while (state != DrmState.ST_DONE)
        {
            switch (state)
            {
                case ST_DRM_CHECK:
                    if (!licenseManager.hasLicense())
                    {
                        if (licenseManager.isFreePlayAllowed())
                        {
                            // free play license
                            Logger.logInfo(TAG, "DRM: free play");
                            licenseManager.startFreePlay();
                        } else
                        {
                            Logger.logInfo(TAG, "DRM: invalid license");
                            licenseInvalid = true;
                            // Any other error code falls to the full-screen popup built from the
                            // checker's error message key.
                            if (licenseManager.getErrorCode() == 2)
                            {
                                // no internet connection
                                showNoInternetDialog("", strings.getString("DRM_NO_INTERNET_MESSAGE"), strings.getString("GO_TO_SETTING"));
                            }
                            else
                            {
                                postDrmDialog();
                            }
                        }
                    }

                    Logger.logInfo(TAG, "Finished DRM check!");
                    setState(DrmState.ST_DONE);
                    break;
            }
        }

        return true;
    }

    /**
     * Runs on the UI thread via ShowDrmDialogTask: looks up the localized text for the error key,
     * replaces {GAME_NAME} with the game name, and wires the single OK button to KillAppListener.
     */
    public void showDrmDialog() {
        String gameName = GameInfo.getInstance().getGameName();
        String message = this.strings.getString(this.licenseManager.getErrorMessageKey()).replace("{GAME_NAME}", gameName);
        String okLabel = this.strings.getString("OK");
        PopupBuilder builder = new PopupBuilder(
                this.activity,
                InterfaceConfigManager.getFullScreenDrmConfig());
        builder.setImagePath(InterfaceConfigManager.getFullScreenDrmConfig().getImagePath()).setTitle((CharSequence)gameName).setMessage((CharSequence)message)
                .setRightButton(okLabel, new KillAppListener(this));;
        drmDialog = builder.show();
    }
}
