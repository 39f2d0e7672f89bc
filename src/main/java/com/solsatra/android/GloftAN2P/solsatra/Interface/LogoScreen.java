/*
 * Shows the logo screen at most once per process and tracks how long it has been visible. show
 * records the start time and posts LogoRunnable. That runnable calls back into playLogoVideo or
 * loadLogoImage. playLogoVideo overwrites AppConstants.delayMillis with the video's length, so
 * isDisplayTimeUp measures elapsed time against the video duration once a video has loaded.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

import java.io.IOException;

public class LogoScreen
{
  public static String TAG = "LogoScreen";
  /**
   * Static and never reset here, so every call to show after the first does nothing.
   */
  private static boolean shown = false;
  private static long shownAtMillis = 0L;

  public static void show(Activity activity)
  {
    if (!shown)
    {
      shown = true;
      shownAtMillis = System.currentTimeMillis();
      activity.runOnUiThread(new LogoRunnable(activity));
    }
  }

  static void loadLogoImage(ImageView img)
  {
    loadLogoImageInternal(img);
  }

  static void playLogoVideo(VideoView vv)
    throws IOException
  {
    playLogoVideoInternal(vv);
  }

  /**
   * Strictly greater: shown at 1000 ms with delayMillis 3000 gives true from 4001 ms on. If show
   * was never called, shownAtMillis is 0 and this is true.
   */
  public static boolean isDisplayTimeUp()
  {
    return System.currentTimeMillis() - shownAtMillis > AppConstants.delayMillis;
  }

  private static void loadLogoImageInternal(final ImageView img)
  {
    try
    {
      AppLog.logInfo(TAG, "Logo name: " + InterfaceConfigManager.getLogoImage());

      Drawable logo;
      // The image is looked for in the gl_wp_images asset folder first, then at the asset root.
      if (AssetLoader.isAssetInFolder(AppContext.getInstance().getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage()))
        logo = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), "gl_wp_images/" + InterfaceConfigManager.getLogoImage());
      else
        logo = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), InterfaceConfigManager.getLogoImage());
      // A null drawable leaves whatever image the layout already had.
      if (logo != null)
        img.setImageDrawable(logo);
    }
    catch (Exception e)
    {
      AppLog.logInfo(TAG, "Error loading logo image");
    }
  }

  private static void playLogoVideoInternal(final VideoView vv)
    throws IOException
  {
    AppLog.logInfo(TAG, "Video name: " + "gl_wp_intro.mp4");

    // openFd only works on assets stored uncompressed; failures throw IOException, which
    // LogoRunnable catches.
    AssetFileDescriptor afd = AppContext.getInstance().getContext().getAssets().openFd(InterfaceConfigManager.getLogoVideo());
    MediaPlayer mp = new MediaPlayer();
    // The player is given the display only when the VideoView's surface is created.
    vv.getHolder().addCallback(new VideoSurfaceCallback(mp));

    long startOffset = afd.getStartOffset();
    long length = afd.getLength();
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    try
    {
      mediaMetadataRetriever.setDataSource(afd.getFileDescriptor(), startOffset, length);
      // The duration metadata is a millisecond string; if it is missing or not a number, parseLong
      // throws and the logo image is shown instead.
      AppConstants.delayMillis = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

      mp.setDataSource(afd.getFileDescriptor(), startOffset, length);
    }
    finally
    {
      mediaMetadataRetriever.release();
      afd.close();
    }
    // Preparation runs in the background and PlayOnPreparedListener starts playback when it
    // completes.
    mp.prepareAsync();
    mp.setOnPreparedListener(new PlayOnPreparedListener());
  }
}
