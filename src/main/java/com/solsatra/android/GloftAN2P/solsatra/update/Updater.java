/*
 * Runs the in-app update flow as a polling state machine that runStateMachine drives until the
 * state becomes ST_DONE or ST_ERROR. The loop checks for network, starts a version check, waits
 * for its result and compares the installed and server versions, using saved values when the check
 * fails. Dialogs for confirmation and errors are posted to the UI thread, and their listeners
 * write the shared volatile state that the loop re-reads on each pass. After a successful download
 * the loop launches the package installer, finishes the activity and kills the process.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.FileProvider;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.LoadingDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.AppInfo;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;
import com.solsatra.android.GloftAN2P.solsatra.util.download.Downloader;
import com.solsatra.android2d.AutoUpdate.AutoUpdate;

import java.io.File;

public class Updater {
    public static final String logTag = "Updater";
    /**
     * Holds the version check and the APK download; the loop polls its isDone and isFailed flags.
     */
    protected AppUpdater updateInfo = null;
    /**
     * The update-available dialog, which the download listeners reuse for progress. It stays null
     * until UpdateDialogTask has run, so ErrorOkListener checks it before dismissing.
     */
    PopupDialog progressDialog;
    SimplePopupDialog alertDialog = null;
    private Downloader downloader = new Downloader();
    Activity activity;
    /**
     * Volatile because listeners on the UI thread write it while the loop's thread reads it on
     * each pass.
     */
    volatile UpdateState state = UpdateState.ST_NEW_VERSION_CHECK;

    WrapperStrings strings;
    private LoadingDialog loadingDialog;

    public Updater(Activity activity) {
        this.activity = activity;
        this.updateInfo = new AppUpdater();
        this.strings = WrapperStrings.getInstance();
        this.updateInfo.setPackageManager(AppInfo.getInstance().getContext().getPackageManager());
        this.loadingDialog = new LoadingDialog();
    }

    /**
     * Every transition goes through here so that each state change is logged.
     */
    void setState(UpdateState newState) {
        this.state = newState;
        AppLog.logInfo("Updater", "Change state: " + this.state);
    }

    /**
     * The loading spinner is hidden before the dialog is posted. Posting goes through the
     * AppContext context cast to Activity, so that context must be an Activity.
     */
    private void showUpdateDialog(boolean mandatory) {
        this.loadingDialog.hide();
        ((Activity)AppContext.getContext()).runOnUiThread(new UpdateDialogTask(this, mandatory));
    }

    final void setDone() {
        this.setState(UpdateState.ST_DONE);
    }

    /**
     * The argument order differs from ErrorDialogTask's constructor, which takes message before
     * title and mandatory before confirmLabel.
     */
    protected void showErrorDialog(String title, String message, String cancelLabel, String confirmLabel, boolean mandatory) {
        this.loadingDialog.hide();
        this.activity.runOnUiThread(new ErrorDialogTask(this, message, title, cancelLabel, mandatory, confirmLabel));
    }

    /**
     * Blocks the calling thread while it loops. Each pass handles the current state and then
     * re-reads the field, so a state change made by a listener takes effect on the next pass.
     * Every return path yields true, including the one after the installer is started.
     */
    public boolean runStateMachine() {
        File file;
        Intent intent;
        while (this.state != UpdateState.ST_DONE && this.state != UpdateState.ST_ERROR) {
            switch (this.state) {
                case ST_NEW_VERSION_CHECK:
                    // Check if has internet before checking for new versions
                    if(DeviceHelper.getInstance().getNetworkType() != DeviceHelper.NETWORK_NONE) {
                        // The spinner stays up until the WAIT state gets a result, or until
                        // showUpdateDialog or showErrorDialog hides it.
                        loadingDialog.show(this.activity, this.strings.getString("UPDATE_CHECKING_NEW_VERSION"));
                        // Set path for the new downloaded file
                        this.updateInfo.setApkPath("update.apk");
                        file = new File(this.updateInfo.getApkPath());
                        AppLog.logInfo(logTag, "Old file: " + this.updateInfo.getApkPath());
                        // A leftover APK from an earlier run is deleted so that the download path
                        // starts out empty.
                        if (file.exists()) {
                            AppLog.logInfo(logTag, "Deleting already isntalled file: " + this.updateInfo.getApkPath());
                            file.delete();
                        }
                        AppLog.logInfo(logTag, "Checking for new version");
                        this.downloader.setDownloadListener(new DownloadProgressListener(this));
                        this.updateInfo.checkForUpdate();
                        // WAIT re-tests isDone on each pass until the check reports that it is
                        // finished.
                        this.setState(UpdateState.ST_NEW_VERSION_WAIT);
                    } else {
                        // The error state is set before the popup is posted. The loop then idles
                        // in ST_NEW_VERSION_ERROR instead of running the check again, until
                        // RetryListener or ErrorOkListener changes the state.
                        this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                        this.showErrorDialog("", this.strings.getString("UPDATE_NO_INTERNET_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.updateInfo.isMandatory());
                    }
                    break;
                case ST_NEW_VERSION_WAIT:
                    boolean updateRequired;
                    if (this.updateInfo.isDone()) {
                        AppLog.logInfo(logTag, "CRASH Version Installed is null ? " + (AppInfo.getInstance().getVersion() == null));
                        try {
                            if (!this.updateInfo.isFailed()) {
                                AppLog.logInfo(logTag, "Installed version: " + AppInfo.getInstance().getVersion());
                                AppLog.logInfo(logTag, "Server version: " + this.updateInfo.getLatestVersion());
                                AppLog.logInfo(logTag, "Server wrapper version: " + this.updateInfo.getLatestWrapperVersion());
                                AppLog.logInfo(logTag, "Wrapper Version Installed: " + AppInfo.getInstance().getWrapperVersion());
                                AppLog.logInfo(logTag, "CRASH 00001 ");
                                // A negative result from compareVersions counts as the installed
                                // version being older than the server version.
                                updateRequired = AutoUpdate.compareVersions(AppInfo.getInstance().getVersion(), this.updateInfo.getLatestVersion()) < 0;
                                // The wrapper version is compared only when the app version is
                                // current and the server sent a non-empty wrapper version.
                                if (!updateRequired && !this.updateInfo.getLatestWrapperVersion().isEmpty() && AutoUpdate.compareVersions(AppInfo.getInstance().getWrapperVersion(), this.updateInfo.getLatestWrapperVersion()) < 0) {
                                    updateRequired = true;
                                }
                                AppLog.logInfo(logTag, "updateRequired: " + updateRequired);
                                if (!updateRequired) {
                                    this.setDone();
                                } else {
                                    // The server's version, wrapper version and mandatory flag are
                                    // saved under UpdateControl. A later run whose check fails can
                                    // then still tell that an update is pending.
                                    AppContext.setValue("version", this.updateInfo.getLatestVersion(), "UpdateControl");
                                    AppContext.setValue("wrapper-version", this.updateInfo.getLatestWrapperVersion(), "UpdateControl");
                                    AppContext.setValue("x-mandatory", Boolean.valueOf(this.updateInfo.isMandatory()), "UpdateControl");
                                    // The state moves to CONFIRMATION before the dialog is posted,
                                    // so the loop sleeps instead of going through WAIT again and
                                    // posting a second dialog.
                                    this.setState(UpdateState.ST_NEW_VERSION_CONFIRMATION);
                                    this.showUpdateDialog(this.updateInfo.isMandatory());
                                }
                            } else {
                                AppLog.logInfo(logTag, "CRASH 00002 ");
                                // When the check fails, the saved values decide. An update counts
                                // as pending if a saved version exists and differs from the
                                // installed version by string comparison, or else if a saved
                                // wrapper version differs from the installed one.
                                boolean versionChanged = !AppContext.getString("version", "", "UpdateControl").isEmpty() && AppInfo.getInstance().getVersion().compareTo(AppContext.getString("version", "", "UpdateControl")) != 0;
                                updateRequired = versionChanged;
                                if (!versionChanged) {
                                    if (!AppContext.getString("wrapper-version", "", "UpdateControl").isEmpty()) {
                                        if (AppInfo.getInstance().getWrapperVersion().compareTo(AppContext.getString("wrapper-version", "", "UpdateControl")) != 0) {
                                            updateRequired = true;
                                        }
                                    }
                                }

                                AppLog.logInfo(logTag, "updateRequired: " + updateRequired);
                                if (!updateRequired) {
                                    this.setDone();
                                } else if (!AppContext.getBoolean("x-mandatory", true, "UpdateControl")) {
                                    this.setDone();
                                }else {
                                    this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                                    this.showErrorDialog("", this.strings.getString("UPDATE_NO_INTERNET_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.updateInfo.isMandatory());
                                }
                            }
                        } catch (Exception ex) {
                            // The exception is logged and rethrown to the caller, which also skips
                            // the loadingDialog.hide call below.
                            AppLog.logInfo(logTag, "ERROR 0001");
                            ex.printStackTrace();
                            throw ex;
                        }

                        this.loadingDialog.hide();
                    }

                    break;
                case ST_NEW_VERSION_CONFIRMATION:
                    try {
                        // Idles while the user decides; the dialog listeners move the state on.
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    break;
                case ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD:
                    try {
                        // Waits for the mobile-data popup to start the download or to finish the
                        // update.
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    break;
                case ST_NEW_VERSION_DOWNLOAD:
                    if (this.updateInfo.isDone()) {
                        if (!this.updateInfo.isFailed()) {
                            file = new File(this.updateInfo.getApkPath());
                            if (file.exists()) {
                                AppLog.logInfo(logTag, "File exists!!!");
                                // The file is made readable by all users so that the installer,
                                // which runs outside this app, can open it.
                                file.setReadable(true, false);
                            }

                            intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                            // From Android N on, file URIs cannot be passed to other apps. There
                            // the APK is shared through a FileProvider whose authority is the
                            // package name plus .provider, together with a read grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Context context = AppInfo.getInstance().getContext();
                                intent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                intent.setData(Uri.fromFile(file));
                            }

                            // After the installer starts, the activity is finished and the process
                            // is killed, which ends this loop as well.
                            this.activity.startActivity(intent);
                            AppLog.logInfo(logTag, "mUpdater.isMandatoryUpdate(): " + this.updateInfo.isMandatory());
                            this.activity.finish();
                            Process.killProcess(Process.myPid());
                            return true;
                        } else {
                            // A failed download shows the failure popup. Its message is neither
                            // the no-internet nor the mobile-data text, so its second button gets
                            // DownloadRetryListener.
                            this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                            this.showErrorDialog(this.strings.getString("UPDATE_FAIL"), this.strings.getString("UPDATE_FAIL_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.updateInfo.isMandatory());
                        }
                    } else {
                        try {
                            // The download is still running, so the state is polled again after
                            // 100 ms.
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case ST_NEW_VERSION_ERROR:
                    // Stays here until a popup listener sets a new state.
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    break;
                case ST_DONE:
                    this.downloader.release();
                    return true;
            }
        }

        return true;
    }

    public boolean isMandatory() {
        return this.updateInfo.isMandatory();
    }
}
