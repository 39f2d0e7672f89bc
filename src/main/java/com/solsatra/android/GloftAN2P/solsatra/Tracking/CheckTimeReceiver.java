/*
 * Polls the game about every five seconds with an alarm broadcast that re-arms itself, and turns
 * foreground, background and exit changes into play-time reports. onReceive reads two
 * elapsed-realtime stamps, START_TIME_AYCE and PAUSE_TIME_AYCE, from the GL_AYCE preferences to
 * decide which change happened. It then updates the stamps, rounds the span with roundTimeSpent
 * and passes it to reportTracking, or to reportTrackingAlpha when FeatureConfig.isTitan() is true.
 * Those methods hand the values to a GlotJobService job on API 26 and up, or start GlotService on
 * older versions. When both stamps are zero nothing happens and no alarm is re-armed.
 */
package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.AppConstants;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.net.GlotSession;
import com.solsatra.android.GloftAN2P.solsatra.net.EventSchema;
import com.solsatra.android.GloftAN2P.solsatra.loading.impl.LoadingIndicator;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.PrefsEditor;

import java.util.List;
import java.util.UUID;

/**
 * The timing state that carries from one tick to the next lives in preferences and in the static
 * fields, not in instance fields; subClientId is re-read at the start of every onReceive before it
 * is used.
 */
public class CheckTimeReceiver extends BroadcastReceiver {

    private static String LOG_TAG = CheckTimeReceiver.class.getSimpleName();
    /**
     * Play time is reported in steps of this size. One sixth of it, 5,000 ms, is the alarm period,
     * and the whole value is the default span sent when no start stamp is stored.
     */
    public static final long ROUND_INTERVAL_MS = 30 * 1000; //30s rounding step
    private static final String SHOP_TRACKING_ID = "3282:69723:1.0.0:android:shop";
    /**
     * In-memory job id source for reportTrackingAlpha. It starts at 0 in each new process and is
     * never stored, unlike the JOB_ID_AYCE counter that reportTracking uses.
     */
    private static int jobIdCounter = 0;
    /**
     * Shared by onReceive and both report methods. onReceive creates it before any report, so the
     * creation inside the report methods only runs if that first attempt returned null.
     */
    public static GlotSession glotSession = null;
    /**
     * Refreshed from the SUB-CLIENT-ID setting on each onReceive and passed on to
     * reportTrackingAlpha.
     */
    private String subClientId = "";

    /**
     * Rounds play time to a multiple of 'ROUND_INTERVAL_MS' milliseconds
     * @param playTime time in milliseconds
     */
    private long roundTimeSpent(long playTime) {
        AppLog.logInfo(LOG_TAG, "Before round:" + playTime);
        // Integer division drops the partial step first. For 75,000 ms, 75 s / 30 = 2, which gives
        // 60,000 ms; sub-second parts are cut before this, so 29,999 ms counts as 29 s.
        long result = ((((playTime / 1000) / 30) * 1000 * 30));

        // Rounds up only when more than 10 whole seconds are left over. 75,000 ms leaves 15 s and
        // becomes 90,000; 70,000 ms leaves exactly 10 s and stays 60,000; 5,000 ms becomes 0.
        if (((playTime / 1000) % 30) > 10)
            result = result + ROUND_INTERVAL_MS;

        AppLog.logInfo(LOG_TAG, "After round:" + result);
        return result;
    }

