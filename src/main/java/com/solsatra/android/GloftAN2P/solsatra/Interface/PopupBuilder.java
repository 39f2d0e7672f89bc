/*
 * Fluent builder that gathers popup settings into a PopupParams seeded from an InterfaceConfig,
 * then inflates and styles a PopupDialog from them in create. Setters only store values and return
 * the builder, and all view work happens in create. create combines the stored params with global
 * full-screen settings from InterfaceConfigManager for font, text sizes, radii, heights and
 * alignment. show calls create and then shows the result. Button clicks go through
 * PopupDialog.setButtonAction with the stored callbacks, and when both buttons appear a
 * ButtonHeightSync is posted to equalize their heights.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer.DrawableContainerState;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfig;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

public class PopupBuilder {
   /**
    * Single mutable parameter set that every setter writes and create reads; create never resets
    * it, so a builder reused after create carries its earlier settings into the next dialog.
    */
   private final PopupParams params;

   /**
    * Config values are applied once here, so any later setter overrides them; for example,
    * setTitleColor after construction replaces the value from config.getTitleColor().
    */
   public PopupBuilder(Context context, InterfaceConfig config) {
      this.params = new PopupParams(context);
      this.params.applySettings(config);
   }

   /**
    * Maps "left" and "center" case-insensitively to FIT_START and FIT_CENTER. "right", or any
    * value while WrapperStrings reports RTL, gives FIT_END, and any other value leaves the scale
    * type unchanged. align must be non-null because equalsIgnoreCase is called on it.
    */
   public static void setImageAlignment(ImageView view, String align) {
      if(!align.equalsIgnoreCase("right") && !WrapperStrings.getInstance().isRtl()) {
         if(align.equalsIgnoreCase("left")) {
            view.setScaleType(ScaleType.FIT_START);
         } else if(align.equalsIgnoreCase("center")) {
            view.setScaleType(ScaleType.FIT_CENTER);
         }

      } else {
         view.setScaleType(ScaleType.FIT_END);
      }
   }

   /**
    * Sets gravity on the text inside the view, not the view's position in its parent; an
    * unrecognized value leaves the current gravity as it is.
    */
   public static void setTextAlignment(TextView view, String align) {
      if(!align.equalsIgnoreCase("right") && !WrapperStrings.getInstance().isRtl()) {
         if(align.equalsIgnoreCase("left")) {
            // The same rules as setImageAlignment apply, so RTL always forces RIGHT.
            view.setGravity(Gravity.LEFT);
         } else if(align.equalsIgnoreCase("center")) {
            view.setGravity(Gravity.CENTER);
         }

      } else {
         view.setGravity(Gravity.RIGHT);
      }
   }

   /**
    * Builds fresh LinearLayout params from the current ones so gravity can be set, which positions
    * the view inside a LinearLayout parent. An unrecognized align leaves gravity unset on the new
    * params.
    */
   public static void setImageLayoutGravity(ImageView view, String align) {
      android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(view.getLayoutParams());
      if(!align.equalsIgnoreCase("right") && !WrapperStrings.getInstance().isRtl()) {
         if(align.equalsIgnoreCase("left")) {
            layoutParams.gravity = Gravity.LEFT;
         } else if(align.equalsIgnoreCase("center")) {
            layoutParams.gravity = Gravity.CENTER;
         }
      } else {
         layoutParams.gravity = Gravity.RIGHT;
      }

      view.setLayoutParams(layoutParams);
   }

   /**
    * Uses the themed getDrawable overload on Lollipop and later and the one-argument overload
    * below it. Resource drawables can share state with other instances, which is why callers
    * mutate the result before recoloring it.
    */
   private Drawable loadDrawable(int resId) {
      Drawable drawable;
      if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
         drawable = this.params.context.getResources().getDrawable(resId, this.params.context.getTheme());
      } else {
         drawable = this.params.context.getResources().getDrawable(resId);
      }

      return drawable;
   }

   /**
    * The bar starts hidden in PopupParams; create shows it only after this has been called.
    */
   public PopupBuilder showProgress() {
      this.params.progressVisible = true;
      return this;
   }

   /**
    * Icon drawable and resource id are exclusive: this clears icon, and setIcon resets the id to
    * -1, so whichever call comes last decides the icon.
    */
   public PopupBuilder setIconResource(int resId) {
      this.params.icon = null;
      this.params.iconResId = resId;
      return this;
   }

   /**
    * Resolves the text now through Context.getText, which keeps styled spans, then delegates to
    * the CharSequence overload.
    */
   public PopupBuilder setLeftButton(int textResId, PopupCallback callback) {
      this.setLeftButton(this.params.context.getText(textResId), callback);
      return this;
   }

   /**
    * Drawable and path are exclusive: this clears imagePath and setImagePath clears the drawable,
    * and create checks the drawable first.
    */
   public PopupBuilder setImage(Drawable image) {
      this.params.image = image;
      this.params.imagePath = "";
      return this;
   }

   public PopupBuilder setTitle(CharSequence title) {
      this.params.title = title;
      return this;
   }

   /**
    * Null or empty text hides the left button in create, and the callback is attached only when
    * the button is shown.
    */
   public PopupBuilder setLeftButton(CharSequence text, PopupCallback callback) {
      this.params.leftButtonText = text;
      this.params.leftCallback = callback;
      return this;
   }

   /**
    * The value reaches Color.parseColor in create, so it must be a format that method accepts,
    * such as "#RRGGBB". Null or empty keeps the layout's background unless a background radius is
    * configured.
    */
   public PopupBuilder setBackgroundColor(String color) {
      this.params.backgroundColor = color;
      return this;
   }

   /**
    * Only switches the content image to CENTER_CROP; false leaves the scale type the layout
    * defines.
    */
   public PopupBuilder setCenterCropImage(boolean centerCrop) {
      this.params.centerCropImage = centerCrop;
      return this;
   }

   /**
    * Builds a new dialog and view tree from the current params on each call. Every view is looked
    * up by id in gl_wp_popup_default, so the layout must contain each id used below.
    */
   public PopupDialog create() {
      PopupDialog dialog = new PopupDialog(this.params.context);
      dialog.setCancelable(this.params.cancelable);
      PopupDialog.applyImmersiveMode(dialog.getWindow());
      // The layout is inflated with a null parent, which drops the root's own layout attributes,
      // so MATCH_PARENT params are supplied when the view is added to the dialog.
      ViewGroup root = (ViewGroup)((LayoutInflater)this.params.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gl_wp_popup_default, null);
      dialog.addContentView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      RelativeLayout popupLayout = (RelativeLayout)root.findViewById(R.id.gl_wp_popupLayout);
      ImageView contentImage = (ImageView)root.findViewById(R.id.gl_wp_popupContentImg);
      ImageView logoImage = (ImageView)root.findViewById(R.id.gl_wp_popupLogoImg);
      ImageView gameImage = (ImageView)root.findViewById(R.id.gl_wp_popupGameImg);
      TextView titleView = (TextView)root.findViewById(R.id.gl_wp_popupTitleTv);
      TextView messageView = (TextView)root.findViewById(R.id.gl_wp_popupMessageTv);
      ProgressBar progressBar = (ProgressBar)root.findViewById(R.id.gl_wp_popupProgressBar);
      LinearLayout buttonLayout = (LinearLayout)root.findViewById(R.id.gl_wp_popupButtonLayout);
      LinearLayout leftButtonLayout = (LinearLayout)root.findViewById(R.id.gl_wp_popupButtonLayoutLeft);
      Button leftButton = (Button)root.findViewById(R.id.gl_wp_popupButtonLeft);
      View buttonSpace = root.findViewById(R.id.gl_wp_popupButtonSpace);
      LinearLayout rightButtonLayout = (LinearLayout)root.findViewById(R.id.gl_wp_popupButtonLayoutRight);
      Button rightButton = (Button)root.findViewById(R.id.gl_wp_popupButtonRight);
      // May be null, in which case each text view and button keeps its default typeface.
      Typeface typeface = InterfaceConfigManager.getFullScreenFont();
      // The background is rebuilt only when a color or a non-negative radius is set; a radius of 0
      // still counts and produces square corners.
      if(!TextUtils.isEmpty(this.params.backgroundColor) || InterfaceConfigManager.getFullScreenBackgroundRadius() >= 0) {
         // newDrawable().mutate() gives this dialog a private copy, so recoloring it leaves the
         // shared resource untouched for other popups.
         LayerDrawable background = (LayerDrawable)this.loadDrawable(R.drawable.gl_wp_popup_bg).getConstantState().newDrawable().mutate();
         GradientDrawable backgroundLayer = (GradientDrawable)background.findDrawableByLayerId(R.id.gl_wp_popupBGLayer);
         if(!TextUtils.isEmpty(this.params.backgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that exception propagates out of create; the same applies to every color parsed
            // below.
            backgroundLayer.setColor(Color.parseColor(this.params.backgroundColor));
         }

         if(InterfaceConfigManager.getFullScreenBackgroundRadius() >= 0) {
            // The value is converted with DeviceHelper.toPixels and truncated to an int before
            // being used as a float, so a fractional result such as 10.5 becomes 10.
            backgroundLayer.setCornerRadius((float)((int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenBackgroundRadius()))));
         }

         background.setDrawableByLayerId(R.id.gl_wp_popupBGLayer, backgroundLayer);
         popupLayout.setBackground(background);
      }

      // Each optional view is first made visible and hidden only in its empty case, so the
      // layout's initial visibility has no effect.
      contentImage.setVisibility(View.VISIBLE);
      Drawable loadedDrawable;
      if(this.params.image != null) {
         contentImage.setImageDrawable(this.params.image);
      } else if(!TextUtils.isEmpty(this.params.imagePath)) {
         // The prefix choice depends on whether the configured logo image exists in gl_wp_images.
         // For example, when it does, an imagePath of "a.png" is loaded as "gl_wp_images/a.png".
         if(AssetLoader.isAssetInFolder(AppContext.getInstance().getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage())) {
            loadedDrawable = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), "gl_wp_images/" + this.params.imagePath);
         } else {
            loadedDrawable = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), this.params.imagePath);
         }

         // A failed load returns null, which leaves the view visible showing whatever image the
         // layout supplies.
         if(loadedDrawable != null) {
            contentImage.setImageDrawable(loadedDrawable);
         }
      } else {
         contentImage.setVisibility(View.GONE);
      }

      if(this.params.centerCropImage) {
         contentImage.setScaleType(ScaleType.CENTER_CROP);
      }

      // A zero or negative configured height keeps the height defined in the layout.
      if(InterfaceConfigManager.getFullScreenLogoHeight() > 0) {
         logoImage.getLayoutParams().height = (int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenLogoHeight()));
      }

      if(!TextUtils.isEmpty(InterfaceConfigManager.getFullScreenLogoAlign())) {
         setImageAlignment(logoImage, InterfaceConfigManager.getFullScreenLogoAlign());
      }

      logoImage.setVisibility(View.VISIBLE);
      // logoPath defaults to config.getLogoImage() through applySettings, so a logo is shown
      // unless that value is empty or is replaced through setLogo or setLogoPath.
      if(this.params.logo != null) {
         logoImage.setImageDrawable(this.params.logo);
      } else if(!TextUtils.isEmpty(this.params.logoPath)) {
         if(AssetLoader.isAssetInFolder(AppContext.getInstance().getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage())) {
            loadedDrawable = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), "gl_wp_images/" + this.params.logoPath);
         } else {
            loadedDrawable = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), this.params.logoPath);
         }

         if(loadedDrawable != null) {
            logoImage.setImageDrawable(loadedDrawable);
         }
      } else {
         logoImage.setVisibility(View.GONE);
      }

      // The icon height is used for both width and height, which makes the game image square.
      if(InterfaceConfigManager.getFullScreenIconHeight() > 0) {
         gameImage.getLayoutParams().width = (int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenIconHeight()));
         gameImage.getLayoutParams().height = (int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenIconHeight()));
      }

      // Unlike the logo and text alignment, this positioning also requires AppContext to report
      // alignment as enabled.
      if(!TextUtils.isEmpty(InterfaceConfigManager.getFullScreenIconAlign()) && AppContext.getInstance().isAlignmentEnabled()) {
         setImageLayoutGravity(gameImage, InterfaceConfigManager.getFullScreenIconAlign());
      }

      gameImage.setVisibility(View.VISIBLE);
      // An iconResId of -1 means no resource is set; any other value takes precedence over the
      // icon drawable.
      if(this.params.iconResId != -1) {
         gameImage.setImageResource(this.params.iconResId);
      } else if(this.params.icon != null) {
         gameImage.setImageDrawable(this.params.icon);
      } else {
         gameImage.setVisibility(View.GONE);
      }

      if(typeface != null) {
         titleView.setTypeface(typeface);
      }

      if(InterfaceConfigManager.getFullScreenTitleTextSize() > 0) {
         // Configured sizes are scale-independent pixels.
         titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullScreenTitleTextSize());
      }

      if(!TextUtils.isEmpty(InterfaceConfigManager.getFullScreenTitleAlign())) {
         setTextAlignment(titleView, InterfaceConfigManager.getFullScreenTitleAlign());
      }

      titleView.setVisibility(View.VISIBLE);
      // isEmpty treats null and "" alike, so a null title hides the title view, and the title
      // color is applied only when a title is shown.
      if(TextUtils.isEmpty(this.params.title)) {
         titleView.setVisibility(View.GONE);
      } else {
         titleView.setText(this.params.title);
         if(!TextUtils.isEmpty(this.params.titleColor)) {
            titleView.setTextColor(Color.parseColor(this.params.titleColor));
         }
      }

      if(typeface != null) {
         messageView.setTypeface(typeface);
      }

      if(InterfaceConfigManager.getFullScreenMessageTextSize() > 0) {
         messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullScreenMessageTextSize());
      }

      if(!TextUtils.isEmpty(InterfaceConfigManager.getFullScreenMessageAlign())) {
         setTextAlignment(messageView, InterfaceConfigManager.getFullScreenMessageAlign());
      }

      messageView.setVisibility(View.VISIBLE);
      if(TextUtils.isEmpty(this.params.message)) {
         messageView.setVisibility(View.GONE);
      } else {
         messageView.setText(this.params.message);
         if(!TextUtils.isEmpty(this.params.messageColor)) {
            messageView.setTextColor(Color.parseColor(this.params.messageColor));
         }
      }

      if(InterfaceConfigManager.getFullScreenProgressBarHeight() > 0) {
         progressBar.getLayoutParams().height = (int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenProgressBarHeight()));
      }

      // mutate() detaches this instance's state, so the color changes below affect only this
      // dialog's progress bar.
      LayerDrawable progressDrawable = (LayerDrawable)this.loadDrawable(R.drawable.gl_wp_popup_progress).mutate();
      if(!TextUtils.isEmpty(this.params.progressBackgroundColor)) {
         // The layers are looked up by the platform ProgressBar ids, so gl_wp_popup_progress must
         // tag its layers with android.R.id.background and android.R.id.progress.
         GradientDrawable progressBackground = (GradientDrawable)progressDrawable.findDrawableByLayerId(android.R.id.background);
         progressBackground.setColor(Color.parseColor(this.params.progressBackgroundColor));
         progressDrawable.setDrawableByLayerId(android.R.id.background, progressBackground);
      }

      if(!TextUtils.isEmpty(this.params.progressTintColor)) {
         ClipDrawable progressTint = (ClipDrawable)progressDrawable.findDrawableByLayerId(android.R.id.progress);
         // Mode.SRC paints the tint color in place of the progress layer's own colors.
         progressTint.setColorFilter(Color.parseColor(this.params.progressTintColor), Mode.SRC);
         progressDrawable.setDrawableByLayerId(R.id.progressBarTintLayer, progressTint);
      }

      progressBar.setProgressDrawable(progressDrawable);
      if(this.params.progressVisible) {
         progressBar.setVisibility(View.VISIBLE);
      } else {
         progressBar.setVisibility(View.GONE);
      }

      if(typeface != null) {
         leftButton.setTypeface(typeface);
         rightButton.setTypeface(typeface);
      }

      if(InterfaceConfigManager.getFullScreenButtonTextSize() > 0) {
         leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullScreenButtonTextSize());
         rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullScreenButtonTextSize());
      }

      // The button row is shown when either text is set; when neither is set, the whole row is
      // hidden and no callbacks are attached.
      if(!TextUtils.isEmpty(this.params.leftButtonText) || !TextUtils.isEmpty(this.params.rightButtonText)) {
         buttonLayout.setVisibility(View.VISIBLE);
         // The spacer is hidden along with the left button, so a lone right button is not pushed
         // aside by it.
         if(TextUtils.isEmpty(this.params.leftButtonText)) {
            leftButtonLayout.setVisibility(View.GONE);
            buttonSpace.setVisibility(View.GONE);
         } else {
            leftButtonLayout.setVisibility(View.VISIBLE);
            buttonSpace.setVisibility(View.VISIBLE);
            leftButton.setText(this.params.leftButtonText);
            // The state list must hold at least two GradientDrawable children. Both receive the
            // same color, radius and stroke color, with stroke widths of toPixels(3) and
            // toPixels(1) respectively.
            StateListDrawable leftStates = (StateListDrawable)this.loadDrawable(R.drawable.gl_wp_popup_left_button).mutate();
            // The children are read from the mutated drawable's constant state, so edits to them
            // reach only this button's background.
            Drawable[] leftChildren = ((DrawableContainerState)leftStates.getConstantState()).getChildren();
            GradientDrawable leftPrimary = (GradientDrawable)leftChildren[0];
            GradientDrawable leftSecondary = (GradientDrawable)leftChildren[1];
            if(!TextUtils.isEmpty(this.params.leftButtonColor)) {
               leftPrimary.setColor(Color.parseColor(this.params.leftButtonColor));
               leftSecondary.setColor(Color.parseColor(this.params.leftButtonColor));
            }

            if(!TextUtils.isEmpty(this.params.leftButtonStrokeColor)) {
               leftPrimary.setStroke((int)DeviceHelper.getInstance().toPixels(3.0F), Color.parseColor(this.params.leftButtonStrokeColor));
               leftSecondary.setStroke((int)DeviceHelper.getInstance().toPixels(1.0F), Color.parseColor(this.params.leftButtonStrokeColor));
            }

            if(InterfaceConfigManager.getFullScreenButtonRadius() >= 0) {
               leftPrimary.setCornerRadius((float)((int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenButtonRadius()))));
               leftSecondary.setCornerRadius((float)((int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenButtonRadius()))));
            }

            leftButton.setBackground(leftStates);

            if(!TextUtils.isEmpty(this.params.leftButtonTextColor)) {
               leftButton.setTextColor(Color.parseColor(this.params.leftButtonTextColor));
            }

            // The stored callback is passed as it is, including null when setLeftButton received
            // no callback.
            dialog.setButtonAction(leftButton, this.params.leftCallback);
         }

         if(TextUtils.isEmpty(this.params.rightButtonText)) {
            rightButton.setVisibility(View.GONE);
         } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(this.params.rightButtonText);
            ViewGroup.LayoutParams rightLayoutParams = rightButtonLayout.getLayoutParams();
            // A lone right button takes the long width from resources, and the row follows the
            // title alignment. In RTL the row is always right-aligned.
            if(TextUtils.isEmpty(this.params.leftButtonText)) {
               rightLayoutParams.width = this.params.context.getResources().getDimensionPixelSize(R.dimen.gl_wp_popup_button_long_width);
               if(!WrapperStrings.getInstance().isRtl()) {
                  String titleAlign = InterfaceConfigManager.getFullScreenTitleAlign();
                  // Requires both a title alignment and alignment enabled in AppContext;
                  // otherwise, or for an unknown value, the row keeps its layout gravity.
                  if(!TextUtils.isEmpty(titleAlign) && AppContext.getInstance().isAlignmentEnabled()) {
                     if(titleAlign.equalsIgnoreCase("left")) {
                        buttonLayout.setGravity(Gravity.LEFT);
                     } else if(titleAlign.equalsIgnoreCase("right")) {
                        buttonLayout.setGravity(Gravity.RIGHT);
                     } else if(titleAlign.equalsIgnoreCase("center")) {
                        buttonLayout.setGravity(Gravity.CENTER);
                     }
                  }
               } else {
                  buttonLayout.setGravity(Gravity.RIGHT);
               }
            } else {
               // With both buttons present, heights are equalized later through post, because
               // measured heights are not yet known while create runs.
               rightButton.post(new ButtonHeightSync(this, leftButton, rightButton));
            }

            StateListDrawable rightStates = (StateListDrawable)this.loadDrawable(R.drawable.gl_wp_popup_right_button).mutate();
            Drawable[] rightChildren = ((DrawableContainerState)rightStates.getConstantState()).getChildren();
            GradientDrawable rightPrimary = (GradientDrawable)rightChildren[0];
            GradientDrawable rightSecondary = (GradientDrawable)rightChildren[1];
            if(!TextUtils.isEmpty(this.params.rightButtonColor)) {
               rightPrimary.setColor(Color.parseColor(this.params.rightButtonColor));
               rightSecondary.setColor(Color.parseColor(this.params.rightButtonColor));
            }

            if(!TextUtils.isEmpty(this.params.rightButtonStrokeColor)) {
               rightPrimary.setStroke((int)DeviceHelper.getInstance().toPixels(3.0F), Color.parseColor(this.params.rightButtonStrokeColor));
               rightSecondary.setStroke((int)DeviceHelper.getInstance().toPixels(1.0F), Color.parseColor(this.params.rightButtonStrokeColor));
            }

            if(InterfaceConfigManager.getFullScreenButtonRadius() >= 0) {
               rightPrimary.setCornerRadius((float)((int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenButtonRadius()))));
               rightSecondary.setCornerRadius((float)((int)DeviceHelper.getInstance().toPixels(((float)InterfaceConfigManager.getFullScreenButtonRadius()))));
            }

            rightButton.setBackground(rightStates);

            if(!TextUtils.isEmpty(this.params.rightButtonTextColor)) {
               rightButton.setTextColor(Color.parseColor(this.params.rightButtonTextColor));
            }

            dialog.setButtonAction(rightButton, this.params.rightCallback);
         }
      } else {
         buttonLayout.setVisibility(View.GONE);
      }

      return dialog;
   }

   /**
    * The resource variants resolve the text immediately from the builder's context, not when
    * create runs.
    */
   public PopupBuilder setMessage(int textResId) {
      this.params.message = this.params.context.getText(textResId);
      return this;
   }

   public PopupBuilder setRightButton(int textResId, PopupCallback callback) {
      this.setRightButton(this.params.context.getText(textResId), callback);
      return this;
   }

   public PopupBuilder setLogo(Drawable logo) {
      this.params.logo = logo;
      return this;
   }

   public PopupBuilder setMessage(CharSequence message) {
      this.params.message = message;
      return this;
   }

   public PopupBuilder setRightButton(CharSequence text, PopupCallback callback) {
      this.params.rightButtonText = text;
      this.params.rightCallback = callback;
      return this;
   }

   /**
    * The path is an asset path that create may prefix with gl_wp_images/; an empty path with no
    * image drawable hides the content image.
    */
   public PopupBuilder setImagePath(String path) {
      this.params.image = null;
      this.params.imagePath = path;
      return this;
   }

   /**
    * Defaults to false in PopupParams, so the back key does not cancel the popup unless this is
    * set to true.
    */
   public PopupBuilder setCancelable(boolean cancelable) {
      this.params.cancelable = cancelable;
      return this;
   }

   public PopupBuilder setTitle(int textResId) {
      this.params.title = this.params.context.getText(textResId);
      return this;
   }

   /**
    * Builds through create and then shows the dialog, returning the same instance so the caller
    * can dismiss it later.
    */
   public PopupDialog show() {
      PopupDialog dialog = this.create();
      dialog.show();
      return dialog;
   }

   /**
    * Storing -1 as the resource id means that passing null here hides the icon.
    */
   public PopupBuilder setIcon(Drawable icon) {
      this.params.icon = icon;
      this.params.iconResId = -1;
      return this;
   }

   /**
    * Replaces the logo path taken from the config; an empty path with no logo drawable hides the
    * logo.
    */
   public PopupBuilder setLogoPath(String path) {
      this.params.logo = null;
      this.params.logoPath = path;
      return this;
   }

   public PopupBuilder setTitleColor(String color) {
      this.params.titleColor = color;
      return this;
   }

   public PopupBuilder setMessageColor(String color) {
      this.params.messageColor = color;
      return this;
   }

   public PopupBuilder setProgressBackgroundColor(String color) {
      this.params.progressBackgroundColor = color;
      return this;
   }

   public PopupBuilder setProgressTintColor(String color) {
      this.params.progressTintColor = color;
      return this;
   }

   /**
    * The button color setters overwrite values from applySettings, and each value is parsed only
    * when its button is actually shown.
    */
   public PopupBuilder setLeftButtonColor(String color) {
      this.params.leftButtonColor = color;
      return this;
   }

   public PopupBuilder setLeftButtonStrokeColor(String color) {
      this.params.leftButtonStrokeColor = color;
      return this;
   }

   public PopupBuilder setLeftButtonTextColor(String color) {
      this.params.leftButtonTextColor = color;
      return this;
   }

   public PopupBuilder setRightButtonColor(String color) {
      this.params.rightButtonColor = color;
      return this;
   }

   public PopupBuilder setRightButtonStrokeColor(String color) {
      this.params.rightButtonStrokeColor = color;
      return this;
   }

   public PopupBuilder setRightButtonTextColor(String color) {
      this.params.rightButtonTextColor = color;
      return this;
   }
}
