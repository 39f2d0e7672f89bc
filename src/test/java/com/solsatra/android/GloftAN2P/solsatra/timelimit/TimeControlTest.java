/*
 * Tests how the play-time limit ends, using Robolectric. It covers the expiry alert activity built
 * from its intent extras, the TimeLimitController timer that runs on the main looper against a
 * paid expiry stored in LocalStorage, and a game started in a fresh process with no stored time.
 * The tests reset the static singletons they need through reflection before building MainActivity,
 * because those singletons outlive a test in the same JVM. Time moves only as ShadowLooper idles
 * the main looper, so the 59 s and 2 s steps decide whether the limit has passed.
 */
package com.solsatra.android.GloftAN2P.solsatra.timelimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.loading.impl.LoadingIndicator;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;
import com.solsatra.android.GloftAN2P.solsatra.util.SecureStore;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.util.ReflectionHelpers;

/** The time control's end: the expiry alert, its texts, its sounds from the asset provider, and its button. */
@RunWith(RobolectricTestRunner.class)
public class TimeControlTest {

    @Test
    public void expiryAlertShowsItsTextsPlaysTheSoundsAndCloses() {
        // The application context supplies the package name, so the provider URI built next has
        // the authority that the alert's sound players read from.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Uri provider = Uri.parse("content://" + app.getPackageName() + ".assets");
        // ShadowMediaPlayer only prepares data sources that have registered media info, so each
        // sound URI must match the one the alert plays. MediaInfo(1000, 0) gives a 1000 ms
        // duration with no preparation delay, so playback starts at once.
        for (String sound : new String[] {"sounds/sfx_open_popup.mp3", "sounds/sfx_time_up.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, provider.buildUpon().appendPath(sound).build()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As the time control does when it arms the limit.
        TimeLimitController.assetProviderUri = provider;
        // Loading the sounds fills the static players that the isPlaying checks below read.
        AlertExpireTime.loadSounds(provider);

        // These four extras are the same ones the controller sets when the limit runs out, as the
        // later tests check on the started intent.
        Intent intent = new Intent(app, AlertExpireTime.class).putExtra("errorMessage", "Time is up")
                .putExtra("errorMessageDes", "Your <b>play time</b> is over").putExtra("btnOKText", "Shop")
                .putExtra("errorType", 0);
        // setup() runs create, start and resume, so the texts are bound and both sounds have
        // started before the assertions.
        AlertExpireTime alert = Robolectric.buildActivity(AlertExpireTime.class, intent).setup().get();

        // The popup's own window decor is the alert's content, a namespace of its own.
        android.view.View popup = ((android.view.ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Time is up", ((TextView) popup.findViewById(R.id.gl_wp_simplePopupTitleTv)).getText().toString());
        // The <b> markup is gone from the shown text, so the message is rendered from HTML rather
        // than set verbatim.
        assertEquals("Your play time is over", ((TextView) popup.findViewById(R.id.gl_wp_simplePopupMessageTv)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.gl_wp_simplePopupContentImage)).getDrawable());
        // Both static players must be playing right after setup, with the time-up sound and the
        // popup sound together.
        assertTrue(AlertExpireTime.timeUpPlayer.isPlaying());
        assertTrue(AlertExpireTime.openPopupPlayer.isPlaying());

        TextView button = popup.findViewById(R.id.gl_wp_simplePopupRightButton);
        assertEquals("Shop", button.getText().toString());
        // The click finishes the alert through a posted step, so the looper is idled before
        // isFinishing is read.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alert.isFinishing());
    }

    /** The paid time that the subscription check stored, on the elapsedRealtime clock, as it stores it. */
    private static void storePaidTime(long millis) {
        // Both stored keys end with the subscription client id, so they must use the same id the
        // controller reads, or the controller finds no paid time.
        String client = AppContext.getInstance().getString("SUB-CLIENT-ID");
        // The expiry is absolute on the elapsedRealtime clock and encrypted as a decimal string.
        // For example, a clock at 100000 with millis 60000 stores "160000".
        LocalStorage.getInstance().put("AYCE_ExpireTime" + client,
                SecureStore.getInstance().encrypt(SystemClock.elapsedRealtime() + millis + ""));
        LocalStorage.getInstance().put("AYCE_ExpireText" + client, SecureStore.getInstance().encrypt("Your pass has ended"));
    }

    @Test
    public void paidTimeRunsOutThenTheGameEndsAndTheAlertShows() {
        // The test starts the one controller itself, as in a new process.
        WrapperStartTest.checksOff();
        // Clearing the singleton makes getInstance build a new LoadingIndicator, so its time
        // control is new and has no limit from an earlier test.
        ReflectionHelpers.setStaticField(LoadingIndicator.class, "instance", null);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        GameContext.setContext(app);
        // The paid time is 60 s from now, which the idle steps below straddle: 59 s is before the
        // expiry and 61 s is after it.
        storePaidTime(60_000);
        TimeLimitController control = LoadingIndicator.getInstance().getTimeControl();
        control.start();
        // After 59 s the expiry is 1 s away, so no alert may have started yet.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        // Each foreground tick starts it again: the one controller keeps its first limit.
        assertSame(control, LoadingIndicator.getInstance().getTimeControl());
        // A second start must keep the first deadline. If it restarted the 60 s, nothing would
        // fire by 61 s.
        control.start();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(game.isFinishing());

        // The 2 more seconds bring the total to 61 s, past the 60 s expiry, so the alert intent is
        // queued and the game finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertExpireTime.class.getName(), alert.getComponent().getClassName());
        // The description is the text stored under AYCE_ExpireText. The title and button come from
        // the string table, so they are only checked as non-empty.
        assertEquals("Your pass has ended", alert.getStringExtra("errorMessageDes"));
        assertFalse(alert.getStringExtra("errorMessage").isEmpty());
        assertFalse(alert.getStringExtra("btnOKText").isEmpty());
        assertEquals(0, alert.getIntExtra("errorType", -1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameStartedDirectlyLoadsTheShippedConfigAndEndsWithNoPaidTime() {
        // A new process that Android starts at the game (a restored task): the application loads the shipped config
        // and the string table, which no launcher has read.
        WrapperStartTest.checksOff();
        // Clearing the loaded flag and the string table forces onCreate to read the shipped config
        // and strings again, as in a new process.
        ReflectionHelpers.setStaticField(FeatureConfig.class, "loaded", false);
        ReflectionHelpers.setStaticField(WrapperStrings.class, "instance", null);
        ReflectionHelpers.setStaticField(LoadingIndicator.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No paid time is stored, so idling once is enough for the controller to end the game and
        // start the alert.
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertExpireTime.class.getName(), alert.getComponent().getClassName());
        // These default texts come from the shipped string table, which shows that onCreate loaded
        // it.
        assertEquals("Subscription expired", alert.getStringExtra("errorMessage"));
        assertEquals("Your subscription period is over.", alert.getStringExtra("errorMessageDes"));
        assertEquals("OK", alert.getStringExtra("btnOKText"));
    }

    @Test
    public void withNoStoredPaidTimeTheTimeIsUpAtOnce() {
        GameContext.setContext(RuntimeEnvironment.getApplication());
        // A controller built on its own finds no stored expiry, so the time is up on the first
        // idle.
        new TimeLimitController().start();
        ShadowLooper.idleMainLooper();
        assertEquals(AlertExpireTime.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
