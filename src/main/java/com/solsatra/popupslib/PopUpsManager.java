/*
 * Manages a lazily created singleton that holds the host activity, the layout and one
 * PopUpsViewComponent. initBridge stores the activity and layout, initPopUps creates the
 * component, and most other calls delegate to that component. Results and errors reach native code
 * as the integer values of the two enums. destroyPopUps drops all three references, after which
 * initBridge and initPopUps are needed again.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

public class PopUpsManager
{
  /**
   * Values cross to native code as these ints. -1 means undefined and 0 means success.
   */
  public enum PopUpsError
  {
    E_UNDEFINED(-1),
    E_SUCCESSFUL(0),
    E_FILE_NOT_VALID(1),
    E_FILE_DOWNLONDING(2),
    E_FILE_DOWNLOND_FAILED(3),
    E_BRIDGE_CLASS_NEVER_INIT(4),
    E_UNZIP_FAILED(5),
    E_FAILED_TO_CREATE_WEBVIEW(6);

    private final int value;
    private PopUpsError(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
  }
  public enum ViewState
  {
    E_VS_UNDEFINED(-1),
    E_VS_NOT_DOWNLOAD(0),
    E_VS_INVISIBLE(1),
    E_VS_VISIBLE(2);

    private final int value;
    private ViewState(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
  }
  /**
   * Created on the first GetInstance call. The static helpers below read it without creating it.
   */
  private static PopUpsManager instance = null;
  private Activity activity;
  private RelativeLayout layout;
  private int pendingViewState = 0;
  private int pendingDownloadState = 0;
  private ProgressDialog progressDialog;
  private PopUpsViewComponent viewComponent = null;
    
  private PopUpsManager()
  {
  }
  
  public static PopUpsManager GetInstance()
  {
    if (instance == null)
    {
      instance = new PopUpsManager();
    }
    return instance;
  }
  
  /**
   * True only when an instance exists and its component reports view state 2 (visible).
   */
  public static boolean IsPopupShow()
  {
	if(PopUpsManager.instance != null)
	{
	  return PopUpsManager.instance.getViewState() == ViewState.E_VS_VISIBLE.getValue();
	}
	return false;
  }
  /**
   * Returns true when the component's requestExit consumes the back press, and false when there is
   * no instance or component.
   */
  public static boolean handleBackKey()
  {
	  if(PopUpsManager.instance != null)
	  {
		  return PopUpsManager.instance.onBackPressed();
	  }
	  return false;
  }
  private boolean onBackPressed()
  {
	  if(viewComponent != null)
	  {
		  return viewComponent.requestExit();
	  }
	  return false;
  }
  
  public void executeJavascript(String script)
  {
    if (viewComponent != null)
    {
      viewComponent.executeJavascript(script);
    }
  }
  
  public void evaluateJavascript(String script, long callId)
  {
    if (viewComponent != null)
    {
      viewComponent.evaluateScript(script,callId);
    }
  }
  
  public Activity getActivity()
  {
    return activity;
  }
  
  public RelativeLayout getLayout()
  {
    return layout;
  }
  
  public PopUpsViewComponent getViewComponent()
  {
    return this.viewComponent;
  }

  /**
   * Returns -1 when no component has been created yet or after destroyPopUps.
   */
  public int getViewState()
  {
    if(getViewComponent() != null)
      return getViewComponent().getViewState();
    
    return ViewState.E_VS_UNDEFINED.getValue();
  }
  
  public void hideView()
  {
    getViewComponent().hideComponent();
  }
  
  public boolean initPopUps()
  {
    this.viewComponent = new PopUpsViewComponent(this);
    return true;
  }
  
  public void onControllerEvent(int event, double param)
  {
    viewComponent.sendControllerEvent(event, param);
  }
  
  public void onScreenSizeChanged()
  {
    PopUpsBridgeClass.nativeOnScreenSizeChanged();
  }
  
  /**
   * Runs only if both the component and the activity exist. showProgress posts through the
   * activity, so it is called before the activity is cleared.
   */
  public void destroyPopUps()
  {
    if (viewComponent != null && activity != null)
    {
      viewComponent.releaseWebView();
      showProgress("", false);
      viewComponent = null;
      layout = null;
      activity = null;
    }
  }
  
  public void reportError(int error)
  {
    PopUpsBridgeClass.OnErrorMessage(error);
  }
  
  /**
   * A null or empty url does nothing. Failures such as having no app that can open the url are
   * caught and ignored.
   */
  public void openBrowser(String url)
  {
    if (url != null && !url.isEmpty())
    {
      try
      {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void setBackgroundColor(int a, int r, int g, int b)
  {
    viewComponent.setBackgroundArgb(a, r, g, b);
  }
  
  public void setViewSize(int x, int y, int width, int height)
  {
    if (viewComponent != null)
    {
      getViewComponent().updateBounds(x, y, width, height);
    }
  }
  
  /**
   * Null arguments leave the previous activity and layout unchanged and report -1 to native code.
   */
  public void initBridge(Activity m_activity, RelativeLayout m_layout)
  {
    if (m_activity != null && m_layout != null)
    {
      activity = m_activity;
      layout = m_layout;
    }
    else
    {
      reportError(PopUpsError.E_UNDEFINED.getValue());
    }
  }
  
  /**
   * With no component it reports and returns E_FAILED_TO_CREATE_WEBVIEW, which is 6. Otherwise the
   * component's result is returned as-is.
   */
  public PopUpsError showView(boolean process, String url)
  {
    PopUpsError result = PopUpsError.E_UNDEFINED;
    if ( getViewComponent() == null )
    {
      result = PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
      reportError(result.getValue());
    }
    else
    {
      result = getViewComponent().showComponent(process, url);
    }
    return result;
  }
  
  public void showProgress(final String text, final boolean show)
  {
    // Posted to the UI thread because ProgressDialog may only be created and shown there.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Showing replaces any existing dialog with a new one; hiding hides it and forgets it.
        if (show)
        {
          if (progressDialog != null)
          {
            progressDialog.dismiss();
          }
          progressDialog = new ProgressDialog(activity);
          progressDialog.setCancelable(false);
          progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          progressDialog.setMessage(text);
          progressDialog.show();
          return;
        }
        if (progressDialog != null)
        {
          progressDialog.hide();
          progressDialog = null;
        }
      }
    });
  }
}
