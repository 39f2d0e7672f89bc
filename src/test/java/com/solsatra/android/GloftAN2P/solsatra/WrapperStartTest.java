/*
 * Launches the launcher activity, ToastActivity, and waits for its start sequence to either start
 * MainActivity or show a popup. That sequence runs on its own thread, so each wait sleeps in 20 ms
 * steps and idles the main looper to run what the thread posted. The steps are capped: 100 steps
 * is about 2 s and 150 steps about 3 s. checksOff is shared with SubscriptionCheckTest, which
 * turns it all off and then turns one check back on. The reflected FeatureConfig fields are static
 * and outlive a test, so the DRM test turns drmEnabled off again in a finally block.
 */
package com.solsatra.android.GloftAN2P.solsatra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.sun.net.httpserver.HttpServer;

/** The wrapper's start, from the launcher activity through the loading controller's sequence. */
@RunWith(RobolectricTestRunner.class)
public class WrapperStartTest {

    /**
     * The shipped config keeps the DRM, subscription and time checks on: a test that needs the game
     * or one check alone turns them off by its own call.
     */
    public static void checksOff() {
        // The field names must match FeatureConfig's private static booleans exactly, because
        // ReflectionHelpers looks them up by name.
        for (String check : new String[] {"drmEnabled", "subscriptionEnabled", "hasTimeControl"})
            ReflectionHelpers.setStaticField(FeatureConfig.class, check, false);
    }

    @Test
    public void allFeaturesOffReachesMainActivity() throws Exception {
        checksOff();
        // A zero delay keeps the test from waiting out the configured logo display time.
        AppConstants.delayMillis = 0;
        org.robolectric.android.controller.ActivityController<ToastActivity> controller =
                Robolectric.buildActivity(ToastActivity.class).setup();
        ToastActivity activity = controller.get();
        Intent next = null;
        // The loop stops as soon as a started activity is recorded, or after 100 tries of 20 ms
        // each.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the sequence starts the game", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sequence's thread finishes the launcher just after it starts the game.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++)
            Thread.sleep(20);
        assertTrue(activity.isFinishing());
        // Destroying the controller ends the activity's lifecycle before the next test.
        controller.destroy();
    }

    @Test
    public void drmOnShowsTheDrmPopupAndNeverTheGame() throws Exception {
        // Port 0 lets the system choose a free port; the actual port is read back when the DRM URL
        // is built.
        HttpServer server = stubs.DrmServer.start(0);
        try {
            AppConstants.delayMillis = 0;
            // All checks go off first and DRM alone comes back on, so only the DRM path can stop
            // the game.
            checksOff();
            ReflectionHelpers.setStaticField(FeatureConfig.class, "drmEnabled", true);
            ReflectionHelpers.setStaticField(FeatureConfig.class, "drmApi",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/drm");
            org.robolectric.android.controller.ActivityController<ToastActivity> controller =
                    Robolectric.buildActivity(ToastActivity.class).setup();
            ToastActivity activity = controller.get();
            // The loop waits up to 150 tries of 20 ms each for the sequence to show any dialog.
            for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("the DRM popup shows", ShadowDialog.getLatestDialog());
            assertNull("the game is not reached", shadowOf(activity).getNextStartedActivity());
            // Its button ends the app.
            ShadowDialog.getLatestDialog().findViewById(R.id.gl_wp_popupButtonRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // ShadowProcess records the kill, so the test can see that the app's own process was
            // ended.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            controller.destroy();
        } finally {
            // The finally block runs even when an assertion fails, so later tests never start with
            // DRM on or with the server still bound.
            ReflectionHelpers.setStaticField(FeatureConfig.class, "drmEnabled", false);
            server.stop(0);
        }
    }
}
