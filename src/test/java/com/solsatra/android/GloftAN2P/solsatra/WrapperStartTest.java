package com.solsatra.android.GloftAN2P.solsatra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wrapper's start, from the launcher activity through the loading controller's sequence. */
@RunWith(RobolectricTestRunner.class)
public class WrapperStartTest {

    @Test
    public void allFeaturesOffReachesMainActivity() throws Exception {
        AppConstants.delayMillis = 0;
        ToastActivity activity = Robolectric.buildActivity(ToastActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the sequence starts the game", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
