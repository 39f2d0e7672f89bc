/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.solsatra.android.GloftAN2P;

public abstract class PaymentContract {}
