/*
 * Full-screen dialog base used by popups. Buttons registered with setButtonAction share one
 * ButtonClickListener, which posts each click to DialogHandler with that button's callback. The
 * text, progress and button setters look up views by id and do nothing if the layout lacks them.
 * show fades the window in, and regaining focus reapplies immersive mode.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

import java.util.HashMap;

public class PopupDialog extends Dialog{
	Handler handler = new DialogHandler(this);
	/**
	 * Raw map from button view to PopupCallback, read by ButtonClickListener; 10 is only the
	 * initial capacity.
	 */
	HashMap buttonActions = new HashMap(10);
	private final View.OnClickListener buttonClickListener = new ButtonClickListener(this);

	protected PopupDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

    public static void applyImmersiveMode(Window window)
    {
      int flags;

      // Devices with a permanent menu key keep their current system UI flags.
      if (!ViewConfiguration.get(AppContext.getInstance().getContext()).hasPermanentMenuKey())
      {
        flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again.
        window.getDecorView().setSystemUiVisibility(flags);

      }
    }

	/**
	 * The bar starts however the layout defines it and becomes visible on the first call.
	 */
	public void setProgressValue(int value) {
		ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.gl_wp_popupProgressBar);

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(value);
		}

	}

	/**
	 * Registering the same view again replaces its callback in the map.
	 */
	protected void setButtonAction(View button, PopupCallback callback) {
		this.buttonActions.put(button, callback);
		button.setOnClickListener(this.buttonClickListener);
	}

	public void setTitleText(String text) {
		TextView titleTv = (TextView) this.findViewById(R.id.gl_wp_popupTitleTv);
		if (titleTv != null) {
			// Null or empty hides the title; a later non-empty call sets text but does not make it
			// visible again.
			if (TextUtils.isEmpty(text)) {
				titleTv.setVisibility(View.GONE);
			} else {
				titleTv.setText(text);
			}
		}
	}

	public void setButtonsVisible(boolean visibility) {
		LinearLayout buttonsLayout = (LinearLayout) this.findViewById(R.id.gl_wp_popupButtonLayout);
		if (buttonsLayout != null) {
			if (visibility) {
				buttonsLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the layout's space, so the rest of the popup does not shift.
				buttonsLayout.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void setMessageText(String text) {
		TextView messageTv = (TextView) this.findViewById(R.id.gl_wp_popupMessageTv);
		if (messageTv != null) {
			if (TextUtils.isEmpty(text)) {
				messageTv.setVisibility(View.GONE);
			} else {
				messageTv.setText(text);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flags are reapplied on each focus gain because the system can clear them while focus
		// is elsewhere.
		if (hasFocus) {
			applyImmersiveMode(getWindow());
		}

	}

	@Override
	public void show() {
		super.show();
		View decor = getWindow().getDecorView();
		// Fades from transparent to opaque over 250 ms; the animation starts without an explicit
		// start call.
		decor.setAlpha(0.0f);
		decor.animate().alpha(1.0f).setDuration(250L);
	}
}
