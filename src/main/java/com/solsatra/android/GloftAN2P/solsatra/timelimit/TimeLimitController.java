package com.solsatra.android.GloftAN2P.solsatra.timelimit; public class TimeLimitController { public void start(){} }
