/*
 * Static bridge between the game and Android. It checks the build's master version against a value
 * in source definitions, builds and caches a colon-joined client id from app properties, shows a
 * blocking alert, maps language codes for the wrapper and reads the app version. Most values come
 * from UtilsWrapper.getAppProperty. The alert dialog sits in a static field shared by ShowAlert,
 * its button handler and IsAlertVisible. As an ActivityPlugin it acts only in onCreate, where it
 * hands the activity to UtilsWrapper and to native code; its other lifecycle hooks do nothing.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solsatra.android.GloftAN2P.GLUtils.DefReader;
import com.solsatra.android.GloftAN2P.GLUtils.Device;
import com.solsatra.android.GloftAN2P.GLUtils.SUtils;
import com.solsatra.android.GloftAN2P.PackageUtils.AndroidUtils;

import plugin.ActivityPlugin;

public class AndroidLayerUtils implements ActivityPlugin {
    private static AlertDialog alertDialog = null;

//-------------------------------------- MASTER VERSION -----------------------------------------------------------------------

    private static String masterVersionWarning = "MASTER-VERSION has been modified. Changing this field is STRICTLY FORBIDDEN from OEM/Client team! ";

    /**
     * Entry passed to DefReader to find the expected master version; it is public and non-final,
     * so any code can change which entry is read.
     */
    public static String masterKey = "7mLt9pCS8YZKHBIo83q54x==";

    /**
     * On a mismatch it shows the warning toast and exits the app two seconds later. The check
     * passes whenever the property merely contains the source value: property 1.2.3 passes against
     * source 1.2. The current activity context must be a MainActivity, or the cast fails.
     */
    public static void Checking_MasterVer() {

        // A source version that can't be read never passes: indexOf would throw on null and find "".
        String masterVerInSrc = GetMasterVer_inSrc();
        if (masterVerInSrc == null || masterVerInSrc.isEmpty() || GetMasterVer_inJad().indexOf(masterVerInSrc) == -1) {
            final MainActivity activity = (MainActivity) MainActivity.getActivityContext();
            activity.runOnUiThread(new Runnable() {
                // This runs on the UI thread, so the toast can be shown here and the Handler below
                // uses the main looper. The duration 0 is Toast.LENGTH_SHORT.
                public void run() {

                    // cause we're on UI thread, we're safe
                    Toast.makeText(activity.getApplicationContext(), masterVersionWarning, 0).show();
                    // fire an exit signal after 2 seconds
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AndroidUtils.ExitApplication(false); // exit application
                        }
                    }, 2000);

                }
            });
        }
    }

    /**
     * Returns the raw MASTER-VERSION property without GetAppProperty's mapping of null to an empty
     * string.
     */
    private static String GetMasterVer_inJad() {
        return UtilsWrapper.getAppProperty("MASTER-VERSION");

    }

    /**
     * Reads the expected master version from DefReader under masterKey.
     */
    private static String GetMasterVer_inSrc() {
        return DefReader.getInstance().readValue(masterKey, "19GmLfT99");
    }

