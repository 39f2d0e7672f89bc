/*
 * Holds view ids as public static ints: the first group is given as numeric literals, and the
 * second is copied from the generated R.id class when the class initializes.
 */
package com.solsatra.android.GloftAN2P;

public abstract class ResViewIds {
    /**
     * The fields are not final, so they are not compile-time constants: any code can reassign
     * them, and they cannot serve as switch case labels.
     */
    public static int permissionNegative = 2131230820;
    public static int permissionPositive = 2131230821;
    public static int idThree = 2131230882;
    public static int idFour = 2131230883;
    public static int permissionImage = 2131230915;
    public static int idSix = 2131230936;
    public static int idSeven = 2131230937;
    public static int idEight = 2131230939;
    public static int idNine = 2131230940;
    public static int idTen = 2131230941;
    public static int idEleven = 2131230942;
    public static int idTwelve = 2131230943;
    public static int idThirteen = 2131230944;
    public static int idFourteen = 2131231049;
    public static int idFifteen = 2131231054;
    public static int idSixteen = 2131231146;
    public static int permissionTitle = 2131231164;
    public static int permissionMessage = 2131231178;
    public static int idNineteen = 2131231179;
    public static int idTwenty = 2131231180;
    public static int idTwentyOne = 2131231181;
    // View ids of the in-game browser and the auto-update dialog
    public static int browserCloseButton = R.id.browserCloseButton;
    public static int browserTitle = R.id.browserTitle;
    public static int browserIcon = R.id.browserIcon;
    public static int browserProgress = R.id.browserProgress;
    public static int browserMessage = R.id.browserMessage;
    public static int browserImage = R.id.browserImage;
    public static int updateTopLayout = R.id.updateTopLayout;
    public static int updateBottomLayout = R.id.updateBottomLayout;
    public static int updateTopImage = R.id.updateTopImage;
    public static int updateBottomImage = R.id.updateBottomImage;
    public static int updateTitle = R.id.updateTitle;
    public static int updateSubtitle = R.id.updateSubtitle;
    public static int updateProgressText = R.id.updateProgressText;
    public static int updateProgressBar = R.id.updateProgressBar;
}
