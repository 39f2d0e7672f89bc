/*
 * Sends one interaction event for an intent handled by the service, then keeps the tracking
 * session pumping until a fixed deadline. The constructor takes a snapshot of the service's
 * per-intent fields. run checks the client id, defaults the IGP code, picks the Titan or GLOT
 * session, sends one event, and polls the session's update method every 50 ms until
 * GlotService.TIMEOUT_MS has passed. No completion callback is made on any path.
 */
package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.os.SystemClock;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.CoreState;
import com.solsatra.android.GloftAN2P.solsatra.net.GlotSession;
import com.solsatra.android.GloftAN2P.solsatra.net.EventSchema;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

import java.util.UUID;

/**
 * Runnable to run code in service thread.
 */
class GlotServiceRunnable implements Runnable {
    /**
     * Source of this intent's values. subClientId is read from it live rather than copied.
     */
    final GlotService service;
    // This intent's values, copied before the next intent overwrites the service's fields.
    private final long purchaseId;
    private final int iType;
    private final int playTime;
    private final String wrapperVersion;
    private final String clientId;
    private String igpCode;
    private final String partnerId;
    private final String operationId;
    private final String userId;
    private final String wrapperConfigVersion;
    private final String trackingService;

    /**
     * Takes the snapshot when the runnable is built, so it must be built after the service has
     * stored this intent's values.
     */
    GlotServiceRunnable(GlotService service) {
        this.service = service;
        purchaseId = service.purchaseId;
        iType = service.iType;
        playTime = service.playTime;
        wrapperVersion = service.wrapperVersion;
        clientId = service.clientId;
        igpCode = service.igpCode;
        partnerId = service.partnerId;
        operationId = service.operationId;
        userId = service.userId;
        wrapperConfigVersion = service.wrapperConfigVersion;
        trackingService = service.service;
    }

    @Override
    public void run() {
        GlotSession tracking = null;
        AppLog.logInfo("AYCE_GlotService", "run() ");
        if (clientId == null || clientId.isEmpty()) {
            AppLog.logInfo("AYCE_GlotService", "Invalid client id: null or empty. Tracking data will not be recorded.");
            // Returns before any GlotSession is obtained or event sent.
            return;
        }
        if (igpCode == null || igpCode.isEmpty()) {
            AppLog.logInfo("AYCE_GlotService", "Invalid igp code: null or empty");
            igpCode = "N/A";
        }
        // The Titan path first stores SUB-CLIENT-ID from AppContext into the service's shared
        // field. The event below reads it back from there, so it sends whatever value the field
        // holds at that moment.
        if (FeatureConfig.isTitan()) {
            service.subClientId = AppContext.getInstance().getValue("SUB-CLIENT-ID");
            // Both session getters receive an empty string, not null, as the fifth argument.
            tracking = GlotSession.getInstanceForService(clientId, igpCode, "0", EventSchema.getEventSchema(), "", trackingService, partnerId);
        } else {
            tracking = GlotSession.getInstance(clientId, igpCode, "0", EventSchema.getEventSchema(), "");
        }

        // When no session is available, nothing is sent and the method only logs.
        if (tracking != null) {
            if (FeatureConfig.isTitan()) {
                // Logs the values that go into the event, including the session id before any exit
                // adjustment.
                AppLog.logInfo("AYCE_GlotService", " m_purchaseId: " + purchaseId
                        + "m_iType: " + iType + " tracking.GetSessionID(): " + tracking.getSessionId()
                        + " m_timeSpent: " + playTime + "s_operationID: " + operationId + "\ts_userID: "
                        + userId);

                // For iType equal to interactionExit, the reported session id is one less than the
                // current one.
                tracking.sendTitanEvent(AppConstants.interactionsEventId, new Object[]{CoreState.getTimestamp(), UUID.randomUUID().toString(), AppConstants.interactionsEventId, purchaseId, iType, AppConstants.interactionExit == iType ? tracking.getSessionId() - 1 : tracking.getSessionId(), playTime, "valid", "active", service.subClientId});

                // The deadline is based on elapsedRealtime. A 1000 ms timeout allows about 20
                // update calls, each followed by a 50 ms sleep.
                long deadline = SystemClock.elapsedRealtime() + GlotService.TIMEOUT_MS;
                while (SystemClock.elapsedRealtime() < deadline) {
                    // The lock is held only for the update call. The sleep below runs outside it,
                    // so other code can take the lock between polls.
                    synchronized (this) {
                        tracking.updateTitan();
                    }
                    // An interrupt is caught and ignored, so the loop still runs until the
                    // deadline.
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
                AppLog.logInfo("AYCE_GlotService", "Stop GLOT tracking");
            } else {
                // GLOT fields in order: config version, "valid", iType, purchase id, session id,
                // "active", play time, wrapper version.
                tracking.sendGlotEvent(AppConstants.interactionsEventId, new Object[]{wrapperConfigVersion, "valid", iType, purchaseId, tracking.getSessionId(), "active", playTime, wrapperVersion});

                long deadline = SystemClock.elapsedRealtime() + GlotService.TIMEOUT_MS;
                while (SystemClock.elapsedRealtime() < deadline) {
                    synchronized (this) {
                        tracking.updateGlot();
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
                // Logged once the deadline has passed and the session is no longer updated.
                AppLog.logInfo("AYCE_GlotService", "Stop GLOT tracking");
            }

        } else {
            AppLog.logInfo("AYCE_GlotService", "Can not get GLOT instance");
        }
    }
}
