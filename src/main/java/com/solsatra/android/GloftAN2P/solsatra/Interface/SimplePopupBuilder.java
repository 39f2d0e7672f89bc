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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.config.SimplePopupConfig;
import com.solsatra.android.GloftAN2P.solsatra.util.DensityConverter;
import com.solsatra.android.GloftAN2P.solsatra.util.LayoutDirectionHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

public class SimplePopupBuilder {
    private final SimplePopupParams params;

    /**
     * Config values load first; setters called afterwards override them.
     */
    public SimplePopupBuilder(Context context, SimplePopupConfig config) {
        this.params = new SimplePopupParams(context);
        this.params.loadConfig(config);
    }

    /**
     * Right-to-left layouts force FIT_END whatever the gravity is. An unknown gravity leaves the
     * scale type unchanged. The gravity must be non-null.
     */
    public static void applyImageGravity(ImageView iv, String gravity) {
        if (gravity.equalsIgnoreCase("right") || LayoutDirectionHelper.getInstance().isRtl()) {
            iv.setScaleType(ImageView.ScaleType.FIT_END);
        } else if (gravity.equalsIgnoreCase("left")) {
            iv.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (gravity.equalsIgnoreCase("center")) {
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public static void applyTextGravity(TextView tv, String gravity) {
        // Right-to-left forces right alignment. The values 5, 3 and 17 are Gravity.RIGHT, LEFT and
        // CENTER; unknown strings leave gravity untouched.
        if (gravity.equalsIgnoreCase("right") || LayoutDirectionHelper.getInstance().isRtl()) {
            tv.setGravity(5);
        } else if (gravity.equalsIgnoreCase("left")) {
            tv.setGravity(3);
        } else if (gravity.equalsIgnoreCase("center")) {
            tv.setGravity(17);
        }
    }

    private Drawable loadDrawable(int drawable) {
        // The theme-aware overload exists only from API 21; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 21) {
            return this.params.context.getResources().getDrawable(drawable, this.params.context.getTheme());
        }
        return this.params.context.getResources().getDrawable(drawable);
    }

    /**
     * Each call builds a new, unshown dialog from the current params, so one builder can produce
     * several dialogs.
     */
    public PopupDialog2 create() {
        PopupDialog2 popupDialog = new PopupDialog2(this.params.context);
        // A transparent window background leaves only the popup layout's own background visible.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        popupDialog.setCancelable(this.params.cancelable);
        PopupDialog2.applyImmersiveMode(popupDialog.getWindow());
        // With a null parent the root's XML layout params are dropped; addContentView below
        // supplies MATCH_PARENT for both dimensions.
        ViewGroup contentView = (ViewGroup) ((LayoutInflater) this.params.context.getSystemService("layout_inflater")).inflate(R.layout.gl_wp_simple_popup, null);
        popupDialog.addContentView(contentView, new ViewGroup.LayoutParams(-1, -1));
        LinearLayout popupLayout = (LinearLayout) contentView.findViewById(R.id.gl_wp_simplePopupLayout);
        ImageView contentImage = (ImageView) contentView.findViewById(R.id.gl_wp_simplePopupContentImage);
        TextView title = (TextView) contentView.findViewById(R.id.gl_wp_simplePopupTitleTv);
        TextView message = (TextView) contentView.findViewById(R.id.gl_wp_simplePopupMessageTv);
        Button cancel = (Button) contentView.findViewById(R.id.gl_wp_simplePopupLeftButton);
        ImageView cancelSpace = (ImageView) contentView.findViewById(R.id.gl_wp_simplePopupButtonSpace);
        Button ok = (Button) contentView.findViewById(R.id.gl_wp_simplePopupRightButton);
        Typeface typeface = InterfaceConfigManager.getSimplePopupFont();
        // The custom background is skipped only when no color is set and the configured radius is
        // negative.
        if (!(TextUtils.isEmpty(this.params.backgroundColor) && InterfaceConfigManager.getSimplePopupBackgroundRadius() < 0)) {
            // Copying via newDrawable().mutate() keeps color and radius changes from leaking into
            // other users of the same drawable resource.
            LayerDrawable background = (LayerDrawable) loadDrawable(R.drawable.gl_wp_simple_popup_bg).getConstantState().newDrawable().mutate();
            GradientDrawable backgroundLayer = (GradientDrawable) background.findDrawableByLayerId(R.id.gl_wp_simplePopupBGLayer);
            if (!TextUtils.isEmpty(this.params.backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException on a malformed color string.
                backgroundLayer.setColor(Color.parseColor(this.params.backgroundColor));
            }
            if (InterfaceConfigManager.getSimplePopupBackgroundRadius() >= 0) {
                // The pixel value is truncated to int: a 5 dp radius at density 1.5 gives 7.5 px,
                // set as 7.
                backgroundLayer.setCornerRadius((float) ((int) DensityConverter.getInstance().dpToPx((float) InterfaceConfigManager.getSimplePopupBackgroundRadius())));
            }
            background.setDrawableByLayerId(R.id.gl_wp_popupBGLayer, backgroundLayer);
            popupLayout.setBackground(background);
        }
        // A zero or negative height keeps the layout's own height.
        if (this.params.imageHeight > 0) {
            contentImage.getLayoutParams().height = (int) DensityConverter.getInstance().dpToPx((float) this.params.imageHeight);
        }
        if (!TextUtils.isEmpty(this.params.imageGravity)) {
            applyImageGravity(contentImage, this.params.imageGravity);
        }
        contentImage.setVisibility(0);
        // A set Drawable wins over a name; setImage and setImageName each clear the other.
        if (this.params.image != null) {
            contentImage.setImageDrawable(this.params.image);
        } else if (!TextUtils.isEmpty(this.params.imageName)) {
            Drawable logo;
            // The "gl_wp_images/" prefix is used only when the configured logo image exists in
            // that asset folder.
            if (AssetLoader.isAssetInFolder(AppContext.getInstance().getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage())) {
                logo = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), "gl_wp_images/" + this.params.imageName);
            } else {
                logo = AssetLoader.loadDrawable(AppContext.getInstance().getContext(), this.params.imageName);
            }
            // If nothing loads, the image is hidden rather than left empty.
            if (logo != null) {
                contentImage.setImageDrawable(logo);
            } else {
                contentImage.setVisibility(8);
            }
        } else {
            contentImage.setVisibility(8);
        }
        if (typeface != null) {
            title.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupTitleTextSize() > 0) {
            // Unit 2 is scaled pixels (sp), applied only for positive configured sizes.
            title.setTextSize(2, (float) InterfaceConfigManager.getSimplePopupTitleTextSize());
        }
        if (!TextUtils.isEmpty(this.params.titleGravity)) {
            applyTextGravity(title, this.params.titleGravity);
        }
        // Visible by default, then hidden below when there is no title; the message uses the same
        // pattern.
        title.setVisibility(0);
        if (TextUtils.isEmpty(this.params.title)) {
            title.setVisibility(8);
        } else {
            title.setText(this.params.title);
            if (!TextUtils.isEmpty(this.params.titleColor)) {
                title.setTextColor(Color.parseColor(this.params.titleColor.toString()));
            }
        }
        if (typeface != null) {
            message.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupMessageTextSize() > 0) {
            message.setTextSize(2, (float) InterfaceConfigManager.getSimplePopupMessageTextSize());
        }
        if (!TextUtils.isEmpty(this.params.messageGravity)) {
            applyTextGravity(message, this.params.messageGravity);
        }
        message.setVisibility(0);
        if (TextUtils.isEmpty(this.params.message)) {
            message.setVisibility(8);
        } else {
            message.setText(this.params.message);
            if (!TextUtils.isEmpty(this.params.messageColor)) {
                message.setTextColor(Color.parseColor(this.params.messageColor.toString()));
            }
        }
        if (typeface != null) {
            cancel.setTypeface(typeface);
            ok.setTypeface(typeface);
        }
        if (InterfaceConfigManager.getSimplePopupButtonTextSize() > 0) {
            cancel.setTextSize(2, (float) InterfaceConfigManager.getSimplePopupButtonTextSize());
            ok.setTextSize(2, (float) InterfaceConfigManager.getSimplePopupButtonTextSize());
        }
        // The left button (the field named cancel) and its spacer show and hide together, driven
        // by positiveText.
        if (TextUtils.isEmpty(this.params.positiveText)) {
            cancel.setVisibility(8);
            cancelSpace.setVisibility(8);
        } else {
            cancel.setVisibility(0);
            cancelSpace.setVisibility(0);
            cancel.setText(this.params.positiveText);
            if (!TextUtils.isEmpty(this.params.positiveColor)) {
                cancel.setTextColor(Color.parseColor(this.params.positiveColor));
            }
            // Only shown buttons get a callback, so only they ever send click messages.
            popupDialog.bindCallback(cancel, this.params.positiveCallback);
        }
        if (TextUtils.isEmpty(this.params.negativeText)) {
            ok.setVisibility(8);
        } else {
            ok.setVisibility(0);
            ok.setText(this.params.negativeText);
            if (!TextUtils.isEmpty(this.params.negativeColor)) {
                ok.setTextColor(Color.parseColor(this.params.negativeColor));
            }
            // A single button gets the wide layout
            if (TextUtils.isEmpty(this.params.positiveText)) {
                ViewGroup.LayoutParams lp = ok.getLayoutParams();
                // Width is taken from a dimension resource in pixels.
                lp.width = this.params.context.getResources().getDimensionPixelSize(R.dimen.gl_wp_simple_popup_button_long_width);
                ok.setLayoutParams(lp);
            }
            popupDialog.bindCallback(ok, this.params.negativeCallback);
        }
        return popupDialog;
    }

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

    public SimplePopupBuilder setPositiveButton(CharSequence text, SimplePopupCallback cb) {
        this.params.positiveText = text;
        this.params.positiveCallback = cb;
        return this;
    }

    public SimplePopupBuilder setBackgroundColor(String color) {
        this.params.backgroundColor = color;
        return this;
    }

    public SimplePopupBuilder setCancelable(boolean cancelable) {
        this.params.cancelable = cancelable;
        return this;
    }

    /**
     * Builds and shows the dialog in one step; the shown dialog is returned so the caller can
     * dismiss it.
     */
    public PopupDialog2 createAndShow() {
        PopupDialog2 dlg = create();
        dlg.show();
        return dlg;
    }

    public SimplePopupBuilder setMessage(CharSequence text) {
        this.params.message = text;
        return this;
    }

    public SimplePopupBuilder setNegativeButton(CharSequence text, SimplePopupCallback cb) {
        this.params.negativeText = text;
        this.params.negativeCallback = cb;
        return this;
    }

    public SimplePopupBuilder setImageName(String imageName) {
        this.params.image = null;
        this.params.imageName = imageName;
        return this;
    }

    public SimplePopupBuilder setImageGravity(String gravity) {
        this.params.imageGravity = gravity;
        return this;
    }

    public SimplePopupBuilder setTitleGravity(String gravity) {
        this.params.titleGravity = gravity;
        return this;
    }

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
