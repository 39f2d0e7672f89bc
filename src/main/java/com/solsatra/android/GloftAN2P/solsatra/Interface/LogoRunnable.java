/*
 * UI-thread task that replaces the activity's content with the logo layout and plays the logo
 * video in it. If the video cannot be started, it shows the logo image instead. The video and
 * image views both live in that layout, and exactly one of them is hidden, depending on the
 * outcome.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

final class LogoRunnable
  implements Runnable {
  final Activity activity;

  LogoRunnable(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    AppLog.logInfo(LogoScreen.TAG, "show Logo screen");
    // The layout is inflated through the context held by AppContext rather than through the
    // activity.
    ViewGroup root = (ViewGroup)((LayoutInflater)AppContext.getInstance()
      .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
      .inflate(R.layout.gl_wp_logo_screen, null);

    this.activity.setContentView(root);

    ViewGroup imgLayout = (LinearLayout) root.findViewById(R.id.gl_wp_logoImgLayout);
    ImageView img = (ImageView) root.findViewById(R.id.gl_wp_logoImg);

    VideoView vv = (VideoView) root.findViewById(R.id.gl_wp_logoVideoView);

    String backgroundColor = InterfaceConfigManager.getLogoBackgroundColor();

    // A null or empty value keeps the layout's background; any other value must be in a form
    // Color.parseColor accepts, such as "#RRGGBB", and this call is outside the try below.
    if (!TextUtils.isEmpty(backgroundColor)) {
      root.setBackgroundColor(Color.parseColor(backgroundColor));
    }
    // Any exception from playLogoVideo, such as a missing video asset, hides the video view and
    // falls back to the image; on success the image layout is hidden instead.
    try
    {
      LogoScreen.playLogoVideo(vv);
      imgLayout.setVisibility(View.GONE);
    } catch (Exception ex) {
      AppLog.logInfo(LogoScreen.TAG, "Error when load and show video");
      AppLog.logException(ex);
      vv.setVisibility(View.GONE);
      LogoScreen.loadLogoImage(img);
    }
  }
}
