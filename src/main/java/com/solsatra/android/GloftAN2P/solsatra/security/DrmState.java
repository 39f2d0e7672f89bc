/*
 * States of DrmChecker's check loop; fromName throws IllegalArgumentException for unknown names,
 * and copyValues returns a fresh array.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

enum DrmState {
    ST_DRM_CHECK,
    ST_DONE;

    public static DrmState fromName(String name) {
        return Enum.valueOf(DrmState.class, name);
    }

    public static DrmState[] copyValues() {
        return (DrmState[])values().clone();
    }
}
