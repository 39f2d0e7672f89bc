package com.solsatra.android.GloftAN2P.solsatra.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsatra.android.GloftAN2P.UtilsWrapper;

/**
 * The wrapper's context and its content values: GAME-IGP-CODE, CLIENT-ID, SUB-CLIENT-ID and the
 * others are the application's meta-data in the manifest.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    /** The activity in front, which the wrapper's screens set as they open. */
    public static Activity activity;

    public static AppContext getInstance() {
        return instance;
    }

    public static void setActivity(Activity activity) {
        AppContext.activity = activity;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The application's meta-data value under the key, or "" when there is none. */
    public String getString(String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? value.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The meta-data value as a number, or 0 when it is missing or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getConfigValue(String key) {
        return getString(key);
    }

    public String getClientId() {
        return getString("CLIENT-ID");
    }

    public String getWrapperVersion() {
        return getString("AYCE-WRAPPER-VERSION");
    }

    /** The installed version name, or null when the package can't be read. */
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's private files folder, where the update is downloaded. */
    public String getDataPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The build's serial key (raw resource "serialkey"), or "" without one. */
    public String getSerialKey() {
        String key = UtilsWrapper.getSerialKey();
        return key != null ? key.trim() : "";
    }

    /** The device data that the servers receive as x-gl-d: the serial key, as the update check sends it. */
    public String getDeviceData() {
        return getSerialKey();
    }

    public boolean isActive() {
        return true;
    }

    /** The configured icon and lone-button alignments of the full-screen popup always apply. */
    public boolean isAlignmentEnabled() {
        return true;
    }
}
