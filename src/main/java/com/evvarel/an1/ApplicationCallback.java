/*
 * Receives the activity lifecycle events of an application, with each of the seven callbacks
 * implemented as a native method. The Java side holds only the Application passed to the
 * constructor and a boolean flag, and no Java code in the class reads either of them.
 */
package com.evvarel.an1;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ApplicationCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public native void onActivityCreated(Activity activity, Bundle savedInstanceState);

    @Override
    public native void onActivityDestroyed(Activity activity);

    @Override
    public native void onActivityPaused(Activity activity);

    @Override
    public native void onActivityResumed(Activity activity);

    @Override
    public native void onActivitySaveInstanceState(Activity activity, Bundle outState);

    @Override
    public native void onActivityStarted(Activity activity);

    @Override
    public native void onActivityStopped(Activity activity);

    private Application application;

    private boolean fired;

    public ApplicationCallback(Application application) {
        this.application = application;
    }
}
