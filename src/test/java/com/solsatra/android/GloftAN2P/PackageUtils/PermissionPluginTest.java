/*
 * Robolectric tests for PermissionPlugin's blocking permission requests, which the game makes on
 * its own thread while dialogs and PermissionActivity run on the main thread. Each request runs on
 * a thread from game; dialog waits for a new AlertDialog and checks its title and message, and
 * press checks a button's label and clicks it. answer takes the start MainActivity made for
 * PermissionActivity, builds that screen, grants or denies, sets the rationale flag and returns
 * the result to MainActivity. lastDialog lets dialog tell a freshly shown dialog from the previous
 * one.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** PermissionPlugin's blocking requests, answered through PermissionActivity and the plugin host. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private MainActivity main;
    /**
     * The dialog returned by the last dialog call; reset each test so the first wait accepts any
     * dialog.
     */
    private AlertDialog lastDialog;

    @Before
    public void startGame() {
        WrapperStartTest.checksOff();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lastDialog = null;
    }

    /**
     * Up to 1000 rounds of draining the main looper and sleeping 10 ms, about ten seconds before
     * the final assertion fails.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the next dialog and checks its title and message. */
    private AlertDialog dialog(int titleId, int messageId) throws InterruptedException {
        // Comparing with lastDialog stops a previous dialog, still the latest one recorded, from
        // satisfying the wait.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != lastDialog);
        lastDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lastDialog.isShowing());
        // The title is a custom TextView, so it is read through getCustomTitleView.
        assertEquals(main.getString(titleId), ((TextView) shadowOf(lastDialog).getCustomTitleView()).getText().toString());
        assertEquals(main.getString(messageId), shadowOf(lastDialog).getMessage().toString());
        return lastDialog;
    }

    private void press(AlertDialog dialog, int which, int labelId) throws InterruptedException {
        assertEquals(main.getString(labelId), dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Idles the looper so work posted by the click runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to PermissionActivity, whose result goes back through MainActivity. */
    private void answer(String permission, boolean grant, boolean rationaleAfter) throws InterruptedException {
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // While the system prompt is outstanding IsWaitingforRequest reports 1; it is back to 0
        // once a request ends.
        assertEquals(1, PermissionPlugin.IsWaitingforRequest());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // PermissionActivity is started for result with code 700 and the permission in the
        // permissionType extra.
        assertEquals(700, started.requestCode);
        assertEquals(permission, started.intent.getStringExtra("permissionType"));
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started.intent).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationaleAfter);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // PermissionActivity returns 1 on a grant and 2 on a denial.
        assertEquals(grant ? 1 : 2, shadowOf(screen).getResultCode());
        // The result goes back through MainActivity, the path a real system answer would take.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        // The system request of PermissionActivity is logged as a start too.
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
    }

    /**
     * Runs a request on its own thread, because the request does not return until dialogs and the
     * permission screen answer.
     */
    private static Thread game(Runnable request) {
        Thread thread = new Thread(request);
        thread.start();
        return thread;
    }

    @Test
    public void requestPermissionRetriesAndOffersSettings() throws Exception {
        String camera = Manifest.permission.CAMERA;
        // Starts at -1 so a request that never returned is distinguishable from 0 or 1.
        AtomicInteger result = new AtomicInteger(-1);
        Thread thread = game(() -> result.set(PermissionPlugin.requestCameraPermission(true)));
        press(dialog(R.string.CAMERA_ACTIVATE_TEXT, R.string.CAMERA_ASK_PERMISSION_POPUP_TEXT), AlertDialog.BUTTON_POSITIVE, R.string.BTN_OK);
        // Denied with the rationale flag true, so the plugin offers a Retry dialog with the
        // system-denied text.
        answer(camera, false, true);
        // Refused once: Retry asks the system again.
        AlertDialog retry = dialog(R.string.CAMERA_ACTIVATE_TEXT, R.string.CAMERA_SYSTEM_DENIED_POPUP_TEXT);
        assertEquals(main.getString(R.string.BTN_CANCEL), retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(retry, AlertDialog.BUTTON_POSITIVE, R.string.PERMISSION_REQUIRED_POPUP_BTN_ALLOW);
        answer(camera, true, false);
        thread.join(5000);
        // Granted on retry, the request returns 1 and nothing is left waiting.
        assertEquals(1, result.get());
        assertEquals(0, PermissionPlugin.IsWaitingforRequest());
        assertTrue(PermissionPlugin.isCameraPermissionEnabled());

        // Refused with "never ask again": the settings dialog, and 0.
        String microphone = Manifest.permission.RECORD_AUDIO;
        thread = game(() -> result.set(PermissionPlugin.requestMicrophonePermission(false)));
        press(dialog(R.string.MICROPHONE_ACTIVATE_TEXT, R.string.MICROPHONE_ASK_PERMISSION_POPUP_TEXT), AlertDialog.BUTTON_POSITIVE, R.string.BTN_OK);
        // Denied with the rationale flag false, the never-ask-again state, so the next dialog
        // points to the app's settings.
        answer(microphone, false, false);
        press(dialog(R.string.MICROPHONE_ACTIVATE_TEXT, R.string.MICROPHONE_DENIED_ON_PLAY_POPUP_TEXT), AlertDialog.BUTTON_POSITIVE, R.string.permission_settings);
        thread.join(5000);
        // Choosing settings returns 0, and MainActivity starts the application-details settings
        // screen for this package.
        assertEquals(0, result.get());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + main.getPackageName(), settings.intent.getDataString());
        assertFalse(PermissionPlugin.isMicrophonePermissionEnabled());

        // Asked again later: no prompt, the settings dialog only when the caller forces it.
        assertEquals(0, PermissionPlugin.requestMicrophonePermission(false));
        // With false no PermissionActivity start and no waiting state follow.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals(0, PermissionPlugin.IsWaitingforRequest());
        // With true the settings dialog appears again; Cancel ends the request without opening
        // settings.
        thread = game(() -> result.set(PermissionPlugin.requestMicrophonePermission(true)));
        press(dialog(R.string.MICROPHONE_ACTIVATE_TEXT, R.string.MICROPHONE_DENIED_ON_PLAY_POPUP_TEXT), AlertDialog.BUTTON_NEGATIVE, R.string.BTN_CANCEL);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void notificationPermissionAtLaunch() throws Exception {
        String notifications = Manifest.permission.POST_NOTIFICATIONS;
        // Notifications are switched off in the shadow NotificationManager, so
        // isNotificationPermissionEnabled reads false.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(PermissionPlugin.isNotificationPermissionEnabled());
        // Never asked: not yet counted as a manual denial.
        assertFalse(PermissionPlugin.HasDeniedForPermission(notifications));

        // First launch: the system prompt at once; a refusal is counted.
        PermissionPlugin.RequestNotificationPermisisonAtLaunchAsync();
        answer(notifications, false, true);
        // The denial is recorded after the result arrives on the main thread, so the test waits
        // for it rather than checking at once.
        waitUntil(() -> PermissionPlugin.BeenDenied1Time(notifications));

        // Next launch: the dialog first, then the prompt again.
        PermissionPlugin.RequestNotificationPermisisonAtLaunchAsync();
        press(dialog(R.string.NOTIFICATION_ACTIVATE_TITLE, R.string.NOTIFICATION_DENIED_ON_PLAY_POPUP_TEXT), AlertDialog.BUTTON_POSITIVE, R.string.PERMISSION_REQUIRED_POPUP_BTN_ALLOW);
        answer(notifications, true, false);
        waitUntil(() -> PermissionPlugin.HasAllowedForPermission(notifications));
        // Refused once after a prompt, then allowed: a manual denial before.
        assertTrue(PermissionPlugin.NotificationHasDeniedManualBefore(notifications));
        // Nothing is left waiting once the launch request completes.
        assertEquals(0, PermissionPlugin.IsWaitingforRequest());
    }
}
