package com.solsatra.android.GloftAN2P.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Arms the local pushes with AlarmManager. Each alarm is kept in the preferences file "LocalPushAlarms"
 * under its lID, as {"time": ms, "content": {string fields of the push}}, so that boot can arm them again.
 * The alarm delivers the content to LocalPushReceiver as the Bundle "<package>.alarm_content".
 */
public class LocalPushManager
{
    static final String ALARMS = "LocalPushAlarms";
    private static Context mContext;

    /** Takes the application's context, which the native game's calls lack. */
    public static void Init() {
        mContext = SUtils.getApplicationContext();
    }

    /**
     * The native game's entry: arms the push described by the JSON object (body, subject, type, url, lID
     * and the optional customIcon, image and sound) to fire in the given number of seconds.
     */
    public static void SetAlarm(final String content, final int seconds) {
        try {
            Init();
            final JSONObject info = new JSONObject();
            info.put("time", System.currentTimeMillis() + seconds * 1000L);
            info.put("content", new JSONObject(content));
            final String id = info.getJSONObject("content").getString("lID");
            mContext.getSharedPreferences(ALARMS, Context.MODE_PRIVATE).edit().putString(id, info.toString()).apply();
            arm(mContext, id, info);
        }
        catch (Exception ex) {}
    }

    /** Arms every saved alarm again, as after a reboot, which clears them. */
    public static void LoadAlarmInfo(final Context context) {
        for (final Map.Entry<String, ?> entry : alarms(context).getAll().entrySet()) {
            try {
                arm(context, entry.getKey(), new JSONObject((String) entry.getValue()));
            }
            catch (Exception ex) {}
        }
    }

    /** Fires the saved alarm at once. */
    public static void TriggerAlarm(final Context context, final String id) throws Exception {
        context.sendBroadcast(alarmIntent(context, new JSONObject(alarms(context).getString(id, null))));
    }

    public static void CancelAlarm(final Context context, final String id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(context, id, new Intent(context, LocalPushReceiver.class)));
        alarms(context).edit().remove(id).apply();
    }

    private static SharedPreferences alarms(final Context context) {
        return context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
    }

    private static void arm(final Context context, final String id, final JSONObject info) throws Exception {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, info.getLong("time"), pendingIntent(context, id, alarmIntent(context, info)));
    }

    private static Intent alarmIntent(final Context context, final JSONObject info) throws Exception {
        final JSONObject content = info.getJSONObject("content");
        final Bundle bundle = new Bundle();
        for (final Iterator<String> keys = content.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            bundle.putString(key, content.getString(key));
        }
        return new Intent(context, LocalPushReceiver.class).putExtra(context.getPackageName() + ".alarm_content", bundle);
    }

    // One PendingIntent per lID: the request code tells them apart, so CancelAlarm finds it again.
    private static PendingIntent pendingIntent(final Context context, final String id, final Intent intent) {
        return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
