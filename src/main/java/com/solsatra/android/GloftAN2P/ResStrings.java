package com.solsatra.android.GloftAN2P;

/**
 * Holds a fixed int id as a mutable static field.
 */
public abstract class ResStrings {

    public static int stringId = 2131623938;

}
