package com.solsatra.android.GloftAN2P.solsatra.util;
public class AppContext { public static java.util.Map<String,String> values = new java.util.HashMap<>(); static AppContext i = new AppContext(); android.content.Context c; public static AppContext getInstance(){return i;} public boolean isInitialized(){return c!=null;} public void init(android.content.Context c){this.c=c;} public String getString(String k){return values.getOrDefault(k,"");} public int getInt(String k){return 0;} public String getValue(String k){return getString(k);} public String getClientId(){return getString("CLIENT-ID");} public android.content.Context getContext(){return c;} public boolean isActive(){return true;}

    /** The configured icon and lone-button alignments of the full-screen popup always apply. */
    public boolean isAlignmentEnabled() { return true; }

    /** The activity in front, which the wrapper's screens set as they open. */
    public static android.app.Activity activity;

    public static void setActivity(android.app.Activity activity) { AppContext.activity = activity; }
}
