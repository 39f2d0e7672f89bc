package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;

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
    TextView localTextView;
    if (Build.VERSION.SDK_INT > 20) {
      ViewGroup localLinearLayout = (ViewGroup)((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.gl_wp_loading_progress, null);
      localTextView = (TextView)localLinearLayout.findViewById(R.id.gl_wp_loadingText);
      this.owner.builder = new AlertDialog.Builder(this.activity);
      this.owner.builder.setView(localLinearLayout);
    } else {
      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.gl_wp_loading_progress, null, false);
      localTextView = (TextView)localLinearLayout.findViewById(R.id.gl_wp_loadingText);
      this.owner.builder = new AlertDialog.Builder(this.activity);
      this.owner.builder.setView(localLinearLayout);
    }
    localTextView.setText(this.text);
    Typeface localTypeface = InterfaceConfigManager.getFullScreenFont();
    if (localTypeface != null) {
      localTextView.setTypeface(localTypeface);
    }
    this.owner.dialog = this.owner.builder.create();

    this.owner.dialog.show();
  }
}
