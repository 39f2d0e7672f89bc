package com.solsatra.android.GloftAN2P.solsatra.util;

import com.solsatra.android.GloftAN2P.UtilsWrapper;

/** The device id that the servers receive as x-up-gl-hdidfv: the game's HDIDFV. */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return UtilsWrapper.getHDIDFV();
    }
}
