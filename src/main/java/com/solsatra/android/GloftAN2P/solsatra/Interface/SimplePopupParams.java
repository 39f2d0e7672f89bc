/*
 * Mutable holder of every popup setting that the builder reads in create; empty strings and a null
 * background color mean "not set". loadConfig copies the style values from a SimplePopupConfig and
 * leaves texts, callbacks, image name and cancelable as they are.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GloftAN2P.solsatra.config.SimplePopupConfig;

public class SimplePopupParams {
    public SimplePopupCallback positiveCallback;
    public SimplePopupCallback negativeCallback;
    /**
     * Null by default, unlike the other strings, so no background color is applied unless the
     * config or a setter supplies one.
     */
    public String backgroundColor = null;
    public boolean cancelable = false;
    public final Context context;
    public Drawable image = null;
    public String imageGravity = "";
    public String imageName = "";
    public int imageHeight = 0;
    public CharSequence message = "";
    public String messageColor = "";
    public String messageGravity = "";
    public CharSequence negativeText = "";
    public String negativeColor = "";
    public CharSequence positiveText = "";
    public String positiveColor = "";
    public CharSequence title = "";
    public String titleColor = "";
    public String titleGravity = "";

    public SimplePopupParams(Context context) {
        this.context = context;
    }

    final void loadConfig(SimplePopupConfig config) {
        this.backgroundColor = config.getBgColor();
        // Resets the drawable so the config-driven style starts without a prior image; imageName
        // is left unchanged.
        this.image = null;
        this.imageHeight = config.getContentImageHeight();
        this.imageGravity = config.getContentImageAlign();
        this.titleGravity = config.getTitleAlign();
        this.titleColor = config.getTitleColor();
        this.messageGravity = config.getMessageAlign();
        this.messageColor = config.getMessageColor();
        this.positiveColor = config.getLeftButtonTextColor();
        this.negativeColor = config.getRightButtonTextColor();
    }
}
