/*
 * Shows a modal dialog with the update download's title, optional banner images, progress bar and
 * downloaded size, and keeps AutoUpdate.downloading true while it is shown. The back key opens a
 * second AutoUpdateDialog that asks whether to quit or resume. Three static fields coordinate that
 * dialog: busy, ignoreBack and lastBackTime. The dialog and its key handlers also toggle
 * ApkInstaller.isPaused, and losing window focus sets it to true as well. Progress setters may be
 * called before onCreate, but they only reach the widgets once onCreate has looked them up.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.GameResourceIds;
import com.solsatra.android.GloftAN2P.ResDrawables;
import com.solsatra.android.GloftAN2P.ResViewIds;
import com.solsatra.android.GloftAN2P.ResLayouts;

public class UpdateDialog extends Dialog
{
	
    private ImageView topImage = null;
    private ImageView bottomImage = null;
  
    private LinearLayout topLayout = null;
    private LinearLayout bottomLayout = null;
    
    private ProgressBar progressBar = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private TextView progressTextView = null;
  
    /**
     * Stored copies of the bar's range and position. Before onCreate, progressBar is null, so the
     * setters change only these fields.
     */
    private int maxProgress = 0;
    private int progress = 0;
	
    /**
     * Static, so each constructor call sets it for every instance. The last dialog built decides
     * whether banners are drawn.
     */
    private static boolean showImages = false;
    
    private Activity activity;

    /**
     * Set to this in onCreate. The quit button dismisses the update dialog through it and then
     * clears it.
     */
    UpdateDialog currentDialog = null;
   
    public UpdateDialog(Activity activity, boolean withImage)
    {
      super(activity);
      this.activity = activity;
      showImages = withImage;
    }

    public void setMaxProgress(int value)
    {
      maxProgress = value;
      if(progressBar != null)
      {
        progressBar.setMax(value);
      }
    }
  
    /**
     * value drives the bar. bytes is shown as whole kilobytes by integer division, for example
     * 5000 bytes gives 5000 / 1024 = 4, shown as "4 kB".
     */
    public void updateProgress(int value, int bytes)
    {
      progress = value;
      if(progressBar != null)
      {
        progressBar.setProgress(value);
      }
      if(progressTextView != null)
      {
        progressTextView.setText((bytes / 1024)+" kB");
      }
    }

    /**
     * Reads titleView and the two images without null checks, so it must run after onCreate has
     * found them. A titleFontSize of 0 keeps the layout's text size.
     */
    public void updateLabels()
    {
    	if(showImages)
    	{
	      String title = activity.getResources().getString(GameResourceIds.updateDialogTitle);
	      
	      if(AutoUpdateSettings.titleFontSize != 0)
	      {
	        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AutoUpdateSettings.titleFontSize);
	      }
	      
	      titleView.setText(Html.fromHtml("<b>" + title + "</b>"));
	      
	      topImage.setImageResource(ResDrawables.topBanner);
	      bottomImage.setImageResource(ResDrawables.bottomBanner);
    	}
    }
  
    @Override
    public void cancel()
    {
      // Clears the download flag that show() set, so closing by cancel also ends the downloading
      // state.
      super.cancel();
      AutoUpdate.downloading = false;
    }
  
    @Override
    public void dismiss()
    {
      super.dismiss();
      AutoUpdate.downloading = false;
    }
  
    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      currentDialog = this;
    
      // Must come before setContentView, because window features can no longer be requested once
      // content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setCanceledOnTouchOutside(false);

      setContentView(ResLayouts.updateDialogLayout);
            
      topLayout = (LinearLayout)findViewById(ResViewIds.updateTopLayout);
      topImage = ((ImageView) findViewById(ResViewIds.updateTopImage));
      if(showImages)
      {
        topImage.setImageResource(ResDrawables.topBannerInitial);
      }
      bottomLayout = (LinearLayout)findViewById(ResViewIds.updateBottomLayout);
      bottomImage = ((ImageView) findViewById(ResViewIds.updateBottomImage));
      if(showImages)
      {
        bottomImage.setImageResource(ResDrawables.bottomBanner);
      }
      titleView = (TextView)findViewById(ResViewIds.updateTitle);
      titleView.setSelected(true);
      subtitleView = (TextView)findViewById(ResViewIds.updateSubtitle);
      progressBar = (ProgressBar)findViewById(ResViewIds.updateProgressBar);
      progressTextView = (TextView)findViewById(ResViewIds.updateProgressText);
      updateLabels();
    }
    /**
     * Back presses reaching the confirmation dialog within this many milliseconds of the press
     * that opened it are passed on without action.
     */
    public static long backDelayMs = 1000;
	public static long lastBackTime = 0;
	
	/**
	 * busy is true while a confirmation dialog is open, so further back presses only toggle the
	 * pause. ignoreBack makes the first back event seen by the dialog's key listener clear the
	 * flag instead of closing the dialog.
	 */
	public static boolean busy = false;
	public static boolean ignoreBack = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Home pauses the installer and returns false, so the key is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			ApkInstaller.isPaused = true;
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// When busy, this toggle is the only effect of the press. When not busy, the pause is
			// forced to true just below.
			ApkInstaller.isPaused = !ApkInstaller.isPaused;
			ignoreBack = true;
			// back opens a confirmation dialog unless one is already shown
			if (!busy) {
				lastBackTime = System.currentTimeMillis();
				ApkInstaller.isPaused = true;
				busy = true;
				AutoUpdateDialog dialog = new AutoUpdateDialog(activity);
				// Status UPDATE_AVAILABLE_3G, CANCEL_AFTER_UPDATE or UPDATE_READY asks whether to exit
				// the game. Any other status asks whether to cancel the update.
				int resourceId = (AutoUpdate.GetStatus() == AutoUpdate.UPDATE_AVAILABLE_3G
						|| AutoUpdate.GetStatus() == AutoUpdate.CANCEL_AFTER_UPDATE
						|| AutoUpdate.GetStatus() == AutoUpdate.UPDATE_READY ? GameResourceIds.exitGameTitle
						: GameResourceIds.cancelUpdateTitle);
				dialog.setTitle(activity.getResources().getString(resourceId));
				dialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Example: a press at lastBackTime + 400 ms is under the 1000 ms
							// delay, so it returns false and nothing changes.
							if (System.currentTimeMillis() - lastBackTime < backDelayMs) {
								return false;
							} else if (!ignoreBack) {
								ApkInstaller.isPaused = !ApkInstaller.isPaused;
								busy = false;
								dialog.cancel();
							} else {
								ignoreBack = false;
							}
						}
						return false;
					}
				});
				// Not cancelable, so the back key is handled by the key listener above rather than
				// closing the dialog directly.
				dialog.setCancelable(false);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						busy = false;
					}
				});
				// Quit sets the install flags and closes the update dialog. For the three exit
				// statuses it also ends the process. For any other status the game keeps running.
				dialog.setButton3(activity.getResources().getString(GameResourceIds.quitButton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ApkInstaller.quitRequested = true;
						AutoUpdateDownloadConfig.allowMobileDownload = true;
						ApkInstaller.isPaused = false;
						currentDialog.dismiss();
						currentDialog = null;
						busy = false;
						if(AutoUpdate.GetStatus() == AutoUpdate.UPDATE_AVAILABLE_3G ||
								AutoUpdate.GetStatus() == AutoUpdate.CANCEL_AFTER_UPDATE ||
								AutoUpdate.GetStatus() == AutoUpdate.UPDATE_READY)
						{
							dialog.cancel();
							System.exit(0);
						}
					}
				});
				// Resume undoes the pause set when the dialog opened and frees busy for the next
				// back press.
				dialog.setButton2(activity.getResources().getString(GameResourceIds.resumeButton), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						ApkInstaller.isPaused = !ApkInstaller.isPaused;
						busy = false;
						dialog.cancel();
					}
				});
				dialog.show();
			}
			// Back always returns false, and every key other than Home and Back returns true.
			return false;
		}
		return true;
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      // Losing focus pauses the installer and regaining it resumes. The language is then reapplied
      // through setLanguageAutoUpdate.
      ApkInstaller.isPaused = !hasFocus;
      super.onWindowFocusChanged(hasFocus);
      ApkInstaller.setLanguageAutoUpdate();
    }
    
    @Override
    public void show() 
    {
      super.show();
      AutoUpdate.downloading = true;
    }
}