    private void reportTracking(Context context, int iType, long playTime, boolean inGame, String validity, String IGP_RESULT_STATE) {
        // All values are read from AppContext settings at call time, so a report reflects the
        // settings current when it is built, not when the span began.
        String clientId = AppContext.getInstance().getClientId();
        String igpCode = AppContext.getInstance().getString("GAME-IGP-CODE");
        String purchaseId = AppContext.getInstance().getString("SHOP-PURCHASE-ID");
        String ayceVersion = AppContext.getInstance().getString("AYCE-WRAPPER-VERSION");
        int ggi = AppContext.getInstance().getInt("GAME-GGI");
        int proId = AppContext.getInstance().getInt("GAME-PRODUCT-ID");
        String gameVersion = AppContext.getInstance().getString("MIDlet-Version");
        String partnerId = AppContext.getInstance().getString("PARTNER-ID");
        String operationId = AppContext.getInstance().getString("OPERATION-ID");
        String wrapperConfigVersion = InterfaceConfigManager.getConfigVersion();
        // An empty or "0" partner id is only logged here, whereas reportTrackingAlpha replaces it
        // with a default.
        if (TextUtils.isEmpty(partnerId) || partnerId.equals("0")) {
            AppLog.logNotice(LOG_TAG, "PARTNER_ID: " + partnerId);
        }
        // Throws NumberFormatException when SHOP-PURCHASE-ID is empty or not a number. Called from
        // onReceive, that exception is caught and logged there, and no report is sent.
        long lPurchaseId = Long.parseLong(purchaseId);

        // Milliseconds become whole seconds for the event: 90,000 ms is sent as 90.
        int playTimeInSecond = (int) (playTime / 1000);

        // With inGame false the event is sent at once on the caller's thread. With true the values
        // go to GlotJobService or GlotService. Every call in onReceive passes true.
        if (!inGame) {

            // Created here with "N/A" and "mdc" only when no session exists yet; an existing
            // session is reused as is.
            if (glotSession == null)
                glotSession = GlotSession.getInstance(clientId, igpCode, "N/A", EventSchema.getEventSchema(), "mdc");

            if (glotSession != null) {
                AppLog.logInfo(LOG_TAG, "trackSession " + glotSession.getSessionId() + "ClientID: " + clientId + " IGPCode: " + igpCode + "PurchaseId: " + purchaseId
                        + " Interaction: " + iType + " timeSpent: " + playTime);

                glotSession.trackEvent(AppConstants.interactionsEventId, new Object[]{wrapperConfigVersion, "valid", iType,
                        lPurchaseId, glotSession.getSessionId(), "active", playTimeInSecond, ayceVersion});
                AppLog.logInfo(LOG_TAG, "End trackSession");
            } else {
                AppLog.logInfo(LOG_TAG, "trackSession " + "Can not get GLOT instance");
            }
        } else {
            AppLog.logInfo(LOG_TAG, "Start report tracking");

            // Covers API 26 and above, where the report runs as a JobScheduler job. Older versions
            // start GlotService with the same values as Intent extras.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                // Set job id
                int jobId = context.getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE).getInt("JOB_ID_AYCE", 0);
                // Scheduling a JobInfo whose id matches a pending job replaces that job, so each
                // report takes the next id from the counter kept under JOB_ID_AYCE.
                jobId++;

                PrefsEditor.getInstance().put("JOB_ID_AYCE", jobId).commit();

                // Service component
                ComponentName componentName = new ComponentName(context, GlotJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);

                // Set service parameters
                PersistableBundle bundle = new PersistableBundle();
                // These keys are the ones GlotJobService reads for non-Titan builds, including
                // wrapperVersion, so renaming one here means renaming it there too.
                bundle.putString("clientId", clientId);
                bundle.putString("igpCode", igpCode);
                bundle.putInt("iType", iType);
                bundle.putLong("purchaseId", lPurchaseId);
                bundle.putInt("playTime", playTimeInSecond);
                bundle.putString("wrapperVersion", ayceVersion);
                bundle.putString("wrapperConfigVersion", wrapperConfigVersion);
                builder.setExtras(bundle);

                // Set constraint
                builder.setMinimumLatency(500);//(0.5s) Wait at least 0.5s for job schedule
                // No network or charging constraint is set, so only these two times decide when
                // the job runs.
                builder.setOverrideDeadline(2000);// (2s)Maximum to wait for job schedule

                AppLog.logInfo(LOG_TAG, "Scheduling job");

                // Add job to scheduler
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            } else {
                Intent intent = new Intent(context, GlotService.class);

                // Same values and key names as the job bundle, here as Intent extras for
                // GlotService.
                intent.putExtra("clientId", clientId);
                intent.putExtra("igpCode", igpCode);
                intent.putExtra("iType", iType);
                intent.putExtra("purchaseId", lPurchaseId);
                intent.putExtra("playTime", playTimeInSecond);
                intent.putExtra("wrapperVersion", ayceVersion);
                intent.putExtra("wrapperConfigVersion", wrapperConfigVersion);

                // A plain startService from a background receiver is allowed here because this
                // branch runs only below API 26, where the background-start limits do not apply.
                context.startService(intent);
            }

        }
    }

    /**
     * Titan variant of reportTracking. It sends an alpha event with a timestamp and a random UUID
     * when inGame is false. Otherwise it forwards extra build and user fields, plus the service
     * name "alpha-tracking", to the same job or service.
     */
    private static void reportTrackingAlpha(Context context, int iType, long playTime, boolean inGame, String validity, String IGP_RESULT_STATE, String subClientId) {
        String clientId = AppContext.getInstance().getClientId();
        String igpCode = AppContext.getInstance().getString("GAME-IGP-CODE");
        String purchaseId = AppContext.getInstance().getString("SHOP-PURCHASE-ID");
        String alphaTrackingVersion = AppContext.getInstance().getString("AYCE-WRAPPER-VERSION");
        int ggi = AppContext.getInstance().getInt("GAME-GGI");
        int proId = AppContext.getInstance().getInt("GAME-PRODUCT-ID");
        String gameVersion = AppContext.getInstance().getString("MIDlet-Version");
        String partnerId = AppContext.getInstance().getString("PARTNER-ID");
        String operationId = AppContext.getInstance().getString("OPERATION-ID");
        String userId = AppContext.getInstance().getString("USER-ID");

        if (TextUtils.isEmpty(partnerId) || partnerId.equals("0"))
            partnerId = "tim";
        // An empty or "0" PARTNER-ID has just been replaced by the fixed default. A
        // SHOP-PURCHASE-ID that is not a number throws here, as in reportTracking.
        long lPurchaseId = Long.parseLong(purchaseId);
        int playTimeInSecond = (int) (playTime / 1000);

        if (!inGame) {
            // Uses the alpha-tracking service name and the possibly defaulted partner id, but only
            // when no session exists yet.
            if (glotSession == null)
                glotSession = GlotSession.getInstanceForService(clientId, igpCode, "0", EventSchema.getEventSchema(), "", "alpha-tracking", partnerId);
            if (glotSession != null) {
                AppLog.logInfo(LOG_TAG, "trackSession " + glotSession.getSessionId() + " ClientID: " + clientId + " IGPCode: " + igpCode + "PurchaseId: "
                        + purchaseId + " Interaction: " + iType + " timeSpent: " + playTime + "  operationID: " + operationId + "    userID: " + userId);
                glotSession.trackAlphaEvent(10001, new Object[]{Long.valueOf(GameContext.getTimestamp()), UUID.randomUUID().toString(),
                        10001, purchaseId, iType, glotSession.getSessionId(), playTimeInSecond, "valid", "active", subClientId});
                AppLog.logInfo(LOG_TAG, "End trackSession");
            } else {
                AppLog.logInfo(LOG_TAG, "trackSession " +  "Can not get GLOT instance");
            }
        } else {
            AppLog.logInfo(LOG_TAG, "Start report tracking");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                // Service component
                ComponentName componentName = new ComponentName(context, GlotJobService.class);
                // Post-increment, so the first job in a process gets id 0, the next 1, and so on.
                JobInfo.Builder builder = new JobInfo.Builder(jobIdCounter++, componentName);

                // Set service parameters
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("clientId", clientId);
                bundle.putString("igpCode", igpCode);
                bundle.putInt("iType", iType);
                bundle.putLong("purchaseId", lPurchaseId);
                bundle.putInt("playTime", playTimeInSecond);
                // Titan bundles carry the wrapper version under ayceVersion, the key
                // GlotJobService reads when isTitan is true.
                bundle.putString("ayceVersion", alphaTrackingVersion);
                bundle.putInt("ggi", ggi);
                bundle.putInt("proId", proId);
                bundle.putString("gameVersion", gameVersion);
                bundle.putString("partnerID", partnerId);
                bundle.putString("operationID", operationId);
                bundle.putString("userID", userId);
                bundle.putString("service", "alpha-tracking");
                builder.setExtras(bundle);

                // Set constraint
                builder.setMinimumLatency(500);//(0.5s) Wait at least 0.5s for job schedule
                // The deadline here is 1 s, against 2 s in reportTracking.
                builder.setOverrideDeadline(1000);// (1s)Maximum to wait for job schedule

                AppLog.logInfo(LOG_TAG, "Scheduling job");

                // Add job to scheduler
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            } else {
                Intent intent = new Intent(context, GlotService.class);

                intent.putExtra("clientId", clientId);
                intent.putExtra("igpCode", igpCode);
                intent.putExtra("iType", iType);
                intent.putExtra("purchaseId", lPurchaseId);
                intent.putExtra("playTime", playTimeInSecond);
                intent.putExtra("ayceVersion", alphaTrackingVersion);
                intent.putExtra("ggi", ggi);
                intent.putExtra("proId", proId);
                intent.putExtra("gameVersion", gameVersion);
                intent.putExtra("partnerID", partnerId);
                intent.putExtra("operationID", operationId);
                intent.putExtra("userID", userId);
                // GlotService reads the Titan-only extras, service among them, only when isTitan
                // is true.
                intent.putExtra("service", "alpha-tracking");
                context.startService(intent);
            }
        }
    }

    /**
     * Asks about the calling process only, via getMyMemoryState. Any importance other than
     * IMPORTANCE_FOREGROUND, such as visible behind another app or cached, counts as background.
     */
    public static boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(runningAppProcessInfo);
        return runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * On API 21 and up this looks for a running process named after the package. On older versions
     * it checks whether the top activity of the most recent task belongs to this package;
     * getRunningTasks is deprecated, which the annotation silences.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppForeground(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                // Both foreground importance and a name exactly equal to the package are needed,
                // so a secondary process named with a suffix after the package does not match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(mContext.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
            ComponentName componentInfo = task.get(0).topActivity;
            if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public static long getElapsedTime(){
        // elapsedRealtime counts from boot and keeps running in deep sleep. A span between two
        // stamps therefore includes time the screen was off, and stamps stored before a reboot are
        // not on the same scale.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String clientId;
        String igpCode;

        // Installs the receiver's context only when none is set yet; an existing context is kept.
        if (GameContext.getContext() == null) {
            GameContext.setContext(context);
        }
        // clientId and igpCode are read on every tick but are only used when the session is first
        // created below.
        clientId = AppContext.getInstance().getClientId();
        igpCode = AppContext.getInstance().getString("GAME-IGP-CODE");
        subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");

        // One session per process, reused on later ticks. Titan builds use the service variant
        // with the PARTNER-ID setting.
        if (glotSession == null) {
            if (FeatureConfig.isTitan())
                glotSession = GlotSession.getInstanceForService(clientId, igpCode, "0", EventSchema.getEventSchema(), "", "", AppContext.getInstance().getString("PARTNER-ID"));
            else
                glotSession = GlotSession.getInstance(clientId, igpCode, "0", EventSchema.getEventSchema(), "");
        }

        try {
            // A boot broadcast does nothing past the session setup above. The alarm's own intent
            // has no action, so it takes the else branch.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            } else {
                String packageName = context.getPackageName();
                AppLog.logInfo(LOG_TAG, "onReceive: " + packageName);
                SharedPreferences prefs = context.getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE);
                // Both stamps are elapsed-realtime values, and 0 means unset. After a resume
                // handled here START is set and PAUSE is 0; after a pause it is the other way
                // round.
                long startTime = prefs.getLong("START_TIME_AYCE", 0);
                long pauseTime = prefs.getLong("PAUSE_TIME_AYCE", 0);

                //Alarm Manager for every 5s to check game in background or foreground
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1000, new Intent(context,
                        CheckTimeReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                // The same request code 1000 and target make this PendingIntent match the one
                // armed on the previous tick, so cancel below removes it. FLAG_IMMUTABLE is
                // required on API 31 and up and is added from API 23.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                //While app was released, startTime and pauseTime are reset
                if(startTime != 0 || pauseTime != 0) {

                    //Case app is still alive
                    if (GameContext.isGameRunning()) {
                        // Runs only while the game reports itself running, whether it is in the
                        // foreground or the background.
                        if (!isAppInBackground()) {
                            AppLog.logInfo(LOG_TAG, "Package name " + packageName + " is running foreground");
                            // Resume sets START to now and clears PAUSE, then reports interactionResume
                            // with zero time, so the paused span is never counted.
                            if (pauseTime != 0) {
                                // With tracking disabled the stamps stay unchanged, so PAUSE stays
                                // set and this branch is entered again on every foreground tick.
                                if (FeatureConfig.hasTracking()) {
                                    long currentTime = getElapsedTime();
                                    AppLog.logInfo(LOG_TAG, "Resumed game at time:" + currentTime);
                                    PrefsEditor.getInstance().put("START_TIME_AYCE", currentTime).put("PAUSE_TIME_AYCE", 0L).commit();
                                    //report resume of time
                                    if (glotSession != null) {
                                        // Reached only when a session exists. Without one, the
                                        // stamps above are still reset but no resume is reported.
                                        glotSession.resumeSession();
                                        if (FeatureConfig.isTitan())
                                            reportTrackingAlpha(context, AppConstants.interactionResume, 0L, true, "valid", "active", subClientId);
                                        else
                                            reportTracking(context, AppConstants.interactionResume, 0L, true, "valid", "active");
                                    }
                                }
                            } else {
                                // Reached on every foreground tick while not paused, not only the
                                // first, so the time control start call repeats on each tick when
                                // hasTimeControl is true.
                                AppLog.logInfo(LOG_TAG, "First launch");
                                if (FeatureConfig.hasTimeControl())
                                    LoadingIndicator.getInstance().getTimeControl().start();
                            }
                        } else if (FeatureConfig.hasTracking()) {
                            // Background is acted on only with tracking enabled. Otherwise the
                            // stamps stay untouched and only the alarm is re-armed.
                            AppLog.logInfo(LOG_TAG, "Package name " + packageName + " is running background");
                            // Screen off or get call
                            if (pauseTime == 0) {
                                // Only the first background tick after play records a pause: PAUSE
                                // is set to now and START is cleared. Later background ticks fall
                                // through to the pauseTime log below.
                                long currentTime = getElapsedTime();
                                AppLog.logInfo(LOG_TAG, "Paused game at time:" + currentTime);
                                PrefsEditor.getInstance().put("PAUSE_TIME_AYCE", currentTime).put("START_TIME_AYCE", 0L).commit();
                                long playTime = ROUND_INTERVAL_MS;
                                if (startTime == 0) {
                                    AppLog.logInfo(LOG_TAG, "START_TIME_AYCE is empty, use default time spent!");
                                } else
                                    playTime = currentTime - startTime;
                                AppLog.logInfo(LOG_TAG, "Time spent: " + playTime);
                                // Example: START at 100,000 and now 175,000 gives 75,000 ms, which
                                // rounds to 90,000 and is reported as 90 s.
                                playTime = roundTimeSpent(playTime);

                                // The report goes to the job or the service because inGame is
                                // true, so it is sent after this receiver returns.
                                glotSession.pauseSession();
                                //report (Screen off or get call) of time
                                if (FeatureConfig.isTitan())
                                    reportTrackingAlpha(context, AppConstants.interactionPause, playTime, true, "valid", "active", subClientId);
                                else
                                    reportTracking(context, AppConstants.interactionPause, playTime, true, "valid", "active");
                            } else {
                                AppLog.logInfo(LOG_TAG, "pauseTime: " + pauseTime);
                            }
                        }

                        AppLog.logInfo(LOG_TAG, "Package name " + packageName + " is living");
                        // Cancels the pending alarm, then arms one 5,000 ms (ROUND_INTERVAL_MS /
                        // 6) ahead, so only one alarm is outstanding. This happens on every tick
                        // while the game runs, whatever its foreground state.
                        alarmManager.cancel(pendingIntent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // setAndAllowWhileIdle lets the alarm fire during Doze on API 23 and
                            // up, though the system may space such alarms further apart than 5 s.
                            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ROUND_INTERVAL_MS / 6, pendingIntent);
                        } else
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ROUND_INTERVAL_MS / 6, pendingIntent);
                    } else { //Last close app
                        // The game is no longer running while a stamp is set, so it was closed.
                        // The span from START to now is reported as an exit.
                        long currentTime = getElapsedTime();
                        AppLog.logInfo(LOG_TAG, "Package name " + packageName + " closed at time: " + currentTime);
                        long playTime;
                        // If the game closed while paused, START is 0 and the 30 s default is
                        // reported instead of the real span.
                        if (startTime == 0) {
                            playTime = ROUND_INTERVAL_MS;
                            AppLog.logInfo(LOG_TAG, "START_TIME_AYCE is empty, use default time spent!");
                        } else
                            playTime = currentTime - startTime;
                        AppLog.logInfo(LOG_TAG, "Time spent:" + playTime);
                        playTime = roundTimeSpent(playTime);

                        // With both keys removed, later ticks read 0 for both and do nothing, so
                        // this exit branch is taken once.
                        PrefsEditor.getInstance().remove(new String[]{"PAUSE_TIME_AYCE", "START_TIME_AYCE"});

                        //report (Exit game) of time
                        if (FeatureConfig.isTitan())
                            reportTrackingAlpha(context, AppConstants.interactionExit, playTime, true, "valid", "active", subClientId);
                        else
                            reportTracking(context, AppConstants.interactionExit, playTime, true, "valid", "active");

                        // No alarm is re-armed after an exit, so polling stops here.
                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed purchase id parse, is only logged. If it is thrown
            // before the alarm is re-armed, no next tick is scheduled.
            AppLog.logInfo(LOG_TAG, e.getMessage());
        }
    }
}
