/*
 * Builds a styled popup dialog from a SimplePopupParams that is seeded by a SimplePopupConfig and
 * then changed through chained setters. create inflates the popup layout and finds its image,
 * title, message and two buttons. It applies the params to them, along with font, text-size and
 * corner-radius values read from InterfaceConfigManager. An empty string means "not set" and hides
 * or skips the matching part. Buttons are wired through SimplePopupDialog.bindCallback, so clicks
 * reach their callbacks through the dialog's handler. The builder keeps its params, so each create
 * call yields a new dialog from the settings current at that moment.
 */
package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.config.SimplePopupConfig;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

public class SimplePopupBuilder {
    /**
     * Shared by every setter and every create call; setters change it in place.
     */
    private final SimplePopupParams params;

    /**
     * The config is loaded first, so setters called afterwards override it; texts, callbacks,
     * image name and cancelable keep the params defaults until set.
     */
    public SimplePopupBuilder(Context context, SimplePopupConfig config) {
        this.params = new SimplePopupParams(context);
        this.params.loadConfig(config);
    }

    /**
     * gravity must be non-null because equalsIgnoreCase is called on it. In a right-to-left locale
     * the image is pinned to the end whatever gravity says, and strings other than right, left or
     * center leave the scale type unchanged.
     */
    public static void applyImageGravity(ImageView iv, String gravity) {
        if (gravity.equalsIgnoreCase("right") || WrapperStrings.getInstance().isRtl()) {
            iv.setScaleType(ImageView.ScaleType.FIT_END);
        } else if (gravity.equalsIgnoreCase("left")) {
            iv.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (gravity.equalsIgnoreCase("center")) {
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public static void applyTextGravity(TextView tv, String gravity) {
        // Right-to-left forces right alignment; unknown strings leave gravity untouched.
        if (gravity.equalsIgnoreCase("right") || WrapperStrings.getInstance().isRtl()) {
            tv.setGravity(Gravity.RIGHT);
        } else if (gravity.equalsIgnoreCase("left")) {
            tv.setGravity(Gravity.LEFT);
        } else if (gravity.equalsIgnoreCase("center")) {
            tv.setGravity(Gravity.CENTER);
        }
    }

    /**
     * On API 21 and later the two-argument getDrawable resolves theme attributes with the
     * context's theme; older devices fall back to the call without a theme.
     */
    private Drawable loadDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.params.context.getResources().getDrawable(resId, this.params.context.getTheme());
        }
        return this.params.context.getResources().getDrawable(resId);
    }

    public SimplePopupDialog create() {
        SimplePopupDialog popupDialog = new SimplePopupDialog(this.params.context);
        // The window is made transparent so only the popup layout's own background shows.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.setCancelable(this.params.cancelable);
        // Immersive flags are set before content is added; SimplePopupDialog sets them again
        // whenever its window regains focus.
        SimplePopupDialog.applyImmersiveMode(popupDialog.getWindow());
        // Inflated without a parent, then added with MATCH_PARENT on both axes so the layout fills
        // the window.
        ViewGroup contentView = (ViewGroup) ((LayoutInflater) this.params.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gl_wp_simple_popup, null);
        popupDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout popupLayout = (LinearLayout) contentView.findViewById(R.id.gl_wp_simplePopupLayout);
        ImageView contentImage = (ImageView) contentView.findViewById(R.id.gl_wp_simplePopupContentImage);
        TextView title = (TextView) contentView.findViewById(R.id.gl_wp_simplePopupTitleTv);
        TextView message = (TextView) contentView.findViewById(R.id.gl_wp_simplePopupMessageTv);
        Button leftButton = (Button) contentView.findViewById(R.id.gl_wp_simplePopupLeftButton);
        ImageView leftButtonSpace = (ImageView) contentView.findViewById(R.id.gl_wp_simplePopupButtonSpace);
        Button rightButton = (Button) contentView.findViewById(R.id.gl_wp_simplePopupRightButton);
        // A null typeface leaves each view's font as the layout defines it.
        Typeface typeface = InterfaceConfigManager.getSimplePopupFont();
        // The background is rebuilt unless there is neither a color nor a non-negative radius. For
        // example, an empty color with radius -1 keeps the layout's own background, while an empty
        // color with radius 0 still rebuilds it, with square corners.
        if (!(TextUtils.isEmpty(this.params.backgroundColor) && InterfaceConfigManager.getSimplePopupBackgroundRadius() < 0)) {
            // newDrawable().mutate() gives this popup its own drawable state, so setting color and
            // radius does not alter other users of the same resource.
            LayerDrawable background = (LayerDrawable) loadDrawable(R.drawable.gl_wp_simple_popup_bg).getConstantState().newDrawable().mutate();
            GradientDrawable backgroundLayer = (GradientDrawable) background.findDrawableByLayerId(R.id.gl_wp_simplePopupBGLayer);
            if (!TextUtils.isEmpty(this.params.backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as a hex value without its leading '#'; the same holds for each color set
                // below.
                backgroundLayer.setColor(Color.parseColor(this.params.backgroundColor));
            }
            if (InterfaceConfigManager.getSimplePopupBackgroundRadius() >= 0) {
                // The radius is configured in dp; the converted pixel value is truncated to a
                // whole number before being passed as a float.
                backgroundLayer.setCornerRadius((float) ((int) DeviceHelper.getInstance().dpToPx((float) InterfaceConfigManager.getSimplePopupBackgroundRadius())));
            }
            background.setDrawableByLayerId(R.id.gl_wp_popupBGLayer, backgroundLayer);
            popupLayout.setBackground(background);
        }
        // Zero or negative keeps the height from the layout.
        if (this.params.imageHeight > 0) {
            contentImage.getLayoutParams().height = (int) DeviceHelper.getInstance().dpToPx((float) this.params.imageHeight);
        }
        if (!TextUtils.isEmpty(this.params.imageGravity)) {
            applyImageGravity(contentImage, this.params.imageGravity);
        }
        // Visibility is reset to visible first, then set to gone below when no image can be shown.
        contentImage.setVisibility(View.VISIBLE);
        // A Drawable from setImage wins over an image name. setImage and setImageName each clear
        // the other, so the last call decides.
        if (this.params.image != null) {
            contentImage.setImageDrawable(this.params.image);
        } else if (!TextUtils.isEmpty(this.params.imageName)) {
            Drawable loadedImage;
            // The folder prefix depends on whether the configured logo image exists in
            // gl_wp_images: if it does, imageName is loaded from that folder, otherwise from the
            // asset root.
            if (AssetLoader.isAssetInFolder(AppContext.getInstance().getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage())) {
                loadedImage = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), "gl_wp_images/" + this.params.imageName);
            } else {
                loadedImage = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), this.params.imageName);
            }
            if (loadedImage != null) {
                contentImage.setImageDrawable(loadedImage);
            } else {
                // An image name that fails to load hides the image view instead of leaving an
                // empty slot.
                contentImage.setVisibility(View.GONE);
            }
        } else {
            contentImage.setVisibility(View.GONE);
        }
        if (typeface != null) {
            title.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupTitleTextSize() > 0) {
            // Scaled pixels (sp), applied only for positive configured sizes.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimplePopupTitleTextSize());
        }
        if (!TextUtils.isEmpty(this.params.titleGravity)) {
            applyTextGravity(title, this.params.titleGravity);
        }
        // As with the image, visibility is reset before it is decided, and titleColor applies only
        // when there is text to show.
        title.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(this.params.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(this.params.title);
            if (!TextUtils.isEmpty(this.params.titleColor)) {
                title.setTextColor(Color.parseColor(this.params.titleColor));
            }
        }
        if (typeface != null) {
            message.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupMessageTextSize() > 0) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimplePopupMessageTextSize());
        }
        if (!TextUtils.isEmpty(this.params.messageGravity)) {
            applyTextGravity(message, this.params.messageGravity);
        }
        message.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(this.params.message)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(this.params.message);
            if (!TextUtils.isEmpty(this.params.messageColor)) {
                message.setTextColor(Color.parseColor(this.params.messageColor));
            }
        }
        if (typeface != null) {
            leftButton.setTypeface(typeface);
            rightButton.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupButtonTextSize() > 0) {
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimplePopupButtonTextSize());
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimplePopupButtonTextSize());
        }
        // The left button and its spacer show and hide together, driven by positiveText.
        if (TextUtils.isEmpty(this.params.positiveText)) {
            leftButton.setVisibility(View.GONE);
            leftButtonSpace.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButtonSpace.setVisibility(View.VISIBLE);
            leftButton.setText(this.params.positiveText);
            if (!TextUtils.isEmpty(this.params.positiveColor)) {
                leftButton.setTextColor(Color.parseColor(this.params.positiveColor));
            }
            // The left button carries the positive action; a click is forwarded through the
            // dialog's handler to positiveCallback.
            popupDialog.bindCallback(leftButton, this.params.positiveCallback);
        }
        if (TextUtils.isEmpty(this.params.negativeText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(this.params.negativeText);
            if (!TextUtils.isEmpty(this.params.negativeColor)) {
                rightButton.setTextColor(Color.parseColor(this.params.negativeColor));
            }
            // A single button gets the wide layout
            if (TextUtils.isEmpty(this.params.positiveText)) {
                // This runs only when positiveText is empty. The width is replaced in pixels by
                // the gl_wp_simple_popup_button_long_width dimension; with both buttons present,
                // the layout width stays.
                ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
                lp.width = this.params.context.getResources().getDimensionPixelSize(R.dimen.gl_wp_simple_popup_button_long_width);
                rightButton.setLayoutParams(lp);
            }
            popupDialog.bindCallback(rightButton, this.params.negativeCallback);
        }
        // The dialog is returned without being shown; createAndShow also shows it.
        return popupDialog;
    }

    /**
     * Height in dp; zero or below leaves the layout height.
     */
    public SimplePopupBuilder setImageHeight(int height) {
        this.params.imageHeight = height;
        return this;
    }

    public SimplePopupBuilder setImage(Drawable d) {
        this.params.image = d;
        this.params.imageName = "";
        return this;
    }

    public SimplePopupBuilder setTitle(CharSequence text) {
        this.params.title = text;
        return this;
    }

    /**
     * The text fills the left button. An empty text hides the button and its spacer, and the
     * callback is then never bound.
     */
    public SimplePopupBuilder setPositiveButton(CharSequence text, SimplePopupCallback cb) {
        this.params.positiveText = text;
        this.params.positiveCallback = cb;
        return this;
    }

    /**
     * Expects a string that Color.parseColor accepts; null or empty keeps the drawable's own
     * color.
     */
    public SimplePopupBuilder setBackgroundColor(String color) {
        this.params.backgroundColor = color;
        return this;
    }

    /**
     * Defaults to false, and loading the config does not change it.
     */
    public SimplePopupBuilder setCancelable(boolean cancelable) {
        this.params.cancelable = cancelable;
        return this;
    }

    /**
     * Showing the dialog starts its fade-in; the dialog is returned so the caller can dismiss it
     * later.
     */
    public SimplePopupDialog createAndShow() {
        SimplePopupDialog dlg = create();
        dlg.show();
        return dlg;
    }

    public SimplePopupBuilder setMessage(CharSequence text) {
        this.params.message = text;
        return this;
    }

    /**
     * Fills the right button, which is widened when no positive text is set.
     */
    public SimplePopupBuilder setNegativeButton(CharSequence text, SimplePopupCallback cb) {
        this.params.negativeText = text;
        this.params.negativeCallback = cb;
        return this;
    }

    /**
     * Clears any drawable from setImage; the name is resolved against the assets in create.
     */
    public SimplePopupBuilder setImageName(String imageName) {
        this.params.image = null;
        this.params.imageName = imageName;
        return this;
    }

    /**
     * Accepts right, left or center, matched without regard to case; any other value has no
     * effect.
     */
    public SimplePopupBuilder setImageGravity(String gravity) {
        this.params.imageGravity = gravity;
        return this;
    }

    public SimplePopupBuilder setTitleGravity(String gravity) {
        this.params.titleGravity = gravity;
        return this;
    }

    /**
     * Parsed in create and applied only when the title is non-empty.
     */
    public SimplePopupBuilder setTitleColor(String titleColor) {
        this.params.titleColor = titleColor;
        return this;
    }

    public SimplePopupBuilder setMessageGravity(String gravity) {
        this.params.messageGravity = gravity;
        return this;
    }

    public SimplePopupBuilder setMessageColor(String messageColor) {
        this.params.messageColor = messageColor;
        return this;
    }

    public SimplePopupBuilder setPositiveButtonColor(String color) {
        this.params.positiveColor = color;
        return this;
    }

    public SimplePopupBuilder setNegativeButtonColor(String color) {
        this.params.negativeColor = color;
        return this;
    }
}
