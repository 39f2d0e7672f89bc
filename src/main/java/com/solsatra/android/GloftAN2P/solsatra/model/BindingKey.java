package com.solsatra.android.GloftAN2P.solsatra.model;

/**
 * Key under which an ElementContainer binds a resolved value.
 */
public interface BindingKey {
}
