/*
 * Drives Android runtime permission requests and keeps a per-permission history in the
 * "permissions" preference file through SUtils. Each key is a KEYS prefix plus the alias from
 * GetAliasOfPermission, and the counters and flags kept there decide whether a request shows the
 * system prompt, a retry dialog or a settings dialog. The request paths block their calling
 * thread. askSystemForPermission polls requestResult until onActivityResult fills it, and the
 * dialog helpers poll dialogChoice or explanationConfirmed until a button on the UI thread sets
 * it. So setup must run first, and requests must come from a worker thread, as
 * RequestNotificationPermisisonAtLaunchAsync does.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solsatra.android.GloftAN2P.GameResourceIds;
import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import plugin.ActivityPlugin;

public class PermissionPlugin implements ActivityPlugin
{
    /**
     * Host activity stored by setup; every dialog, getString call, rationale check and activity
     * launch below uses it.
     */
    private static Activity activity;
    /**
     * Set to -1 by setup and at the start of requestPermission, 0 while a system request is in
     * flight, then the result code delivered to onActivityResult. The value 999 makes
     * IsWaitingforRequest start a notification request.
     */
    private static volatile int requestResult = -1;
    /**
     * Volatile because the UI thread writes it in the dialog button handlers while a worker thread
     * polls it in showPermissionsMessage.
     */
    private static volatile int dialogChoice = 0; //0=not decided,1=denied permission, 2=retry, 3=open settings
    /**
     * Set by the OK button of showExplanationMessage on the UI thread and polled by the caller's
     * thread, hence volatile.
     */
    private static volatile boolean explanationConfirmed = false;

    /**
     * Steps the stored denial count from default (-1) to 1 and from 1 to 2; a count already at 2,
     * or any other value, is left as it is, so the count tops out at 2.
     */
    public static void AddNumberPermissionDenial (String permission)
    {
        try
        {
            String tempKey = KEYS.PERMISSIONS_COUNT_DENIED_PREFIX + GetAliasOfPermission (permission);
            int current = SUtils.getPreferenceInt (tempKey, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);

            if (current == KEYS.PERMISSIONS_COUNT_DENIED_1)
            {
                SUtils.setPreference (tempKey, KEYS.PERMISSIONS_COUNT_DENIED_2, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
            //else we don't care...
            else if (current == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                SUtils.setPreference (tempKey, KEYS.PERMISSIONS_COUNT_DENIED_1, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * True only while the stored denial count is exactly 1; a count of 2 also yields false, so
     * callers check BeenDenied2Times separately.
     */
    public static boolean BeenDenied1Time (String permission)
    {
        try
        {
            int current = SUtils.getPreferenceInt (KEYS.PERMISSIONS_COUNT_DENIED_PREFIX + GetAliasOfPermission (permission), KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (current == KEYS.PERMISSIONS_COUNT_DENIED_1)
                return true;
            else if (current == KEYS.PERMISSIONS_VALUE_ALLOWED)
            {
                return false;
            }
            else if (current == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * True only when the denial count written by AddNumberPermissionDenial has reached 2; any
     * error reading the preference counts as false.
     */
    public static boolean BeenDenied2Times (String permission)
    {
        try
        {
            int current = SUtils.getPreferenceInt (KEYS.PERMISSIONS_COUNT_DENIED_PREFIX + GetAliasOfPermission (permission), KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (current == KEYS.PERMISSIONS_COUNT_DENIED_2)
                return true;
            else if (current == KEYS.PERMISSIONS_VALUE_ALLOWED)
            {
                return false;
            }
            else if (current == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Maps a permission to the suffix of its preference keys, for example CAMERA to
     * "countDeniedPermission_Camera". Any permission not listed falls through to "Storage", so
     * unlisted permissions share the storage keys. A null permission throws a NullPointerException
     * here, which the callers' try blocks swallow.
     */
    public static String GetAliasOfPermission (String permission)
    {

        if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            return "Contacts";
        }

        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "Location";
        }

        if (permission.equals(Manifest.permission.SEND_SMS)) {
            return "Sms";
        }

        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "Microphone";
        }

        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            return "Phone";
        }

        if (permission.equals(Manifest.permission.CAMERA)) {
            return "Camera";
        }
        if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            return "Notification";
        }

        return "Storage"; //Write external storage
    }

    /**
     * True once SetHasAllowedForPermission has written VALUE_ALLOWED; the flag is never cleared
     * here.
     */
    public static boolean HasAllowedForPermission (String permission)
    {
        try
        {
            int current = SUtils.getPreferenceInt (KEYS.PERMISSIONS_HAS_ALLOWED_FOR_PREFIX + GetAliasOfPermission (permission), KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (current == KEYS.PERMISSIONS_VALUE_ALLOWED)
                return true;
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Compares against VALUE_ALLOWED because SetHasDeniedForPermission stores that same value (1)
     * under the hasDeniedFor_ key.
     */
    public static boolean HasDeniedForPermission (String permission)
    {
        try
        {
            int current = SUtils.getPreferenceInt (KEYS.PERMISSIONS_HAS_DENIED_FOR_PREFIX + GetAliasOfPermission (permission), KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (current == KEYS.PERMISSIONS_VALUE_ALLOWED)
                return true;
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Uses the counter that SetDeniedPermission increments from the default -1. The first call
     * writes 0, which is false here, and the second writes 1, which makes this true.
     */
    public static boolean IsDeniedSecondTimesPermission (String permission)
    {
        try
        {
            String key = KEYS.PERMISSIONS_DENIED_PREFIX + GetAliasOfPermission (permission);
            int current = SUtils.getPreferenceInt (key, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);

            if (current >= 1)
                return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Wraps shouldShowRequestPermissionRationale, which is true after one plain denial and false
     * both before any request and once the user blocks further prompts.
     */
    public static boolean IsDeny1TimeBefore (String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale (activity, permission);
    }

    /**
     * True only while the firstTimeAskingFor_ key still holds the default -1, meaning
     * SetAskedForPermission has never run for this alias.
     */
    public static boolean IsFirstTimeAskingForPermission (String permission)
    {
        try
        {
            int value = SUtils.getPreferenceInt (KEYS.PERMISSIONS_FIRST_TIME_ASKING_FOR_PREFIX + GetAliasOfPermission (permission), KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (value == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {

        }
        return false;
    }

    /**
     * The rationale flag alone is false both for a permission never requested and for one the user
     * blocked. Forcing false on the first ask tells these apart, so only a prior request plus a
     * false rationale counts as "never ask again".
     */
    public static boolean IsNeverAskAgainTicked (String permission)
    {
        boolean value = false;
        if (!ActivityCompat.shouldShowRequestPermissionRationale (activity, permission))
        {
            value = true;
        }

        if (IsFirstTimeAskingForPermission (permission))
        {
            value = false;
        }

        return value;
    }

    /**
     * Returns 1 while a system request is in flight (requestResult 0) and 0 otherwise. When
     * requestResult is 999, it first runs the full notification request on the calling thread,
     * which blocks until that request ends.
     */
    public static int IsWaitingforRequest ()
    {
        if (requestResult == 999) RequestNotificationPermissionGBS ();
        return (requestResult == 0 ? 1 : 0);
    }

    /**
     * Both flags must be set, so a user who allowed notifications once and later had a denial
     * recorded is treated as having turned them off by hand.
     */
    public static boolean NotificationHasDeniedManualBefore (String permission)
    {
        return HasAllowedForPermission (permission) && HasDeniedForPermission (permission);
    }

    /**
     * Runs on its own thread because the launch request flow blocks until the system prompt and
     * the dialogs are answered. isNotificationPermissionEnabled already records the current state;
     * when notifications are off, the launch flow runs only if they were never allowed before.
     */
    public static void RequestNotificationPermisisonAtLaunchAsync ()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                if (PermissionPlugin.isNotificationPermissionEnabled ()) //check if enabled or not
                {
                    UpdateHasAllowedAndHasDeniedForNotification (true);
                    return;
                }
                UpdateHasAllowedAndHasDeniedForNotification (false);

                if (!HasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS))
                {
                    RequestNotificationPermissionGBSAtLaunch ();
                }
            }
        };
        thread.setName ("Thread-R-Perms");
        thread.start ();
    }

    /**
     * Non-launch path: when a retry is no longer useful, it can end in the settings dialog.
     */
    public static int RequestNotificationPermissionGBS ()
    {
        return RequestPermissionNotificationGBS (GameResourceIds.NOTIFICATION_ACTIVATE_TITLE
            , GameResourceIds.NOTIFICATION_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.NOTIFICATION_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.NOTIFICATION_ASK_PERMISSION_POPUP_TEXT, false);
    }

    /**
     * Launch path: at most one retry dialog, and never the settings dialog.
     */
    public static int RequestNotificationPermissionGBSAtLaunch ()
    {
        return RequestPermissionNotificationGBS (GameResourceIds.NOTIFICATION_ACTIVATE_TITLE
            , GameResourceIds.NOTIFICATION_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.NOTIFICATION_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.NOTIFICATION_ASK_PERMISSION_POPUP_TEXT, true);
    }

    /**
     * Turns the string resource ids into text through the activity, so setup must have run.
     * isLaunching picks which of the two notification flows runs.
     */
    public static int RequestPermissionNotificationGBS (int titleId, int temporaryDeniedMsgId, int permanentDeniedMsgId, int explanationTextId, boolean isLaunching)
    {
        if (isLaunching) //if app is launching -> need permission at launching -> no requirement for Explanation Text besides messageTemporary/PermanentDenied
            return RequestPermissionNotificationGBSAtLaunch (activity.getString (titleId)
                , activity.getString (temporaryDeniedMsgId)
                , activity.getString (permanentDeniedMsgId)
                , activity.getString (explanationTextId));
        else
            return RequestPermissionNotificationGBS (activity.getString (titleId)
                , activity.getString (temporaryDeniedMsgId)
                , activity.getString (permanentDeniedMsgId)
                , activity.getString (explanationTextId));
    }

    /**
     * Returns 1 only when the system prompt returns code 1, which also marks the permission as
     * allowed. After two recorded denials it returns 0 without any prompt. After one denial the
     * user first sees a Cancel/Retry dialog, and only Retry (choice 2) leads to the system prompt.
     */
    public static int RequestPermissionNotificationGBSAtLaunch (String title, String messageTemporaryDenied, String messagePermanentDenied, String explanationText)
    {
        int result = 0;

        final boolean beenDenied2times = PermissionPlugin.BeenDenied2Times (Manifest.permission.POST_NOTIFICATIONS);
        final boolean rationaleBefore = PermissionPlugin.IsDeny1TimeBefore (Manifest.permission.POST_NOTIFICATIONS);

        // Clears a choice left by an earlier dialog, because the check below reads dialogChoice
        // even when no dialog was shown in this call.
        dialogChoice = 0; //reset
        if (beenDenied2times)
        {
            //if user been denied 2times before. Don't ask for system because it's useless in this moment.
            return result;
        }

        boolean denied1stTime = PermissionPlugin.BeenDenied1Time (Manifest.permission.POST_NOTIFICATIONS);
        if (denied1stTime)
        {
            PermissionPlugin.showPermissionsMessage (title, messageTemporaryDenied, false);
        }

        if (dialogChoice == 2 || !denied1stTime)
        {
            // Blocks this thread until PermissionActivity returns a non-zero result code.
            int answer = askSystemForPermission (Manifest.permission.POST_NOTIFICATIONS);
            if (answer == 1)
            {
                PermissionPlugin.SetAskedForPermission (Manifest.permission.POST_NOTIFICATIONS);
                result = 1;
            }
            else
            {
                // Read again after the prompt, to compare with the value taken before it.
                boolean rationaleAfter = PermissionPlugin.IsDeny1TimeBefore (Manifest.permission.POST_NOTIFICATIONS);
                // a changed rationale state means the user actually denied the system prompt
                if (rationaleBefore != rationaleAfter)
                {
                    PermissionPlugin.SetAskedForPermission (Manifest.permission.POST_NOTIFICATIONS);
                    PermissionPlugin.AddNumberPermissionDenial (Manifest.permission.POST_NOTIFICATIONS);
                }
                result = 0;
            }
        }

        if (result == 1) PermissionPlugin.SetHasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS);
        return result;
    }

    /**
     * Returns 1 only if the system prompt returns 1 during this call, so it returns 0 when the
     * permission is already granted. The prompt is shown unless there were two denials, or there
     * was one denial and notifications were both allowed and denied before. In those cases the
     * settings dialog is shown instead.
     */
    public static int RequestPermissionNotificationGBS (String title, String messageTemporaryDenied, String messagePermanentDenied, String explanationText)
    {
        int result = 0;
        if (ContextCompat.checkSelfPermission (SUtils.getApplicationContext (), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionPlugin.HasDeniedForPermission (Manifest.permission.POST_NOTIFICATIONS);
            PermissionPlugin.HasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS);
            // Both values are read before the prompt so the check after it can tell whether this
            // prompt changed the rationale state.
            final boolean beenDenied2times = PermissionPlugin.BeenDenied2Times (Manifest.permission.POST_NOTIFICATIONS);
            final boolean rationaleBefore = PermissionPlugin.IsDeny1TimeBefore (Manifest.permission.POST_NOTIFICATIONS);

            if (!beenDenied2times && (!PermissionPlugin.NotificationHasDeniedManualBefore (Manifest.permission.POST_NOTIFICATIONS)
                || !PermissionPlugin.BeenDenied1Time (Manifest.permission.POST_NOTIFICATIONS)))
            {
                int answer = askSystemForPermission (Manifest.permission.POST_NOTIFICATIONS);
                if (answer == 1)
                {
                    PermissionPlugin.SetAskedForPermission (Manifest.permission.POST_NOTIFICATIONS);
                    result = 1;
                }
                else if (rationaleBefore != PermissionPlugin.IsDeny1TimeBefore (Manifest.permission.POST_NOTIFICATIONS))
                {
                    PermissionPlugin.SetAskedForPermission (Manifest.permission.POST_NOTIFICATIONS);
                    PermissionPlugin.AddNumberPermissionDenial (Manifest.permission.POST_NOTIFICATIONS);
                }
            }
            else
            {
                // the system prompt can no longer help, offer the settings screen instead
                PermissionPlugin.showPermissionsMessage (title, messagePermanentDenied, true);
            }
        }

        if (result == 1) PermissionPlugin.SetHasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS);
        return result;
    }

    /**
     * Moves the first-time key from -1 to 1 (asked) and then from 1 to 0, where it stays. Any
     * value other than -1 makes IsFirstTimeAskingForPermission false.
     */
    public static void SetAskedForPermission (String permission)
    {
        try
        {
            String key = KEYS.PERMISSIONS_FIRST_TIME_ASKING_FOR_PREFIX + GetAliasOfPermission (permission);
            int value = SUtils.getPreferenceInt (key, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (value == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                SUtils.setPreference (key, KEYS.PERMISSIONS_VALUE_ASKED, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
            else if (value != KEYS.PERMISSIONS_VALUE_NOT_ASKED)
            {
                SUtils.setPreference (key, KEYS.PERMISSIONS_VALUE_NOT_ASKED, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Adds 1 to the counter on each call, starting from the default -1, so the stored value is the
     * number of calls minus one.
     */
    public static void SetDeniedPermission (String permission)
    {
        try
        {
            String key = KEYS.PERMISSIONS_DENIED_PREFIX + GetAliasOfPermission (permission);
            int current = SUtils.getPreferenceInt (key, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            SUtils.setPreference (key, current + 1, KEYS.PERMISSIONS_PREFERENCE_FILE);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Writes once: a value that is no longer the default is left as it is.
     */
    public static void SetHasAllowedForPermission (String permission)
    {
        try
        {
            String tempKey = KEYS.PERMISSIONS_HAS_ALLOWED_FOR_PREFIX + GetAliasOfPermission (permission);
            int current = SUtils.getPreferenceInt (tempKey, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);

            if (current == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                SUtils.setPreference (tempKey, KEYS.PERMISSIONS_VALUE_ALLOWED, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Also writes once. It stores VALUE_ALLOWED (1) as the "has denied" marker that
     * HasDeniedForPermission looks for.
     */
    public static void SetHasDeniedForPermission (String permission)
    {
        try
        {
            String tempKey = KEYS.PERMISSIONS_HAS_DENIED_FOR_PREFIX + GetAliasOfPermission (permission);
            int current = SUtils.getPreferenceInt (tempKey, KEYS.PERMISSIONS_VALUE_DEFAULT, KEYS.PERMISSIONS_PREFERENCE_FILE);
            if (current == KEYS.PERMISSIONS_VALUE_DEFAULT)
            {
                SUtils.setPreference (tempKey, KEYS.PERMISSIONS_VALUE_ALLOWED, KEYS.PERMISSIONS_PREFERENCE_FILE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * When notifications are on, it records "allowed". When they are off, it records "denied" only
     * if the rationale flag is set or they were allowed before. A user who was never asked
     * therefore gets no denial mark.
     */
    public static void UpdateHasAllowedAndHasDeniedForNotification (boolean isEnabled)
    {
        if (isEnabled == true)
        {
            SetHasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS);
        }
        else
        {
            if (!ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.POST_NOTIFICATIONS)
                && !HasAllowedForPermission (Manifest.permission.POST_NOTIFICATIONS))
            {
                return;
            }
            PermissionPlugin.SetHasDeniedForPermission (Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Sets requestResult to 0 before launching, so IsWaitingforRequest reports a pending request
     * and the loop below has something to wait on. Request code 700 must match the check in
     * onActivityResult. Because onActivityResult arrives on the UI thread, calling this on the UI
     * thread would stall the wait forever.
     */
    private static int askSystemForPermission (String permission)
    {
        requestResult = 0;
        String packageName = SUtils.getApplicationContext ().getPackageName ();
        Intent intent = new Intent ();
        // PermissionActivity is resolved by class name inside this app's own package, and the
        // permission is passed as the "permissionType" extra.
        intent.setClassName (packageName, "com.solsatra.android.GloftAN2P.PackageUtils.PermissionActivity");
        intent.putExtra ("permissionType", permission);
        activity.startActivityForResult (intent, 700);
        // block until onActivityResult delivers the result code
        do
        {
            if (requestResult != 0) break;
            try
            {
                // Polls twice a second; onActivityResult ends the wait by writing a non-zero
                // resultCode into the volatile field.
                Thread.sleep (500);
            }
            catch (Exception e)
            {
                // nothing to do
            }
        }
        while (true);

        return requestResult;
    }

    /**
     * Builds the bold, centred black dialog title. The size 17 is in scaled pixels, which is
     * TextView's default unit, and the 50 top padding is in raw pixels.
     */
    private static TextView getCustomTitle (String title)
    {
        TextView titleText = new TextView (activity);
        titleText.setText (title);
        titleText.setTextSize (17);
        titleText.setPadding (0, 50, 0, 0);
        titleText.setTextColor (Color.BLACK);
        titleText.setGravity (Gravity.CENTER);
        titleText.setTypeface (titleText.getTypeface (), Typeface.BOLD);

        return titleText;
    }

    public static boolean isCameraPermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.CAMERA);
    }

    public static boolean isContactsPermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean isLocationPermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isMicrophonePermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Besides answering, it updates the stored allowed/denied notification flags on every call.
     */
    public static boolean isNotificationPermissionEnabled ()
    {
        boolean isEnabled = AndroidUtils.AreNotificationsEnabled ();
        UpdateHasAllowedAndHasDeniedForNotification (isEnabled);
        return isEnabled;
    }

    public static boolean isPhonePermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isSMSPermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.SEND_SMS);
    }

    public static boolean isStoragePermissionEnabled ()
    {
        return AndroidUtils.isPermissionEnabled (Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int requestCameraPermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.CAMERA, GameResourceIds.CAMERA_ACTIVATE_TEXT
            , GameResourceIds.CAMERA_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.CAMERA_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.CAMERA_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    public static int requestContactsPermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.GET_ACCOUNTS, GameResourceIds.CONTACTS_ACTIVATE_TEXT
            , GameResourceIds.CONTACTS_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.CONTACTS_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.CONTACTS_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    public static int requestLocationPermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.ACCESS_COARSE_LOCATION, GameResourceIds.LOCATION_ACTIVATE_TEXT
            , GameResourceIds.LOCATION_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.LOCATION_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.LOCATION_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    public static int requestMicrophonePermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.RECORD_AUDIO, GameResourceIds.MICROPHONE_ACTIVATE_TEXT
            , GameResourceIds.MICROPHONE_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.MICROPHONE_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.MICROPHONE_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    /**
     * Resolves the four string ids through the activity and hands them to the String overload.
     */
    public static int requestPermission (String androidPermission, int titleId, int systemDeniedMsgId, int deniedMsgId, int explanationTextId, boolean checkForceOverride)
    {
        return requestPermission (androidPermission, activity.getString (titleId), activity.getString (systemDeniedMsgId), activity.getString (deniedMsgId), activity.getString (explanationTextId), checkForceOverride);
    }

    public static int requestPhonePermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.READ_PHONE_STATE, GameResourceIds.PHONE_ACTIVATE_TEXT
            , GameResourceIds.PHONE_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.PHONE_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.PHONE_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    public static int requestSMSPermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.SEND_SMS, GameResourceIds.SMS_ACTIVATE_TEXT
            , GameResourceIds.SMS_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.SMS_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.SMS_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    public static int requestStoragePermission (boolean checkForceOverride)
    {
        return requestPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE, GameResourceIds.STORAGE_ACTIVATE_TEXT
            , GameResourceIds.STORAGE_SYSTEM_DENIED_POPUP_TEXT
            , GameResourceIds.STORAGE_DENIED_ON_PLAY_POPUP_TEXT
            , GameResourceIds.STORAGE_ASK_PERMISSION_POPUP_TEXT, checkForceOverride);
    }

    /**
     * Returns 1 when the permission is already granted and 0 when the user is blocked from further
     * prompts. Otherwise it shows the explanation, then asks until the system returns a code other
     * than 2, which gives 1. Code 2 shows a dialog where Retry asks again and Cancel or Settings
     * return 0. checkForceOverride only controls whether the blocked case shows a settings dialog.
     */
    public static int requestPermission (String androidPermission, String title, String systemDeniedMsg, String deniedMsg, String explanationText, boolean checkForceOverride)
    {
        // Resets to -1 so IsWaitingforRequest reports no pending request until
        // askSystemForPermission sets 0.
        requestResult = -1;
        int result = 1;
        if (ContextCompat.checkSelfPermission (SUtils.getApplicationContext (), androidPermission) != PackageManager.PERMISSION_GRANTED)
        {
            // Must be read before SetAskedForPermission. Marking the first ask first would make a
            // permission never requested look blocked, since its rationale flag is also false.
            boolean neverAskAgain = PermissionPlugin.IsNeverAskAgainTicked (androidPermission);
            PermissionPlugin.SetAskedForPermission (androidPermission);
            if (neverAskAgain)
            {
                if (checkForceOverride)
                {
                    PermissionPlugin.showPermissionsMessage (title, deniedMsg, neverAskAgain);
                }
                return 0;
            }

            // Blocks until the user taps OK on the explanation.
            PermissionPlugin.showExplanationMessage (title, explanationText);
            boolean done = false;
            result = 1;

            do
            {
                dialogChoice = 0;
                int answer = askSystemForPermission (androidPermission);

                if (answer == 2)
                {
                    dialogChoice = 0;
                    // A false rationale right after a denial means further prompts are blocked.
                    // The dialog then shows deniedMsg with a Settings button; otherwise it shows
                    // systemDeniedMsg with a Retry button.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale (activity, androidPermission);
                    PermissionPlugin.showPermissionsMessage (title, !showRationale ? deniedMsg : systemDeniedMsg, !showRationale);

                    if (dialogChoice == 1)
                    {
                        //Denied 1 time
                        result = 0;
                        done = true;
                    }
                    if (dialogChoice == 2)
                    {
                        //Retry
                        result = 1;
                        done = false;
                    }
                    if (dialogChoice == 3)
                    {
                        //Need to user go to Settings in phones to active again. Because never ask again is check
                        result = 0;
                        done = true;
                    }

                }
                else
                {
                    done = true;
                    result = 1;
                }
            }
            while (done == false);
        }
        return result;
    }

    /**
     * Posts a non-cancelable dialog to the UI thread and then polls every 100 ms on the caller's
     * thread until OK sets explanationConfirmed. It must not run on the UI thread, or the OK click
     * could never be handled.
     */
    private static void showExplanationMessage (final String title, final String message)
    {
        // Cleared before posting so a confirmation from an earlier dialog cannot end this wait
        // early.
        explanationConfirmed = false;
        activity.runOnUiThread (new Runnable()
        {
            @Override
            public void run ()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder (activity);
                builder.setCustomTitle (PermissionPlugin.getCustomTitle (title)).setMessage (message).setCancelable (false).setPositiveButton (GameResourceIds.BTN_OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i)
                    {
                        explanationConfirmed = true;
                    }
                });

                AlertDialog dialog = builder.create ();
                dialog.setCancelable (false);
                dialog.setCanceledOnTouchOutside (false);
                dialog.show ();

                // The message view can only be looked up after show(), which creates the dialog's
                // views.
                TextView messageText = (TextView) dialog.findViewById (android.R.id.message);
                messageText.setGravity (Gravity.CENTER);
            }
        });

        do
        {
            if (explanationConfirmed)
            {
                break;
            }
            try
            {
                Thread.sleep (100);
            }
            catch (Exception e)
            {
            }
        }
        while (true);
    }

    /**
     * Public entry that resolves resource ids through the activity before showing the blocking
     * dialog.
     */
    public static void showPermissionsMessage (int titleId, int messageId, boolean settingsEnabled)
    {
        showPermissionsMessage (activity.getString (titleId), activity.getString (messageId), settingsEnabled);
    }

    /**
     * Shows the dialog on the UI thread and blocks the caller until a button sets dialogChoice.
     * Cancel sets 1, Retry sets 2 and Settings sets 3. settingsEnabled picks Settings over Retry.
     */
    private static void showPermissionsMessage (final String title, final String message, boolean settingsEnabled)
    {
        // Reset before posting the dialog, so a choice left from an earlier dialog cannot end this
        // wait at once.
        dialogChoice = 0;
        activity.runOnUiThread (new Runnable()
        {
            @Override
            public void run ()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder (activity);
                builder.setCustomTitle (PermissionPlugin.getCustomTitle (title)).setMessage (message).setCancelable (false).setNegativeButton (GameResourceIds.BTN_CANCEL, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i)
                    {
                        dialogChoice = 1;
                    }
                });

                if (settingsEnabled)
                {
                    builder.setPositiveButton (GameResourceIds.permission_settings, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick (DialogInterface dialogInterface, int i)
                        {
                            dialogChoice = 3;
                            try
                            {
                                // Opens this app's own details page in system settings; the catch
                                // falls back to the general app settings list when that screen
                                // cannot be opened.
                                Intent intent = new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData (Uri.parse ("package:" + SUtils.getApplicationContext ().getPackageName ()));
                                // NEW_TASK lets the settings screen open in its own task.
                                intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity (intent);
                            }
                            catch (Exception e)
                            {
                                Intent intent = new Intent (Settings.ACTION_APPLICATION_SETTINGS);
                                intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity (intent);
                            }
                        }
                    });
                }
                else
                {
                    builder.setPositiveButton (GameResourceIds.PERMISSION_REQUIRED_POPUP_BTN_ALLOW, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick (DialogInterface dialogInterface, int i)
                        {
                            dialogChoice = 2;
                        }
                    });
                }

                AlertDialog dialog = builder.create ();
                dialog.setCancelable (false);
                dialog.setCanceledOnTouchOutside (false);
                dialog.show ();

                TextView messageText = (TextView) dialog.findViewById (android.R.id.message);
                messageText.setGravity (Gravity.CENTER);
            }
        });

        // Blocks the caller until one of the button handlers above sets a non-zero choice. The
        // dialog cannot be cancelled, so only a button ends the wait.
        do
        {
            if (dialogChoice != 0) break;

            try
            {
                Thread.sleep (100);
            }
            catch (Exception e)
            {
            }
        }
        while (true);

    }

    @Override
    public void onStart ()
    {
    }

    /**
     * Claims only request code 700, returning true for it. Its resultCode wakes the wait in
     * askSystemForPermission; any other code returns false.
     */
    @Override
    public boolean onActivityResult (int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 700)
        {
            requestResult = resultCode;
            return true;
        }
        return false;
    }

    @Override
    public void onResume ()
    {
    }

    @Override
    public void onPause ()
    {
    }

    @Override
    public void onStop ()
    {
    }

    /**
     * Must run before any other method here, because they all reach the activity stored here.
     */
    @Override
    public void setup (Activity activity, ViewGroup viewGroup)
    {
        PermissionPlugin.activity = activity;
        requestResult = -1;
    }

    /**
     * Every key is stored in the "permissions" file as a prefix plus the permission alias. A value
     * of -1 means the key was never written. ASKED, ALLOWED and COUNT_DENIED_1 all share the value
     * 1, so they are told apart only by which key holds them.
     */
    private static class KEYS
    {
        public static final int PERMISSIONS_VALUE_NOT_ASKED = 0;
        public static final int PERMISSIONS_VALUE_ASKED = 1;
        public static final String PERMISSIONS_PREFERENCE_FILE = "permissions";
        public static final int PERMISSIONS_VALUE_DEFAULT = -1;
        public static final String PERMISSIONS_HAS_ALLOWED_FOR_PREFIX = "hasAllowedFor_";   //ever allowed sound/camera/etc permission
        public static final String PERMISSIONS_HAS_DENIED_FOR_PREFIX = "hasDeniedFor_";   //ever denied sound/camera/etc permission
        public static final int PERMISSIONS_VALUE_ALLOWED = 1;

        public static final String PERMISSIONS_DENIED_PREFIX = "deniedPermissionFor_";
        public static final String PERMISSIONS_FIRST_TIME_ASKING_FOR_PREFIX = "firstTimeAskingFor_";
        public static final String PERMISSIONS_COUNT_DENIED_PREFIX = "countDeniedPermission_";
        public static final int PERMISSIONS_COUNT_DENIED_1 = 1;
        public static final int PERMISSIONS_COUNT_DENIED_2 = 2;
    }
}
