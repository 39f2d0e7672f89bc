package com.solsatra.android.GloftAN2P.solsatra.util;
public class DensityConverter { public static DensityConverter getInstance(){return new DensityConverter();} public boolean isNetworkAvailable(){return true;}}
