/*
 * Holds layout resource ids as non-final static ints, the first ones as numeric literals and the
 * rest copied from R.layout.
 */
package com.solsatra.android.GloftAN2P;

public abstract class ResLayouts {
    public static int layoutOne = 2131427356;
    public static int layoutTwo = 2131427357;
    public static int layoutThree = 2131427382;
    public static int permissionDialog = 2131427432;
    public static int layoutFive = 2131427433;
    // In-game browser and auto-update dialog layouts
    public static int browserMainLayout = R.layout.browser_main_layout;
    public static int browserAltLayout = R.layout.browser_alt_layout;
    public static int updateDialogLayout = R.layout.update_dialog_layout;
}
