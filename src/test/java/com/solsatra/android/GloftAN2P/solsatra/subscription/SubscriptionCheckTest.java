/*
 * Runs the launcher with only the subscription check on, against a DrmServer on a free port that
 * refuses the check, and checks which popup appears and what its button does. setUp sets a zero
 * delay, turns every check off, turns subscription back on, and points subscriptionApi at the
 * server with #CLIENT_ID#, #PUBLIC_KEY#, #PHONE_LANGUAGE# and #HDIDFV# markers. tearDown turns
 * subscription off again, destroys the activity if one was started, and stops the server. The
 * await calls return what their supplier yields: the latest dialog once it has the wanted type,
 * otherwise null, which makes the next assertion fail. The last test calls the validator directly,
 * with no activity.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import static com.solsatra.android.GloftAN2P.solsatra.update.UpdaterTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.ToastActivity;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;
import com.solsatra.android.GloftAN2P.solsatra.util.SecureStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The subscription check, run from the launcher against the refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckTest {
    private HttpServer server;
    /**
     * Kept so tearDown can destroy it; it stays null in a test that never starts the activity.
     */
    private ActivityController<ToastActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = stubs.DrmServer.start(0);
        AppConstants.delayMillis = 0;
        WrapperStartTest.checksOff();
        ReflectionHelpers.setStaticField(FeatureConfig.class, "subscriptionEnabled", true);
        ReflectionHelpers.setStaticField(FeatureConfig.class, "subscriptionApi", "http://127.0.0.1:" + server.getAddress().getPort()
                + "/subscription?client=#CLIENT_ID#&key=#PUBLIC_KEY#&lang=#PHONE_LANGUAGE#&device=#HDIDFV#");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(FeatureConfig.class, "subscriptionEnabled", false);
        if (controller != null)
            controller.destroy();
        server.stop(0);
    }

    private ToastActivity start() {
        controller = Robolectric.buildActivity(ToastActivity.class).setup();
        return controller.get();
    }

    @Test
    public void refusedSubscriptionShowsTheErrorPopupWhoseButtonEndsTheApp() throws Exception {
        ToastActivity activity = start();
        // Waits for the latest dialog to be a PopupDialog in particular and returns it.
        PopupDialog popup = (PopupDialog) await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("the error popup shows", popup);
        popup.findViewById(R.id.gl_wp_popupButtonRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The error popup's right button both finishes the activity and kills the app's process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull("the game is never reached", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheDialogThatLeadsToWifiSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The active network is cleared before launch, so the check finds no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ToastActivity activity = start();
        SimplePopupDialog dialog = (SimplePopupDialog) await(() -> ShadowDialog.getLatestDialog() instanceof SimplePopupDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("the no-network dialog shows", dialog);
        dialog.findViewById(R.id.gl_wp_simplePopupRightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Wi-Fi settings intent is started from the application, so it is recorded on the
        // application's shadow, not the activity's.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        assertNull("the game is never reached", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiryRuleHoldsAfterARefusal() {
        SubscriptionValidator validator = new SubscriptionValidator();
        // parseTime returns -1 when a date cannot be parsed.
        assertEquals("a bad date never passes", -1, validator.parseTime("not a date"));
        // A window saved by an earlier success is trusted while the server has not been asked again...
        SecureStore store = SecureStore.getInstance();
        LocalStorage saved = LocalStorage.getInstance();
        long now = SystemClock.elapsedRealtime();
        // The saved window is encrypted with SecureStore under keys ending in 1234: the current
        // elapsed time, an expiry 3,600,000 ms (one hour) later, a far-off expiry date, and
        // force-check "no". Together these make online validation unnecessary.
        saved.put("AYCE_CurrentTime1234", store.encrypt(now + ""));
        saved.put("AYCE_ExpireTime1234", store.encrypt(now + 3_600_000 + ""));
        saved.put("AYCE_ExpireDate1234", store.encrypt("2999-01-01 00:00:00"));
        saved.put("AYCE_ForceCheck1234", store.encrypt("no"));
        assertFalse(validator.needsOnlineValidation());
        // ...but a refused check makes the next launch ask the server again.
        assertFalse(validator.validateFromServer());
        assertNotEquals(SubscriptionError.ERROR_NONE, validator.getError());
        assertTrue(validator.needsOnlineValidation());
        // A licence listed as expired fails even offline.
        saved.put("AYCE_LicenseExpiredPids1234", store.encrypt("7,1000"));
        assertTrue(validator.isLicenseExpired());
        assertEquals(SubscriptionError.ERROR_LICENSE_EXPIRED, validator.getError());
    }
}
