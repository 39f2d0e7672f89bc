/*
 * Marker subtype of Element that adds no methods of its own.
 */
package com.solsatra.android.GloftAN2P.solsatra.element;

public interface Drawable extends Element {
}
