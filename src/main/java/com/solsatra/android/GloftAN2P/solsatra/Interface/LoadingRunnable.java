package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;

/**
 * UI-thread task that builds the loading dialog and stores the builder and dialog in its
 * LoadingDialog, so that hide can later dismiss it.
 */
class LoadingRunnable implements Runnable
{
  final LoadingDialog owner;
  final Activity activity;
  final String text;

  LoadingRunnable(LoadingDialog owner, Activity activity, String text) {
    this.owner = owner;
    this.activity = activity;
    this.text = text;
  }

  @Override
  public void run()
  {
    TextView textView;
    // Above API 20 (KITKAT_WATCH) the inflater comes from the activity's system service, otherwise
    // from LayoutInflater.from. Both branches inflate the same layout and set the same builder
    // view.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
      ViewGroup layout = (ViewGroup)((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gl_wp_loading_progress, null);
      textView = (TextView)layout.findViewById(R.id.gl_wp_loadingText);
      this.owner.builder = new AlertDialog.Builder(this.activity);
      this.owner.builder.setView(layout);
    } else {
      LinearLayout layout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.gl_wp_loading_progress, null, false);
      textView = (TextView)layout.findViewById(R.id.gl_wp_loadingText);
      this.owner.builder = new AlertDialog.Builder(this.activity);
      this.owner.builder.setView(layout);
    }
    textView.setText(this.text);
    // A null font leaves the layout's default typeface.
    Typeface typeface = InterfaceConfigManager.getFullScreenFont();
    if (typeface != null) {
      textView.setTypeface(typeface);
    }
    // Each run replaces owner.dialog, so hide only dismisses the most recently created dialog.
    this.owner.dialog = this.owner.builder.create();

    this.owner.dialog.show();
  }
}
