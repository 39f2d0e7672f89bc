package com.solsatra.android.GloftAN2P.GLUtils;

import androidx.core.view.DisplayCutoutCompat;

/**
 * The safe insets of a display cutout, all 0 when the display has none.
 */
public class CutoutHelper {
    public final int safeLeft, safeTop, safeRight, safeBottom;

    public CutoutHelper(DisplayCutoutCompat cutout) {
        safeLeft = cutout == null ? 0 : cutout.getSafeInsetLeft();
        safeTop = cutout == null ? 0 : cutout.getSafeInsetTop();
        safeRight = cutout == null ? 0 : cutout.getSafeInsetRight();
        safeBottom = cutout == null ? 0 : cutout.getSafeInsetBottom();
    }
}
