/*
 * Shows a loading dialog by posting LoadingRunnable to the UI thread, which fills builder and
 * dialog.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.app.AlertDialog;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

public class LoadingDialog
{
  public static String TAG = "LoadingProgressBar";
  AlertDialog.Builder builder;
  AlertDialog dialog;

  public void hide()
  {
    AppLog.logInfo(TAG, "Called hide loading");
    // If hide runs before any posted runnable has run, there is no dialog yet and nothing is
    // dismissed.
    if (dialog == null)
      return;
    dialog.dismiss();
  }

  public void show(final Activity activity, final String text)
  {
    AppLog.logInfo(TAG, "Called show loading with text: " + text);

    activity.runOnUiThread(new LoadingRunnable(this, activity, text));
  }
}
