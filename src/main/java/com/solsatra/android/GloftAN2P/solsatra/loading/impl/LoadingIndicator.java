/*
 * A single instance runs the start sequence on a background thread. attach stores the activity,
 * start launches the thread, and runSequence waits for the logo before running the enabled checks
 * in order. If none comes out invalid, it opens MainActivity and finishes the attached activity.
 * destroy clears the thread so a later start can run again.
 */
package com.solsatra.android.GloftAN2P.solsatra.loading.impl;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.LoadingDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.LogoScreen;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.loading.LoadingManager;
import com.solsatra.android.GloftAN2P.solsatra.security.DrmChecker;
import com.solsatra.android.GloftAN2P.solsatra.subscription.SubscriptionChecker;
import com.solsatra.android.GloftAN2P.solsatra.update.Updater;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.timelimit.TimeLimitController;

/**
 * The wrapper's start sequence, off the UI thread: logo screen, update, DRM and subscription checks,
 * then the game's MainActivity only when no check came out invalid.
 */
public class LoadingIndicator implements LoadingManager
{
  public static String TAG = AppLog.TAG_PREFIX + "LoadingIndicator";
  private static LoadingIndicator instance;
  private Activity activity;
  private Thread sequence;
  private final LoadingDialog dialog = new LoadingDialog();
  // One time control for the whole run, so that each foreground tick starts the same one.
  private final TimeLimitController timeControl = new TimeLimitController();

  /**
   * Synchronized so that threads calling at the same time share one instance.
   */
  public static synchronized LoadingIndicator getInstance()
  {
    if (instance == null)
      instance = new LoadingIndicator();
    return instance;
  }

  /**
   * Must run before start, because the sequence reads this field when the thread begins.
   */
  public void attach(Activity activity)
  {
    this.activity = activity;
    AppContext.setActivity(activity);
  }

  public TimeLimitController getTimeControl()
  {
    return timeControl;
  }

  public void hide()
  {
    dialog.hide();
  }

  @Override
  public synchronized void start()
  {
    // A running or finished sequence blocks any new start until destroy clears the field.
    if (sequence != null)
      return;
    sequence = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        runSequence();
      }
    }, TAG);
    sequence.start();
  }

  void runSequence()
  {
    // Read once here, so a later attach does not change which activity this run finishes.
    Activity current = activity;
    LogoScreen.show(current);
    // Polls every 50 ms. An interrupt ends the sequence without starting the game.
    while (!LogoScreen.isDisplayTimeUp())
    {
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
    boolean valid = true;
    if (FeatureConfig.hasUpdating())
      new Updater(current).runStateMachine();
    if (FeatureConfig.hasDRM())
    {
      DrmChecker drm = new DrmChecker(current);
      drm.runDrmCheck();
      valid = !drm.isLicenseInvalid();
    }
    // The subscription check is skipped once DRM has marked the license invalid.
    if (valid && FeatureConfig.hasSubscription())
    {
      SubscriptionChecker subscription = new SubscriptionChecker(current);
      subscription.runStateMachine();
      valid = !subscription.isInvalid();
    }
    // When a check fails, nothing more happens here and the attached activity stays open.
    if (valid)
    {
      AppLog.logInfo(TAG, "All checks passed: starting the game");
      current.startActivity(new Intent(current, MainActivity.class));
      current.finish();
    }
  }

  @Override
  public void resume()
  {
  }

  @Override
  public void stop()
  {
  }

  @Override
  public synchronized void destroy()
  {
    // This does not interrupt a running thread; it only lets start launch a new one.
    sequence = null;
  }
}
