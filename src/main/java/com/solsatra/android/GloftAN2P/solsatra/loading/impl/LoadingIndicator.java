package com.solsatra.android.GloftAN2P.solsatra.loading.impl;
public class LoadingIndicator { public static LoadingIndicator getInstance(){return new LoadingIndicator();} public com.solsatra.android.GloftAN2P.solsatra.timelimit.TimeLimitController getTimeControl(){return new com.solsatra.android.GloftAN2P.solsatra.timelimit.TimeLimitController();} }
