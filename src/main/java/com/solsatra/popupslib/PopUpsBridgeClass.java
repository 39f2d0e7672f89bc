/*
 * Provides static entry points between native code and the pop-up web view. Calls from native code
 * are forwarded to the PopUpsManager singleton. Calls that touch views are posted to the
 * activity's UI thread. The On* methods pass events back to native code. InitBridgeLibrary and
 * then InitPopUps must run before a view can be shown.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PopUpsBridgeClass 
{  
  /**
   * Set by InitBridgeLibrary. ShowPopUpsView and DestroyPopUps post through it, while
   * HidePopUpsView does nothing while it is null.
   */
  static Activity activity = null;
  
  public static void InitBridgeLibrary(Activity m_activity, RelativeLayout m_layout)
  {
    // The manager rejects null arguments with an error report, but this class stores the activity
    // in either case.
    PopUpsManager.GetInstance().initBridge(m_activity, m_layout);
    activity = m_activity;
  }
  
  public static void OnControllerEvent(int event, double param)
  {
    PopUpsManager.GetInstance().onControllerEvent(event, param);
  }
  
  public static native void nativeOnViewState(final int state);
  public static void OnViewState(final int state)
  {
    nativeOnViewState(state);
  }
  
  public static int PopUpsViewState()
  {
    return PopUpsManager.GetInstance().getViewState();
  }
  
  public static native void nativeOnDownloadState(final int state);
  public static void OnDownloadState(final int state)
  {
    nativeOnDownloadState(state);
  }
  
  public static native void nativeOnJavaScriptEvaluation( final String result, long callId );
  public static void OnJavaScriptEvaluation( final String result, long callId )
  {
    nativeOnJavaScriptEvaluation( result, callId );
  }
  
  public static native void nativeOnErrorMessage(final int error);
  public static void OnErrorMessage(final int error)
  {
    nativeOnErrorMessage(error);
  }
  
  public static native void nativeLog(final int priority, final String tag, final String message, final int line);
  public static void Log(final int priority, final String tag, final String message, final int line)
  {
    nativeLog(priority, tag, message, line);
  }
  
  public static native void nativeOnAssetTracking(final String message);
  public static void OnAssetTracking(final String message)
  {
    nativeOnAssetTracking(message);
  }
  
  public static native void nativeOnScreenSizeChanged();
  /**
   * Goes through the manager, which calls the native nativeOnScreenSizeChanged.
   */
  public static void onScreenSizeChanged()
  {
    PopUpsManager.GetInstance().onScreenSizeChanged();
  }
  
  /**
   * Runs showView on the UI thread and blocks the caller until it returns. Any exception,
   * including interruption, leaves E_UNDEFINED, so the result is -1.
   */
  public static int ShowPopUpsView(final String url)
  {
    PopUpsManager.PopUpsError result = PopUpsManager.PopUpsError.E_UNDEFINED;
    try
    {
      FutureTask<PopUpsManager.PopUpsError> futureResult = new FutureTask<PopUpsManager.PopUpsError>(
      new Callable<PopUpsManager.PopUpsError>() {
        @Override
        public PopUpsManager.PopUpsError call() {
          return PopUpsManager.GetInstance().showView(true, url);
        }
      });
      // When the caller is already on the UI thread, runOnUiThread runs the task at once, so the
      // get below does not wait forever.
      activity.runOnUiThread(futureResult);
      result = futureResult.get();
    }
    catch (Exception e)
    {
    }
    return result.getValue();
  }
  
  public static void EvaluateJavascript(String script, long callId)
  {
    PopUpsManager.GetInstance().evaluateJavascript(script, callId);
  }

  public static void CallJavascript(String functionName)
  {
    PopUpsManager.GetInstance().executeJavascript(functionName);
  }

  /**
   * Posts the teardown and returns without waiting for it to finish.
   */
  public static void DestroyPopUps()
  {
    activity.runOnUiThread(
        new Runnable(){
          public void run()
          {
            PopUpsManager.GetInstance().destroyPopUps();
          }
        });
  }
  
  public static void HidePopUpsView()
  {
    if ( activity != null )
    {
      activity.runOnUiThread(
          new Runnable(){
            public void run()
            {
              PopUpsManager.GetInstance().hideView();
            }
          });
    }
  }
  
  public static void OpenBrowser(String url)
  {
	Log(1, "PopUpsAndroid", "e:/nitro2/trunk_AYCE_GIT/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsBridgeClass.java", 63);
    // The manager ignores a null or empty url.
    PopUpsManager.GetInstance().openBrowser(url);
  }
  
  public static void SetPopUpsViewSize(int x, int y, int width, int height)
  {
    PopUpsManager.GetInstance().setViewSize(x, y, width, height);
  }
  
  public static void SetBackgroundColor(int a, int r, int g, int b)
  {
    PopUpsManager.GetInstance().setBackgroundColor(a, r, g, b);
  }
  
  /**
   * Always returns true, and it replaces any existing view component with a new one.
   */
  public static boolean InitPopUps()
  {
    return PopUpsManager.GetInstance().initPopUps();
  }
}
