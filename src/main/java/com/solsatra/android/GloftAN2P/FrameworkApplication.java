/*
 * Application subclass that keeps the application Context in a static field and loads the app's
 * configuration singletons in onCreate. getContext() returns that context, or throws
 * MissingContextException if the field is still null. getContext(Activity) fills the field from an
 * activity's application context when it is still empty, which lets code that runs before onCreate
 * obtain a context.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

public class FrameworkApplication extends Application {

    /**
     * Unchecked, so callers of getContext need no throws clause or try block.
     */
    static class MissingContextException extends RuntimeException {

        public MissingContextException(final String message) {
            super(message);
        }
    }

    private static Context context = null;

    public FrameworkApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls below, so getContext() already succeeds while they run.
        FrameworkApplication.context = getApplicationContext();
        // Every process loads the configuration here, whichever component Android starts it at.
        AppContext.getInstance().init(FrameworkApplication.context);
        InterfaceConfigManager.load(FrameworkApplication.context);
        FeatureConfig.load(FrameworkApplication.context);
        AppConstants.configureStore();
        WrapperStrings.getInstance().init(FrameworkApplication.context);
    }

    public static Context getContext() {
        if (FrameworkApplication.context != null) {
            return FrameworkApplication.context;
        }
        throw new MissingContextException("getContext() FrameworkApplication.context == null");
    }

    /**
     * Seeds the field from the activity only while it is still null; once it is set, the activity
     * argument is ignored and the stored context is returned.
     */
    public static Context getContext(Activity activity) {
        if (FrameworkApplication.context == null) {
            FrameworkApplication.context = activity.getApplicationContext();
            // The field stays null if getApplicationContext returns null, and this throws instead
            // of returning null.
            if (FrameworkApplication.context == null) {
                throw new MissingContextException("getContext(Activity) FrameworkApplication.context == null");
            }
        }
        return FrameworkApplication.context;
    }
}
