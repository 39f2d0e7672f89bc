package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Units and device state of the wrapper: dp to pixels, the network's type and state, the device
 * language and the subscriber number.
 */
public class DeviceHelper {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_OTHER = 2;

    private static final DeviceHelper instance = new DeviceHelper();

    private Context context;

    public static DeviceHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context context() {
        return context != null ? context : AppContext.getInstance().getContext();
    }

    /** dp to pixels at the density of the app's display. */
    public float toPixels(float dp) {
        return dp * context().getResources().getDisplayMetrics().density;
    }

    public float dpToPx(float dp) {
        return toPixels(dp);
    }

    /** NETWORK_NONE without a connected network, else NETWORK_WIFI or NETWORK_OTHER. */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_OTHER;
    }

    public boolean isNetworkAvailable() {
        return getNetworkType() != NETWORK_NONE;
    }

    public boolean hasNetwork() {
        return isNetworkAvailable();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The line number of the SIM, or "" when there is none or it may not be read. */
    public String getSubscriberNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony != null ? telephony.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getSubscriptionNumber() {
        return getSubscriberNumber();
    }
}
