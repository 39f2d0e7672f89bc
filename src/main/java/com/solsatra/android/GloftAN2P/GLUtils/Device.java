package com.solsatra.android.GloftAN2P.GLUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Device identity: the HDIDFV, an id made for this install, and the device's region.
 */
public class Device {
    /** Version of the HDIDFV scheme, kept beside the id in the shared store. */
    static final String HDIDFV_VERSION = "1";

    public static String getHDIDFV() {
        return UUID.randomUUID().toString();
    }

    public static String getHDIDFVVersion() {
        return HDIDFV_VERSION;
    }

    /** The SIM's or network's country, else the locale's, as an upper-case ISO code. */
    public static String retrieveDeviceRegion() {
        TelephonyManager telephony = (TelephonyManager) SUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony == null ? null : telephony.getSimCountryIso();
        if ((region == null || region.isEmpty()) && telephony != null)
            region = telephony.getNetworkCountryIso();
        if (region == null || region.isEmpty())
            region = Locale.getDefault().getCountry();
        return region.toUpperCase(Locale.ROOT);
    }
}
