package com.solsatra.android.GloftAN2P.solsatra.storage;
public class LocalStorage { static java.util.Map<String,String> m = new java.util.HashMap<>(); public static LocalStorage getInstance(){return new LocalStorage();} public String getValue(String k){return m.get(k);} public void setValue(String k, String v){m.put(k,v);} }
