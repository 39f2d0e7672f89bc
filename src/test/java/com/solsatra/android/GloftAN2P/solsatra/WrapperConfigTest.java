/*
 * Checks that the feature and interface configs load from the app's assets into their static
 * getters, and that the device helper reports the network type from the active connection. Under
 * Robolectric, the nested shadow replaces AssetLoader.readBytes. When its static override string
 * is set and the requested path is the interface config file, it returns the override's UTF-8
 * bytes; any other read goes to the real method. Before calling load, each config test uses
 * reflection to clear that loader's static loaded flag, so the call starts from an unloaded state.
 */
package com.solsatra.android.GloftAN2P.solsatra;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The wrapper's configuration, read from the shipped assets by the loaders that the start calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WrapperConfigTest.ShadowAssetLoader.class)
public class WrapperConfigTest {

    /** Hands an override interface config with invalid values in place of the shipped one; the rest reads the assets. */
    @Implements(AssetLoader.class)
    public static class ShadowAssetLoader {
        /**
         * Null means every read goes to the real assets. A test sets this and clears it in a
         * finally block so that later tests read the shipped file again.
         */
        static String override;

        @Implementation
        protected static byte[] readBytes(Context context, String path) {
            // The null check comes first, so an unset override never compares paths; only an exact
            // match on the interface config path is replaced.
            if (override != null && path.equals(AppConstants.interfaceConfigFile)) {
                return override.getBytes(StandardCharsets.UTF_8);
            }
            // Shadow.directlyOn calls the real AssetLoader.readBytes and skips this shadow, which
            // avoids recursing back into it. Each ClassParameter pairs an argument with its
            // declared type so the reflective lookup finds the right overload.
            return Shadow.directlyOn(AssetLoader.class, "readBytes",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Context.class, context),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, path));
        }
    }

    @Test
    public void featureConfigDecryptsBothFilesAndFillsTheStore() {
        ReflectionHelpers.setStaticField(FeatureConfig.class, "loaded", false);
        FeatureConfig.load(RuntimeEnvironment.getApplication());
        // Runs after FeatureConfig.load; storeId and interactionsEventId are checked below as
        // values this call sets from the loaded config.
        AppConstants.configureStore();
        assertEquals("1.1", FeatureConfig.getConfigVersion());
        assertEquals("glot", FeatureConfig.getTrackingType());
        assertFalse(FeatureConfig.hasUpdating());
        // The shipped config keeps the checks on.
        assertTrue(FeatureConfig.hasDRM() && FeatureConfig.hasSubscription() && FeatureConfig.hasTimeControl());
        assertEquals("3282:69723:1.0.0:android:shop", AppConstants.storeId);
        assertEquals(303609, AppConstants.interactionsEventId);
    }

    @Test
    public void interfaceOverrideWinsAndInvalidValuesFallBackToTheDefault() {
        // Each invalid entry maps to an assertion below: "red" is not a #-colour, the image name
        // has a space, the radius is negative, the text size is a string, and "#12" is too short.
        // Each of these must read back as the default value, while the version and the 8-digit
        // title colour are kept.
        ShadowAssetLoader.override = "{\"config_version\":\"2\",\"logo_screen\":{\"background_color\":\"red\","
                + "\"logo_image\":\"my logo.png\"},\"simple_popup\":{\"background_radius\":-5,\"title_text_size\":\"big\","
                + "\"font\":\"x.otf\",\"drm\":{\"title_color\":\"#FF00FF00\",\"message_color\":\"#12\"}}}";
        // The finally block clears the override even if load throws, so the shadow does not keep
        // serving this JSON to other tests.
        try {
            ReflectionHelpers.setStaticField(InterfaceConfigManager.class, "loaded", false);
            InterfaceConfigManager.load(RuntimeEnvironment.getApplication());
        } finally {
            ShadowAssetLoader.override = null;
        }
        assertEquals("2", InterfaceConfigManager.getConfigVersion());
        assertEquals("#FF000000", InterfaceConfigManager.getLogoBackgroundColor());
        assertEquals("gl_wp_logo.png", InterfaceConfigManager.getLogoImage());
        assertEquals(8, InterfaceConfigManager.getSimplePopupBackgroundRadius());
        assertEquals(18, InterfaceConfigManager.getSimplePopupTitleTextSize());
        // Inside the overridden simple_popup section, a key left out reads as 0 and the DRM
        // background colour reads as an empty string. A section left out as a whole keeps the
        // default file's values instead, as the assertions further down show.
        assertEquals(0, InterfaceConfigManager.getSimplePopupMessageTextSize());
        assertEquals("gl_wp_roboto.ttf", InterfaceConfigManager.simplePopupFont);
        assertEquals("#FF00FF00", InterfaceConfigManager.getSimplePopupDrmConfig().getTitleColor());
        assertEquals("#FF212121", InterfaceConfigManager.getSimplePopupDrmConfig().getMessageColor());
        assertEquals("", InterfaceConfigManager.getSimplePopupDrmConfig().getBgColor());
        // sections that the override leaves out keep the default file's values
        assertEquals("gl_wp_locked.png", InterfaceConfigManager.getFullScreenDrmConfig().getImagePath());
        assertEquals(22, InterfaceConfigManager.getFullScreenTitleTextSize());
        assertNotNull(InterfaceConfigManager.getFullScreenFont());
    }

    @Test
    public void networkTypeFollowsTheActiveConnection() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceHelper device = DeviceHelper.getInstance();
        // The helper gets the application context before any network query.
        device.init(context);
        // The shadow of the connectivity manager lets the test choose which NetworkInfo counts as
        // active.
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceHelper.NETWORK_WIFI, device.getNetworkType());
        // A mobile connection maps to NETWORK_OTHER; there is no separate mobile value here.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceHelper.NETWORK_OTHER, device.getNetworkType());
        // With no active network at all, hasNetwork reports false.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(device.hasNetwork());
    }
}
