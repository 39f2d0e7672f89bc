/*
 * Robolectric tests for local push notifications: LocalPushManager.SetAlarm stores and schedules
 * an alarm, LocalPushReceiver turns a fired alarm or a boot broadcast into a notification, and
 * RemoteImageManager and PNImageHelper fetch and cache its image. setUp resets
 * SimplifiedAndroidUtils' static storage and stack count and starts a local HttpServer that serves
 * one 8x8 PNG with ETag "v1", answering 304 when that tag comes back. tearDown stops the server
 * and restores the default time zone, which localHour changes. Tests fire a scheduled alarm
 * through ShadowAlarmManager or call onReceive with an intent built by push.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;
import com.solsatra.android.GloftAN2P.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private Application app;
    private HttpServer server;
    /**
     * Holds "null" for a request without If-None-Match, since String.valueOf turns a null into
     * that text.
     */
    private final List<String> etagsAsked = new ArrayList<>();
    /**
     * The default zone captured at construction, restored in tearDown because localHour replaces
     * it for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These SimplifiedAndroidUtils fields are static, so clearing them keeps the notification
        // number starting at 1 in each test.
        SimplifiedAndroidUtils.pushStorage = null;
        SimplifiedAndroidUtils.stackCount = 0;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG encoded once, so the notification can decode a picture from the server's
        // reply.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, read back by imageUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            etagsAsked.add(String.valueOf(etag));
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            if ("\"v1\"".equals(etag)) {
                // A length of -1 tells HttpServer to send no body, as a 304 requires.
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    private String imageUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".png";
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown() {
        return shadowOf(notifications()).getNotification(SimplifiedAndroidUtils.NOTIFICATION_ID);
    }

    private Intent push(String... pairs) {
        Bundle content = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            content.putString(pairs[i], pairs[i + 1]);
        }
        // The pairs go into a Bundle stored under the package name plus ".alarm_content", the
        // extra these tests hand to the receiver.
        return new Intent(app, LocalPushReceiver.class).putExtra(app.getPackageName() + ".alarm_content", content);
    }

    /** Quiet hours are 23:00 to 08:00: a time zone puts the clock at the given hour. */
    private void localHour(int hour) {
        // Milliseconds since midnight UTC; an offset of hour times 3600000 minus that makes the
        // local clock read the given hour. For hour 3 at 10:00 UTC the offset is 3h - 10h = -7h,
        // giving 03:00.
        long now = Calendar.getInstance().getTimeInMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L - now), "test"));
    }

    @Test
    public void scheduledPushShowsNotification() throws Exception {
        // The test only requires the trigger for a delay of 60 to lie more than 50000 ms ahead.
        LocalPushManager.SetAlarm(new JSONObject().put("lID", "42").put("type", "daily").put("subject", "Come back")
                .put("body", "Your energy is full").put("image", imageUrl("energy")).toString(), 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
        // Firing delivers the alarm's PendingIntent, and idling lets the receiver's posted work
        // finish.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shown();
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notifications().getNotificationChannel(SimplifiedAndroidUtils.CHANNEL_ID));
        // The image is cached with its ETag and the time log.
        File asset = new File(SUtils.getSDFolder() + "/pn_images/" + imageUrl("energy").replaceAll("[^a-zA-Z0-9.-]", "_"));
        assertTrue(new File(asset, "image.jpg").exists());
        assertEquals("\"v1\"", new String(Files.readAllBytes(new File(asset, "etag.txt").toPath())));
        // The alarm is spent and forgotten, lID is recorded, and the push reaches the app's receivers.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // After firing, the alarm's entry in LocalPushManager.ALARMS is removed.
        assertTrue(app.getSharedPreferences(LocalPushManager.ALARMS, 0).getAll().isEmpty());
        // The lID is read straight from PushStorage's database, from the pn_alarm_id row of
        // push_values.
        try (Cursor cursor = SQLiteDatabase.openDatabase(app.getDatabasePath(PushStorage.DATABASE_NAME).getPath(), null, 0)
                .rawQuery("SELECT value FROM push_values WHERE key = ?", new String[] {"pn_alarm_id"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("42", cursor.getString(0));
        }
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> SimplifiedAndroidUtils.pushBroadcastAction.equals(i.getAction())).findFirst().get();
        // The broadcast is limited to this package and carries the push content as JSON under
        // get_broadcast_push.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals("Your energy is full", new JSONObject(broadcast.getStringExtra("get_broadcast_push")).getString("body"));

        // The same image again is asked for with its ETag, and the cached copy is shown.
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "again", "image", imageUrl("energy")));
        // The last request sent the stored "v1", so the server answered 304 and the picture came
        // from the cache.
        assertEquals("\"v1\"", etagsAsked.get(etagsAsked.size() - 1));
        assertNotNull(shown().extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void emptySubjectTakesDefaultTitle() {
        new LocalPushReceiver().onReceive(app, push("type", "daily", "subject", "", "body", "text"));
        // An empty subject falls back to the app_name string as title.
        assertEquals(app.getString(com.solsatra.android.GloftAN2P.R.string.app_name), shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void blockedTypeShowsNothing() {
        // A block_ flag for the push type in Prefs.NAME suppresses that type: no notification and
        // no broadcast.
        app.getSharedPreferences(Prefs.NAME, 0).edit().putBoolean("block_promo", true).commit();
        new LocalPushReceiver().onReceive(app, push("type", "promo", "body", "text", "lID", "7"));
        assertNull(shown());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void quietHoursSilenceTheNotification() {
        // 03:00 lies in quiet hours, but without the policy enabled the notification has no group.
        localHour(3);
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "off"));
        assertNull(shown().getGroup());
        DontDisturbPolicy.setDontDisturbEnable(app, true);
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "night"));
        // With the policy on at night the notification goes into the silent group; at noon it does
        // not.
        assertEquals(NotificationCompat.GROUP_KEY_SILENT, shown().getGroup());
        localHour(12);
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "noon"));
        assertNull(shown().getGroup());
    }

    @Test
    public void tapOpensGame() throws Exception {
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "text", "url", "http://127.0.0.1/x"));
        // number counts stacked pushes, 1 for the first.
        assertEquals(1, shown().number);
        // Tapping starts MainActivity with the push's url as an extra.
        shown().contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/x", started.getStringExtra("url"));

        // The services: a tap through LaunchPushService opens the game, a dismissal clears the stack.
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "more"));
        assertEquals(2, shown().number);
        // DeletePushService resets the stack, so the next push is numbered 1 again.
        Robolectric.buildService(DeletePushService.class).create().get().onHandleIntent(new Intent());
        new LocalPushReceiver().onReceive(app, push("type", "daily", "body", "next"));
        assertEquals(1, shown().number);
        // LaunchPushService given the tap intent starts MainActivity as well.
        Robolectric.buildService(LaunchPushService.class).create().get().onHandleIntent(started);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootRearmsSavedAlarms() throws Exception {
        LocalPushManager.SetAlarm(new JSONObject().put("lID", "1").put("type", "daily").put("body", "one").toString(), 600);
        LocalPushManager.SetAlarm(new JSONObject().put("lID", "2").put("type", "daily").put("body", "two").toString(), 1200);
        // A reboot clears the alarms.
        List<Long> times = new ArrayList<>();
        // Trigger times are kept before cancelling so the rearmed alarms can be compared with
        // them.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The boot broadcast reschedules both saved alarms at their original trigger times.
        new LocalPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<Long> rearmed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            rearmed.add(alarm.triggerAtTime);
        }
        assertTrue(rearmed.containsAll(times) && times.size() == 2 && rearmed.size() == 2);

        // The debug flag fires the named alarm at once instead.
        new LocalPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra("pn_ddms_flag", "1").putExtra("pn_alarm_id", "2"));
        // With pn_ddms_flag set, boot shows alarm 2's notification now, and only one alarm stays
        // scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void imageCacheEvictsPastFifteenOrSevenDays() throws Exception {
        File folder = new File(PNImageHelper.GetExternalPnFolder(app));
        folder.mkdirs();
        long now = System.currentTimeMillis();
        // A malformed first line checks that unreadable entries do not stop the eviction; it is
        // not among the 15 lines kept.
        StringBuilder log = new StringBuilder("not-a-time,bad\n");
        // asset0 is logged at now minus 8 days; asset1 at now minus 19 h up to asset15 at now
        // minus 5 h.
        for (int i = 0; i < 16; i++) {
            new File(folder, "asset" + i).mkdir();
            // asset0 is 8 days old; the others are an hour apart, asset1 the oldest.
            log.append(i == 0 ? now - 8 * 86400000L : now - (20 - i) * 3600000L).append(",asset").append(i).append('\n');
        }
        Files.write(new File(folder, "Time_log.txt").toPath(), log.toString().getBytes());

        SimplifiedAndroidUtils.imageName = imageUrl("fresh");
        // Fetching a new image drops asset0, older than seven days, then the oldest remaining
        // asset1 so 15 assets stay, and appends the new entry last: 16 - 2 + 1 = 15 lines.
        RemoteImageManager.GetLocalAsset(app);
        assertNotNull(RemoteImageManager.localAsset);
        // The expired asset and, to make room, the oldest one are gone: 14 old ones and the new one stay.
        assertFalse(new File(folder, "asset0").exists());
        assertFalse(new File(folder, "asset1").exists());
        assertTrue(new File(folder, "asset2").exists());
        List<String> lines = Files.readAllLines(new File(folder, "Time_log.txt").toPath());
        assertEquals(15, lines.size());
        // The new entry's name is the URL with every character other than letters, digits, dot and
        // dash replaced by underscores.
        assertTrue(lines.get(14).endsWith(",http___127.0.0.1_" + server.getAddress().getPort() + "_fresh.png"));
    }
}
