/*
 * On each broadcast it gets, tells the engine whether the active network is connected.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine when the connection comes or goes.
 */
public class UtilsNetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no active network the info is null, which is reported as disconnected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        JNIBridge.NativeOnNetworkStateChanged(info != null && info.isConnected());
    }
}
