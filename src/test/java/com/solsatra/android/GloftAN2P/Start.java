package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/**
 * Starts the program with Robolectric standing in for Android: starts the refusing DRM stand-in
 * where the shipped config points, launches the manifest's launcher activity as Android would and
 * prints the popup that it shows; when it hands over to the game, takes the game through create,
 * resume, pause, resume and destroy, and prints what its screen holds. Run by the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The DRM and subscription checks ask the refusing stand-in, on the address that the shipped config names.
        HttpServer drm = stubs.DrmServer.start(new URL(FeatureConfig.getDRMAPI()).getPort());
        try {
            launch();
        } finally {
            drm.stop(0);
        }
    }

    private void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        if (type != MainActivity.class) {
            // The launcher runs the wrapper's checks off the UI thread, then hands over to the game.
            Activity launcher = Robolectric.buildActivity(type, launch).setup().get();
            Intent next = null;
            Dialog popup = null;
            for (int i = 0; i < 300 && next == null && popup == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                next = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest.isShowing() && latest.findViewById(R.id.gl_wp_popupTitleTv) != null)
                    popup = latest;
            }
            if (next == null) {
                if (popup != null)
                    System.out.println("the launcher shows a popup: title \"" + text(popup, R.id.gl_wp_popupTitleTv) + "\", message \""
                            + text(popup, R.id.gl_wp_popupMessageTv) + "\", button \"" + text(popup, R.id.gl_wp_popupButtonRight) + "\"");
                System.out.println("the launcher did not hand over to the game: the game is not reached");
                return;
            }
            System.out.println("handed over to " + next.getComponent().getClassName());
            launch = next;
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch);
        controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        System.out.println("created, resumed");
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        print(controller.get().getWindow().getDecorView(), "");
        controller.pause();
        System.out.println("paused");
        controller.resume();
        System.out.println("resumed");
        controller.pause().stop().destroy();
        System.out.println("destroyed");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + Integer.toHexString(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
