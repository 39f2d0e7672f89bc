/*
 * Alert dialog whose public closed flag starts as false and becomes null once the dialog is
 * cancelled, dismissed or hidden. show and focus changes simply defer to AlertDialog.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.AlertDialog;
import android.content.Context;

public class AutoUpdateDialog extends AlertDialog
{
  public Boolean closed = new Boolean(false);

  public AutoUpdateDialog(Context context)
  {
    super(context);
  }

  public void cancel()
  {
    this.closed = null;
    super.cancel();
  }

  public void dismiss()
  {
    this.closed = null;
    super.dismiss();
  }

  public void hide()
  {
    this.closed = null;
    super.hide();
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }

  public void show()
  {
    super.show();
  }
}
