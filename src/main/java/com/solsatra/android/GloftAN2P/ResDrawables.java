/*
 * Holds drawable resource ids as non-final static ints, some given as numeric literals and the
 * rest copied from R.drawable when the class initializes.
 */
package com.solsatra.android.GloftAN2P;

public abstract class ResDrawables {
    public static int drawableIdOne = 2131165274;
    public static int drawableIdTwo = 2131165284;
    public static int drawableIdThree = 2131165291;
    public static int permissionIcon = 2131165308;
    public static int drawableIdFive = 2131165312;
    public static int drawableIdSix = 2131165372;
    // In-game browser and auto-update dialog images
    public static int browserDefaultImage = R.drawable.browser_default_image;
    public static int topBanner = R.drawable.update_top_banner;
    public static int bottomBanner = R.drawable.update_bottom_banner;
    public static int topBannerInitial = R.drawable.update_top_banner_initial;
}
