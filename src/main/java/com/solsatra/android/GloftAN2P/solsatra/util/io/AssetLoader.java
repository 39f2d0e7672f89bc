package com.solsatra.android.GloftAN2P.solsatra.util.io; public class AssetLoader { public static byte[] readAssetBytes(android.content.Context c, String p){return "{}".getBytes();} }
