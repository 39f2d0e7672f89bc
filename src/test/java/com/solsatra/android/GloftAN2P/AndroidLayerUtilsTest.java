package com.solsatra.android.GloftAN2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftAN2P.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftAN2P.PackageUtils.PermissionPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plugin host in MainActivity's lifecycle, and AndroidLayerUtils' calls from the game. */
@RunWith(RobolectricTestRunner.class)
// The sandbox of MainActivityTest: a JVM loads the native stand-ins into one class loader only.
@Config(shadows = MainActivityTest.ShadowJNIBridge.class)
public class AndroidLayerUtilsTest {

    @After
    public void leaveNoActivity() {
        UtilsWrapper.setContext(null);
        AndroidUtils.init(null, false);
    }

    @Test
    public void pluginHostFollowsMainActivity() {
        // AndroidLayerUtils.onCreate hands the activity to the engine (SetActivity).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PermissionPlugin gets its request code back through MainActivity.
        assertEquals(0, PermissionPlugin.IsWaitingforRequest());
        shadowOf(main).callOnActivityResult(700, 0, null);
        assertEquals(1, PermissionPlugin.IsWaitingforRequest());
    }

    @Test
    public void showAlertBlocksUntilShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread game = new Thread(() -> AndroidLayerUtils.ShowAlert("Title", "Message", "Close"));
        game.start();
        for (int i = 0; i < 500 && game.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(game.isAlive());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertTrue(AndroidLayerUtils.IsAlertVisible());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidLayerUtils.IsAlertVisible());
    }

    @Test
    public void languageAndDeviceQueries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidLayerUtils.SetWrapperLanguage("la");
        assertEquals("ES_LATAM", UtilsWrapper.getGameLanguage());
        AndroidLayerUtils.SetWrapperLanguage("pt");
        assertEquals("BR", UtilsWrapper.getGameLanguage());

        // The context that the game hands to UtilsWrapper.
        UtilsWrapper.setContext(main);
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("fr");
        assertEquals("FR", AndroidLayerUtils.GetDeviceRegion());
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(AndroidLayerUtils.IsSimAvaiable());
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(AndroidLayerUtils.IsSimAvaiable());
    }
}
