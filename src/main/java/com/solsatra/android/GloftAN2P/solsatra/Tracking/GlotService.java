/*
 * Sends tracking reports on versions below API 26. CheckTimeReceiver starts it with Intent extras;
 * each intent's values are read into fields and handed to a GlotServiceRunnable on a new thread.
 * Titan-only extras are read only when FeatureConfig.isTitan() is true.
 */
package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

/**
 * As an IntentService it handles intents one at a time on its own worker thread and stops once the
 * queue is empty. Each intent starts a further thread, so onHandleIntent returns at once and the
 * report thread can outlive the service.
 */
public class GlotService extends IntentService {
    private static final String LOG_TAG = "AYCE_GlotService";
    static final long TIMEOUT_MS = 60000;

    long purchaseId = 0;
    int iType = 0;
    int playTime = 0;
    String wrapperVersion = "";

    String clientId = null;
    String igpCode = null;

    private Thread worker = null;
    // Only for Titan
    private int ggi = 0;
    private int proId = 0;

    private String gameVersion = null;

    String partnerId = null;
    String operationId = null;
    String userId = null;
    String wrapperConfigVersion = null;
    String service = null;

    String subClientId = "";

    public GlotService() {
        super("GlotService");
        Log.d("DEV Debug","start glot service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.logInfo(LOG_TAG, "GlotService onHandleIntent");

        if (FeatureConfig.hasTracking()) {
            // A missing extra reads as 0 for numbers and null for strings. With tracking disabled
            // the intent is dropped without reading any of them.
            purchaseId = intent.getLongExtra("purchaseId", 0);
            iType = intent.getIntExtra("iType", 0);
            playTime = intent.getIntExtra("playTime", 0);
            wrapperVersion = intent.getStringExtra("wrapperVersion");
            clientId = intent.getStringExtra("clientId");
            igpCode = intent.getStringExtra("igpCode");
            wrapperConfigVersion = intent.getStringExtra("wrapperConfigVersion");

            if (FeatureConfig.isTitan()){
                ggi = intent.getIntExtra("ggi", 0);
                proId = intent.getIntExtra("proId", 0);
                gameVersion = intent.getStringExtra("gameVersion");
                partnerId = intent.getStringExtra("partnerID");
                operationId = intent.getStringExtra("operationID");
                userId = intent.getStringExtra("userID");
                service = intent.getStringExtra("service");
            }

            AppLog.logInfo(LOG_TAG, "total playTime received: " + playTime + "s - iType: " + iType + " - wrapperVersion: " + wrapperVersion);

            // Installs this service as the game context only when none is set yet.
            if (GameContext.getContext() == null) {
                GameContext.setContext(this);
            }

            AppLog.logInfo(LOG_TAG, "setContext ");

            // GlotServiceRunnable copies these fields when it is made, so the next intent may
            // overwrite them while its worker runs.
            worker = new Thread(new GlotServiceRunnable(this));
            worker.start();
        }
    }
}
