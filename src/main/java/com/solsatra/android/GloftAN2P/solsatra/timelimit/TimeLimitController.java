package com.solsatra.android.GloftAN2P.solsatra.timelimit; public class TimeLimitController { public static android.net.Uri assetProviderUri = null; public void start(){} }
