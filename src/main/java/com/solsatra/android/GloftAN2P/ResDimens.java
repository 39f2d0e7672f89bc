package com.solsatra.android.GloftAN2P;

/**
 * Fixed int ids held as mutable static fields, none final.
 */
public abstract class ResDimens {
    public static int dimenOne = 2131165274;
    public static int dimenTwo = 2131165284;
    public static int dimenThree = 2131165291;
    public static int dimenFour = 2131165308;
    public static int dimenFive = 2131165312;
    public static int dimenSix = 2131165372;
}
