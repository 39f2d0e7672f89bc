package com.solsatra.android.GloftAN2P.solsatra.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

/**
 * The wrapper's stored values, kept in the app's private preferences so that they outlive the
 * process. get/put and getValue/setValue are the same store.
 */
public class LocalStorage
{
  private static final LocalStorage instance = new LocalStorage();

  public static LocalStorage getInstance()
  {
    return instance;
  }

  private SharedPreferences preferences()
  {
    return SUtils.getApplicationContext().getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
  }

  /** Null when nothing is stored under the key. */
  public String get(String key)
  {
    return preferences().getString(key, null);
  }

  public void put(String key, String value)
  {
    preferences().edit().putString(key, value).commit();
  }

  public String getValue(String key)
  {
    return get(key);
  }

  public void setValue(String key, String value)
  {
    put(key, value);
  }
}
