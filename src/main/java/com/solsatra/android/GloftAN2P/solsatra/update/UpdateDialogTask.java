/*
 * Runnable for the UI thread that shows the full-screen update-available dialog. The app icon
 * serves as the dialog icon, and a darkened copy of it serves as a center-cropped background. The
 * message depends on whether the update is mandatory, and the buttons go to LaterClickListener and
 * UpdateNowClickListener. The shown dialog is stored as the updater's progress dialog, which the
 * download listeners later reuse to show progress.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.context.AppContext;

class UpdateDialogTask implements Runnable {
    final boolean mandatory;
    final Updater updater;

    UpdateDialogTask(Updater updater, boolean mandatory) {
        this.updater = updater;
        this.mandatory = mandatory;
    }

    @Override
    public void run() {
        Drawable appIcon;
        appIcon = AppContext.getContext().getApplicationInfo().loadIcon(AppContext.getContext().getPackageManager());
        // The icon is copied from its constant state and mutated before it is filtered. This way
        // the color filter stays on the background copy and does not reach the icon drawable used
        // for the dialog icon.
        Drawable background = appIcon.getConstantState().newDrawable().mutate();
        background.setColorFilter(new LightingColorFilter(Color.parseColor("#33333333"), 0));
        PopupBuilder builder = new PopupBuilder(AppContext.getContext(), InterfaceConfigManager.getFullScreenUpdatingConfig());
        builder.setImage(background).setCenterCropImage(true).setIcon(appIcon).setTitle(updater.strings.getString("UPDATE_AVAILABLE_TITLE")).setMessage(mandatory ? updater.strings.getString("UPDATE_MANDATORY") : updater.strings.getString("UPDATE_AVAILABLE"));
        if (!mandatory) {
            // Do not add later button if update is mandatory
            builder.setLeftButton(updater.strings.getString("LATER"), new LaterClickListener(this));
        }
        // The update-now button is added in both cases, so a mandatory dialog offers only this one
        // action.
        builder.setRightButton(updater.strings.getString("UPDATE_NOW"), new UpdateNowClickListener(this));
        updater.progressDialog = builder.show();
    }
}
