/*
 * Runs MainActivity under Robolectric, with AndroidLayerUtils.SetActivity replaced by a shadow
 * that records the activity instead of reaching the engine. Each test builds its own activity. The
 * alert test pumps the main looper by hand while a second thread makes the game's blocking call.
 * The master-version test advances the looper's clock to observe the delayed exit.
 */
package com.solsatra.android.GloftAN2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftAN2P.PackageUtils.PermissionPlugin;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The plugin host in MainActivity's lifecycle, and AndroidLayerUtils' calls from the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLayerUtilsTest.ShadowNativeLayer.class)
public class AndroidLayerUtilsTest {

    /** Records what reaches the engine. */
    @Implements(AndroidLayerUtils.class)
    public static class ShadowNativeLayer {
        static Activity handed;

        @Implementation
        protected static void SetActivity(Activity activity) {
            // The recorded activity lets the host test check that plugin setup passed MainActivity
            // itself.
            handed = activity;
        }
    }

    @Before
    public void checksOff() {
        WrapperStartTest.checksOff();
    }

    @Test
    public void pluginHostFollowsMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AndroidLayerUtils.onCreate hands the activity to the engine.
        assertSame(main, ShadowNativeLayer.handed);
        // PermissionPlugin gets its request code back through MainActivity.
        assertEquals(0, PermissionPlugin.IsWaitingforRequest());
        // Routing request code 700 through the activity's result path must reach PermissionPlugin,
        // which flips its waiting state from 0 to 1.
        shadowOf(main).callOnActivityResult(700, 0, null);
        assertEquals(1, PermissionPlugin.IsWaitingforRequest());
    }

    @Test
    public void showAlertBlocksUntilShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ShowAlert is called off the main thread and returns only once the dialog is up, which
        // needs the main looper to run.
        Thread game = new Thread(() -> AndroidLayerUtils.ShowAlert("Title", "Message", "Close"));
        game.start();
        // Idling the main looper up to 500 times, 10 ms apart (about 5 seconds), gives the posted
        // dialog a chance to show so the game thread can end.
        for (int i = 0; i < 500 && game.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(game.isAlive());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertTrue(AndroidLayerUtils.IsAlertVisible());
        // Pressing the positive button and idling the looper clears the visibility flag.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidLayerUtils.IsAlertVisible());
    }

    @Test
    public void unreadableMasterVersionWarnsThenExits() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The source version doesn't decrypt here: the check takes its mismatch branch.
        AndroidLayerUtils.Checking_MasterVer();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MASTER-VERSION has been modified"));
        // The toast appears first; the process is killed only after two seconds of looper time
        // pass.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gameQueries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The client id joins the game's properties and version; a missing property reads "".
        assertEquals("1.0.0", AndroidLayerUtils.GetVersionGame());
        assertEquals("", AndroidLayerUtils.GetAppProperty("NO-SUCH-PROPERTY"));
        String shop = AndroidLayerUtils.GetAppProperty("GAME-SHOP");
        assertFalse(shop.isEmpty());
        // The expected id joins product id, GGI, version, platform and shop with colons, and gets
        // the game space as a prefix when one is set, as "S:" before the rest.
        String id = String.join(":", AndroidLayerUtils.GetAppProperty("GAME-PRODUCT-ID"), AndroidLayerUtils.GetAppProperty("GAME-GGI"), "1.0.0",
                AndroidLayerUtils.GetAppProperty("GAME-PLATFORM"), shop);
        String space = AndroidLayerUtils.GetAppProperty("GAME-SPACE");
        assertEquals(space.isEmpty() ? id : space + ":" + id, AndroidLayerUtils.GetClientId());

        // The wrapper maps the code "la" to ES_LATAM and "pt" to BR.
        AndroidLayerUtils.SetWrapperLanguage("la");
        assertEquals("ES_LATAM", UtilsWrapper.getGameLanguage());
        AndroidLayerUtils.SetWrapperLanguage("pt");
        assertEquals("BR", UtilsWrapper.getGameLanguage());

        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country code comes back upper-cased, so "fr" reads as "FR".
        shadowOf(phone).setSimCountryIso("fr");
        assertEquals("FR", AndroidLayerUtils.GetDeviceRegion());
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(AndroidLayerUtils.IsSimAvaiable());
        // Only a SIM reported as absent makes the check false here; a ready SIM makes it true.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(AndroidLayerUtils.IsSimAvaiable());
    }
}
