/*
 * An Element that also stores and looks up resolved values by binding key, pairing bind with
 * resolve.
 */
package com.solsatra.android.GloftAN2P.solsatra.element;

import com.solsatra.android.GloftAN2P.solsatra.model.BindingKey;
import com.solsatra.android.GloftAN2P.solsatra.model.ResolvedValue;

public interface ElementContainer extends Element {

    ResolvedValue resolve(BindingKey key);

    void bind(BindingKey key, ResolvedValue resolvedValue);
}
