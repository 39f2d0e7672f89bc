/*
 * Serves as a Runnable, a click listener and an attach-state listener, with all four handlers
 * implemented natively. The constructor keeps the activity and a root ViewGroup only through weak
 * references, so holding this callback does not stop them from being garbage collected. The other
 * fields hold a try count, a deadline, a click flag and a stage for the handlers, and v stays null
 * after construction.
 */
package com.evvarel.an1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class LogoCallback implements Runnable, View.OnClickListener, View.OnAttachStateChangeListener {

    @Override
    public native void run();

    @Override
    public native void onViewAttachedToWindow(View view);

    @Override
    public native void onViewDetachedFromWindow(View view);

    @Override
    public native void onClick(View view);

    private int tries;

    private long deadline;

    // activity, root group and view references, read by the native code
    private WeakReference a;

    private WeakReference r;

    private WeakReference v;

    private boolean clicked;

    private int stage;

    public LogoCallback(Activity activity, ViewGroup group) {
        a = new WeakReference(activity);
        r = new WeakReference(group);
    }
    
}
