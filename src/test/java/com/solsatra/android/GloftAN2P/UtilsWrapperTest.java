/*
 * Builds a fresh game activity before each test and hands it to AndroidLayerUtils, then calls the
 * static UtilsWrapper, AndroidLayerUtils, DataSharing and SignatureChecker methods directly and
 * checks what they return. The tests cover reading the shipped properties and the decrypted
 * injected codes, building the legal-document links, keeping the HDIDFV value in the shared store
 * and the content provider, round-tripping the age, gender and country gates, and reading this
 * package's certificate in several forms. The setup turns the wrapper checks off and empties the
 * marketing site, so each test starts from the same link base whatever an earlier test set.
 */
package com.solsatra.android.GloftAN2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.util.Base64;

import com.solsatra.android.GloftAN2P.solsatra.KeyProvider;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game utilities, called as the native game and the other parts call them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsWrapperTest {
    /**
     * Base64 certificate that certificateOfThisPackage installs as the package's only signature;
     * the getCertificate results asserted there are for this certificate.
     */
    static final String CERT = "MIIBcjCCARmgAwIBAgIUa8LvmojkpubhpMlBImKVdns4om0wCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTYwNDU2NDBaFw0zNjEyMTMwNDU2NDBaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATaXaKSV9Kfp9dGXkQjbOcRo+IDziKOivibH5iDMTnQDmudIApq0NuTeIjfSdmECzP0Uc+lJOzhGjVaJRzV0uvDo1MwUTAdBgNVHQ4EFgQUD+oA2/JysMoQ5/eif7uq1M2xhtMwHwYDVR0jBBgwFoAUD+oA2/JysMoQ5/eif7uq1M2xhtMwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBW6tFsVly5U6Um/KRfrg7SylD+AanCMjiVIashpRUdlwIgO6jSFEg4RWircsSnSF4M3AUCtQ0V0ke3pS1Vrs1MvA4=";

    @Before
    public void startGame() {
        // Turned off before the activity is built, so that setup() does not run the wrapper's
        // start checks.
        WrapperStartTest.checksOff();
        // The plugin host hands the game activity to AndroidLayerUtils, as LifecycleHandler does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is handed over only after setup() has taken it through create, start and
        // resume.
        new AndroidLayerUtils().onCreate(activity, null);
        // linksCarryPropertiesAndDevice sets a site; emptying it here lets the EULA link in that
        // test start at the default base whatever ran before.
        UtilsWrapper.SetMarketingSite("");
    }

    @Test
    public void propertiesComeFromTheShippedFile() {
        // Both entry points read the same property table, and an absent key gives null rather than
        // an empty string.
        assertEquals("googleplay", UtilsWrapper.getAppProperty("GAME-SHOP"));
        assertEquals("1.0.0", AndroidLayerUtils.GetAppProperty("MIDlet-Version"));
        assertNull(UtilsWrapper.getAppProperty("NO-SUCH-KEY"));
        // The placeholders are filled from the igp code and the installed version.
        String url = UtilsWrapper.getAppProperty("URL-UPDATE");
        // The URL is passed as the assertion message so that a failure prints the link that was
        // built.
        assertTrue(url, url.contains("game=AN2P&ver=") && !url.contains("XXXX_"));
        // The injected values decrypt from res/raw/nih.
        assertEquals("AN2P", UtilsWrapper.getDynamicIGPCODE());
        assertEquals("10000", UtilsWrapper.getDynamicGGICode());
        assertEquals("1", UtilsWrapper.getDynamicPlatformID());
    }

    @Test
    public void linksCarryPropertiesAndDevice() {
        // With the age at "-1", the link ends at igp_rev and carries no user_age parameter.
        UtilsWrapper.userAge = "-1";
        String eula = UtilsWrapper.GenerateLinkEndUserLicenseAgreement("EN");
        assertTrue(eula, eula.startsWith("https://link.example/redir/?from=AN2P&op=ANMP&ctg=EULA&game_ver=1.0.0&lg=EN&country="));
        assertTrue(eula, eula.contains("&hdidfv=" + UtilsWrapper.getHDIDFV()) && eula.endsWith("&igp_rev=1005"));
        assertFalse(eula.contains("user_age"));

        // Once age, gender and site are set, the terms link takes the site as its base, turns
        // "es_latam" into lg=ES, and appends user_age and gender after igp_rev.
        UtilsWrapper.setUserAge("25");
        UtilsWrapper.setUserGender("f");
        UtilsWrapper.SetMarketingSite("https://site.example");
        String terms = UtilsWrapper.GenerateLinkTermOfUse(null, "es_latam");
        assertTrue(terms, terms.startsWith("https://site.example/redir/?from=AN2P&op=ANMP&ctg=TERMS&game_ver=1.0.0&lg=ES&"));
        assertTrue(terms, terms.endsWith("&igp_rev=1005&user_age=25&gender=f"));
        // The privacy and cookie links share the same builder and differ in the ctg value.
        assertTrue(UtilsWrapper.GenerateLinkPrivacyPolicy(null, "FR").contains("ctg=PRIVACY&"));
        assertTrue(UtilsWrapper.GenerateLinkCookiesPolicy(null, "FR").contains("ctg=COOKIE&"));
        // A URL without /redir is left alone.
        assertEquals("https://other.example/x", UtilsWrapper.ReplaceURLWithMarketingSite("https://other.example/x"));
    }

    @Test
    public void hdidfvSurvivesARestartThroughTheSharedStore() throws Exception {
        // Clearing the cached static field by reflection makes the next call behave like a
        // restart, so the second call must read the stored value back instead of making a new one.
        java.lang.reflect.Field cached = UtilsWrapper.class.getDeclaredField("hdidfv");
        cached.setAccessible(true);
        cached.set(null, null);
        String first = UtilsWrapper.getHDIDFV();
        assertFalse(first.isEmpty());
        cached.set(null, null);
        assertEquals(first, UtilsWrapper.getHDIDFV());
        // Stored encrypted, and readable by another app through the provider.
        assertEquals(first, AESEncrypter.decrypt(DataSharing.getSharedValue("HDIDFV")).trim());
        // The query selects the row whose key is HDIDFVVersion, as another app would through the
        // provider's URI.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(KeyProvider.CONTENT_URI,
                null, "key=?", new String[] {"HDIDFVVersion"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
    }

    @Test
    public void gatesRoundTrip() {
        // The age gate round-trips, but the shared store does not hold it as the plain text "16".
        UtilsWrapper.setAgeGate(16);
        assertEquals(16, UtilsWrapper.getAgeGate());
        assertNotEquals("16", DataSharing.getSharedValue("AgeGate"));
        UtilsWrapper.setGenderGate(2, false);
        assertEquals(2, UtilsWrapper.getGenderGate(false));
        UtilsWrapper.setCountryOfFirstLaunch("FR");
        assertEquals("FR", UtilsWrapper.getCountryOfFirstLaunch());
        // With the age gate at 16 from this test, an age of 12 reads back as "0".
        UtilsWrapper.setUserAge("12");
        assertEquals("0", UtilsWrapper.getUserAge());
    }

    @Test
    public void certificateOfThisPackage() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getInternalMutablePackageInfo gives the package info that the shadow package manager
        // returns, so replacing its signatures changes what SignatureChecker reads.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[] {new Signature(Base64.decode(CERT, Base64.DEFAULT))};
        // Kind 1 gives the 40-character upper-case hex string below, kind 3 gives the Base64 text
        // back unchanged, and kind 4 gives the four-letter string "null".
        assertEquals("F370098A09E53AA946145C9B4E22180C317543F6",
                SignatureChecker.getCertificate(RuntimeEnvironment.getApplication(), 1));
        assertEquals(CERT, SignatureChecker.getCertificate(RuntimeEnvironment.getApplication(), 3));
        assertEquals("null", SignatureChecker.getCertificate(RuntimeEnvironment.getApplication(), 4));
    }
}
