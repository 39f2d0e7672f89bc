/*
 * Robolectric tests for GamePermission, the screen the game opens to ask for runtime permissions.
 * Each test starts MainActivity in startGame and resets UtilsWrapper's static pending flag and
 * per-permission flags. GamePermission is then opened either by
 * UtilsWrapper.checkAndRequestPermission on a background thread or directly through open with a
 * "permission" extra. Dialog texts are compared with string resources read through the running
 * activity. answer plays the system's reply: it grants or denies in the shadow application, sets
 * the rationale state and calls onRequestPermissionsResult with the last request's code.
 */
package com.solsatra.android.GloftAN2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solsatra.android.GloftAN2P.solsatra.WrapperStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/** GamePermission, as UtilsWrapper.checkAndRequestPermission starts it for the game. */
@RunWith(RobolectricTestRunner.class)
public class GamePermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String SMS = Manifest.permission.SEND_SMS;
    /**
     * The started game activity; GamePermission intents and string lookups are built from it.
     */
    private MainActivity main;

    @Before
    public void startGame() {
        WrapperStartTest.checksOff();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These UtilsWrapper fields are static and survive from one test to the next, so each is
        // cleared after the activity is set up; a flag of 0 keeps a permission out of
        // filterMissingPermissions' result, as the last test shows.
        UtilsWrapper.permissionRequestPending = false;
        UtilsWrapper.smsAndPhonePermissionRequested = false;
        UtilsWrapper.cameraPermissionFlag = 0;
        UtilsWrapper.phonePermissionFlag = 0;
        UtilsWrapper.sendSmsPermissionFlag = 0;
        UtilsWrapper.locationPermissionFlag = 0;
        UtilsWrapper.storagePermissionFlag = 0;
    }

    /**
     * Polls up to 1000 times, draining the main looper and sleeping 10 ms between checks, so a
     * background thread gets about ten seconds before the final assertion fails. Idling is needed
     * because work posted to the main thread only runs when the test drives Robolectric's looper.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int stringId) {
        return main.getString(stringId);
    }

    /**
     * Reads a TextView inside the dialog's custom layout; ResViewIds gives the ids of the title,
     * message and buttons.
     */
    private static String shown(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Starts GamePermission as the game's request does, while the request is pending. */
    private GamePermission open(String... permissions) {
        // Set before building, because without a pending request GamePermission finishes and
        // relaunches the game instead, as withoutPendingRequestRelaunchesTheGame shows.
        UtilsWrapper.permissionRequestPending = true;
        Intent intent = new Intent(main, GamePermission.class).putExtra("permission", permissions);
        return Robolectric.buildActivity(GamePermission.class, intent).create().get();
    }

    /** The system's answer to the request that the dialog's button made. */
    private void answer(GamePermission screen, boolean grant, boolean rationaleAfter) {
        // The dialog button's click records a permission request on the shadow activity; its code
        // and permission list are passed back unchanged, as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            if (grant)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            // Set before the result arrives because GamePermission's next dialog depends on it:
            // true after a denial leads to the rationale dialog, false to the explanation dialog.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationaleAfter);
        }
        int[] results = new int[asked.requestedPermissions.length];
        // Every permission in the request gets the same outcome; mixed grant and deny results are
        // not exercised.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void checkAndRequestPermissionWaitsForTheGrant() throws Exception {
        // Runs on its own thread because checkAndRequestPermission does not return until the
        // permission screen reports back; the game thread stays alive through the Back press
        // below.
        Thread game = new Thread(() -> UtilsWrapper.checkAndRequestPermission(new String[]{CAMERA}));
        game.start();
        // Waits until MainActivity has started GamePermission for a result.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(60, started.requestCode);
        // Robolectric only records the start, so the started intent is built into an activity by
        // hand.
        GamePermission screen = Robolectric.buildActivity(GamePermission.class, started.intent).create().get();

        // The first ask: the retry dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.en_title), shown(dialog, ResViewIds.permissionTitle));
        // The retry message carries two trailing line breaks, which the expected text includes.
        assertEquals(text(R.string.en_retry_camera) + "\n\n", shown(dialog, ResViewIds.permissionMessage));
        assertEquals(text(R.string.en_retry_confirm), shown(dialog, ResViewIds.permissionPositive));
        // Back only shows the toast.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.en_back_toast), ShadowToast.getTextOfLatestToast());
        // The dialog stays up and the game thread keeps waiting, so Back cannot end the request.
        assertTrue(dialog.isShowing());
        assertTrue(game.isAlive());

        // Confirm triggers the system request, which answer then grants with no rationale.
        dialog.findViewById(ResViewIds.permissionPositive).performClick();
        answer(screen, true, false);
        // The grant finishes the screen with RESULT_OK, after which the game thread returns within
        // the join.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        game.join(5000);
        assertFalse(game.isAlive());
        // The grant is reflected in UtilsWrapper's static state, and the stored denied flag for
        // CAMERA reads false.
        assertTrue(UtilsWrapper.hasCameraPermission);
        assertFalse(UtilsWrapper.getPreferenceBoolean("game_permission_denied", true, CAMERA));
        // Hands the result to MainActivity, as the system would once the screen finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void denialShowsRationaleThenNeverAskAgainShowsExplanation() throws Exception {
        // A flag of 1 marks the phone permission as asked for but, unlike a flag above 1, not
        // required.
        UtilsWrapper.phonePermissionFlag = 1;
        GamePermission screen = open(PHONE);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.en_phone_sms_title), shown(retry, ResViewIds.permissionTitle));
        retry.findViewById(ResViewIds.permissionPositive).performClick();
        // Denied with the rationale flag true, so GamePermission offers the rationale dialog next.
        answer(screen, false, true);
        assertFalse(UtilsWrapper.hasPhonePermission);

        // Denied once: the rationale dialog asks again.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertNotSame(retry, rationale);
        assertEquals(text(R.string.en_phone_sms_title), shown(rationale, ResViewIds.permissionTitle));
        assertEquals(text(R.string.en_rationale_phone) + "\n\n", shown(rationale, ResViewIds.permissionMessage));
        assertEquals(text(R.string.en_rationale_confirm), shown(rationale, ResViewIds.permissionPositive));
        assertEquals(text(R.string.en_cancel), shown(rationale, ResViewIds.permissionNegative));
        rationale.findViewById(ResViewIds.permissionPositive).performClick();
        // Denied again with the rationale flag now false, the state Android reports after "never
        // ask again".
        answer(screen, false, false);

        // Never ask again: only the explanation dialog is left; its confirm returns 1.
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertNotSame(rationale, explanation);
        assertEquals(text(R.string.en_required_phone_sms_title), shown(explanation, ResViewIds.permissionTitle));
        // Here the explanation has four line breaks before the footer, while the joint phone and
        // SMS text in explanationDialogVariants has two.
        assertEquals(text(R.string.en_explanation_phone) + "\n\n\n\n" + text(R.string.en_explanation_footer),
                shown(explanation, ResViewIds.permissionMessage));
        explanation.findViewById(ResViewIds.permissionPositive).performClick();
        // Confirm on the explanation sets the static permissionGranted and result code 1 while
        // hasPhonePermission stays false, and the pending request is cleared.
        assertTrue(GamePermission.permissionGranted);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(UtilsWrapper.permissionRequestPending);
    }

    @Test
    public void explanationDialogVariants() {
        // A required permission (flag above 1) refused for good: the required message.
        UtilsWrapper.cameraPermissionFlag = 2;
        // With the denied flag already stored for CAMERA, the screen opens on the required dialog
        // at once, with no retry step.
        UtilsWrapper.setPreference("game_permission_denied", true, CAMERA);
        GamePermission screen = open(CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.en_required_title), shown(dialog, ResViewIds.permissionTitle));
        assertEquals(text(R.string.en_required_message), shown(dialog, ResViewIds.permissionMessage));
        dialog.findViewById(ResViewIds.permissionNegative).performClick();
        // Cancel here gives result code -2, while cancel on the joint phone and SMS dialog below
        // gives -1.
        assertEquals(-2, shadowOf(screen).getResultCode());

        // Phone and SMS asked together and both refused: their joint text; cancel returns -1.
        UtilsWrapper.smsAndPhonePermissionRequested = true;
        UtilsWrapper.hasPhonePermission = false;
        UtilsWrapper.hasSendSmsPermission = false;
        UtilsWrapper.phonePermissionFlag = 1;
        UtilsWrapper.sendSmsPermissionFlag = 1;
        UtilsWrapper.setPreference("game_permission_denied", true, PHONE);
        screen = open(PHONE, SMS);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.en_required_phone_sms_title), shown(dialog, ResViewIds.permissionTitle));
        assertEquals(text(R.string.en_explanation_phone_sms) + "\n\n" + text(R.string.en_explanation_footer),
                shown(dialog, ResViewIds.permissionMessage));
        dialog.findViewById(ResViewIds.permissionNegative).performClick();
        assertEquals(-1, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutPendingRequestRelaunchesTheGame() {
        // After the process was lost, no request waits: the game starts again instead.
        GamePermission screen = Robolectric.buildActivity(GamePermission.class).create().get();
        // Built with no intent and no pending request, the screen finishes at once and starts
        // MainActivity in a new, cleared task with StartFromOutMem set to "Yes".
        assertTrue(screen.isFinishing());
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("Yes", relaunch.getStringExtra("StartFromOutMem"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
    }

    @Test
    public void languageRow() {
        String packageName = main.getPackageName();
        // Each row pairs a saved language code with the index expected in
        // GamePermission.languageIndex; the unlisted code nl is expected to give 0.
        String[][] saved = {{"fr", "1"}, {"zt", "17"}, {"zh", "15"}, {"nl", "0"}};
        for (String[] row : saved) {
            UtilsWrapper.setPreference("save_game_language", row[0], packageName);
            open(CAMERA);
            // The language code is the assertion message, so a failure names its row.
            assertEquals(row[0], Integer.parseInt(row[1]), GamePermission.languageIndex);
        }
        // The saved language's row gives the texts.
        UtilsWrapper.setPreference("save_game_language", "fr", packageName);
        open(CAMERA);
        // The French title confirms that languageIndex selects the row of translated texts.
        assertEquals("Autorisations", shown(ShadowDialog.getLatestDialog(), ResViewIds.permissionTitle));

        // Without a saved language the device's locale chooses.
        UtilsWrapper.setPreference("save_game_language", "", packageName);
        // Country matters for some languages: es-MX and es-ES are expected to give different
        // indices.
        String[][] device = {{"es", "MX", "16"}, {"es", "ES", "4"}, {"pt", "BR", "7"}, {"zh", "TW", "17"}, {"ko", "KR", "6"}};
        for (String[] row : device) {
            // Both the JVM default locale and Robolectric's resource qualifiers are set, so they
            // agree whichever one GamePermission reads.
            Locale.setDefault(new Locale(row[0], row[1]));
            RuntimeEnvironment.setQualifiers(row[0] + "-r" + row[1]);
            open(CAMERA);
            assertEquals(row[0] + row[1], Integer.parseInt(row[2]), GamePermission.languageIndex);
        }
    }

    @Test
    public void filterMissingPermissionsKeepsFlagsAboveTheOption() {
        // Built but not created: filterMissingPermissions is called directly and needs no intent
        // or dialog.
        GamePermission screen = Robolectric.buildActivity(GamePermission.class).get();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String location = Manifest.permission.ACCESS_COARSE_LOCATION;
        // RECORD_AUDIO is outside the six tracked permissions, and its flag is never set.
        String[] asked = {CAMERA, location, PHONE, storage, Manifest.permission.RECORD_AUDIO};
        UtilsWrapper.cameraPermissionFlag = 1;
        UtilsWrapper.locationPermissionFlag = 2;
        UtilsWrapper.storagePermissionFlag = 2;
        // Storage is granted, so its flag of 2 does not keep it in any result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);

        // Granted ones, flags of 0 and permissions outside the six never come back.
        assertArrayEquals(new String[]{CAMERA, location}, screen.filterMissingPermissions(asked, 0));
        // With option 1 only flags above 1 remain, leaving location; with option 2 nothing
        // qualifies and the result is null rather than an empty array, as for a null input.
        assertArrayEquals(new String[]{location}, screen.filterMissingPermissions(asked, 1));
        assertNull(screen.filterMissingPermissions(asked, 2));
        assertNull(screen.filterMissingPermissions(null, 0));
    }
}
