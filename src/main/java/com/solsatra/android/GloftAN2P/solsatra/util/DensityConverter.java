package com.solsatra.android.GloftAN2P.solsatra.util;
public class DensityConverter { public static DensityConverter getInstance(){return new DensityConverter();} public boolean isNetworkAvailable(){return true;}

    /** dp to pixels at the density of the app's display. */
    public float toPixels(float dp) {
        return dp * AppContext.getInstance().getContext().getResources().getDisplayMetrics().density;
    }

    public float dpToPx(float dp) { return toPixels(dp); }

    /** Starts the app context from the screen that opens first. */
    public void init(android.content.Context context) {
        if (!AppContext.getInstance().isInitialized()) AppContext.getInstance().init(context.getApplicationContext());
    }
}
