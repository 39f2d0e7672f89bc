package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.CoreState;
import com.solsatra.android.GloftAN2P.solsatra.net.GlotSession;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

import java.util.UUID;

/**
 * Class to send tracking data.
 */
public class GlotTracker {

    private static final String TAG = GlotTracker.class.getSimpleName();

    private final String appId;
    private final String appVersion;
    private final String igpCode;
    private final String serverUrl;
    private final String sessionKey;
    private final String language;
    private final String country;
    private final String purchaseId;
    private final String operationId;
    private final String subClientId;
    private final String userId;
    private final String deviceId;
    private final String origin;
    private final int eventType;
    private final int priority;

    private Handler mainHandler;

    private GlotSession glotSession;

    /**
     * Returns whether the consent was given, or if one isn't required, if tracking is enabled in feature config.
     * @return true if tracking enabled, false otherwise
     */
    public static boolean isTrackingEnabled() {
        //get the consent manager
        ConsentManager consentManager = new ConsentManager(FeatureConfig.getConsentCheckInterval(), FeatureConfig.getConsentApi(), FeatureConfig.getConsentTtlOnFailure());
        // Short-circuits: without tracking, no consent lookup is made. If consent is not required,
        // getConsent is never called. Otherwise it may block on network I/O for up to the 15 s
        // connect plus 5 s read timeout.
        boolean trackingEnabled = FeatureConfig.hasTracking() && (!FeatureConfig.isConsentRequired() || consentManager.getConsent().getConsent());
        AppLog.logInfo(TAG, "tracking enabled? " + trackingEnabled);
        return trackingEnabled;
    }

    /**
     * Constructor - create the tracker.
     * @param builder - builder that contains parameters used to initialize the tracker.
     */
    public GlotTracker(GlotTrackerBuilder builder) {
        this.igpCode = builder.igpCode;
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.serverUrl = builder.serverUrl;
        this.sessionKey = builder.sessionKey;
        this.language = builder.language;
        this.country = builder.country;
        this.purchaseId = builder.purchaseId;
        this.operationId = builder.operationId;
        this.subClientId = builder.subClientId;
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
        this.origin = builder.origin;
        this.eventType = builder.eventType;
        this.priority = builder.priority;
    }

    /**
     * Creates a GlotSession instance and stores it.
     * */
    public synchronized void init() {
        // Synchronized and guarded by null, so repeated or concurrent calls create a single
        // session.
        if (glotSession == null) {
            glotSession = GlotSession.getInstance(appId, appVersion, serverUrl, igpCode, sessionKey, language, country);
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            AppLog.logNotice(TAG,"Already initialized");
        }
    }

    /**
     * Forwards the event to the glotSession, using the Titan or the GLOT call depending on the feature config.
     * */
    public void sendEvent(int eventType, Object[] eventData) {
        // Requires init() first; glotSession is null until then.
        if (FeatureConfig.isTitan()) {
            glotSession.sendTitanEvent(eventType, eventData);
        } else {
            glotSession.sendGlotEvent(eventType, eventData);
        }
    }

    /**
     * Sends a tracking event with the given parameters.
     * @param eventName - name of event
     * @param eventDetails - event details
     */
    public void trackEvent(String eventName, String eventDetails) {
        // The result of this first call is discarded.
        AppContext.getInstance();
        int eventCode = 0;
        if (AppContext.getInstance().isActive()) {
            eventCode = AppConstants.interactionActive;
        } else {
            eventCode = AppConstants.interactionInactive;
        }

        Object[] eventData;
        if (FeatureConfig.isTitan()) {
            // purchaseId must be a decimal long. Null or non-numeric text throws
            // NumberFormatException before anything is sent.
            long pID = Long.parseLong(purchaseId);
            // origin appears only in the Titan payload. subClientId and operationId appear only in
            // the GLOT payload below.
            eventData = new Object[]{CoreState.getTimestamp(), UUID.randomUUID().toString(), 10001, pID, eventCode, glotSession.getSessionId(), 0, eventName, eventDetails, origin};
        } else {
            long pID = Long.parseLong(purchaseId);
            eventData = new Object[]{subClientId, eventName, eventCode, pID, glotSession.getSessionId(), eventDetails, 0, operationId};
        }

        // Always sent as interactionsEventId, whatever eventType the builder set.
        sendEvent(AppConstants.interactionsEventId, eventData);

        // Blocks the caller for 60 seconds of elapsedRealtime. The CoreState lock is taken per
        // pass, so other holders can interleave between passes.
        long deadline = SystemClock.elapsedRealtime() + 60000L;
        while (SystemClock.elapsedRealtime() < deadline) {
            synchronized (CoreState.getInstance()) {
                if (FeatureConfig.isTitan()) {
                    glotSession.updateTitan();
                } else {
                    glotSession.updateGlot();
                }
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Forwards the call to pause on the glotSession.
     */
    public void pause(){
        // Requires init() first, as do resume() and sendEvent().
        glotSession.pause();
    }

    /**
     * Forwards the call to resume on the glotSession.
     */
    public void resume(){
        glotSession.resume();
    }
}
