/*
 * Builds and shows the retry dialog that startPermissionFlow uses when nothing requested is
 * permanently denied. Its text gives a retry message per permission. Its only visible button
 * requests the same permissions again, so the answer goes to
 * GamePermission.onRequestPermissionsResult and the flow continues from there.
 */
package com.solsatra.android.GloftAN2P;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class RetryDialogTask implements Runnable {

	final GamePermission owner;
    /**
     * Names to describe and to request; startPermissionFlow passes its full, unfiltered input.
     */
    final String[] permissions;

    RetryDialogTask(GamePermission owner, String[] permissions) {
		this.owner = owner;
		this.permissions = permissions;
	}

    public void run() {
		String explanationMsg = "";

		AlertDialog.Builder dialogBuilder;
        Dialog mAlertDialog;
        TextView dialogCustomTitle;
        TextView explanationTextView;
        Button negativeButton;
        Button positiveButton;
        // Read before the dialog is built so that RetryKeyListener can show it on back.
        final String toastText = GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][24]);
		
		// A joint phone and SMS request uses the single text of column 38 instead of
		// per-permission texts.
		if (UtilsWrapper.smsAndPhonePermissionRequested) {
			explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][38]);
		} else {

            // Otherwise one retry text per entry from columns 25 to 29 and 35, each followed by a
            // blank line; for example [GET_ACCOUNTS] gives column 29 and then a blank line.
            for (int i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][25]);
                }
                if (this.permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][26]);
                }
                if (this.permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][27]);
                }
                if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][28]);
                }
                if (this.permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][29]);
                }
                if (this.permissions[i].equals("android.permission.CAMERA")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][35]);
                }

                explanationMsg += "\n\n";
            }
        }

		// Create view for dialog main title
		TextView titleTV = new TextView(GamePermission.activity);
		titleTV.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][30]));
		titleTV.setBackgroundColor(Color.GRAY);
		titleTV.setPadding(10, 10, 10, 10);
		titleTV.setGravity(Gravity.CENTER);
		titleTV.setTextColor(Color.WHITE);
		titleTV.setTextSize(20);
				
		// Confirm uses column 31, and no builder decline button is set.
		dialogBuilder = new AlertDialog.Builder(GamePermission.activity)
                .setPositiveButton(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][31]), new RetryPositiveListener(this));

		dialogBuilder.setIcon(GamePermission.activity.getDrawable(ResDrawables.permissionIcon));
		dialogBuilder.setCustomTitle(titleTV);
		dialogBuilder.setMessage(explanationMsg);


		mAlertDialog = dialogBuilder.create();
		// The dialog is not cancelable and the key listener consumes back, so the retry button is
		// the only way out.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setOnKeyListener(new RetryKeyListener(this,toastText));
		mAlertDialog.show();
		// After show, the layout replaces the content, which makes its views findable below.
		mAlertDialog.setContentView(ResLayouts.permissionDialog);
		dialogCustomTitle = (TextView) mAlertDialog.findViewById(ResViewIds.permissionTitle);
		dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][30]));

        // A phone or SMS entry switches the title from column 30 to column 44.
        for (int i = 0; i < this.permissions.length; i++) {
            if (this.permissions[i].equals("android.permission.READ_PHONE_STATE") || this.permissions[i].equals("android.permission.SEND_SMS")) {
                dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][44]));
            }
        }

		explanationTextView = (TextView) mAlertDialog.findViewById(ResViewIds.permissionMessage);
		explanationTextView.setText(explanationMsg);

		negativeButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionNegative);
		// The decline button is hidden, leaving retry as the single choice.
		negativeButton.setVisibility(View.GONE);
		
		positiveButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionPositive);
		positiveButton.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][31]));
		// Requests again with the same array; no result is set here, so the activity stays until a
		// later step finishes it.
		positiveButton.setOnClickListener(new RetryClickListener(this));
	}
}
