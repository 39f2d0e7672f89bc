/*
 * Mutable holder of popup settings that PopupBuilder writes through its setters and reads in
 * create. The constructor sets most text and color fields to empty strings, and create's
 * TextUtils.isEmpty checks treat both empty and null as unset. backgroundColor starts as null, and
 * iconResId starts at -1, meaning no resource. applySettings, called from PopupBuilder's
 * constructor before any setter, overwrites the color fields and logoPath from an InterfaceConfig.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfig;

public class PopupParams {
   public String backgroundColor;
   public boolean cancelable;
   public boolean centerCropImage;
   /**
    * The builder uses this context to inflate the layout, load resources and resolve text ids.
    */
   public final Context context;
   public Drawable icon;
   /**
    * A value of -1 means no resource is set. setIcon and setIconResource keep this field and icon
    * exclusive, and in create the id wins when it is not -1.
    */
   public int iconResId;
   public Drawable image;
   public String imagePath;
   public Drawable logo;
   public String logoPath;
   public CharSequence message;
   public String messageColor;
   public CharSequence leftButtonText;
   public String leftButtonColor;
   public String leftButtonStrokeColor;
   public String leftButtonTextColor;
   public String rightButtonColor;
   public String rightButtonStrokeColor;
   public String rightButtonTextColor;
   public CharSequence rightButtonText;
   public boolean progressVisible;
   public String progressBackgroundColor;
   public String progressTintColor;
   public CharSequence title;
   public String spareText;
   public String spareLabel;
   public String titleColor;
   public PopupCallback rightCallback;
   public PopupCallback leftCallback;

   public PopupParams(Context context) {
      this.backgroundColor = null;
      this.image = null;
      // An empty path together with a null drawable makes create hide the content image.
      this.imagePath = "";
      this.centerCropImage = false;
      this.logo = null;
      this.logoPath = "";
      this.icon = null;
      this.iconResId = -1;
      this.title = "";
      this.spareText = "";
      this.titleColor = "";
      this.message = "";
      this.spareLabel = "";
      this.messageColor = "";
      this.progressVisible = false;
      this.progressBackgroundColor = "";
      this.progressTintColor = "";
      this.rightButtonText = "";
      this.rightButtonColor = "";
      this.rightButtonStrokeColor = "";
      this.rightButtonTextColor = "";
      this.leftButtonText = "";
      this.leftButtonColor = "";
      this.leftButtonStrokeColor = "";
      this.leftButtonTextColor = "";
      this.cancelable = false;
      this.context = context;
   }

   /**
    * Copies the config values as returned, so a null from the config is stored as null, which
    * create also treats as unset. Any setter called later replaces these values.
    */
   final void applySettings(InterfaceConfig config) {
      this.backgroundColor = config.getBgColor();
      this.logoPath = config.getLogoImage();
      this.titleColor = config.getTitleColor();
      this.messageColor = config.getMessageColor();
      this.progressBackgroundColor = config.getProgressBgColor();
      this.progressTintColor = config.getProgressTintColor();
      this.rightButtonColor = config.getRightButtonBgColor();
      this.rightButtonStrokeColor = config.getRightButtonBorderColor();
      this.rightButtonTextColor = config.getRightButtonTextColor();
      this.leftButtonColor = config.getLeftButtonBgColor();
      this.leftButtonStrokeColor = config.getLeftButtonBorderColor();
      this.leftButtonTextColor = config.getLeftButtonTextColor();
   }
}
