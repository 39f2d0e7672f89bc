/*
 * Checks that the WrapperStrings singleton, once given the application context, returns entries by
 * key and reports the text direction. An unknown key reads as an empty string. For the Arabic
 * device locale, the test name says the table falls back to English, and isRtl is true.
 */
package com.solsatra.android.GloftAN2P.solsatra;

import static org.junit.Assert.*;

import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wrapper's string table, read from the shipped gl_wp_strings assets. */
@RunWith(RobolectricTestRunner.class)
public class WrapperStringsTest {

    @Test
    public void englishTableIsReadByKey() {
        WrapperStrings strings = WrapperStrings.getInstance();
        strings.init(RuntimeEnvironment.getApplication());
        assertEquals("OK", strings.getString("OK"));
        assertEquals("A new version is available.", strings.getString("UPDATE_AVAILABLE"));
        // A missing key gives "", not null.
        assertEquals("", strings.getString("NO_SUCH_KEY"));
        assertFalse(strings.isRtl());
    }

    @Test
    @Config(qualifiers = "ar")
    public void languageWithoutFileFallsBackToEnglishAndIsRtl() {
        WrapperStrings strings = WrapperStrings.getInstance();
        strings.init(RuntimeEnvironment.getApplication());
        assertEquals("Settings", strings.getString("GO_TO_SETTING"));
        assertTrue(strings.isRtl());
    }
}
