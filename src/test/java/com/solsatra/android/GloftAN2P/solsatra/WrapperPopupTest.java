/*
 * Builds each wrapper dialog on a Robolectric activity and checks its views against the interface
 * config and the string table that are loaded before every test. The button listeners record into
 * the shared clicked list: either a marker string, or the dialog they receive when passed as
 * clicked::add. So one equality check proves both which listeners ran and in what order. After
 * each click the test idles the main looper before checking, so work posted by the click runs
 * first. The logo test tells the display timer has expired by moving the static
 * AppConstants.delayMillis, then puts it back.
 */
package com.solsatra.android.GloftAN2P.solsatra;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.Interface.LoadingDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.LogoScreen;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupBuilder;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.SimplePopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfig;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.config.SimplePopupConfig;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The wrapper's dialogs as the update, DRM and subscription flows build them, styled by the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class WrapperPopupTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so it can host dialogs and
        // a content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The builders read their styles from this config and their button texts from
        // WrapperStrings, so both are loaded before any dialog is built.
        InterfaceConfigManager.load(activity);
        WrapperStrings.getInstance().init(activity);
    }

    @Test
    public void fullScreenPopupShowsConfigAndChangesWhileShown() {
        InterfaceConfig config = InterfaceConfigManager.getFullScreenDrmConfig();
        // The left listener adds the marker "later". The right one adds whatever it receives,
        // which the assertion below shows is the dialog itself.
        PopupDialog dialog = new PopupBuilder(activity, config).setImagePath(config.getImagePath())
                .setTitle("Title").setMessage("Message").showProgress()
                .setLeftButton("Later", d -> clicked.add("later"))
                .setRightButton(WrapperStrings.getInstance().getString("OK"), clicked::add).show();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.gl_wp_popupTitleTv);
        assertEquals("Title", title.getText().toString());
        // The config stores colours as strings, so Color.parseColor turns one into the ARGB int
        // that the text view reports.
        assertEquals(Color.parseColor(config.getTitleColor()), title.getCurrentTextColor());
        assertNotNull(((ImageView) dialog.findViewById(R.id.gl_wp_popupContentImg)).getDrawable());

        dialog.setProgressValue(40);
        dialog.setTitleText("Downloading");
        // An empty message hides the message view (GONE) instead of showing an empty line.
        dialog.setMessageText("");
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.gl_wp_popupProgressBar)).getProgress());
        assertEquals("Downloading", title.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.gl_wp_popupMessageTv).getVisibility());

        TextView ok = dialog.findViewById(R.id.gl_wp_popupButtonRight);
        assertEquals("OK", ok.getText().toString());
        dialog.findViewById(R.id.gl_wp_popupButtonLeft).performClick();
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // The left click comes before the right one, and the right listener was passed the dialog
        // object.
        assertEquals(List.of("later", dialog), clicked);

        dialog.setButtonsVisible(false);
        // Hidden buttons become INVISIBLE, not GONE, so their layout still keeps its space.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.gl_wp_popupButtonLayout).getVisibility());
    }

    @Test
    public void simplePopupSetsItsOwnTextsAndCallsBothButtons() {
        SimplePopupConfig config = InterfaceConfigManager.getSimplePopupUpdatingConfig();
        // The positive button's listener adds the dialog it receives, and the negative one adds
        // "retry".
        SimplePopupDialog dialog = new SimplePopupBuilder(activity, config).setImageName(config.getImageName())
                .setTitle("No internet").setMessage("Check").setPositiveButton("Cancel", clicked::add)
                .setNegativeButton("Retry", d -> clicked.add("retry")).createAndShow();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        TextView message = dialog.findViewById(R.id.gl_wp_simplePopupMessageTv);
        assertEquals(Color.parseColor(config.getMessageColor()), message.getCurrentTextColor());
        assertNotNull(((ImageView) dialog.findViewById(R.id.gl_wp_simplePopupContentImage)).getDrawable());

        dialog.setTitle("Offline");
        dialog.setMessage("Try later");
        assertEquals("Offline", ((TextView) dialog.findViewById(R.id.gl_wp_simplePopupTitleTv)).getText().toString());
        assertEquals("Try later", message.getText().toString());

        dialog.findViewById(R.id.gl_wp_simplePopupLeftButton).performClick();
        dialog.findViewById(R.id.gl_wp_simplePopupRightButton).performClick();
        ShadowLooper.idleMainLooper();
        // The left button fired the positive listener and the right button fired the negative one,
        // which is the reverse of the order they were set in.
        assertEquals(List.of(dialog, "retry"), clicked);
    }

    @Test
    public void loadingDialogShowsItsTextAndHides() {
        LoadingDialog loading = new LoadingDialog();
        loading.show(activity, "Checking");
        // Idling runs any work that show posted before the latest dialog is looked up.
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Checking", ((TextView) shown.findViewById(R.id.gl_wp_loadingText)).getText().toString());
        loading.hide();
        assertFalse(shown.isShowing());
    }

    @Test
    public void logoScreenShowsTheImageWhenThereIsNoVideo() {
        LogoScreen.show(activity);
        ShadowLooper.idleMainLooper();
        // The logo views are looked up on the activity itself, which means LogoScreen.show set its
        // layout there. With no video, the video view is GONE and the image has a drawable.
        assertEquals(View.GONE, activity.findViewById(R.id.gl_wp_logoVideoView).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.gl_wp_logoImg)).getDrawable());
        // Straight after show, the shipped display time has not yet run out.
        assertFalse(LogoScreen.isDisplayTimeUp());
        long delay = AppConstants.delayMillis;
        AppConstants.delayMillis = -1; // as if the configured display time had passed
        assertTrue(LogoScreen.isDisplayTimeUp());
        // delayMillis is static, so it is restored for any later test that reads it.
        AppConstants.delayMillis = delay;
    }
}
