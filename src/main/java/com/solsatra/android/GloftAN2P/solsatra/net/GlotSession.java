package com.solsatra.android.GloftAN2P.solsatra.net;

import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tracking session of this process and its event queue. The first factory call in a process
 * starts a session, numbered on from the last one saved; later calls return the same session.
 * Events are built from the event schema and uploaded by updateGlot / updateTitan, which also
 * drive the GDID request.
 */
public class GlotSession implements RequestCallback {

    private static final String TAG = "GlotSession";
    static final String sessionFileName = "glot_session";

    static GlotSession instance = null;
    /**
     * Short keys of the GLOT schema params marked "encrypt": their values go encrypted.
     */
    private static Set<String> encryptedKeys = null;

    private final String clientId;
    private final String igpCode;
    private final String version;
    private final String dataCenter;
    private final String service;
    private final String partnerId;
    private final String serverUrl;
    private final String sessionKey;
    private final String language;
    private final String country;
    private JSONObject events = new JSONObject();

    private final List<JSONObject> queue = new ArrayList<>();
    private List<JSONObject> sending = null;
    private HttpRequestTask request = null;
    private final GlobalDeviceIdManager gdidManager = new GlobalDeviceIdManager();
    private int sessionId;
    private boolean paused = false;
    private int retryCount = 0;
    private long nextSendTime = 0;

