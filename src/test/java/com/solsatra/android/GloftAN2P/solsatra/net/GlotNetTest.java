/*
 * Runs HttpRequestTask and GlobalDeviceIdManager against TrackingServer, a local HTTP server
 * started once on a free port for the whole class. Before each test, the context is set and
 * tracking is forced to glot with an empty host. Requests run in the background, so tests poll
 * with TrackingTest.await until a task stops running. They then inspect what the server recorded
 * (events, raw titan bodies, gdid query strings) and the task's responseCode, serverDelay and
 * hasError. The gdid test drives the manager's retry timing by passing chosen times to update
 * instead of sleeping.
 */
package com.solsatra.android.GloftAN2P.solsatra.net;

import static org.junit.Assert.*;

import com.solsatra.android.GloftAN2P.solsatra.Tracking.TrackingTest;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.TrackingServer;

/** Event upload over HTTP and the global device id, against the tracking stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlotNetTest {

    /**
     * Shared by every test, so its recorded lists grow across tests; the gdid test reads only
     * entries past a saved count.
     */
    static TrackingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TrackingServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        GameContext.setContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingType", "glot");
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingHost", "");
    }

    /**
     * Reports a retry count of 0, which the comment in the error test says resets the
     * once-per-kind error report. Each error code is collected in order.
     */
    static class Errors implements RequestCallback {
        final List<Integer> codes = new ArrayList<>();
        public int getRetryCount() { return 0; }
        public void onRequestError(int code, String message) { codes.add(code); }
    }

    @Test
    public void glotPostIsBinaryWithItsSha1AndTitanPutIsJson() throws Exception {
        // The server reports this delay and the task reads it back into serverDelay. It is set to
        // 0 again once the request ends, so later requests see no delay.
        server.delay = 7;
        HttpRequestTask task = new HttpRequestTask();
        // The POST to /glot carries JSON that the server receives and decodes into events.
        // 12345678901 is beyond the int range, so it must come back as a Long; 3 comes back as an
        // Integer.
        task.sendByPost(server.url() + "/glot",
                "{\"client_id\":\"7\",\"events\":[{\"type\":168904,\"data\":{\"36y\":\"secret\",\"pm\":3,\"7hj\":12345678901}}]}");
        TrackingTest.await(() -> !task.isRunning());
        server.delay = 0;
        assertEquals(200, task.responseCode);
        assertEquals(7, task.serverDelay);
        // The test expects the server to have recorded no rejections.
        assertEquals(0, server.rejected);
        // The newest event is the one this request sent, because earlier tests may have added
        // events before it.
        Map<String, Object> event = server.glotEvents.get(server.glotEvents.size() - 1);
        Map<?, ?> data = (Map<?, ?>) event.get("data");
        assertEquals(168904, event.get("type"));
        assertEquals("secret", data.get("36y"));
        assertEquals(3, data.get("pm"));
        assertEquals(12345678901L, data.get("7hj"));
        // Only the param that the schema marks "encrypt" goes encrypted.
        assertTrue(server.encryptedValues.contains("secret"));

        // With the type switched to titan, the same task sends the JSON body unchanged, which the
        // byte-for-byte equality check below confirms.
        ReflectionHelpers.setStaticField(FeatureConfig.class, "trackingType", "titan");
        String json = "{\"events\":[{\"type\":10001,\"data\":{\"drm_check_status\":\"valid\"}}]}";
        task.sendByPost(server.url() + "/titan", json);
        TrackingTest.await(() -> !task.isRunning());
        assertEquals(200, task.responseCode);
        assertEquals(json, server.titanBodies.get(server.titanBodies.size() - 1));
    }

    @Test
    public void errorsGoBackThroughTheCallback() throws Exception {
        Errors errors = new Errors();
        HttpRequestTask task = new HttpRequestTask(errors);
        // Each kind of error is reported once across all tasks until a retry count of 0 resets
        // that, so a failing task elsewhere may take the report: ask until it comes.
        for (int attempt = 0; attempt < 5 && errors.codes.isEmpty(); attempt++) {
            // Port 1 on loopback normally refuses connections, so the request fails, and the
            // expected reported code is 1402. The loop tries at most 5 times.
            task.sendByGet("http://127.0.0.1:1/assign_global_id/?", "cid=1");
            TrackingTest.await(() -> task.hasError);
            Thread.sleep(100);
        }
        assertTrue(task.hasError);
        assertEquals(List.of(1402), errors.codes);

        // An error status is an error by the time the task stops running.
        server.failNext(503);
        // failNext(503) makes the server answer this request with 503, so the task finishes with
        // hasError set and that status code.
        task.sendByGet(server.url() + "/assign_global_id/?", "cid=1");
        TrackingTest.await(() -> !task.isRunning());
        assertTrue(task.hasError);
        assertEquals(503, task.responseCode);
    }

    /**
     * Clears the manager's static flags, resets its retry delay to the default, and drops the
     * cached GlotSession, so each manager starts fresh. The flags are cleared again after
     * getInstance, so initialize starts uninitialised whatever that call did.
     */
    private GlobalDeviceIdManager startManager(String clientId) throws Exception {
        GlobalDeviceIdManager.initialized = false;
        GlobalDeviceIdManager.initStarted = false;
        GlobalDeviceIdManager.retryDelay = GlobalDeviceIdManager.DEFAULT_RETRY_DELAY;
        GlotSession.instance = null;
        GlotSession info = GlotSession.getInstance(clientId, "igp", "0", EventSchema.getEventSchema(), "");
        GlobalDeviceIdManager.initialized = false;
        GlobalDeviceIdManager.initStarted = false;
        GlobalDeviceIdManager manager = new GlobalDeviceIdManager();
        manager.initialize(info, clientId, server.url());
        return manager;
    }

    /**
     * Waits until there is no request or it has finished, then calls update at the given time so
     * the manager handles the response as of that moment.
     */
    private static void settle(GlobalDeviceIdManager manager, long now) throws InterruptedException {
        TrackingTest.await(() -> manager.request == null || !manager.request.isRunning());
        manager.update(now);
    }

    /**
     * Waits until exactly this many gdid queries have been recorded since the server started.
     */
    private static void awaitQueries(int count) throws InterruptedException {
        TrackingTest.await(() -> server.gdidQueries.size() == count);
    }

    @Test
    public void gdidIsFetchedWithBackOffAndCached() throws Exception {
        // With the cache file deleted, the gdid can only come from the server.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), GlobalDeviceIdManager.gdidFileName);
        // A conflict asks again at once.
        cache.delete();
        server.failNext(409);
        // The count is saved first because earlier tests share the server.
        int queries = server.gdidQueries.size();
        GlobalDeviceIdManager conflicted = startManager("43");
        awaitQueries(queries + 1);
        settle(conflicted, 50);
        conflicted.update(50);
        // After the 409 conflict, update(50) at the same time as the settle already sends the
        // second query, with no back-off.
        awaitQueries(queries + 2);
        settle(conflicted, 51);

        // A server error waits 15 s, then 20 s, before the next try.
        cache.delete();
        // Two 503 answers, then a normal one. Settle at 100: 114 sends nothing and 115 retries, a
        // 15 s wait. Settle at 200: 219 sends nothing and 220 retries, a 20 s wait. The third try
        // succeeds.
        server.failNext(503, 503);
        GlobalDeviceIdManager manager = startManager("42");
        awaitQueries(queries + 3);
        // Index queries+2 is the first query from manager "42", because the conflict test used
        // queries and queries+1.
        assertTrue(server.gdidQueries.get(queries + 2).startsWith("cid=42&source=JavaGlot_327&device_type=android"));
        settle(manager, 100);
        manager.update(114);
        assertNull(manager.request);
        manager.update(115);
        awaitQueries(queries + 4);
        settle(manager, 200);
        manager.update(219);
        assertNull(manager.request);
        manager.update(220);
        awaitQueries(queries + 5);
        settle(manager, 221);
        String gdid = manager.getGdid();
        assertTrue(gdid.matches("\\d+"));

        // Without an answer from the server, the cached file gives the last gdid.
        server.failNext(400);
        GlobalDeviceIdManager cached = startManager("42");
        awaitQueries(queries + 6);
        settle(cached, 400);
        assertEquals(gdid, cached.getGdid());
    }
}
