/*
 * Handles two kinds of broadcast. After boot, it either fires a single alarm, when the extras
 * carry a flag set to "1", or reloads all stored alarms. Any other intent is treated as a fired
 * local alarm, whose content bundle is turned into a notification. For a notification it copies
 * the bundle's string values into a JSON object, sets the shared icon, image and sound fields on
 * SimplifiedAndroidUtils before calling generateNotification, records the alarm id in push
 * storage, and rebroadcasts the JSON inside the app. Any exception ends the handling quietly, with
 * no notification shown.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import com.solsatra.android.GloftAN2P.GameResourceIds;

import java.util.Iterator;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver
{
    public void onReceive(final Context context, final Intent intent) {
        Boolean triggering = false;
        try {
            // Init runs first on every broadcast, before the action is checked, so the boot path
            // and the alarm path both see it done.
            LocalPushManager.Init();
            // Both the standard boot action and the ACTION_-prefixed string are accepted.
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.ACTION_BOOT_COMPLETED".equals(intent.getAction())) {
                try {
                    final BaseBundle extras = intent.getExtras();
                    // getString gives null for a present key whose value isn't a string; the
                    // equals call then throws, and the catch below decides what happens.
                    if (extras != null && extras.containsKey("pn_ddms_flag") && extras.getString("pn_ddms_flag").equals("1")) {
                        triggering = true;
                        LocalPushManager.TriggerAlarm(context, extras.getString("pn_alarm_id"));
                        return;
                    }
                }
                catch (Exception ex) {
                    // triggering is true only if TriggerAlarm itself threw, and then the reload is
                    // skipped. Failures before the flag check fall through to the reload.
                    if (triggering) {
                        return;
                    }
                }
                // Reached on a normal boot, and also whenever the flag check fails or throws
                // before TriggerAlarm is called.
                LocalPushManager.LoadAlarmInfo(context);
                return;
            }
            final Bundle extras = intent.getExtras();
            String url = null;
            String type = null;
            String subject = null;
            String body = null;
            final JSONObject jsonObject = new JSONObject();
            // No extras, or no content bundle under the package-prefixed key, means there is
            // nothing to show.
            if (extras == null) {
                return;
            }
            final Bundle bundle = extras.getBundle(context.getPackageName() + ".alarm_content");
            if (bundle == null) {
                return;
            }
            // Every key is scanned. The four named keys are also kept in locals, and every key
            // whose value reads as a string goes into the JSON that is forwarded in the broadcast.
            final Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (key.equals("body")) {
                    body = bundle.getString("body");
                }
                else if (key.equals("subject")) {
                    subject = bundle.getString("subject");
                }
                else if (key.equals("type")) {
                    type = bundle.getString("type");
                }
                else if (key.equals("url")) {
                    url = bundle.getString("url");
                }
                // getString on a non-string value yields null and is skipped, so numbers and
                // nested bundles never reach the JSON.
                try {
                    if (bundle.getString(key) != null) {
                        try {
                            jsonObject.put(key, bundle.getString(key));
                        }
                        catch (Exception ex) {}
                    }
                }
                catch (Exception ex) {}
            }
            // Both type and body are required. A type that isTypeBlock reports as blocked
            // suppresses the notification, the alarm bookkeeping and the JSON broadcast alike.
            if (type != null && body != null && !SimplifiedAndroidUtils.isTypeBlock(type)) {
                String subjectText = subject;
                if (subjectText == null) {
                    subjectText = "";
                }
                // The title falls back to the app name when subject is missing or empty.
                String title = subjectText;
                if (subjectText.length() == 0) {
                    title = context.getString(GameResourceIds.appName);
                }
                // These static fields are set or reset on every notification, so a key absent here
                // doesn't inherit the previous push's icon, image or sound.
                if (bundle.containsKey("customIcon")) {
                    SimplifiedAndroidUtils.hasCustomIcon = true;
                    SimplifiedAndroidUtils.customIconName = bundle.getString("customIcon");
                }
                else {
                    SimplifiedAndroidUtils.hasCustomIcon = false;
                    SimplifiedAndroidUtils.customIconName = null;
                }
                if (bundle.containsKey("image")) {
                    SimplifiedAndroidUtils.hasImage = true;
                    SimplifiedAndroidUtils.imageName = bundle.getString("image");
                    RemoteImageManager.GetLocalAsset(context);
                }
                else {
                    SimplifiedAndroidUtils.hasImage = false;
                    SimplifiedAndroidUtils.imageName = null;
                }
                if (bundle.containsKey("sound")) {
                    SimplifiedAndroidUtils.hasSound = true;
                    SimplifiedAndroidUtils.soundName = bundle.getString("sound");
                }
                else {
                    SimplifiedAndroidUtils.hasSound = false;
                    SimplifiedAndroidUtils.soundName = null;
                }
                SimplifiedAndroidUtils.generateNotification(context, body, title, type, SimplifiedAndroidUtils.getLaunchIntent(context, body, type, url, bundle), bundle);
                // lID ties the notification back to a scheduled alarm. That alarm is cancelled and
                // its id is stored under pn_alarm_id in push storage, which is opened once on
                // first need and then reused. The storage is then backed up.
                final String alarmId = bundle.getString("lID");
                if (alarmId != null && alarmId.length() > 0) {
                    LocalPushManager.CancelAlarm(context, alarmId);
                    if (SimplifiedAndroidUtils.pushStorage == null) {
                        (SimplifiedAndroidUtils.pushStorage = new PushStorage(context)).open();
                    }
                    SimplifiedAndroidUtils.pushStorage.setValue("pn_alarm_id", alarmId);
                    SimplifiedAndroidUtils.BackupDatabase();
                }
                final Intent broadcast = new Intent(SimplifiedAndroidUtils.pushBroadcastAction);
                broadcast.putExtra("get_broadcast_push", jsonObject.toString());
                // From API 26 an implicit broadcast reaches no receiver of the manifest: name the app.
                broadcast.setPackage(context.getPackageName());
                context.sendBroadcast(broadcast);
            }
        }
        catch (Exception ex) {
            return;
        }
    }
}
