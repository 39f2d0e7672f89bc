/*
 * Forwards each battery-changed broadcast to the engine as the level and a charging flag.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells the engine the battery level and whether it charges.
 */
public class UtilsBatteryStateReceiver extends BroadcastReceiver {
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // FULL counts as charging, so a plugged-in device at 100% reports true; a missing extra
        // gives -1, which matches neither status, so false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        JNIBridge.NativeOnBatteryStateChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
    }
}
