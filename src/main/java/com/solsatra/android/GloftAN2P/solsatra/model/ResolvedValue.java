package com.solsatra.android.GloftAN2P.solsatra.model;

/**
 * Value that an ElementContainer resolves for a binding key.
 */
public interface ResolvedValue {
}
