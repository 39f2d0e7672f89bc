package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.os.SystemClock;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.CoreState;
import com.solsatra.android.GloftAN2P.solsatra.net.DeviceInfo;
import com.solsatra.android.GloftAN2P.solsatra.net.EventSchema;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

import java.util.UUID;

/**
 * Runnable to run code in service thread.
 */
class GlotServiceRunnable implements Runnable {
    final GlotService service;

    GlotServiceRunnable(GlotService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DeviceInfo tracking = null;
        AppLog.logInfo("AYCE_GlotService", "run() ");
        if (service.clientId == null || service.clientId.isEmpty()) {
            AppLog.logInfo("AYCE_GlotService", "Invalid client id: null or empty. Tracking data will not be recorded.");
            // Returns before any DeviceInfo is obtained or event sent.
            return;
        }
        if (service.igpCode == null || service.igpCode.isEmpty()) {
            AppLog.logInfo("AYCE_GlotService", "Invalid igp code: null or empty");
            service.igpCode = "N/A";
        }
        if (FeatureConfig.isTitan()) {
            // Read just before sending, and used as the last field of the Titan event.
            service.pendingNote = AppContext.getInstance().getValue("SUB-CLIENT-ID");
            tracking = DeviceInfo.getInstanceForService(service.clientId, service.igpCode, "0", EventSchema.getEventSchema(), "", service.service, service.partnerId);
        } else {
            tracking = DeviceInfo.getInstance(service.clientId, service.igpCode, "0", EventSchema.getEventSchema(), "");
        }

        if (tracking != null) {
            if (FeatureConfig.isTitan()) {
                AppLog.logInfo("AYCE_GlotService", " m_purchaseId: " + service.purchaseId
                        + "m_iType: " + service.iType + " tracking.GetSessionID(): " + tracking.getSessionId()
                        + " m_timeSpent: " + service.playTime + "s_operationID: " + service.operationId + "\ts_userID: "
                        + service.userId);

                // For iType equal to productIdFour, the reported session id is one less than the
                // current one.
                tracking.sendTitanEvent(AppConstants.productIdOne, new Object[]{CoreState.getTimestamp(), UUID.randomUUID().toString(), AppConstants.productIdOne, service.purchaseId, service.iType, AppConstants.productIdFour == service.iType ? tracking.getSessionId() - 1 : tracking.getSessionId(), service.playTime, "valid", "active", service.pendingNote});

                long lend2 = SystemClock.elapsedRealtime() + 60000L;
                while (SystemClock.elapsedRealtime() < lend2) {
                    synchronized (this) {
                        tracking.updateTitan();
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
                AppLog.logInfo("AYCE_GlotService", "Stop GLOT tracking");
            } else {
                tracking.sendGlotEvent(AppConstants.productIdOne, new Object[]{service.wrapperConfigVersion, "valid", service.iType, service.purchaseId, tracking.getSessionId(), "active", service.playTime, service.wrapperVersion});

                long lend2 = SystemClock.elapsedRealtime() + 60000L;
                while (SystemClock.elapsedRealtime() < lend2) {
                    synchronized (this) {
                        tracking.updateGlot();
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
                AppLog.logInfo("AYCE_GlotService", "Stop GLOT tracking");
            }

        } else {
            AppLog.logInfo("AYCE_GlotService", "Can not get GLOT instance");
        }
    }
}
