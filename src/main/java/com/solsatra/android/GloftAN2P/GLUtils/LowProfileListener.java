package com.solsatra.android.GloftAN2P.GLUtils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps the game in immersive mode: hides the system bars and hides them again when they come
 * back, as after a swipe or a volume key.
 */
public class LowProfileListener {

    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Applies immersive mode on the UI thread and re-applies it whenever the bars show. */
    public static void ActivateImmersiveMode(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getWindow() == null)
                    return;
                final View decor = activity.getWindow().getDecorView();
                decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                            MakeImmersive(activity);
                    }
                });
                MakeImmersive(activity);
            }
        });
    }

    /** Must run on the UI thread. */
    public static void MakeImmersive(Activity activity) {
        if (activity.getWindow() != null)
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /** Volume keys bring the system bars back: hide them again shortly after. */
    public static void onKeyDown(final Activity activity, int keyCode) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && activity.getWindow() != null) {
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MakeImmersive(activity);
                }
            }, 500);
        }
    }
}
