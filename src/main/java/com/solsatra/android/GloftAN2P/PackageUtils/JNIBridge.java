package com.solsatra.android.GloftAN2P.PackageUtils;

import android.view.Surface;

/**
 * The game engine's entry points in the native library Game, which MainActivity loads.
 */
public class JNIBridge {
    public static native void NativeInit();

    /** A null surface with 0x0 means the surface is gone. */
    public static native void NativeSurfaceChanged(Surface surface, int width, int height);

    public static native void NotifyTrimMemory(int level);

    public static native void NativeOnThermalStatusChanged(int status);

    public static native void NativeOnTouch(int action, int pointerId, float x, float y);

    public static native void NativeOnGenericMotion(int action, float axisX, float axisY);

    public static native void NativeOnKey(int keyCode, boolean down);

    public static native void NativeOnPause();

    public static native void NativeOnResume();

    public static native void NativeOnNetworkStateChanged(boolean connected);

    public static native void NativeOnBatteryStateChanged(int level, boolean charging);
}
