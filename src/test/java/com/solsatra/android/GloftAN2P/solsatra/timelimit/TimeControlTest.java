package com.solsatra.android.GloftAN2P.solsatra.timelimit;

import static org.junit.Assert.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solsatra.android.GloftAN2P.R;
import com.solsatra.android.GloftAN2P.solsatra.Interface.AlertExpireTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The time control's end: the expiry alert, its texts, its sounds from the asset provider, and its button. */
@RunWith(RobolectricTestRunner.class)
public class TimeControlTest {

    @Test
    public void expiryAlertShowsItsTextsPlaysTheSoundsAndCloses() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Uri provider = Uri.parse("content://" + app.getPackageName() + ".assets");
        for (String sound : new String[] {"sounds/sfx_open_popup.mp3", "sounds/sfx_time_up.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, provider.buildUpon().appendPath(sound).build()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As the time control does when it arms the limit.
        TimeLimitController.assetProviderUri = provider;
        AlertExpireTime.loadSounds(provider);

        Intent intent = new Intent(app, AlertExpireTime.class).putExtra("errorMessage", "Time is up")
                .putExtra("errorMessageDes", "Your <b>play time</b> is over").putExtra("btnOKText", "Shop")
                .putExtra("errorType", 0);
        AlertExpireTime alert = Robolectric.buildActivity(AlertExpireTime.class, intent).setup().get();

        // The popup's own window decor is the alert's content, a namespace of its own.
        android.view.View popup = ((android.view.ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Time is up", ((TextView) popup.findViewById(R.id.gl_wp_simplePopupTitleTv)).getText().toString());
        assertEquals("Your play time is over", ((TextView) popup.findViewById(R.id.gl_wp_simplePopupMessageTv)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.gl_wp_simplePopupContentImage)).getDrawable());
        assertTrue(AlertExpireTime.timeUpPlayer.isPlaying());
        assertTrue(AlertExpireTime.openPopupPlayer.isPlaying());

        TextView button = popup.findViewById(R.id.gl_wp_simplePopupRightButton);
        assertEquals("Shop", button.getText().toString());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alert.isFinishing());
    }
}
