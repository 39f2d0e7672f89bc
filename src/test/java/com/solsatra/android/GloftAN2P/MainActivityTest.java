/*
 * Robolectric tests for MainActivity's start-up guards, its lifecycle effects on stored state and
 * receivers, and what it passes on to the native engine. ShadowJNIBridge replaces two JNIBridge
 * natives with recorders that append a line to a static list, so tests assert exactly what reached
 * the engine; clear empties that list before each test. Safe-mode state is read back from
 * SharedPreferences files through prefs, and the other tests drive MainActivity through an
 * ActivityController or a shadowed display.
 */
package com.solsatra.android.GloftAN2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

import com.solsatra.android.GloftAN2P.PackageUtils.JNIBridge;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The Config annotation installs ShadowJNIBridge for every test here, so the two shadowed natives
 * are recorded instead of called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowJNIBridge.class)
public class MainActivityTest {

    /** Records what reaches the engine. */
    @Implements(JNIBridge.class)
    public static class ShadowJNIBridge {
        /**
         * Static and shared by all tests, which is why clear empties it; entries read like
         * "surface 1280x800" or "touch 0".
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void NativeSurfaceChanged(Surface surface, int width, int height) {
            calls.add("surface " + width + "x" + height);
        }

        @Implementation
        protected static void NativeOnTouch(int action, int pointerId, float x, float y) {
            // Only the action is recorded; pointer id and coordinates are ignored.
            calls.add("touch " + action);
        }
    }

    @Before
    public void clear() {
        WrapperStartTest.checksOff();
        ShadowJNIBridge.calls.clear();
    }

    private static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void safeModeCounterAndCrashFlag() {
        // Stored before create so MainActivity finds a counter of 1 and a set exception flag when
        // it starts.
        prefs("safemode-counter").edit().putInt("safemode-counter", 1).commit();
        prefs("exception").edit().putBoolean("exception", true).commit();
        // The earlier default handler is kept for restoring, and the test's own handler collects
        // throwables so the chained call can be checked.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The flag left by a run that never paused turns safe mode on and is cleared.
        assertTrue(prefs("safemode").getBoolean("safemode", false));
        assertFalse(prefs("exception").getBoolean("exception", true));
        // Create raised the counter from 1 to 2; at 4, further below, it stays unchanged.
        assertEquals(2, prefs("safemode-counter").getInt("safemode-counter", -1));
        // An uncaught exception turns safe mode on and still reaches the earlier handler.
        prefs("safemode").edit().clear().commit();
        RuntimeException crash = new RuntimeException();
        // Calls the handler MainActivity installed during create directly, rather than letting a
        // thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restored at once so later tests run with the original handler.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertTrue(prefs("safemode").getBoolean("safemode", false));
        assertEquals(List.of(crash), crashes);

        // While resumed the exception flag is true and pause clears it, so a run that ends without
        // a pause leaves it true for the next create.
        controller.start().resume();
        assertTrue(prefs("exception").getBoolean("exception", false));
        controller.pause();
        assertFalse(prefs("exception").getBoolean("exception", true));

        // Past 3 the counter is left alone; no stored counter stays absent.
        prefs("safemode-counter").edit().putInt("safemode-counter", 4).commit();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(4, prefs("safemode-counter").getInt("safemode-counter", -1));
        prefs("safemode-counter").edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).create();
        // With no counter stored, create does not write one.
        assertFalse(prefs("safemode-counter").contains("safemode-counter"));
    }

    @Test
    public void galaxyNexusFocusChangesPauseAndResume() {
        // The focus handling checked below depends on this device model.
        ShadowBuild.setModel("Galaxy Nexus");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The number of receivers matching the connectivity action shows whether MainActivity's
        // receivers are registered.
        Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Focus lost and regained without a pause: the receivers are there once.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size());
        // Focus lost before a pause: the regain, not the resume, registers them again.
        controller.windowFocusChanged(false).pause().resume();
        // Pausing after the focus loss unregisters them, and resume alone does not bring them
        // back.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size());
        controller.windowFocusChanged(true);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size());
    }

    @Test
    public void duplicateLauncherStartFinishes() {
        // Cleared first so the check below shows the finishing activity never set the static
        // instance.
        MainActivity.instance = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN));
        // A MAIN launch that is not the task root is handled as a second launcher start, and
        // create finishes the activity.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(MainActivity.instance);
    }

    @Test
    public void screenOrientation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Natural portrait (a phone): turned to ROTATION_90 it is wider than tall.
        display.setRotation(Surface.ROTATION_90);
        display.setWidth(2400);
        display.setHeight(1080);
        // Rotation 90 with width above height gives 0; rotation 180 on the same display with
        // height above width gives 9.
        assertEquals(0, activity.computeScreenOrientation());
        display.setRotation(Surface.ROTATION_180);
        display.setWidth(1080);
        display.setHeight(2400);
        assertEquals(9, activity.computeScreenOrientation());
        // Natural landscape (a tablet).
        display.setRotation(Surface.ROTATION_0);
        display.setWidth(1280);
        display.setHeight(800);
        // With a landscape natural shape, rotation 0 and width above height also give 0, and
        // rotation 270 with height above width gives 9, so the result follows rotation together
        // with the measured shape.
        assertEquals(0, activity.computeScreenOrientation());
        display.setRotation(Surface.ROTATION_270);
        display.setWidth(800);
        display.setHeight(1280);
        assertEquals(9, activity.computeScreenOrientation());
    }

    @Test
    public void inputIsDroppedUntilReady() {
        // Built but not created, so the touch returns false and nothing reaches the engine.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertFalse(controller.get().onTouchEvent(down));
        assertTrue(ShadowJNIBridge.calls.isEmpty());

        controller.setup();
        // After setup the same event is consumed and forwarded as action 0, ACTION_DOWN.
        assertTrue(controller.get().onTouchEvent(down));
        assertEquals(List.of("touch 0"), ShadowJNIBridge.calls);
    }

    @Test
    public void surfaceChangedPassesOnlyLandscape() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceView view = new SurfaceView(activity);
        // Of the three sizes only 1280x800, wider than tall, reaches the engine; 800x1280 and the
        // square 1000x1000 are dropped.
        activity.surfaceChanged(view.getHolder(), 0, 800, 1280);
        activity.surfaceChanged(view.getHolder(), 0, 1000, 1000);
        activity.surfaceChanged(view.getHolder(), 0, 1280, 800);
        assertEquals(List.of("surface 1280x800"), ShadowJNIBridge.calls);
    }
}
