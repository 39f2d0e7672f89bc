package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.Context;

/** The game's name and the wrapper's context, as the checks' dialogs show them. */
public class GameInfo
{
  private static final GameInfo instance = new GameInfo();

  public static GameInfo getInstance()
  {
    return instance;
  }

  public Context getContext()
  {
    return AppContext.getInstance().getContext();
  }

  public String getGameName()
  {
    Context context = getContext();
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }
}
