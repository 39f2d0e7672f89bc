/*
 * Tests the wrapper update check that ToastActivity runs. FeatureConfig.updatingApi is pointed at
 * a local AutoUpdateServer, or at a TrackingServer for failures. The flow is followed through the
 * update PopupDialog, the mobile data SimplePopupDialog, the download, the install intent and the
 * process kill; a failed check falls back to launching MainActivity. The check answers
 * asynchronously and posts back to the main thread, so await polls the main looper with real
 * sleeps. FeatureConfig fields are static and persist across tests, so setUp enables updating and
 * tearDown turns it off, destroys the activity and stops the server.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.ToastActivity;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android2d.AutoUpdate.AutoUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

import stubs.AutoUpdateServer;
import stubs.TrackingServer;

/** The wrapper's update check, run from the launcher against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private AutoUpdateServer server;
    /**
     * The controller is kept so that tearDown can destroy whichever activity the test built.
     */
    private ActivityController<ToastActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server offers 1.0.10 as the available version in its /check and /version answers.
        server = new AutoUpdateServer("1.0.10");
        AppConstants.delayMillis = 0;
        WrapperStartTest.checksOff();
        ReflectionHelpers.setStaticField(FeatureConfig.class, "updatingEnabled", true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(FeatureConfig.class, "updatingEnabled", false);
        if (controller != null)
            controller.destroy();
        server.stop();
    }

    private ToastActivity start(String query) {
        // The #KEY# and #WRAPPER_VERSION# placeholders are left for the updater to fill in. The
        // query is appended verbatim, so "&mandatory=1" makes the server add its X-Mandatory
        // header.
        ReflectionHelpers.setStaticField(FeatureConfig.class, "updatingApi", server.url("/version?key=#KEY#&wrapper=#WRAPPER_VERSION#" + query));
        controller = Robolectric.buildActivity(ToastActivity.class).setup();
        return controller.get();
    }

    /** Idles the main looper until the condition gives a value (not false), for up to 6 s. */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        // The loop runs at most 300 times with 20 ms sleeps, about 6 s. It stops at the first
        // value that is neither null nor Boolean.FALSE. On timeout it returns the last value,
        // which may still be null or false, so callers assert on the result.
        T value = null;
        for (int i = 0; i < 300 && (value == null || Boolean.FALSE.equals(value)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.get();
            Thread.sleep(20);
        }
        return value;
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // A dialog counts only if the latest dialog is of the asked type and is showing, so a
        // previous dialog of another type does not end the wait.
        return type.cast(await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null));
    }

    @Test
    public void olderVersionShowsTheDialogAsksAboutMobileDataDownloadsAndInstalls() throws Exception {
        ToastActivity activity = start("");
        PopupDialog update = awaitDialog(PopupDialog.class);
        assertNotNull("the update dialog shows", update);
        // A non-mandatory update keeps the left button layout visible, and the right button
        // accepts the update.
        assertEquals(View.VISIBLE, update.findViewById(R.id.gl_wp_popupButtonLayoutLeft).getVisibility());
        update.findViewById(R.id.gl_wp_popupButtonRight).performClick();
        // Robolectric's network is mobile data: the download is asked for first.
        SimplePopupDialog mobile = awaitDialog(SimplePopupDialog.class);
        assertNotNull("the mobile data question shows", mobile);
        mobile.findViewById(R.id.gl_wp_simplePopupRightButton).performClick();
        // The install intent only starts once the download has finished, so the test waits for it
        // rather than reading it at once.
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The APK is handed over through the app's own content provider authority, under
        // update/update.apk.
        assertEquals("content://com.solsatra.android.GloftAN2P.provider/update/update.apk", install.getData().toString());
        // A progress of 100 means the download reached its end before the installer was started.
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.gl_wp_popupProgressBar)).getProgress());
        // The process kill comes after the install intent, so it is awaited on its own.
        assertTrue("the app ends for the installer", await(() -> ShadowProcess.wasKilled(Process.myPid())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mandatoryUpdateHasNoLaterButton() throws Exception {
        ToastActivity activity = start("&mandatory=1");
        PopupDialog update = awaitDialog(PopupDialog.class);
        assertNotNull("the update dialog shows", update);
        // A mandatory update hides the whole left layout, so the user cannot defer it.
        assertEquals(View.GONE, update.findViewById(R.id.gl_wp_popupButtonLayoutLeft).getVisibility());
        assertFalse(((TextView) update.findViewById(R.id.gl_wp_popupMessageTv)).getText().toString().isEmpty());
        // The short sleep and idle give a started game time to show up, so the null check means
        // the launcher really held it back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the game waits behind it", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void answerWithoutVersionFailsTheCheckAndTheGameStarts() throws Exception {
        TrackingServer other = new TrackingServer(0);
        try {
            // The tracking stand-in as the update server: a 503 with no body, then a body with
            // no download link.
            other.failNext(503);
            for (String api : new String[] {"/assign_global_id/?key=#KEY#", "/consent/u?key=#KEY#"}) {
                ReflectionHelpers.setStaticField(FeatureConfig.class, "updatingApi", other.url() + api);
                controller = Robolectric.buildActivity(ToastActivity.class).setup();
                Intent game = await(() -> shadowOf(controller.get()).getNextStartedActivity());
                assertNotNull(api, game);
                assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
                // Each activity is destroyed before the next one is built, because the loop reuses
                // the one controller field.
                controller.destroy();
            }
            // The field is cleared so tearDown does not destroy the last activity a second time.
            controller = null;
        } finally {
            other.stop();
        }
    }

    @Test
    public void postDownloadSavesTheAnswerToItsBody() throws Exception {
        AppUpdater updater = new AppUpdater();
        // POST is required because the server answers /check with its version line only for POST.
        // Any other method gets an "Error" body.
        updater.setRequestMethod(HttpMethod.POST);
        // The stand-in's /check answers its version line to a POST only.
        new ApkDownloadTask(updater).downloadFile(server.url("/check?key=1"));
        assertFalse(updater.isFailed());
        assertTrue(new String(Files.readAllBytes(Paths.get(updater.tmpPath))).startsWith("[VERSION_AVAILABLE]=1.0.10"));
    }

    @Test
    public void versionsCompareByNumberNotText() {
        // Parts compare as numbers: 10 beats 9 although "1.10" sorts below "1.9" as text. A
        // missing part counts as zero, so "2.0" equals "2.0.0".
        assertTrue(AutoUpdate.compareVersions("1.10", "1.9") > 0);
        assertTrue(AutoUpdate.compareVersions("1.0.9", "1.0.10") < 0);
        assertEquals(0, AutoUpdate.compareVersions("2.0", "2.0.0"));
    }
}
