/*
 * Full-screen activity that gets a LoadingManager from ManagerProvider and forwards its lifecycle
 * to it: start in onCreate, then resume, stop and destroy from the matching callbacks.
 */
package com.solsatra.android.GloftAN2P.solsatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GloftAN2P.solsatra.loading.LoadingManager;
import com.solsatra.android.GloftAN2P.solsatra.loading.ManagerProvider;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

public class ToastActivity extends Activity
{

  public static String TAG = AppLog.TAG_PREFIX + "ToastActivity";
  /**
   * Stays null until onCreate assigns it; every lifecycle method below dereferences it.
   */
  private LoadingManager controller = null;

  private void startController()
  {
    this.controller.start();
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    AppLog.logInfo(TAG, "Show debug log");

    AppLog.logInfo(TAG, "On Create");
    super.onCreate(savedInstanceState);
    this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    // Window features must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Must be assigned before startController and before onResume, which the platform calls after
    // onCreate.
    this.controller = ManagerProvider.attachAndGet(this);

    // The shared strings are initialised with the application context before the controller
    // starts.
    WrapperStrings.getInstance().init(getApplicationContext());
    startController();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.controller.destroy();
  }

  @Override
  public void onResume()
  {
    AppLog.logInfo(TAG, "On Resume");
    super.onResume();
    this.controller.resume();
  }

  @Override
  public void onStop()
  {
    AppLog.logInfo(TAG, "On Stop");
    super.onStop();
    this.controller.stop();
  }

}
