package com.solsatra.android.GloftAN2P.solsatra.util;
public class ConfigCipher { public static ConfigCipher getInstance(){return new ConfigCipher();} public String decrypt(String a, String b){return a;} }
