/*
 * Sends one interaction event for a scheduled job and then keeps the tracking session pumping
 * until a fixed deadline. The constructor copies this job's values from the service. run checks
 * the client id, picks the Titan or GLOT session, sends one event, and then polls the session's
 * update method every 50 ms until the deadline passes. Every path out of run ends with
 * jobFinished, so the job is always closed.
 */
package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.app.job.JobParameters;
import android.os.SystemClock;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.CoreState;
import com.solsatra.android.GloftAN2P.solsatra.net.GlotSession;
import com.solsatra.android.GloftAN2P.solsatra.net.EventSchema;

import java.util.UUID;

/**
 * Runnable to run code in a job.
 */
class GlotJobRunnable implements Runnable {
    /**
     * Supplies this job's values when the runnable is built, and receives the jobFinished call
     * once run ends.
     */
    final GlotJobService service;
    final JobParameters jobParameters;
    // This job's values, copied before the next job overwrites the service's fields.
    private final long purchaseId;
    private final int iType;
    private final int playTime;
    private final String wrapperVersion;
    private final String clientId;
    private String igpCode;
    private final String partnerId;
    private final String wrapperConfigVersion;
    private final String trackingService;
    private final String subClientId;

    /**
     * Reads the service fields once, here, so the runnable must be built after the service has
     * stored this job's values.
     */
    GlotJobRunnable(GlotJobService service, JobParameters jobParameters) {
        this.service = service;
        this.jobParameters = jobParameters;
        purchaseId = service.purchaseId;
        iType = service.iType;
        playTime = service.playTime;
        wrapperVersion = service.wrapperVersion;
        clientId = service.clientId;
        igpCode = service.igpCode;
        partnerId = service.partnerId;
        wrapperConfigVersion = service.wrapperConfigVersion;
        trackingService = service.service;
        subClientId = service.subClientId;
    }

    @Override
    public void run() {
        GlotSession tracking = null;
        // Ends the job without rescheduling it; no session is created and no event is sent.
        if (clientId == null || clientId.isEmpty()) {
            AppLog.logInfo("AYCE_GlotJobService", "Invalid client id: null or empty. Tracking data will not be recorded.");
            service.jobFinished(jobParameters, false);
            return;
        }
        if (igpCode == null || igpCode.isEmpty()) {
            AppLog.logInfo("AYCE_GlotJobService", "Invalid igp code: null or empty");
            // Written to this job's copy, so later reads of igpCode in this job see "N/A".
            igpCode = "N/A";
        }
        // Titan sessions also get the tracking service and partner id. Both getters are passed
        // null as the fifth argument.
        if (FeatureConfig.isTitan()) {
            tracking = GlotSession.getInstanceForService(clientId, igpCode, "0", EventSchema.getEventSchema(), null, trackingService, partnerId);
        } else {
            tracking = GlotSession.getInstance(clientId, igpCode, "0", EventSchema.getEventSchema(), null);
        }

        // A null session skips the send and the polling, but control still reaches jobFinished
        // below.
        if (tracking != null) {
            if (FeatureConfig.isTitan()) {
                // For iType equal to interactionExit, the reported session id is one less than the
                // current one.
                tracking.sendTitanEvent(AppConstants.interactionsEventId, new Object[]{CoreState.getTimestamp(), UUID.randomUUID().toString(), AppConstants.interactionsEventId, purchaseId, iType, ((iType == AppConstants.interactionExit) ? tracking.getSessionId() - 1 : tracking.getSessionId()), playTime, "valid", "active", subClientId});

                // The deadline uses elapsedRealtime, so wall-clock changes do not shorten or
                // stretch the wait. With 50 ms sleeps, a 1000 ms timeout gives about 20 update
                // calls.
                long deadline = SystemClock.elapsedRealtime() + GlotJobService.TIMEOUT_MS;
                while (SystemClock.elapsedRealtime() < deadline) {
                    // The lock on this runnable is held for the update and also for the sleep.
                    synchronized (this) {
                        tracking.updateTitan();
                        // Any exception from sleep is swallowed, so polling goes on until the
                        // deadline.
                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // GLOT field order: config version, "valid", iType, purchase id, session id,
                // "active", play time, wrapper version.
                tracking.sendGlotEvent(AppConstants.interactionsEventId, new Object[]{wrapperConfigVersion, "valid", iType, purchaseId, tracking.getSessionId(), "active", playTime, wrapperVersion});

                long deadline = SystemClock.elapsedRealtime() + GlotJobService.TIMEOUT_MS;
                while (SystemClock.elapsedRealtime() < deadline) {
                    synchronized (this) {
                        tracking.updateGlot();
                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            AppLog.logInfo("AYCE_GlotJobService", "Can not get GLOT instance");
        }
        AppLog.logInfo("AYCE_GlotJobService", "Call jobFinished!");
        // Called after the upload loop. Passing false asks the system not to reschedule the job.
        service.jobFinished(jobParameters, false);
    }
}
