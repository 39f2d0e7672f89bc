package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

/**
 * Runs the tracking job scheduled on API 26+. Extras are copied into fields that GlotJobRunnable
 * copies when it is made, so the next job may overwrite them. Key names must match the bundles
 * built in CheckTimeReceiver.
 */
public class GlotJobService extends JobService {
    private static final String LOG_TAG = "AYCE_GlotJobService";
    static final long TIMEOUT_MS = 60 * 1000;

    long purchaseId = 0;
    int iType = 0;
    int playTime = 0;
    String wrapperVersion = "";

    String clientId = null;
    String igpCode = null;

    String service = null;

    String partnerId = null;
    private String operationId = null;
    String wrapperConfigVersion = null;

    private String userId = null;

    private Thread worker = null;

    String subClientId = "";

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.logInfo(LOG_TAG, "GlotJobService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.logInfo(LOG_TAG, "GlotJobService destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set service stop and won't restore itself
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        if (FeatureConfig.hasTracking()) {

            // Get bundle
            PersistableBundle bundle = jobParameters.getExtras();

            playTime = bundle.getInt("playTime", 0);
            purchaseId = bundle.getLong("purchaseId", 0);
            iType = bundle.getInt("iType", 0);
            clientId = bundle.getString("clientId");
            igpCode = bundle.getString("igpCode");
            wrapperConfigVersion = bundle.getString("wrapperConfigVersion");

            // Titan bundles carry the version under "ayceVersion", plus partner, operation and
            // user ids.
            if (FeatureConfig.isTitan()){
                wrapperVersion = bundle.getString("ayceVersion");
                service = bundle.getString("service");

                partnerId = bundle.getString("partnerID");
                operationId = bundle.getString("operationID");
                userId = bundle.getString("userID");

                subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");
            } else
                wrapperVersion = bundle.getString("wrapperVersion");

            if (GameContext.getContext() == null) {
                GameContext.setContext(this);
            }

            AppLog.logInfo(LOG_TAG, "onStartJob: total playTime received: " + playTime + "s - iType: " + iType + " - wrapperVersion: " + wrapperVersion);

            // Start worker thread
            worker = new Thread(new GlotJobRunnable(GlotJobService.this, jobParameters));
            // The fields are all written before the runnable copies them.
            worker.start();

            AppLog.logInfo(LOG_TAG, "on start job: " + jobParameters.getJobId());
        }

        // True tells JobScheduler that work continues on the worker thread. The job stays held
        // until the worker calls jobFinished.
        return worker != null;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AppLog.logInfo(LOG_TAG, "on stop job: " + jobParameters.getJobId());

        // False means a job stopped early is not rescheduled.
        return false;
    }
}
