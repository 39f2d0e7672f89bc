/*
 * Full-screen activity that shows a time-limit popup built from intent extras and plays its
 * sounds. The two MediaPlayers are static, so every instance shares them. loadSounds fills them
 * from the asset provider URI. onCreate loads the interface config, builds the popup, reloads any
 * sound that failed, then uses the popup's window content as its own view.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.timelimit.TimeLimitController;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;

public class AlertExpireTime extends Activity
{
	public static String TAG = AppLog.TAG_PREFIX + "AlertExpireTime";

	String errorMessage, errorDescription, buttonText;
	int errorType=0;
	
	/**
	 * Created once at class load and reused by each activity instance; they must be prepared
	 * before start() is called in onCreate.
	 */
	public static MediaPlayer timeUpPlayer = new MediaPlayer();
	public static MediaPlayer openPopupPlayer = new MediaPlayer();
	
	/**
	 * Each player is prepared synchronously and has its own try, so a failure in one still lets
	 * the other load; setDataSource needs the player to be idle, which is why onCreate resets both
	 * before calling this again.
	 */
	public static void loadSounds(Uri assetProviderUri)
	{
	    AppLog.logInfo(TAG, "Load sounds");
	    if(assetProviderUri != null)
	    {
	        
	        // The relative sound path is appended under the provider URI.
	        Uri openPopupSoundPath = assetProviderUri.buildUpon().appendPath("sounds/sfx_open_popup.mp3").build();
	        try
      	  {
        	  openPopupPlayer.setDataSource(AppContext.getInstance().getContext(), openPopupSoundPath);
        	  openPopupPlayer.prepare();

        	  AppLog.logInfo(TAG,"Open pop up sound load OK");
      	  } catch (Exception e)
      	  {
      		Log.i(TAG,"Open pop up sound load error");
          	e.printStackTrace();
      	  }
	        
          Uri timeUpSoundPath = assetProviderUri.buildUpon().appendPath("sounds/sfx_time_up.mp3").build();
          try
    	  {
      	  timeUpPlayer.setDataSource(AppContext.getInstance().getContext(), timeUpSoundPath);
      		timeUpPlayer.prepare();

      	  AppLog.logInfo(TAG,"Time up sound load OK");
    	  } catch (Exception e)
    	  {
    		Log.i(TAG,"Time up sound load error");
        	e.printStackTrace();
    	  }
	    }
	    else
	    {
	        AppLog.logInfo(TAG,"Load sounds error: provider is null");
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLog.logInfo(TAG, "On Create AlertExpireTime");
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		errorMessage = intent.getStringExtra("errorMessage");
		errorDescription = intent.getStringExtra("errorMessageDes");
		buttonText = intent.getStringExtra("btnOKText");
		// A missing extra gives 0: type 0 gets the time-up image and sound, type 1 the secondary
		// image and no time-up sound, and any other value gets no image.
		errorType = intent.getIntExtra("errorType", 0);

		// Must run before the builder reads getSimplePopupTimeControlConfig below.
		InterfaceConfigManager.load(this);
		AppContext.setActivity(AlertExpireTime.this);

		DeviceHelper.getInstance().init(this);

		SimplePopupBuilder builder = new SimplePopupBuilder(AlertExpireTime.this, InterfaceConfigManager.getSimplePopupTimeControlConfig());
		builder.setTitle(errorMessage).setMessage(Html.fromHtml(errorDescription));
		  
		if(errorType == 0)
		{
		    builder.setImageName(InterfaceConfigManager.getSimplePopupTimeControlConfig().getTimeUpImage());
		}
		  
		else if(errorType == 1)
		{
		    builder.setImageName( InterfaceConfigManager.getSimplePopupTimeControlConfig().getSecondaryImage());
		}

		// Tapping the button finishes this activity through DismissListener.
		builder.setNegativeButton(buttonText, new DismissListener(AlertExpireTime.this));
		
		// Reload the sounds from the provider if the earlier load did not succeed
		if(timeUpPlayer.getDuration()<=0 && TimeLimitController.assetProviderUri!=null)
		{
		    AppLog.logInfo(TAG,"Try to load sounds from provider again");
		    // Back to idle first: a player keeps its data source, or its error, from the failed load.
		    timeUpPlayer.reset();
		    openPopupPlayer.reset();
		    loadSounds(TimeLimitController.assetProviderUri);
		}

		// The built dialog is never shown itself; its decor view becomes this activity's content.
		setContentView(builder.create().getWindow().getDecorView());
		
		// The open-popup sound plays for every type, but the time-up sound only for type 0.
		if(errorType == 0)
        { 
		    timeUpPlayer.start(); 
		}
		openPopupPlayer.start();
		
	
	}
}
