/*
 * Popup dialog that maps each bound button to its callback and delivers clicks through a handler.
 * It keeps immersive full-screen mode on devices without a permanent menu key, and fades its
 * window in when shown.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

import java.util.HashMap;

public class SimplePopupDialog extends Dialog {
    Handler handler;
    HashMap viewCallbacks;
    /**
     * One listener serves all bound views and tells them apart by looking each view up in
     * viewCallbacks.
     */
    private final View.OnClickListener clickListener = new SimplePopupClickListener(this);

    public static void applyImmersiveMode(Window window) {
        if (!ViewConfiguration.get(AppContext.getInstance().getContext()).hasPermanentMenuKey()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected SimplePopupDialog(Context c) {
        super(c, android.R.style.Theme_NoTitleBar);
        this.viewCallbacks = new HashMap(10);
        // Created on the constructing thread, so callbacks run on that thread's looper.
        this.handler = new SimplePopupHandler(this);
    }

    protected void bindCallback(View view, SimplePopupCallback cb) {
        // Binding the same view again replaces its callback.
        this.viewCallbacks.put(view, cb);
        view.setOnClickListener(this.clickListener);
    }

    public void setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.gl_wp_simplePopupTitleTv);
        // Returns quietly if the content is not yet attached.
        if (tv == null) {
            return;
        }
        // Empty text hides the view; non-empty text does not make a hidden view visible again.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }
    }

    public void setMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.gl_wp_simplePopupMessageTv);
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on each focus gain so full-screen mode returns once the window has focus
            // again.
            applyImmersiveMode(getWindow());
        }
    }

    @Override
    public void show() {
        super.show();
        View root = getWindow().getDecorView();
        // Alpha starts at 0 after super.show and animates to 1 over 250 ms.
        root.setAlpha(0.0f);
        root.animate().alpha(1.0f).setDuration(250L);
    }
}
