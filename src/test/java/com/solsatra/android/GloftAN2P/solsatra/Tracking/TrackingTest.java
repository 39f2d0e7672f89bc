/*
 * Checks play-time tracking against a local TrackingServer that records what it receives: glot
 * events, titan bodies, and consent requests with their answers. Before each test the feature
 * flags are reset (tracking on, glot type, host set to that server, consent off), along with the
 * GlotSession singleton, the receiver's session and the user id. The tests then drive the alarm
 * loop, job parameters and services by hand under Robolectric. The alarm ticks turn foreground and
 * background changes into pause, resume and exit jobs, the job and intent services upload them,
 * and the tracker sends events through the session. The consent cache is checked with its check
 * interval and failure TTL. Uploads happen on other threads, so the checks poll through await and
 * read the recorded lists under their lock.
 */
package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.Process;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.MainActivityTest;
import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.net.GlotSession;
import com.solsatra.android.GloftAN2P.solsatra.net.EventSchema;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import stubs.TrackingServer;

/** Play time, its upload, the tracker API and consent, against the tracking stand-in server. */
// MainActivityTest's config, so that both run in the sandbox that holds the native stand-ins.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowJNIBridge.class)
public class TrackingTest {

    /**
     * Shared by every test in the class; its recorded lists grow across tests unless a test clears
     * them.
     */
    static TrackingServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class and stopped after the last test.
        server = new TrackingServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits up to 10 s for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // nanoTime gives a deadline that the shadow clock's advanceBy calls do not move. The
        // condition is polled every 10 ms, and the assertion fails the test once 10 s pass with it
        // still false.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.nanoTime() < end);
        }
    }

    /** The feature config with tracking switched as given and the checks off, pointed at the stand-in. */
    static void features(boolean tracking, String type) throws Exception {
        WrapperStartTest.checksOff();
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingEnabled", tracking);
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingType", type);
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingHost", server.url());
        // Consent is off by default so that isTrackingEnabled needs no consent fetch; the consent
        // test turns it on itself.
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentRequired", false);
        AppConstants.configureStore();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GameContext.setContext(app);
        features(true, "glot");
        // Clearing the session singleton and the receiver's session makes each test start a new
        // session instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(GlotSession.class, "instance", null);
        CheckTimeReceiver.glotSession = null;
        // Every test starts with user id u1; the consent test replaces it with its own user.
        content("USER-ID", "u1");
    }

    /** A content value, as the manifest's meta-data gives it. */
    private void content(String key, String value) {
        // Writes into the meta-data of the package info that the shadow package manager hands out,
        // where the code under test reads content values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    private void importance(int importance) {
        // The process list is replaced by one entry for this app's pid with the given importance,
        // which the alarm loop reads to tell foreground from background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    private void tick() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The loop must have re-armed an alarm. Sending its PendingIntent runs one tick, and
        // idling the main looper lets the receiver finish before the test moves on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the loop is armed", alarm);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JobParameters parameters(JobInfo job) throws Exception {
        // JobParameters offers no public constructor, so the declared constructor with the most
        // parameters is used. The first int gets the job id, later ints get 0, booleans get false,
        // PersistableBundle gets the job's extras and every other type stays null. For example,
        // parameters (int, PersistableBundle, boolean, int) become (id, extras, false, 0).
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors())
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) longest = c;
        Object[] args = new Object[longest.getParameterCount()];
        Class<?>[] types = longest.getParameterTypes();
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) { args[i] = idSet ? 0 : job.getId(); idSet = true; }
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }

    /**
     * Returns the first recorded event whose data map has pm equal to the interaction, or null
     * when none has arrived yet, which await keeps polling on. The list is locked because upload
     * threads append to it.
     */
    private Map<?, ?> glotData(int interaction) {
        synchronized (server.glotEvents) {
            for (Map<String, Object> event : server.glotEvents) {
                Map<?, ?> data = (Map<?, ?>) event.get("data");
                // Integer.equals matches only when the parsed value is an Integer, so a Long with
                // the same number would not match.
                if (Integer.valueOf(interaction).equals(data.get("pm"))) return data;
            }
        }
        return null;
    }

    @Test
    public void alarmTicksReportResumePauseAndExitThroughTheJob() throws Exception {
        // Set before setup so that the first tick sees the game in front.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // 45 s of play, then the game goes to the background: 45 s rounds up to 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // This tick sees the process cached and records a pause for the 45 s played. The next
        // tick, back in front, records a resume, whose time spent is checked below as 0.
        tick();
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        tick();
        // 40 s more, then the game closes: 40 s rounds down to 30.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        // Destroying the activity before the tick makes that tick the exit. After it, the loop
        // leaves no alarm scheduled.
        game.pause().stop().destroy();
        tick();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // One pending job each for the pause, the resume and the exit.
        assertEquals(3, jobs.size());
        List<GlotJobService> services = new ArrayList<>();
        for (JobInfo job : jobs) {
            GlotJobService service = Robolectric.setupService(GlotJobService.class);
            // true from onStartJob means the job keeps running in the background; the upload
            // happens later on another thread.
            assertTrue(service.onStartJob(parameters(job)));
            services.add(service);
        }
        await(() -> glotData(AppConstants.interactionPause) != null && glotData(AppConstants.interactionResume) != null
                && glotData(AppConstants.interactionExit) != null);
        assertEquals(60, glotData(AppConstants.interactionPause).get("1gj"));
        assertEquals(0, glotData(AppConstants.interactionResume).get("1gj"));
        assertEquals(30, glotData(AppConstants.interactionExit).get("1gj"));
        assertEquals(987L, ((Number) glotData(AppConstants.interactionExit).get("7hj")).longValue());
        assertEquals("valid", glotData(AppConstants.interactionExit).get("94l"));
        // The job ends once its upload loop has run.
        assertFalse(shadowOf(services.get(0)).getIsJobFinished());
        // The jobs stay open until the shadow clock moves 61 s. Each service is then polled until
        // it reports its job finished.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        for (GlotJobService service : services) await(() -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void jobsStartedTogetherOnOneServiceKeepTheirOwnValues() throws Exception {
        // Events from earlier tests are cleared so that glotData can find only this test's two
        // events.
        server.glotEvents.clear();
        // Android starts every job on the one instance of the service.
        GlotJobService service = Robolectric.setupService(GlotJobService.class);
        // The played seconds double as job ids. The job with 90 s is a pause, and the job with 0 s
        // is a resume with nothing played.
        for (int played : new int[] {90, 0}) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("clientId", "1234");
            extras.putInt("iType", played > 0 ? AppConstants.interactionPause : AppConstants.interactionResume);
            extras.putInt("playTime", played);
            JobInfo job = new JobInfo.Builder(played, new android.content.ComponentName(app, GlotJobService.class))
                    .setExtras(extras).setOverrideDeadline(0).build();
            assertTrue(service.onStartJob(parameters(job)));
        }
        await(() -> glotData(AppConstants.interactionPause) != null && glotData(AppConstants.interactionResume) != null);
        assertEquals(90, glotData(AppConstants.interactionPause).get("1gj"));
        assertEquals(0, glotData(AppConstants.interactionResume).get("1gj"));
        // Clearing again and moving the clock 61 s lets both jobs' loops end, so they leave no
        // events for the next test.
        server.glotEvents.clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
    }

    @Test
    public void serviceUploadsTheTitanEvent() throws Exception {
        // The titan type sends uploads as JSON bodies, which the server keeps in titanBodies
        // instead of glotEvents.
        features(true, "titan");
        Intent intent = new Intent().putExtra("clientId", "1234").putExtra("igpCode", "IGP")
                .putExtra("iType", AppConstants.interactionPause).putExtra("purchaseId", 987L).putExtra("playTime", 60)
                .putExtra("ayceVersion", "1.0.0").putExtra("service", "alpha-tracking").putExtra("partnerID", "tim");
        GlotService service = Robolectric.buildService(GlotService.class).create().get();
        // Only bodies added after this count are searched, so bodies from earlier tests cannot
        // satisfy the patterns.
        int before = server.titanBodies.size();
        // onHandleIntent is called directly on this thread, so the two intents are handled back to
        // back.
        service.onHandleIntent(intent);
        // A second intent close behind the first: each event keeps its own values.
        service.onHandleIntent(new Intent(intent).putExtra("iType", AppConstants.interactionResume).putExtra("playTime", 0));
        // The first pattern needs these fields in this order: the pause type, any launch counter,
        // 60 s spent and a valid DRM status. The second pattern needs only the resume type, any
        // launch counter and 0 s spent.
        Pattern first = Pattern.compile("\"interaction_type\":" + AppConstants.interactionPause
                + ",\"launch_counter\":\\d+,\"time_spent\":60,\"drm_check_status\":\"valid\"");
        Pattern second = Pattern.compile("\"interaction_type\":" + AppConstants.interactionResume + ",\"launch_counter\":\\d+,\"time_spent\":0,");
        await(() -> {
            // The list is copied before reading because upload threads may still append to it;
            // joining the bodies lets each pattern match in any body.
            List<String> bodies = new ArrayList<>(server.titanBodies);
            String sent = String.join("", bodies.subList(before, bodies.size()));
            return first.matcher(sent).find() && second.matcher(sent).find();
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));

        // Without tracking the job service has no work and says so.
        features(false, "glot");
        // With tracking off, a job with empty extras is enough to see onStartJob refuse it.
        JobInfo job = new JobInfo.Builder(1, new android.content.ComponentName(app, GlotJobService.class))
                .setExtras(new PersistableBundle()).setOverrideDeadline(0).build();
        assertFalse(Robolectric.setupService(GlotJobService.class).onStartJob(parameters(job)));
    }

    @Test
    public void trackerSendsThroughTheSession() throws Exception {
        GlotTracker tracker = new GlotTrackerBuilder("1234", "1.0", "IGP").setPurchaseId("987")
                .setSubClientId("sub").setOperationId("op").build();
        tracker.init();
        // Reads the id of the session singleton that the tracker's init set up, for the check on
        // 19i below.
        int session = GlotSession.getInstance("1234", "IGP", "0", EventSchema.getEventSchema(), "").getSessionId();
        tracker.pause();
        tracker.resume();
        // trackEvent runs on its own thread, which the test joins only after moving the clock 61
        // s, so the call may block until then without stalling the test.
        Thread sender = new Thread(() -> tracker.trackEvent("level", "3"));
        sender.start();
        await(() -> {
            synchronized (server.glotEvents) {
                return server.glotEvents.stream().anyMatch(e -> "level".equals(((Map<?, ?>) e.get("data")).get("94l")));
            }
        });
        Map<?, ?> data;
        synchronized (server.glotEvents) {
            data = (Map<?, ?>) server.glotEvents.stream().filter(e -> "level".equals(((Map<?, ?>) e.get("data")).get("94l")))
                    .findFirst().get().get("data");
        }
        assertEquals("3", data.get("94m"));
        assertEquals("op", data.get("7y8"));
        // The pause and resume between reading the id and tracking the event leave the event's 19i
        // one above the id read after init.
        assertEquals(session + 1, data.get("19i"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        sender.join(10000);
        assertFalse(sender.isAlive());

        // With consent off, isTrackingEnabled follows the trackingEnabled flag alone.
        assertTrue(GlotTracker.isTrackingEnabled());
        features(false, "glot");
        assertFalse(GlotTracker.isTrackingEnabled());
    }

    /** Makes the cached consent older, as if that many minutes had passed. */
    private static void age(int minutes) {
        // The consent time is stored under AYCE_ConsentTime followed by the user id set through
        // content.
        String key = "AYCE_ConsentTimeconsent-user";
        long time = Long.parseLong(LocalStorage.getInstance().getValue(key));
        // Moving the stored time back by minutes × 60000 ms makes the cache look that much older.
        // Ages add up across calls, and the product is computed in long.
        LocalStorage.getInstance().setValue(key, String.valueOf(time - minutes * 60000L));
    }

    @Test
    public void consentGatesTrackingWithExpiryAndFailureTtl() throws Exception {
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentRequired", true);
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentApi", server.url() + "/consent/#USER_ID#");
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentCheckInterval", 60);
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentTtlOnFailure", 1440);
        content("USER-ID", "consent-user");
        // The first call fetches false and caches it; that is the single request counted by the
        // check below.
        server.consent.put("consent-user", false);
        int requests = server.consentRequests;
        assertFalse(GlotTracker.isTrackingEnabled());
        server.consent.put("consent-user", true);
        // Cached for an hour, then fetched again.
        age(59);
        // At 59 minutes the cache is younger than the 60-minute interval, so false holds and no
        // request is made.
        assertFalse(GlotTracker.isTrackingEnabled());
        assertEquals(requests + 1, server.consentRequests);
        age(1);
        // At 59 + 1 = 60 minutes the interval is reached, so consent is fetched again and now
        // reads true.
        assertTrue(GlotTracker.isTrackingEnabled());
        assertEquals(requests + 2, server.consentRequests);

        // When the fetch fails, the last consent holds for a day, then it is false for an hour.
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentApi", "http://127.0.0.1:1/consent/#USER_ID#");
        // At 61 minutes the fetch to port 1 fails, and the cached true holds because the failure
        // TTL of 1440 minutes has not run out.
        age(61);
        assertTrue(GlotTracker.isTrackingEnabled());
        age(1440);
        // At 61 + 1440 minutes the failure TTL has run out, so consent becomes false.
        assertFalse(GlotTracker.isTrackingEnabled());
        ReflectionHelpers.setStaticField(FeatureConfig.class, "consentApi", server.url() + "/consent/#USER_ID#");
        age(59);
        // Even with the API reachable again, 59 minutes is inside the hour of false, so no request
        // is sent and the count stays at two.
        assertFalse(GlotTracker.isTrackingEnabled());
        assertEquals(requests + 2, server.consentRequests);
    }
}