//-------------------------------------- MASTER VERSION -----------------------------------------------------------------------

    private static String clientId = "";

    /**
     * Builds the client id once and caches it in clientId; the static synchronized lock makes a
     * concurrent first call wait instead of building it twice. Fields are joined with colons, and
     * GAME-SPACE is put first only when it is present. For example, space S, product P, ggi G,
     * version V, platform A and shop X give S:P:G:V:A:X, and with no space they give P:G:V:A:X.
     */
    public static synchronized String GetClientId() {

        // if cached
        if (clientId != "") {
            return clientId;
        }

        // get needed properties
        final String c_space = GetAppProperty("GAME-SPACE");
        final String c_prodId = GetAppProperty("GAME-PRODUCT-ID");
        final String c_ggi = GetAppProperty("GAME-GGI");
        // The version comes from the package manager, with the MIDlet-Version property used only
        // as a fallback.
        final String c_version = GetVersionGame();
        final String c_platform = GetAppProperty("GAME-PLATFORM");
        final String c_shop = GetAppProperty("GAME-SHOP");

        // assign new client id
        if (c_space != null && !c_space.isEmpty()) {
            clientId = String.format("%s:%s:%s:%s:%s:%s", c_space, c_prodId, c_ggi, c_version, c_platform, c_shop);
        } else {
            clientId = String.format("%s:%s:%s:%s:%s", c_prodId, c_ggi, c_version, c_platform, c_shop);
        }

        return clientId;
    }

    /**
     * Never returns null; a missing property becomes an empty string, so a client id field is left
     * empty instead of showing the text null, which is what %s prints for a null argument.
     */
    public static synchronized String GetAppProperty(String key) {
        final String property = UtilsWrapper.getAppProperty(key);
        if (property == null) {
            return "";
        } else {
            return property;
        }
    }

    public static String GetDeviceRegion() {
        return Device.retrieveDeviceRegion();
    }

    /**
     * True from the moment ShowAlert's dialog is created until its positive button is pressed. The
     * dialog is not cancelable, so in this code that button is the only way the field is cleared.
     */
    public static boolean IsAlertVisible() {
        if (alertDialog != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean IsWrapperParsingProfile() {
        return false;
    }

    public static boolean IsSimAvaiable() {
        return UtilsWrapper.HasSim();
    }

    /**
     * Builds and shows a non-cancelable dialog on the UI thread and blocks the calling thread
     * until the dialog has been shown, not until the user answers it. The caller takes r's monitor
     * before posting, so the runnable's notify cannot run before wait begins and be lost; wait
     * releases the monitor so the runnable can acquire it.
     */
    public static void ShowAlert(final String title,
                                 final String message, final String positiveBtn) {
        final Runnable r = new Runnable() {
            public void run() {
                alertDialog = new AlertDialog.Builder(SUtils.getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(
                                positiveBtn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alertDialog = null;
                                    }
                                }).show();

                // Inside the anonymous Runnable, this is the same object as r, so notify wakes the
                // thread waiting in r.wait.
                synchronized (this) {
                    notify();
                }
            }
        };
        synchronized (r) {
            SUtils.runOnUiThread(r);
            try {
                r.wait();
            } catch (final InterruptedException e) {
            }

        }
    }

    /**
     * Maps a few codes to the wrapper's own codes, ignoring case: la becomes es_latam, pt becomes
     * br and in becomes id. Any other code is passed on as given. countryCode must not be null,
     * because equalsIgnoreCase is called on it.
     */
    public static void SetWrapperLanguage(String countryCode) {

        if (countryCode.equalsIgnoreCase("la")) {

            countryCode = "es_latam";

        } else if (countryCode.equalsIgnoreCase("pt")) {

            countryCode = "br";

        } else if (countryCode.equalsIgnoreCase("in")) {

            countryCode = "id";

        }

        UtilsWrapper.setGameLanguage(countryCode);
    }

    /**
     * Prefers the installed package's versionName and falls back to the MIDlet-Version property if
     * the lookup throws. A null or empty result becomes an empty string, so callers never receive
     * null.
     */
    public static String GetVersionGame() {
        String version = "";
        try {
            final PackageInfo pinfo = MainActivity.getActivityContext()
                    .getPackageManager()
                    .getPackageInfo(
                            MainActivity.getActivityContext().getPackageName(),
                            0);
            version = pinfo.versionName;
        } catch (final Exception e) {
            version = GetAppProperty("MIDlet-Version");
        }

        if (version == null || version.length() <= 0) {
            version = "";
        }

        return version;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The only hook with an effect: it stores the activity as the context in UtilsWrapper and
     * passes it to the native SetActivity.
     */
    @Override
    public void onCreate(final Activity context, final ViewGroup viewGroup) {
        UtilsWrapper.setContext(context);
        SetActivity(context);
    }

    /**
     * Always returns false and handles no result.
     */
    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        return false;
    }

    private static native void SetActivity(Activity activity);

}