    private GlotSession(String clientId, String igpCode, String version, String eventSchema, String dataCenter,
                       String service, String partnerId, String serverUrl, String sessionKey, String language, String country) {
        this.clientId = clientId;
        this.igpCode = igpCode;
        this.version = version;
        this.dataCenter = dataCenter;
        this.service = service;
        this.partnerId = partnerId;
        this.serverUrl = serverUrl != null && !serverUrl.isEmpty() ? serverUrl : FeatureConfig.getTrackingHost();
        this.sessionKey = sessionKey;
        this.language = language;
        this.country = country;
        try {
            events = new JSONObject(eventSchema).getJSONObject("events");
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        byte[] saved = StorageUtil.loadBytes(sessionFileName);
        sessionId = saved == null ? 0 : Integer.parseInt(StorageUtil.decodeString(saved, 0).trim());
        newSession();
        gdidManager.initialize(this, clientId, this.serverUrl);
    }

    public static synchronized GlotSession getInstance(String clientId, String igpCode, String version, String eventSchema, String dataCenter) {
        return getInstanceForService(clientId, igpCode, version, eventSchema, dataCenter, null, null);
    }

    /**
     * The Titan form, naming the tracking service and the partner.
     */
    public static synchronized GlotSession getInstanceForService(String clientId, String igpCode, String version, String eventSchema,
                                                                String dataCenter, String service, String partnerId) {
        if (instance == null) {
            instance = new GlotSession(clientId, igpCode, version, eventSchema, dataCenter, service, partnerId, null, null, null, null);
        }
        return instance;
    }

    /**
     * The tracker API's form: the server is given, or the feature config's when empty.
     */
    public static synchronized GlotSession getInstance(String appId, String appVersion, String serverUrl, String igpCode,
                                                      String sessionKey, String language, String country) {
        if (instance == null) {
            instance = new GlotSession(appId, igpCode, appVersion, EventSchema.getEventSchema(), null, null, null, serverUrl, sessionKey, language, country);
        }
        return instance;
    }

    public static synchronized boolean isPlainKey(String key) {
        if (encryptedKeys == null) {
            encryptedKeys = new HashSet<>();
            try {
                JSONObject all = new JSONObject(EventSchema.getEventSchema()).getJSONObject("events");
                JSONArray names = all.names();
                for (int i = 0; i < names.length(); i++) {
                    JSONArray params = all.getJSONObject(names.getString(i)).getJSONArray("params");
                    for (int j = 0; j < params.length(); j++) {
                        JSONObject param = params.getJSONObject(j);
                        if ("yes".equals(param.optString("encrypt"))) encryptedKeys.add(param.optString("k"));
                    }
                }
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        return !encryptedKeys.contains(key);
    }

    public synchronized int getSessionId() {
        return sessionId;
    }

    private void newSession() {
        sessionId++;
        StorageUtil.saveBytes(sessionFileName, String.valueOf(sessionId).getBytes());
    }

    /**
     * Ends the active part of the session; the next resume starts a new one.
     */
    public synchronized void pauseSession() {
        paused = true;
    }

    public synchronized void resumeSession() {
        if (paused) {
            paused = false;
            newSession();
        }
    }

    public void pause() {
        pauseSession();
    }

    public void resume() {
        resumeSession();
    }

    /**
     * Queues a GLOT event: each value goes under its param's short key "k", in schema order.
     */
    public void trackEvent(int eventId, Object[] values) {
        queueEvent(eventId, values, "k");
    }

    /**
     * Queues a Titan event: each value goes under its param's name.
     */
    public void trackAlphaEvent(int eventId, Object[] values) {
        queueEvent(eventId, values, "name");
    }

    public void sendGlotEvent(int eventId, Object[] values) {
        trackEvent(eventId, values);
    }

    public void sendTitanEvent(int eventId, Object[] values) {
        trackAlphaEvent(eventId, values);
    }

    private synchronized void queueEvent(int eventId, Object[] values, String keyName) {
        try {
            JSONObject definition = events.optJSONObject(String.valueOf(eventId));
            if (definition == null) {
                AppLog.logWarning(TAG, "Event not in the schema: " + eventId);
                return;
            }
            JSONArray params = definition.getJSONArray("params");
            JSONObject data = new JSONObject();
            for (int i = 0; i < params.length() && i < values.length; i++) {
                data.put(params.getJSONObject(i).getString(keyName), values[i]);
            }
            JSONObject event = new JSONObject();
            event.put("type", eventId);
            event.put("ts", GameContext.getTimestamp());
            event.put("session", sessionId);
            event.put("data", data);
            queue.add(event);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    public void updateGlot() {
        update("/glot");
    }

    public void updateTitan() {
        update("/titan");
    }

    /**
     * One pump step: drives the GDID request, takes the result of the last upload, and sends the
     * queued events once the delay that the server or an error asked for has passed.
     */
    private synchronized void update(String path) {
        long now = SystemClock.elapsedRealtime();
        gdidManager.update(now / 1000);
        if (request != null) {
            if (request.isRunning()) return;
            if (request.responseCode == 200 && !request.hasError) {
                queue.removeAll(sending);
                retryCount = 0;
            } else {
                retryCount++;
            }
            nextSendTime = now + Math.max(request.serverDelay * 1000L, request.hasError ? NetworkConfig.RETRY_DELAY_MS : 0);
            request = null;
        }
        if (queue.isEmpty() || now < nextSendTime) return;
        try {
            sending = new ArrayList<>(queue);
            JSONObject body = new JSONObject();
            body.put("client_id", clientId);
            body.putOpt("igp_code", igpCode);
            body.putOpt("version", version);
            body.putOpt("data_center", dataCenter);
            body.putOpt("service", service);
            body.putOpt("partner_id", partnerId);
            body.putOpt("session_key", sessionKey);
            body.putOpt("language", language);
            body.putOpt("country", country);
            if (!gdidManager.getGdid().isEmpty()) body.put("gdid", gdidManager.getGdid());
            body.put("events", new JSONArray(sending));
            request = new HttpRequestTask(this);
            request.sendByPost(serverUrl + path, body.toString());
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void onRequestError(int code, String message) {
        AppLog.logWarning(TAG, code + " " + message);
    }

    // Device fields sent with the GDID request. IMEI, MAC and hardware ids are closed to apps on
    // current Android, so they stay null and are left out.

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(GameContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getHardwareId() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    /**
     * The GDID's form in the glot_gdid file: Base64 of its digits.
     */
    public String encodeGdid(String gdid) {
        return Base64.encodeToString(gdid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decodeGdid(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
