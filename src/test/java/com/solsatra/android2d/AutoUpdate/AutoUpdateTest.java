/*
 * Tests the static AutoUpdate API against a local AutoUpdateServer. It covers the POST version
 * check, the download with its progress dialog and install intent, the error status on a missing
 * file, the launch counter's effect on the reported status, and the back key's cancel dialog.
 * setUp makes the installed version 1.9 against the server's 1.10 and puts the device on a
 * connected Wi-Fi network. It also sets the private exitScheduled flag and points the download
 * directory at the activity's external files dir. Status and settings are static fields, so each
 * test sets the ones it relies on.
 */
package com.solsatra.android2d.AutoUpdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.ResViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.AutoUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    private AutoUpdateServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AutoUpdateServer("1.10");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed version is 1.9 against the server's 1.10. The update is found only because
        // parts compare numerically, since 10 > 9.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        shadowOf(telephony).setSimOperatorName("Operator");
        // The game hands its activity, and runs on Wi-Fi
        AutoUpdate.setActivity(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected TYPE_WIFI network makes IsConnectedWifi true, which the wifiOnly
        // check requires.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // ExitAfterUpdateGame would end the test's process
        Field exitScheduled = AutoUpdate.class.getDeclaredField("exitScheduled");
        // The field is private, so reflection is needed to set it.
        exitScheduled.setAccessible(true);
        exitScheduled.set(null, true);
        // The trailing slash matters, because the downloaded file is found later as a child of
        // this directory.
        AutoUpdateDownloadConfig.downloadDirectory = activity.getExternalFilesDir(null) + "/download/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 times with 10 ms sleeps, about 10 s. The final idle and
        // assert make an unmet condition fail the test instead of letting it continue.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void versionCheckFindsUpdate() throws Exception {
        // wifiOnly is set with Wi-Fi faked as active, so the check is allowed to run.
        AutoUpdateSettings.wifiOnly = true;
        AutoUpdate.CheckVersionUpdateStatus(server.url("/check"));
        await(AutoUpdate::GetCheckVersionUpdateStatus);
        // The check marks itself done just before it stores the link.
        await(() -> !AutoUpdate.LoadDownloadLink().isEmpty());
        assertEquals(activity.getExternalFilesDir(null) + "/download/", AutoUpdateDownloadConfig.downloadDirectory);
        // 1.10 is newer than 1.9
        assertEquals(AutoUpdate.UPDATE_AVAILABLE, AutoUpdate.GetStatus());
        // The stored link is the server's DOWNLOAD_URL, which points at its /apk path.
        assertEquals(server.url("/apk"), AutoUpdate.LoadDownloadLink());
        assertTrue(AutoUpdate.IsConnectedWifi());
        AutoUpdate.saveDownloadSize(AutoUpdate.LoadDownloadLink());
        // The server sends Content-Length equal to the APK length, so the saved size must match it
        // exactly.
        assertEquals(server.apk.length, AutoUpdate.loadDownloadSize());
    }

    @Test
    public void startUpdateGameDownloadsAndInstalls() throws Exception {
        AutoUpdate.StartUpdateGame(server.url("/apk"));
        // peek leaves the install intent queued, so getNextStartedActivity can still read it
        // below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(ResViewIds.updateProgressBar);
        // The bar's maximum is the downloaded byte count, and the full download fills it.
        assertEquals(server.apk.length, bar.getMax());
        assertEquals(server.apk.length, bar.getProgress());
        // The kB text uses integer division. For example, 40500 bytes gives 40500 / 1024 = 39,
        // shown as "39 kB".
        assertEquals(server.apk.length / 1024 + " kB", ((TextView) dialog.findViewById(ResViewIds.updateProgressText)).getText().toString());
        assertEquals("Downloading the update", ((TextView) dialog.findViewById(ResViewIds.updateTitle)).getText().toString());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as GloftAN2P.apk in the configured directory, at its full size.
        assertEquals(server.apk.length, new File(AutoUpdateDownloadConfig.downloadDirectory, "GloftAN2P.apk").length());
        assertEquals(AutoUpdate.UPDATE_READY, AutoUpdate.GetStatus());
        assertFalse(AutoUpdate.isDownloading());
    }

    @Test
    public void failedDownloadReportsError() throws Exception {
        // The server answers 404 for any path other than /check, /version and /apk, so this
        // download fails.
        AutoUpdate.StartUpdateGame(server.url("/gone.apk"));
        await(() -> AutoUpdate.GetStatus() == AutoUpdate.UPDATE_ERROR);
        // A failed download must not start the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pendingUpdateIsReportedWhileNoLaunchIsCounted() {
        AutoUpdateSettings.enabled = true;
        AutoUpdate.SetStatus(AutoUpdate.UPDATE_AVAILABLE);
        // While launchCounted is set, this call leaves the stored UPDATE_AVAILABLE reported as it
        // is.
        AutoUpdate.updateLaunchCounter(5);
        assertEquals(AutoUpdate.UPDATE_AVAILABLE, AutoUpdate.GetStatus());
        AutoUpdate.launchCounted = false;
        // With launchCounted cleared, a counter of 0 makes GetStatus report UPDATE_NONE even
        // though UPDATE_AVAILABLE is stored, as the check after switching off shows.
        AutoUpdate.updateLaunchCounter(0);
        assertEquals(AutoUpdate.UPDATE_NONE, AutoUpdate.GetStatus());
        // Switched off, the stored status is told as it is
        AutoUpdateSettings.enabled = false;
        assertEquals(AutoUpdate.UPDATE_AVAILABLE, AutoUpdate.GetStatus());
    }

    @Test
    public void backAsksToCancelAndPausesTheDownload() {
        UpdateDialog dialog = new UpdateDialog(activity, true);
        dialog.show();
        // Back does not close the dialog directly. It pauses the installer and opens a
        // confirmation dialog.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ApkInstaller.isPaused);
        AutoUpdateDialog confirm = (AutoUpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel the update?", shadowOf(confirm).getTitle().toString());
        // The negative button clears both the paused flag and UpdateDialog.busy once the looper
        // has run the click.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApkInstaller.isPaused);
        assertFalse(UpdateDialog.busy);
    }
}
