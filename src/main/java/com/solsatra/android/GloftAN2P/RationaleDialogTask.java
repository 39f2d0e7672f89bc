/*
 * Builds and shows the rationale dialog, which explains why the still-missing permissions are
 * needed and lets the user request them again. GamePermission.showRationaleDialog posts it to the
 * UI thread. run reads GamePermission's shared static fields for its texts and filters
 * pendingPermissions at option 1 to choose the title and the decline result. It wires the layout's
 * buttons to the listener classes, whose confirm calls requestPermissions on owner so that the
 * answer returns to onRequestPermissionsResult.
 */
package com.solsatra.android.GloftAN2P;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RationaleDialogTask implements Runnable {

	/**
	 * The activity whose requestPermissions, setResult and finish the listeners call.
	 */
	final GamePermission owner;
    /**
     * Manifest names that the dialog describes and that the confirm buttons request.
     */
    final String[] permissions;

    RationaleDialogTask(GamePermission owner, String[] permissions) {
		this.owner = owner;
		this.permissions = permissions;
	}

    public void run() {
		String explanationMsg = "";
		boolean appendFooter = true;

		AlertDialog.Builder dialogBuilder;
		
		// For a joint phone and SMS request, the single text of column 37 replaces the
		// per-permission list and no footer follows.
		if (UtilsWrapper.smsAndPhonePermissionRequested) {
			explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][37]);
			appendFooter = false;
		} else {

            // Otherwise one rationale per entry from columns 18 to 22 and 34, each followed by a
            // blank line.
            for (int i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][18]);
                    // Phone or SMS in the list suppresses the column-23 footer. For example,
                    // [WRITE_EXTERNAL_STORAGE, CAMERA] gives column 19, blank line, column 34,
                    // blank line, then column 23, while [READ_PHONE_STATE, CAMERA] ends after the
                    // second blank line.
                    appendFooter = false;
                }
                if (this.permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][19]);
                }
                if (this.permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][20]);
                }
                if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][21]);
                    appendFooter = false;
                }
                if (this.permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][22]);
                }
                if (this.permissions[i].equals("android.permission.CAMERA")) {
                    explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][34]);
                }
                explanationMsg += "\n\n";
            }
        }

		// Create view for dialog main title
		TextView titleTV = new TextView(GamePermission.activity);		
		titleTV.setBackgroundColor(Color.GRAY);
		titleTV.setPadding(10, 10, 10, 10);
		titleTV.setGravity(Gravity.CENTER);
		titleTV.setTextColor(Color.WHITE);
		titleTV.setTextSize(20);
		
		if (appendFooter)
			explanationMsg += GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][23]);
		
		// Captured by RationaleKeyListener and shown when back is pressed.
		final String toastText = GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][24]);

		Dialog mAlertDialog;
        TextView dialogCustomTitle;
        TextView explanationTextView;
        ImageView imageBoxView;

		// Confirm uses column 3 and requests the permissions; the layout's confirm button below
		// does the same.
		dialogBuilder = new AlertDialog.Builder(GamePermission.activity)
                .setPositiveButton(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][3]), new RationalePositiveListener(this));
		
        // Option 1 keeps only missing permissions whose UtilsWrapper flag is 2 or more. Null picks
        // the variant whose decline returns RESULT_OK, and non-null picks the one that returns -2.
        String requiredPermissions[] = owner.filterMissingPermissions(GamePermission.pendingPermissions, 1);
		if (requiredPermissions == null)
		{
            titleTV.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][30]));
            dialogBuilder.setNegativeButton(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][1]), new RationaleCancelListener(this));
		}
		else
		{
            titleTV.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][4]));
            dialogBuilder.setNegativeButton(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][1]), new RationaleDenyListener(this));
		}

		dialogBuilder.setIcon(GamePermission.activity.getDrawable(ResDrawables.permissionIcon));
		dialogBuilder.setCustomTitle(titleTV);
		dialogBuilder.setMessage(explanationMsg);

		mAlertDialog = dialogBuilder.create();
		// Cancel, outside touch and, through the key listener, back are all blocked, so only the
		// buttons close the dialog.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setOnKeyListener(new RationaleKeyListener(this, toastText));
		mAlertDialog.show();
		// Must follow show: the layout replaces the dialog's content, and its views can only be
		// found afterwards.
		mAlertDialog.setContentView(ResLayouts.permissionDialog);
		dialogCustomTitle = (TextView) mAlertDialog.findViewById(ResViewIds.permissionTitle);

		explanationTextView = (TextView) mAlertDialog.findViewById(ResViewIds.permissionMessage);
		explanationTextView.setText(explanationMsg);

		imageBoxView = (ImageView) mAlertDialog.findViewById(ResViewIds.permissionImage);
		// The layout's image is hidden in this dialog.
		imageBoxView.setVisibility(View.GONE);
		
        Button negativeButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionNegative);
		negativeButton.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][1]));
		
		// With no option-1 match the title is column 30, or 44 for phone or SMS, and decline
		// returns -1.
		if (requiredPermissions == null) {
            dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][30]));

            for (int i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE") || this.permissions[i].equals("android.permission.SEND_SMS")) {
                    dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][44]));
                }
            }
			negativeButton.setOnClickListener(new RationaleCancelClickListener(this));
		}
        else {
            // Here the title is column 4, or 45 for phone or SMS, and decline returns -2.
            dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][4]));

            for (int i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE") || this.permissions[i].equals("android.permission.SEND_SMS")) {
                    dialogCustomTitle.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][45]));
                }
            }

            negativeButton.setOnClickListener(new RationaleDenyClickListener(this));
		}
		
		Button positiveButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionPositive);
		positiveButton.setText(GamePermission.activity.getString(GamePermission.stringIds[GamePermission.languageIndex][3]));
		// Confirm asks the system again for the same permissions; onRequestPermissionsResult then
		// decides the next step.
		positiveButton.setOnClickListener(new RationaleRequestClickListener(this));
	}	
}
