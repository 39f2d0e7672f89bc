package com.solsatra.android.GloftAN2P.PushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;
import com.solsatra.android.GloftAN2P.GameResourceIds;
import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shows the local pushes and handles their taps and dismissals. LocalPushReceiver sets the optional
 * parts of the push (custom icon, image, sound) in the static fields before generateNotification.
 * The pushes stack in one notification whose number counts them, until it is tapped or dismissed.
 */
public class SimplifiedAndroidUtils
{
    public static final String pushBroadcastAction = "com.solsatra.android.GloftAN2P.PUSH_BROADCAST";
    static final String CHANNEL_ID = "local_push";
    static final int NOTIFICATION_ID = 1;

    public static boolean hasCustomIcon;
    public static String customIconName;
    public static boolean hasImage;
    public static String imageName;
    public static boolean hasSound;
    public static String soundName;
    public static PushStorage pushStorage;
    static int stackCount;

    static boolean isTypeBlock(final String type) {
        return Prefs.isTypeBlock(SUtils.getApplicationContext(), type);
    }

    /** The game's launcher intent, carrying the push, as a tap on the launcher icon would resume it. */
    public static Intent getLaunchIntent(final Context context, final String body, final String type, final String url, final Bundle bundle) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", body).putExtra("type", type).putExtra("url", url).putExtra(context.getPackageName() + ".alarm_content", bundle);
        return intent;
    }

    public static void generateNotification(final Context context, final String body, final String title, final String type, final Intent launchIntent, final Bundle bundle) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(GameResourceIds.appName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // From Android 12 an app may not start an activity from a service that a notification started,
        // so the tap opens the game itself there; before, LaunchPushService does it.
        final PendingIntent tap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(context, 0, launchIntent, flags)
                : PendingIntent.getService(context, 0, new Intent(launchIntent).setClass(context, LaunchPushService.class), flags);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.pn_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setNumber(++stackCount)
                .setContentIntent(tap)
                .setDeleteIntent(PendingIntent.getService(context, 0, new Intent(context, DeletePushService.class), flags));
        if (hasCustomIcon) {
            final int icon = context.getResources().getIdentifier(customIconName, "drawable", context.getPackageName());
            if (icon != 0) {
                builder.setSmallIcon(icon);
            }
        }
        if (hasImage && RemoteImageManager.localAsset != null) {
            builder.setLargeIcon(RemoteImageManager.localAsset)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(RemoteImageManager.localAsset));
        }
        final int sound = hasSound ? context.getResources().getIdentifier(soundName, "raw", context.getPackageName()) : 0;
        if (DontDisturbPolicy.isDontDisturbeTime(context)) {
            builder.setSilent(true);
        }
        else if (sound != 0) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
        }
        else {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Copies the push storage's database to the SD folder. */
    public static void BackupDatabase() {
        try {
            final File database = SUtils.getApplicationContext().getDatabasePath(PushStorage.DATABASE_NAME);
            final FileInputStream in = new FileInputStream(database);
            final FileOutputStream out = new FileOutputStream(SUtils.getSDFolder() + "/" + PushStorage.DATABASE_NAME);
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        }
        catch (Exception ex) {}
    }

    /** A tapped push, through LaunchPushService: the stack is cleared, and the game opens. */
    public static void LaunchAppFromPN(final Context context, final Intent intent) {
        stackCount = 0;
        context.startActivity(new Intent(intent).setClass(context, MainActivity.class));
    }

    /** A dismissed push, through DeletePushService: the stack is cleared. */
    public static void LaunchPNClearStack(final Context context, final Intent intent) {
        stackCount = 0;
    }
}
