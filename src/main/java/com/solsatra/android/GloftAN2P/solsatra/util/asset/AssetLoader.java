package com.solsatra.android.GloftAN2P.solsatra.util.asset;
public class AssetLoader { public static byte[] readBytes(android.content.Context c, String p){return "{}".getBytes();} }
