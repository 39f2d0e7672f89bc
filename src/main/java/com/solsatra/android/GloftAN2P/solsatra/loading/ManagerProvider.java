/*
 * Attaches the shared LoadingIndicator singleton to an activity and hands it back typed as a
 * LoadingManager; repeated calls reattach the same instance.
 */
package com.solsatra.android.GloftAN2P.solsatra.loading;

import android.app.Activity;

import com.solsatra.android.GloftAN2P.solsatra.loading.impl.LoadingIndicator;

public class ManagerProvider {


    public static LoadingManager attachAndGet(Activity activity){
        LoadingIndicator.getInstance().attach(activity);
        return LoadingIndicator.getInstance();
    }

}
