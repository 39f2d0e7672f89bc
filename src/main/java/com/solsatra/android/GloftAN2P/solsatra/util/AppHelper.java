package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** GameInfo, with the manifest's meta-data and the store, for the subscription's screens. */
public class AppHelper extends GameInfo
{
  private static final AppHelper instance = new AppHelper();

  public static AppHelper getInstance()
  {
    return instance;
  }

  public String getMetaData(String key)
  {
    return AppContext.getInstance().getString(key);
  }

  /** Opens the store's page of the package; without a store app, the shop URL in a browser. */
  public void openStoreLink(String packageId, String shopUrl)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try
    {
      getContext().startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      if (TextUtils.isEmpty(shopUrl))
        return;
      intent.setData(Uri.parse(shopUrl));
      getContext().startActivity(intent);
    }
  }
}
