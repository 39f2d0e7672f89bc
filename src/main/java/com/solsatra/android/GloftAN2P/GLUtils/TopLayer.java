package com.solsatra.android.GloftAN2P.GLUtils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the game's root layout, the container of the layers drawn over the game surface.
 */
public class TopLayer {
    private static ViewGroup container;

    public static void SetContainer(ViewGroup group) {
        container = group;
    }

    /** Shows a view above the game: adds it to the root layout when it has no parent yet. */
    public static void Present(View view) {
        if (view.getParent() == null && container != null)
            container.addView(view);
        view.bringToFront();
    }
}
