/*
 * Holds one resource id as a non-final static int literal.
 */
package com.solsatra.android.GloftAN2P;

public abstract class ResourceIds {
    public static int layoutId = 2130968581;
}
