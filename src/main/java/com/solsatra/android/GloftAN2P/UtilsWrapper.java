/*
 * Gathers device, locale, network and storage facts, app properties and stored user gates for a
 * game, and builds redirect links for its legal pages. App properties come from the raw resource
 * hdv: it is decrypted, split into "key: value" lines and parsed once into jadProperties, and
 * placeholders are filled in on each read. The injected codes come from the nih resource, or from
 * a matching APK in /system/app. They are cached in shared preferences and decoded into igpCode,
 * ggiCode and platformId. All state lives in static fields shared by every caller, and context and
 * activity are reached through SUtils. Age, gender and first-launch country are stored through
 * AESEncrypter in DataSharing or in private preferences, and the permission methods fill the
 * has...Permission flags and can hold the caller while a GamePermission screen runs.
 */
package com.solsatra.android.GloftAN2P;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.GLUtils.DefReader;
import com.solsatra.android.GloftAN2P.GLUtils.Device;
import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressLint({"NewApi"})
public class UtilsWrapper {
    // When both flags are false, getAppProperty reads Android string resources and turns "-" into
    // "_" in the key. When either flag is true it reads jadProperties instead. The flags only
    // choose which LoadServices call runs, and both calls fill the same table.
    public static boolean useMetaInfServices = false;
    public static boolean useRawHdvBin = true;
    // igpCode, ggiCode and platformId stay null until SetValuesNIH decodes the injected values.
    // The getDynamic getters treat null as "not loaded yet", so each of their calls searches again
    // until a value sticks.
    public static String igpCode = null;
    public static String ggiCode = null;
    // Set by SetValuesNIH from getDynamicProdictID. Until then, getDynamicProdictID falls back to
    // the GAME-PRODUCT-ID property.
    public static String productId = null;
    public static String platformId = null;
    // Built by SetValuesNIH as five colon-joined parts: productId, ggiCode, MIDlet-Version,
    // GAME-PLATFORM-ID and GAME-SHOP. It is set even when the decoded codes turn out incomplete,
    // in which case a null part appears as the text "null".
    public static String composedProductKey = null;
    // Decrypted lines of the hdv resource, cached by the first DecryptValuesContent.
    // getValueOfParameterContentFile reads this array directly, so it must be filled before that
    // call.
    public static String[] contentLines = null;
    // Property table parsed from contentLines. LoadServices fills it only while it is empty, so
    // the first non-empty load stays for the life of the process.
    public static Hashtable jadProperties = new Hashtable();
    // Set only through setContext. getAppProperty(String), the country, locale, language and SIM
    // lookups, and the system APK scan prefer it; the other methods go through getContext().
    private static Context appContext = null;
    // Key handed to DefReader.decrypt for the injected values; contentDecryptKey plays the same
    // role for the hdv content.
    public static String decryptKey = "NIH_KEY_PLACEHOLDER";
    // Cached by getHDIDFV once non-empty; while it is empty, every call looks it up again.
    protected static String hdidfv = "";
    protected static String hdidfvVersion = "";
    // "-1" means no age is known. The link builders add user_age, and then possibly gender, only
    // when the value differs from "-1".
    public static String userAge = "-1";
    public static String userGender = "";
    // Scratch values filled by getAgeGate and getGenderGate. Each holds the raw stored text, then
    // the decrypted text, before it is parsed.
    protected static String ageGateValue = "";
    protected static String genderGateValue = "";
    // Host put in front of the "/redir" part of each link by ReplaceURLWithMarketingSite.
    // SetMarketingSite also saves it to the activity's own preferences.
    public static String marketingSite = "";
    // Holds the last value read by getCountryOfFirstLaunch, after decryption.
    protected static String countryOfFirstLaunch = "";
    public static String contentDecryptKey = "CONTENT_KEY_PLACEHOLDER";
    // The position of each code in this array is the value stored in languageIndex. Index 0 ("EN")
    // is the fallback for an unknown code, and setGameLanguage maps "es" to "SP" at index 4.
    public static final String[] gameLanguages = {"EN", "DE", "FR", "IT", "SP", "BR", "PT", "JP", "CN", "KR", "RU", "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "SC", "ZH", "ES_LATAM"};
    // Always a valid index when set by setGameLanguage, because that method stores only indices it
    // found in gameLanguages.
    public static int languageIndex = 0;
    // Set true all together when the device runs below API 23, or before the checks in
    // updateStatusListPermission. They are cleared one by one when a runtime permission is found
    // not granted.
    public static boolean hasPhonePermission = false;
    public static boolean hasLocationPermission = false;
    public static boolean hasStoragePermission = false;
    public static boolean hasReadStoragePermission = false;
    public static boolean hasSendSmsPermission = false;
    public static boolean hasReadSmsPermission = false;
    public static boolean hasReceiveSmsPermission = false;
    public static boolean hasAccountsPermission = false;
    public static boolean hasCameraPermission = false;
    // Read only by canRequestPermissionContinue. While a flag is 0, a not-granted permission of
    // that kind is checked against its saved denial; a non-zero flag skips that check for it.
    public static int phonePermissionFlag = 0;
    public static int storagePermissionFlag = 0;
    public static int readStoragePermissionFlag = 0;
    public static int sendSmsPermissionFlag = 0;
    public static int readSmsPermissionFlag = 0;
    public static int receiveSmsPermissionFlag = 0;
    public static int locationPermissionFlag = 0;
    public static int accountsPermissionFlag = 0;
    public static int cameraPermissionFlag = 0;
    // Volatile so that a change made on another thread is seen by the wait loop in
    // checkAndRequestPermission. While it is true, new requests return without starting another
    // permission screen.
    public static volatile boolean permissionRequestPending = false;
    // Set by each checkAndRequestPermission on API 23 and later: true when forced, otherwise
    // whether the request names both READ_PHONE_STATE and SEND_SMS.
    public static boolean smsAndPhonePermissionRequested = false;
    // Starts at -1 (unset). Only 0 is reported as 0 by getGoogleAdIdStatus.
    public static int googleAdIdOptOut = -1;

    // Builds the same link as the two-argument overload. GenerateLink reads every property through
    // getActivity(), whatever object is passed.
    public static String GenerateLinkTermOfUse(String line) {
        return GenerateLinkTermOfUse(getActivity(), line);
    }

    public static String GenerateLinkPrivacyPolicy(String line) {
        return GenerateLinkPrivacyPolicy(getActivity(), line);
    }

    public static String GenerateLinkCookiesPolicy(String line) {
        return GenerateLinkCookiesPolicy(getActivity(), line);
    }

    // Builds the licence-agreement link. Unlike GenerateLink, it fills udid with getSerial and
    // androidid with getAndroidId, keeps ES_LATAM unchanged as lg, and appends igp_rev after the
    // age and gender parts rather than before them.
    public static String GenerateLinkEndUserLicenseAgreement(String lg) {
        String op = "";
        String shop = getAppProperty(getActivity(), "GAME-SHOP");
        // Maps the shop to an op code: the five listed store codes give FVGL, and the two single
        // shops give ANMP and AMAZ. Any other shop leaves op empty, and the link still carries
        // "&op=".
        if (shop.equals("shop") || shop.equals("shop_asp") || shop.equals("shop_b2c") || shop.equals("hep_oem") || shop.equals("hep_carrier")) {
            op = "FVGL";
        } else if (shop.equals("googleplay")) {
            op = "ANMP";
        } else if (shop.equals("amazon")) {
            op = "AMAZ";
        }
        String igp_code = getAppProperty(getActivity(), "GAME-IGP-CODE");
        String game_ver = getAppProperty(getActivity(), "MIDlet-Version");
        // The country comes from the resource configuration and is upper-cased. The model is
        // URL-encoded because it may contain spaces: "A MODEL" becomes "A%20MODEL".
        String country = getDeviceCountry().toUpperCase();
        String firmware = getDevceFirmware();
        String device = Uri.encode(getDeviceName());
        String udid = getSerial();
        String deviceHdidfv = getHDIDFV();
        String androidid = getAndroidId();
        // ReplaceURLWithMarketingSite sees only the part up to "&os=android". The identifier
        // parameters are concatenated after that swap, so they stay at the end whatever host is
        // used.
        String url = ReplaceURLWithMarketingSite("https://link.example/redir/?from=" + igp_code + "&op=" + op + "&ctg=EULA&game_ver=" + game_ver + "&lg=" + lg + "&country=" + country + "&f=" + firmware + "&d=" + device + "&os=android") + "&udid=" + udid + "&hdidfv=" + deviceHdidfv + "&androidid=" + androidid + "&google_optout=" + getGoogleAdIdStatus();
        // compareTo("-1") != 0 means an age has been set. Gender is added only together with an
        // age, and only when it is neither null nor blank. Example: age "25" and gender "f" add
        // "&user_age=25&gender=f".
        if (getUserAge().compareTo("-1") != 0) {
            url = url + "&user_age=" + getUserAge();
            if (getUserGender() != null && getUserGender().trim().length() != 0) {
                url = url + "&gender=" + getUserGender();
            }
        }
        return url + "&igp_rev=1005";
    }

    // Called only by SetMarketingSite. commit writes to disk before returning, and the call needs
    // a live activity from SUtils.
    private static void SaveMarketingSite() {
        // getPreferences gives the activity's own private file, so this value lives apart from the
        // named files used by setPreference.
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("IGP_MARKETING_SITE", marketingSite);
        editor.commit();
    }

    // Fills jadProperties from the decrypted hdv lines on the first call that finds the table
    // empty; later calls do nothing. Each line goes through parseJadProperty, so only lines with a
    // ':' after at least one character add an entry.
    private static void LoadServices(Object context, String declarationLink) {
        ClassLoader loader = context.getClass().getClassLoader();
        if (jadProperties.size() <= 0) {
            Enumeration infos = null;
            try {
                // getAllValuesContentFile decrypts on its first use and returns a fresh list
                // copied from contentLines.
                infos = Collections.enumeration(getAllValuesContentFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                while (infos.hasMoreElements()) {
                    // Lines are trimmed before parsing, so leading spaces never become part of a
                    // key.
                    parseJadProperty(((String) infos.nextElement()).trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Enumeration keys = jadProperties.keys();
            Iterator keyValues = jadProperties.values().iterator();
            while (keys.hasMoreElements()) {
                keys.nextElement();
                keyValues.next();
            }
        }
    }

    // Builds the redirect link for one legal page, and shopFunction becomes the ctg value: TERMS,
    // PRIVACY or COOKIE from the callers below. The comparison ignores case, so "es_latam" is also
    // sent as "ES", while other codes pass through as given. udid and androidid are sent empty,
    // and igp_rev sits before the optional user_age and gender parts.
    private static String GenerateLink(Object context, String shopFunction, String lg) {
        String language;
        String op;
        String shop = getAppProperty(getActivity(), "GAME-SHOP");
        if (lg == null || !lg.equalsIgnoreCase("ES_LATAM")) {
            language = lg;
        } else {
            language = "ES";
        }
        if (shop.equals("shop") || shop.equals("shop_asp") || shop.equals("shop_b2c") || shop.equals("hep_oem") || shop.equals("hep_carrier")) {
            op = "FVGL";
        } else if (shop.equals("googleplay")) {
            op = "ANMP";
        } else {
            // Same mapping as in the licence link; an unknown shop yields an empty op.
            op = shop.equals("amazon") ? "AMAZ" : "";
        }
        String igp_code = getAppProperty(getActivity(), "GAME-IGP-CODE");
        String game_ver = getAppProperty(getActivity(), "MIDlet-Version");
        String country = getDeviceCountry().toUpperCase();
        String firmware = getDevceFirmware();
        String device = Uri.encode(getDeviceName());
        String deviceHdidfv = getHDIDFV();
        // With no marketing site the fixed host stays. With marketingSite set to a host H, the
        // result is H followed by "/redir/?from=..." and the rest of the parameters.
        String link = ReplaceURLWithMarketingSite("https://link.example/redir/?from=" + igp_code + "&op=" + op + "&ctg=" + shopFunction + "&game_ver=" + game_ver + "&lg=" + language + "&country=" + country + "&f=" + firmware + "&d=" + device + "&os=android") + "&udid=&hdidfv=" + deviceHdidfv + "&androidid=&google_optout=" + getGoogleAdIdStatus() + "&igp_rev=1005";
        if (getUserAge().compareTo("-1") != 0) {
            link = link + "&user_age=" + getUserAge();
            if (getUserGender() != null && getUserGender().trim().length() != 0) {
                link = link + "&gender=" + getUserGender();
            }
        }
        return link;
    }

    public static String GenerateLinkCookiesPolicy(Object context, String lg) {
        return GenerateLink(context, "COOKIE", lg);
    }

    public static String GenerateLinkPrivacyPolicy(Object context, String lg) {
        return GenerateLink(context, "PRIVACY", lg);
    }

    public static String GenerateLinkTermOfUse(Object context, String lg) {
        return GenerateLink(context, "TERMS", lg);
    }

    // When the site is set and the URL contains "/redir", the result is the site followed by the
    // URL from its first "/redir" on; otherwise the URL comes back as is. Example: site H and
    // "x/redir/?a=1" give "H/redir/?a=1".
    public static String ReplaceURLWithMarketingSite(String igpUrl) {
        String sMarketingSite = GetMarketingSite();
        return (sMarketingSite == "" || sMarketingSite == null || igpUrl.indexOf("/redir") == -1) ? igpUrl : sMarketingSite + igpUrl.substring(igpUrl.indexOf("/redir"));
    }

    // Same swap as ReplaceURLWithMarketingSite, but with the host given by the caller instead of
    // the stored field.
    public static String GetMarketingRedirectionSite(String redir, String igpUrl) {
        return (redir == null || redir == "" || igpUrl.indexOf("/redir") == -1) ? igpUrl : redir + igpUrl.substring(igpUrl.indexOf("/redir"));
    }

    // Uses the current marketingSite field directly, not GetMarketingSite.
    public static String GetMarketingRedirectionSite(String igpUrl) {
        return GetMarketingRedirectionSite(marketingSite, igpUrl);
    }

    public static String GetMarketingSite() {
        return marketingSite;
    }

    // The new site affects every link built after this call, and it is saved at once through
    // SaveMarketingSite, which needs a live activity.
    public static void SetMarketingSite(String sSite) {
        marketingSite = sSite;
        SaveMarketingSite();
    }

    // Reads the raw resource hdv, decrypts it with contentDecryptKey and splits it into lines. The
    // pattern treats each run of \n, \r\n or \r characters as one break, so blank lines between
    // entries disappear.
    public static void DecryptValuesContent() {
        contentLines = DefReader.getInstance().decrypt(readContentFile(), contentDecryptKey).split("(\\r?\\n|\\r)+");
        for (int i = 0; i < contentLines.length; i++) {
            contentLines[i] = contentLines[i].replace("\n", "").replace("\r", "");
        }
    }

    // Decrypts lazily on the first call. Each call returns a new list, so changing it leaves
    // contentLines untouched.
    public static ArrayList<String> getAllValuesContentFile() {
        if (contentLines == null) {
            DecryptValuesContent();
        }
        return new ArrayList<>(Arrays.asList(contentLines));
    }

    // Returns the text after the first ": " on the first line that contains parameterName
    // anywhere, or null when no line matches. Example: the line "Game-Name: Foo" with
    // parameterName "Name" gives "Foo". A matching line without ": " gives indexOf -1 + 2 = 1, so
    // everything but its first character.
    public static String getValueOfParameterContentFile(String parameterName) {
        String value = null;
        int i = 0;
        while (true) {
            if (i >= contentLines.length) {
                break;
            } else if (contentLines[i].contains(parameterName)) {
                value = contentLines[i].substring(contentLines[i].indexOf(": ") + 2, contentLines[i].length());
                break;
            } else {
                i++;
            }
        }
        return value;
    }

    // Decrypts the injected string found by CheckInjectedValues with decryptKey, then fills the
    // three codes, productId and composedProductKey. Any exception, including one from the dialog
    // path, is swallowed, so callers see only the fields, which may still be null.
    public static void SetValuesNIH() {
        try {
            String nihValues = CheckInjectedValues();
            if (!TextUtils.isEmpty(nihValues)) {
                String decoded = DefReader.getInstance().decrypt(nihValues, decryptKey);
                // Expects three ":"-separated parts, each "prefix_value": "a_X:b_Y:c_Z" gives
                // igpCode X, ggiCode Y and platformId Z. A value is cut at its own next "_". Fewer
                // parts, or a part without "_", count as incomplete: the dialog below.
                String[] parts = decoded.split(":");
                try {
                    // On a short array the assignments stop at the first missing part. Earlier
                    // parts keep their new values and the remaining fields keep whatever they held
                    // before.
                    igpCode = parts[0].split("_")[1];
                    ggiCode = parts[1].split("_")[1];
                    platformId = parts[2].split("_")[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // productId and composedProductKey are set before the completeness check, so they
                // are filled even when the dialog follows.
                productId = getDynamicProdictID();
                composedProductKey = productId + ":" + ggiCode + ":" + getAppProperty(getActivity(), "MIDlet-Version") + ":" + getAppProperty(getActivity(), "GAME-PLATFORM-ID") + ":" + getAppProperty(getActivity(), "GAME-SHOP");
                // Returns normally only when all three codes are non-empty; an empty injected
                // string skips straight to the dialog.
                if (!TextUtils.isEmpty(igpCode) && !TextUtils.isEmpty(ggiCode) && !TextUtils.isEmpty(platformId)) {
                    return;
                }
            }
            // Injected values are missing or incomplete: the only way out is to quit the game.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("title").setMessage("message").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int id) {
                            // Ends this app's own process; nothing after the click runs.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).create();
                    // With setCancelable(false) above, neither Back nor a touch outside closes the
                    // dialog, so it stays until OK is pressed.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        } catch (Exception e) {
        }
    }

    // Looks for the encrypted injected string in three places: the cached preference, the app's
    // own nih raw resource, then res/raw/nih.bin inside the /system/app APK whose package name
    // equals this app's. A value found is cached under injectedValues in the preference file
    // "injectedValues" plus the game name, so later calls stop at the first step. Each full search
    // bumps the retry count whether it succeeds or fails, and any exception yields "".
    private static String CheckInjectedValues() {
        try {
            String igpValues = getPreferenceString("injectedValues", "", "injectedValues" + getGameName());
            // A cached value returns at once. Once canCheckInjectedValues refuses, the cache,
            // possibly empty, also returns at once, and no retry is counted.
            if (!TextUtils.isEmpty(igpValues) || !canCheckInjectedValues()) {
                return igpValues;
            }
            // If the nih resource is missing, openRawResource throws, and the outer catch turns
            // that into "" with a retry counted.
            igpValues = readNIH();
            if (!TextUtils.isEmpty(igpValues)) {
                setPreference("injectedValues", igpValues, "injectedValues" + getGameName());
            } else {
                // Lists /system/app. If the listing is null, the access of length below throws,
                // and that too ends in the outer catch.
                String[] listFiles = new File("/system/app").list();
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].endsWith(".apk")) {
                        String apkLocation = "/system/app/" + listFiles[i];
                        // getPackageArchiveInfo parses each APK's manifest. The loop opens the
                        // first APK with this app's package name and stops there, whether or not
                        // it held a value.
                        if (((Activity) appContext).getPackageManager().getPackageArchiveInfo(apkLocation, 0).packageName.equals(((Activity) appContext).getPackageName())) {
                            // A class loader over that APK path serves the res/raw/nih.bin entry
                            // as a stream, and try-with-resources closes it.
                            try (InputStream nihStream = new PathClassLoader(apkLocation, null, ClassLoader.getSystemClassLoader()).getResourceAsStream("res/raw/nih.bin")) {
                                igpValues = inputStreamToString(nihStream, "UTF-8");
                            }
                            if (!TextUtils.isEmpty(igpValues)) {
                                setPreference("injectedValues", igpValues, "injectedValues" + getGameName());
                            }
                            break;
                        }
                    }
                }
            }
            // Normalizes a null result to "" before counting the retry.
            if (TextUtils.isEmpty(igpValues)) {
                igpValues = "";
            }
            increaseRetryCountValues();
            return igpValues;
        } catch (Exception e) {
            increaseRetryCountValues();
            return "";
        }
    }

    // Allows a full search while the stored count is at most 100. The count is kept per game in
    // the injectedValues preference file.
    public static boolean canCheckInjectedValues() {
        if (getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName()) > 100) {
            return false;
        }
        return true;
    }

    // Adds one to retryNumValues after each full search made by CheckInjectedValues.
    public static void increaseRetryCountValues() {
        int count = getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName()) + 1;
        // The stored count stops growing at 101, once canCheckInjectedValues refuses; later calls
        // leave it there.
        if (count <= 101) {
            setPreference("retryNumValues", count, "injectedValues" + getGameName());
        }
    }

    // Returns the cached code, or runs SetValuesNIH and returns whatever it left. The result is
    // null when nothing usable was found, and then the next call searches again.
    public static String getDynamicIGPCODE() {
        if (igpCode != null) {
            return igpCode;
        }
        SetValuesNIH();
        return igpCode;
    }

    // Same lazy load as getDynamicIGPCODE, for ggiCode.
    public static String getDynamicGGICode() {
        if (ggiCode != null) {
            return ggiCode;
        }
        SetValuesNIH();
        return ggiCode;
    }

    // Same lazy load as getDynamicIGPCODE, for platformId.
    public static String getDynamicPlatformID() {
        if (platformId != null) {
            return platformId;
        }
        SetValuesNIH();
        return platformId;
    }

    // Does not trigger SetValuesNIH. Before it has run, the GAME-PRODUCT-ID property is returned,
    // and it can be null.
    public static String getDynamicProdictID() {
        if (productId != null) {
            return productId;
        }
        return getAppProperty(getActivity(), "GAME-PRODUCT-ID");
    }

    // Decodes all remaining bytes with the named charset. Read errors and an unknown charset
    // propagate to the caller.
    private static String inputStreamToString(InputStream inputStream, String charsetName) throws IOException {
        return new String(readAllBytes(inputStream), charsetName);
    }

    // Copies in chunks of up to 1024 bytes until read returns -1. It does not close the stream;
    // the caller's try-with-resources does.
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int length = inputStream.read(buffer);
            if (length == -1) {
                return bytes.toByteArray();
            }
            bytes.write(buffer, 0, length);
        }
    }

    public static boolean hasConnectivity() {
        try {
            // A missing service, no active network or any exception all count as offline.
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }
            return ni.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    // True only for a connected active network of type TYPE_WIFI. Any other connected type gives
    // false, and so does any failure.
    public static boolean isConnectedWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }
            if (!ni.isConnected()) {
                return false;
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Prefers appContext when it is an Activity, else MainActivity.instance. With neither it
    // returns "", whereas the two-argument form returns null for a miss.
    public static String getAppProperty(String key) {
        if (appContext != null && (appContext instanceof Activity)) {
            return getAppProperty((Activity) appContext, key);
        }
        if (MainActivity.instance == null || !Objects.nonNull(MainActivity.instance)) {
            return "";
        }
        return getAppProperty((Activity) MainActivity.instance, key);
    }

    // Returns null for a null or blank key, a non-Activity context, an unknown key or any
    // exception. The key microedition.locale.usercountry is answered by getUserCountryInfo in
    // upper case, not from any table.
    public static String getAppProperty(Object context, String key) {
        if (key == null || key.trim().length() == 0) {
            return null;
        }
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (key.compareTo("microedition.locale.usercountry") == 0) {
                    return getUserCountryInfo().toUpperCase();
                }
                // Android resource names cannot contain '-', so in resource mode a key such as
                // GAME-SHOP is looked up as GAME_SHOP.
                if (!useMetaInfServices && !useRawHdvBin) {
                    key = key.replace("-", "_");
                }
                if (useMetaInfServices || useRawHdvBin) {
                    if (useRawHdvBin) {
                        LoadServices(activity, "res/raw/hdv.bin");
                    }
                    if (useMetaInfServices) {
                        LoadServices(activity, "META-INF/services/Game");
                    }
                    // A key missing from the table skips this block and ends at the final return
                    // null.
                    if (jadProperties.containsKey(key)) {
                        String strResult = (String) jadProperties.get(key);
                        if (strResult != null && strResult.trim().length() > 0) {
                            // Markers are replaced on each read and never written back, so the
                            // table keeps them. Example: "abc_XXXX_VERSION" with version "1.2"
                            // gives "abc_1.2". The IGP code comes from a nested lookup of
                            // GAME-IGP-CODE.
                            if (strResult.contains("XXXX_GAME_IGP_CODE")) {
                                String replaceIgpCode = getAppProperty(context, "GAME-IGP-CODE");
                                if (replaceIgpCode != null && replaceIgpCode.trim().length() > 0) {
                                    strResult = strResult.replace("XXXX_GAME_IGP_CODE", replaceIgpCode);
                                }
                            }
                            if (strResult.contains("XXXX_VERSION")) {
                                String replaceAppVersion = getVersionGame();
                                if (replaceAppVersion != null && replaceAppVersion.trim().length() > 0) {
                                    strResult = strResult.replace("XXXX_VERSION", replaceAppVersion);
                                }
                            }
                        }
                        Log("getAppProperty", key + ": " + strResult);
                        return strResult;
                    }
                } else {
                    // getIdentifier returns 0 when the package has no string resource of that
                    // name.
                    int id = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
                    if (id == 0) {
                        return null;
                    }
                    return activity.getResources().getString(id);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Prefers versionName from the package manager. If that lookup throws, it falls back to the
    // Version-Push property, and a null or empty result becomes "".
    public static String getVersionGame() {
        String versionName;
        try {
            versionName = MainActivity.getActivityContext().getPackageManager().getPackageInfo(MainActivity.getActivityContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = getAppProperty((Object) MainActivity.getActivityContext(), "Version-Push");
        }
        if (versionName == null || versionName.length() <= 0) {
            return "";
        }
        return versionName;
    }

    // Sends the message with an empty tag to the two-argument form.
    public static void Log(String message) {
        Log("", message);
    }

    // Its body is empty, so every Log call in this class has no effect.
    public static void Log(String tag, String message) {
    }

    // Tries the country of appContext's resource configuration, then the default locale's country,
    // then "XX". An exception in the first step moves on to the next.
    public static String getDeviceCountry() {
        if (appContext != null) {
            try {
                String country = appContext.getResources().getConfiguration().locale.getCountry();
                if (country != null && country.length() != 0) {
                    return country;
                }
            } catch (Exception e) {
            }
        }
        String defaultCountry = Locale.getDefault().getCountry();
        if (defaultCountry == null || defaultCountry.length() == 0) {
            defaultCountry = "XX";
        }
        return defaultCountry;
    }

    // Tries three sources in order: Build.SERIAL read by reflection, unless it is null or
    // "unknown"; the ro.serialno property read by reflection on android.os.SystemProperties; then
    // Settings.Secure android_id. A failure at any reflective step moves on to the next source.
    public static synchronized String getDeviceId(Context context) {
        try {
            String id = (String) Build.class.getField("SERIAL").get(null);
            if (id != null && !id.equals("unknown")) {
                return id;
            }
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String serialNo = (String) c.getMethod("get", new Class[]{String.class}).invoke(c, new Object[]{"ro.serialno"});
            if (serialNo != null && serialNo.length() > 0 && !serialNo.equals("unknown")) {
                return serialNo;
            }
        } catch (Exception e) {
        }
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    // Returns null while no application context is available.
    public static String getDeviceId() {
        synchronized (UtilsWrapper.class) {
            if (getContext() != null) {
                return getDeviceId(getContext());
            }
            return null;
        }
    }

    // Locale.toString gives values shaped like "en_US". Failing that it uses the default locale,
    // then "XX"; a null appContext throws inside the try and falls through.
    public static String getDeviceLocale() {
        try {
            String locale = appContext.getResources().getConfiguration().locale.toString();
            if (locale != null && locale.length() != 0) {
                return locale;
            }
        } catch (Exception e) {
        }
        String defaultLocale = Locale.getDefault().toString();
        if (defaultLocale == null || defaultLocale.length() == 0) {
            return "XX";
        }
        return defaultLocale;
    }

    // Upper-cased model string, for example "abc-1" becomes "ABC-1". The link builders URL-encode
    // it.
    public static String getDeviceName() {
        return Build.MODEL.toUpperCase();
    }

    // Upper-cased Android release string, sent as the f parameter of the legal links.
    public static String getDevceFirmware() {
        return Build.VERSION.RELEASE.toUpperCase();
    }

    // Tries Build.SERIAL, then getSerialNo, then the serial line of /proc/cpuinfo, and returns
    // "00" when every source is empty. A Build.SERIAL shorter than 5 characters or equal to
    // "unknown" counts as missing, so "abc" moves on to the next source.
    public static String getSerial() {
        String serialNo = "";
        try {
            serialNo = (String) Build.class.getField("SERIAL").get(null);
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        if (serialNo == null || serialNo.length() < 5 || serialNo.equals("unknown")) {
            serialNo = getSerialNo();
        }
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = retrieveCPUSerial();
        }
        if (TextUtils.isEmpty(serialNo)) {
            return "00";
        }
        return serialNo;
    }

    // Reads the raw resource serialkey in one read sized by available(), then decodes it with the
    // default charset. Any failure, including a missing resource, returns null.
    public static String getSerialKey() {
        int id = getContext().getResources().getIdentifier("serialkey", "raw", getContext().getPackageName());
        try {
            InputStream inputStream = getContext().getResources().openRawResource(id);
            int available = inputStream.available();
            byte[] buffer = new byte[available];
            inputStream.read(buffer, 0, available);
            inputStream.close();
            return new String(buffer);
        } catch (Exception e) {
            return null;
        }
    }

    // Reads ro.serialno through reflection. A value shorter than 5 characters, the text "unknown",
    // or a reflection failure gives "".
    public static String getSerialNo() {
        String serialNo = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            serialNo = (String) c.getMethod("get", new Class[]{String.class}).invoke(c, new Object[]{"ro.serialno"});
            if (serialNo == null || serialNo.length() < 5) {
                serialNo = "";
            }
            if (serialNo.equals("unknown")) {
                return "";
            }
            return serialNo;
        } catch (Exception e) {
            return serialNo;
        }
    }

    // The SIM's ISO country code from the telephony service. It returns "" when empty or on any
    // failure, including a null appContext.
    public static String getSimCountry() {
        try {
            String country = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            if (country == null || country.length() <= 0) {
                return "";
            }
            return country;
        } catch (Exception e) {
            return "";
        }
    }

    // Needs MainActivity.instance and reads the telephony service through its application context.
    // getAppProperty upper-cases the result for microedition.locale.usercountry.
    public static String getUserCountryInfo() {
        Context context = MainActivity.instance.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both branches try the same sources in the same order: SIM country, resource
        // configuration, default locale, then "".
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            Log("getRealCountry", "From network GSM");
            try {
                Log("getRealCountry", "First, get from sim");
                String simCountry = telephonyManager.getSimCountryIso();
                if (simCountry != null && simCountry.length() > 0) {
                    return simCountry;
                }
            } catch (Exception e) {
            }
            try {
                Log("getRealCountry", "Three, get from configuration of phone");
                String country = context.getResources().getConfiguration().locale.getCountry();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception e) {
            }
            try {
                Log("getRealCountry", "Four, get from locale of phone");
                String country = Locale.getDefault().getCountry();
                if (country == null || country.length() <= 0) {
                    return "";
                }
                return country;
            } catch (Exception e) {
                return "";
            }
        } else {
            Log("getRealCountry", "From network CDMA");
            try {
                Log("getRealCountry", "First, get from sim");
                String simCountry = telephonyManager.getSimCountryIso();
                if (simCountry != null && simCountry.length() > 0) {
                    return simCountry;
                }
            } catch (Exception e) {
            }
            try {
                Log("getRealCountry", "Three, get from configuration of phone");
                String country = context.getResources().getConfiguration().locale.getCountry();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception e) {
            }
            try {
                Log("getRealCountry", "Four, get from locale of phone");
                String country = Locale.getDefault().getCountry();
                if (country == null || country.length() <= 0) {
                    return "";
                }
                return country;
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static boolean HasSim() {
        String state = "SIM_ERROR_UNKNOWN";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Only READY counts as having a SIM; any other state or an exception returns false.
                switch (telephonyManager.getSimState()) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        state = "SIM_ABSENT";
                        break;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        state = "SIM_PIN_REQUIRED";
                        break;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        state = "SIM_PUK_REQUIRED";
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        state = "SIM_READY";
                        break;
                }
            }
        } catch (Exception e) {
        }
        if (state == "SIM_READY") {
            return true;
        }
        return false;
    }

    // Returns the rotation value of the activity's default display, so it needs a live activity.
    public static int GetOrientation() {
        return getActivity().getWindowManager().getDefaultDisplay().getOrientation();
    }

    // Scans all of /proc/cpuinfo. The last line containing "serial", in any case, that splits into
    // exactly two parts on ':' and whose value holds something besides zeros and spaces wins.
    // Example: "Serial : 0000000000000000" is skipped, while "Serial : 00000000abcd1234" gives
    // "00000000abcd1234" after the trim. It returns "" when the file is missing, nothing matches
    // or a read fails.
    public static String retrieveCPUSerial() {
        BufferedReader br;
        String serialNumber = null;
        try {
            if (new File("/proc/cpuinfo").exists()) {
                br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                while (true) {
                    String strLine = br.readLine();
                    if (strLine == null) {
                        break;
                    } else if (strLine.toLowerCase().contains("serial")) {
                        String[] temp = strLine.split(":");
                        if (temp.length == 2 && !temp[1].replace("0", "").trim().equals("")) {
                            serialNumber = temp[1];
                        }
                    }
                }
                br.close();
            }
        } catch (Exception e) {
            serialNumber = "";
        }
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = "";
        }
        return serialNumber.trim();
    }

    // Reads a UTF-8 stream line by line through parseLine until it reports -1, adding each
    // non-blank line to jadProperties. Both streams are closed on every exit path; an IOException
    // ends the parse quietly, and any other throwable is rethrown after closing.
    private static void parse(URL url) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = url.openStream();
            br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            int count = 1;
            do {
                count = parseLine(br, count);
            } while (count >= 0);
        } catch (IOException e) {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException closeException) {
            }
            return;
        } catch (Throwable th) {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            throw th;
        }
        try {
            br.close();
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    // Returns -1 at the end of the stream and otherwise ln + 1, also after a read error. Blank
    // lines are counted but not parsed.
    private static int parseLine(BufferedReader br, int ln) {
        try {
            String l = br.readLine();
            if (l == null) {
                return -1;
            }
            String line = l.trim();
            if (line.length() != 0) {
                parseJadProperty(line);
            }
            return ln + 1;
        } catch (IOException e) {
            return ln + 1;
        }
    }

    // Splits at the first ':' and trims both sides, so "Game-Shop: a:b" stores key "Game-Shop"
    // with value "a:b". Lines starting with ':' or without any ':' are ignored, and a repeated key
    // replaces the earlier value.
    private static void parseJadProperty(String line) {
        int pos = line.indexOf(":");
        if (pos > 0) {
            jadProperties.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
        }
    }

    // Reads the raw resource nih one byte at a time and decodes it with the default charset. A
    // read error keeps the bytes read so far, while a missing resource throws to the caller.
    public static String readNIH() {
        InputStream inputStream = getContext().getResources().openRawResource(getContext().getResources().getIdentifier("nih", "raw", getContext().getPackageName()));
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            int i = inputStream.read();
            while (i != -1) {
                byteStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
        }
        return byteStream.toString();
    }

    // Uses the same byte-by-byte read as readNIH, for the resource hdv, whose text
    // DecryptValuesContent then decrypts.
    public static String readContentFile() {
        InputStream inputStream = getContext().getResources().openRawResource(getContext().getResources().getIdentifier("hdv", "raw", getContext().getPackageName()));
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            int i = inputStream.read();
            while (i != -1) {
                byteStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
        }
        return byteStream.toString();
    }

    // True only for an exact, case-sensitive match among the permissions the manifest requests;
    // any lookup failure gives false.
    public static boolean hasInManifest(String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions.
            String[] arrayRequestedPermission = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (arrayRequestedPermission != null) {
                for (String requestedPermission : arrayRequestedPermission) {
                    if (requestedPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Writes one String, Integer, Boolean or Long into the named private preference file. Any
    // other type, or null, writes nothing, though commit still runs. The write is finished before
    // the call returns.
    public static void setPreference(String key, Object value, String prefName) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        }
        editor.commit();
    }

    // Returns def when the key is absent. A key stored with another type makes getString throw,
    // and that reaches the caller.
    public static String getPreferenceString(String key, String def, String prefName) {
        return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, def);
    }

    // Like getPreferenceString, a type mismatch throws to the caller. The retry counter relies on
    // def 0 for a first run.
    public static int getPreferenceInt(String key, int def, String prefName) {
        return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, def);
    }

    // Unlike the other readers, any failure, including a type mismatch, gives false instead of
    // throwing.
    public static boolean getPreferenceBoolean(String key, boolean def, String prefName) {
        try {
            return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, def);
        } catch (Exception e) {
            return false;
        }
    }

    // Returns the internal files directory when external storage is reported removed, unmounted or
    // badly removed. Otherwise it creates .gamedata under the external storage root and returns
    // that path, even if mkdirs did not succeed.
    public static String getSDPath() {
        String sdState = Environment.getExternalStorageState();
        if (sdState == Environment.MEDIA_REMOVED || sdState == Environment.MEDIA_UNMOUNTED || sdState == Environment.MEDIA_BAD_REMOVAL) {
            return getContext().getFilesDir().getAbsolutePath();
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".gamedata");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    // Picks a folder from path. A path containing the package name is cut to the part before it,
    // so "/data/data/<pkg>/files" gives "/data/data/". The SD path itself maps to "/sdcard/", and
    // anything else is used as is. The folder is created if missing, and any failure returns 0.
    public static long checkAvailableSpace(String path, Context context) {
        File folder;
        try {
            if (path.contains(context.getPackageName())) {
                folder = new File(path.substring(0, path.indexOf(context.getPackageName())));
            } else if (path == getSDPath()) {
                folder = new File("/sdcard/");
            } else {
                folder = new File(path);
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            StatFs stat = new StatFs(folder.getAbsolutePath());
            // Free space in whole MiB, rounded down: 1000 available blocks of 4096 bytes give
            // 4,096,000 / 1,048,576 = 3.
            return (((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks())) / 1048576;
        } catch (Exception e) {
            return 0;
        }
    }

    // On API 23 and later, all nine flags are first set true, then each one whose runtime
    // permission is not granted is cleared. Below that, every flag is simply true, because such
    // permissions are granted at install.
    public static void updateStatusListPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            hasPhonePermission = true;
            hasLocationPermission = true;
            hasStoragePermission = true;
            hasReadStoragePermission = true;
            hasSendSmsPermission = true;
            hasReadSmsPermission = true;
            hasReceiveSmsPermission = true;
            hasAccountsPermission = true;
            hasCameraPermission = true;
            if (getActivity().checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                hasPhonePermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                hasReadStoragePermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                hasSendSmsPermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
                hasReadSmsPermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
                hasReceiveSmsPermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
                hasAccountsPermission = false;
            }
            if (getActivity().checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = false;
            }
            Log("Permission", "hasPermisionPhone:" + hasPhonePermission);
            Log("Permission", "hasPermisionLocation:" + hasLocationPermission);
            Log("Permission", "hasPermisionStorage:" + hasStoragePermission);
            Log("Permission", "hasPermisionReadStorage:" + hasReadStoragePermission);
            Log("Permission", "hasPermisionSMS:" + hasSendSmsPermission);
            Log("Permission", "hasPermisionReadSMS:" + hasReadSmsPermission);
            Log("Permission", "hasPermisionReceiveSMS:" + hasReceiveSmsPermission);
            Log("Permission", "hasPermisionAccount:" + hasAccountsPermission);
            Log("Permission", "hasPermisionCamera:" + hasCameraPermission);
            return;
        }
        hasPhonePermission = true;
        hasLocationPermission = true;
        hasStoragePermission = true;
        hasReadStoragePermission = true;
        hasSendSmsPermission = true;
        hasReadSmsPermission = true;
        hasReceiveSmsPermission = true;
        hasAccountsPermission = true;
        hasCameraPermission = true;
    }

    // Returns the permissions from arrayPermission that are not granted, are among the nine known
    // ones and are declared in the manifest, in input order, and clears the matching has... flag
    // for each. Example: {CAMERA, READ_SMS} with only CAMERA denied and declared gives {CAMERA}.
    // It returns null when none remain or on any exception, and a permission listed twice appears
    // twice.
    public static String[] getListPermissionRealRequest(String[] arrayPermission) {
        List<String> listPermsToRequest = new ArrayList<>();
        try {
            for (String permission : arrayPermission) {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals("android.permission.READ_PHONE_STATE") && hasInManifest("android.permission.READ_PHONE_STATE")) {
                        listPermsToRequest.add("android.permission.READ_PHONE_STATE");
                        hasPhonePermission = false;
                    }
                    if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && hasInManifest("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        listPermsToRequest.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        hasStoragePermission = false;
                    }
                    if (permission.equals("android.permission.READ_EXTERNAL_STORAGE") && hasInManifest("android.permission.READ_EXTERNAL_STORAGE")) {
                        listPermsToRequest.add("android.permission.READ_EXTERNAL_STORAGE");
                        hasReadStoragePermission = false;
                    }
                    if (permission.equals("android.permission.ACCESS_COARSE_LOCATION") && hasInManifest("android.permission.ACCESS_COARSE_LOCATION")) {
                        listPermsToRequest.add("android.permission.ACCESS_COARSE_LOCATION");
                        hasLocationPermission = false;
                    }
                    if (permission.equals("android.permission.SEND_SMS") && hasInManifest("android.permission.SEND_SMS")) {
                        listPermsToRequest.add("android.permission.SEND_SMS");
                        hasSendSmsPermission = false;
                    }
                    if (permission.equals("android.permission.READ_SMS") && hasInManifest("android.permission.READ_SMS")) {
                        listPermsToRequest.add("android.permission.READ_SMS");
                        hasReadSmsPermission = false;
                    }
                    if (permission.equals("android.permission.RECEIVE_SMS") && hasInManifest("android.permission.RECEIVE_SMS")) {
                        listPermsToRequest.add("android.permission.RECEIVE_SMS");
                        hasReceiveSmsPermission = false;
                    }
                    if (permission.equals("android.permission.GET_ACCOUNTS") && hasInManifest("android.permission.GET_ACCOUNTS")) {
                        listPermsToRequest.add("android.permission.GET_ACCOUNTS");
                        hasAccountsPermission = false;
                    }
                    if (permission.equals("android.permission.CAMERA") && hasInManifest("android.permission.CAMERA")) {
                        listPermsToRequest.add("android.permission.CAMERA");
                        hasCameraPermission = false;
                    }
                }
            }
            if (listPermsToRequest.size() > 0) {
                return listPermsToRequest.toArray(new String[listPermsToRequest.size()]);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Null input allows the request. Otherwise it refuses as soon as it finds a permission that is
    // not granted, whose flag is 0, that has game_permission_denied saved as true in a preference
    // file named after the permission itself, and for which the activity says no rationale is due.
    // Any exception allows the request.
    public static boolean canRequestPermissionContinue(String[] arrayPermission) {
        if (arrayPermission == null) {
            return true;
        }
        try {
            for (String strPermission : arrayPermission) {
                if (getActivity().checkSelfPermission(strPermission) != PackageManager.PERMISSION_GRANTED && ((strPermission.equals("android.permission.READ_PHONE_STATE") && phonePermissionFlag == 0) || (strPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && storagePermissionFlag == 0) || (strPermission.equals("android.permission.READ_EXTERNAL_STORAGE") && readStoragePermissionFlag == 0) || (strPermission.equals("android.permission.ACCESS_COARSE_LOCATION") && locationPermissionFlag == 0) || (strPermission.equals("android.permission.SEND_SMS") && sendSmsPermissionFlag == 0) || (strPermission.equals("android.permission.READ_SMS") && readSmsPermissionFlag == 0) || (strPermission.equals("android.permission.RECEIVE_SMS") && receiveSmsPermissionFlag == 0) || (strPermission.equals("android.permission.GET_ACCOUNTS") && accountsPermissionFlag == 0) || (strPermission.equals("android.permission.CAMERA") && cameraPermissionFlag == 0))) {
                    boolean deniedBefore = getPreferenceBoolean("game_permission_denied", false, strPermission);
                    if (!getActivity().shouldShowRequestPermissionRationale(strPermission) && deniedBefore) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    // Counts entries equal to READ_PHONE_STATE or SEND_SMS and is true only when the total is
    // exactly 2. So {READ_PHONE_STATE, SEND_SMS} is true, a list with READ_PHONE_STATE twice is
    // also true, and a third match makes it false.
    public static boolean haveSMSAndPhoneInRequest(String[] arrayPermission) {
        int count = 0;
        for (int i = 0; i < arrayPermission.length; i++) {
            if (arrayPermission[i].equals("android.permission.READ_PHONE_STATE")) {
                count++;
            }
            if (arrayPermission[i].equals("android.permission.SEND_SMS")) {
                count++;
            }
        }
        if (count == 2) {
            return true;
        }
        return false;
    }

    public static void checkAndRequestPermission(String permission) {
        checkAndRequestPermission(new String[]{permission}, getActivity());
    }

    public static void checkAndRequestPermission(String permission, Activity context) {
        checkAndRequestPermission(new String[]{permission}, context);
    }

    public static void checkAndRequestPermission(String permission, Activity context, boolean forceRequest) {
        checkAndRequestPermission(new String[]{permission}, context, forceRequest);
    }

    public static void checkAndRequestPermission(String[] arrayPermission) {
        checkAndRequestPermission(arrayPermission, getActivity());
    }

    // Each shorter overload ends here, then in the three-argument form with forceRequest false
    // unless it was given.
    public static void checkAndRequestPermission(String[] arrayPermission, Activity context) {
        checkAndRequestPermission(arrayPermission, context, false);
    }

    // On API 23 and later, it records in smsAndPhonePermissionRequested whether phone and SMS are
    // both asked for (true when forced), then narrows the list. If no request is pending and the
    // narrowed list may be asked, it launches GamePermission and holds the calling thread until
    // the pending flag clears. Below API 23 every flag is set true.
    public static void checkAndRequestPermission(String[] arrayPermission, Activity context, boolean forceRequest) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (forceRequest) {
                smsAndPhonePermissionRequested = true;
            } else {
                smsAndPhonePermissionRequested = haveSMSAndPhoneInRequest(arrayPermission);
            }
            String[] listRealPermsRequest = getListPermissionRealRequest(arrayPermission);
            if (!permissionRequestPending) {
                if (listRealPermsRequest != null && canRequestPermissionContinue(listRealPermsRequest)) {
                    permissionRequestPending = true;
                    // GamePermission gets the narrowed list under the extra "permission", and
                    // request code 60 marks this request when its result comes back.
                    Intent intent = new Intent(context, GamePermission.class);
                    intent.putExtra("permission", listRealPermsRequest);
                    context.startActivityForResult(intent, 60);
                    // Block until the permission screen clears the pending flag.
                    while (permissionRequestPending) {
                        try {
                            // Polls every 500 ms; an interrupt is ignored and polling goes on.
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
        hasPhonePermission = true;
        hasLocationPermission = true;
        hasStoragePermission = true;
        hasReadStoragePermission = true;
        hasSendSmsPermission = true;
        hasReadSmsPermission = true;
        hasReceiveSmsPermission = true;
        hasAccountsPermission = true;
        hasCameraPermission = true;
    }

    // All preference and resource access in this class goes through this context. It can be null
    // before SUtils holds one, which getDeviceId and getAndroidId check.
    public static Context getContext() {
        return SUtils.getApplicationContext();
    }

    // Used for link properties, dialogs, permission checks and the marketing-site preference, so
    // those calls need an activity.
    public static Activity getActivity() {
        return SUtils.getActivity();
    }

    // The result names the per-game preference files used for the injected values, the gates and
    // the country; it returns "" on failure.
    public static String getGameName() {
        try {
            String package_name = getContext().getPackageName();
            if (package_name.indexOf("com.solsatra.android.") == -1) {
                return package_name;
            }
            // Strips the 21-character "com.solsatra.android." prefix:
            // "com.solsatra.android.GloftAN2P" gives "GloftAN2P". Other names are returned whole.
            return package_name.substring(21);
        } catch (Exception e) {
            return "";
        }
    }

    // Takes three steps: the cached field; otherwise the shared value HDIDFV, decrypted with
    // spaces removed, with its version read from HDIDFVVersion; otherwise Device.getHDIDFV. A
    // non-empty value from Device is encrypted and stored back with its version for the next
    // launch. A decryption failure counts as empty and moves on to Device, and "" comes back when
    // every step is empty.
    public static synchronized String getHDIDFV(Context context) {
        if (hdidfv != null && hdidfv.length() > 0) {
            return hdidfv;
        }
        hdidfv = DataSharing.getSharedValue("HDIDFV");
        try {
            if (!TextUtils.isEmpty(hdidfv)) {
                hdidfv = AESEncrypter.decrypt(hdidfv).replaceAll(" ", "");
            }
        } catch (Exception ex) {
            hdidfv = "";
        }
        if (!TextUtils.isEmpty(hdidfv)) {
            hdidfvVersion = DataSharing.getSharedValue("HDIDFVVersion");
            return hdidfv;
        }
        hdidfv = Device.getHDIDFV();
        hdidfvVersion = Device.getHDIDFVVersion();
        if (!TextUtils.isEmpty(hdidfv)) {
            DataSharing.setSharedValue("HDIDFV", AESEncrypter.crypt(hdidfv));
            DataSharing.setSharedValue("HDIDFVVersion", hdidfvVersion);
        }
        if (!TextUtils.isEmpty(hdidfv)) {
            return hdidfv;
        }
        return "";
    }

    // The synchronized method and the inner block use the same class monitor, so the nested lock
    // simply re-enters it.
    public static synchronized String getHDIDFV() {
        String hdidfv;
        synchronized (UtilsWrapper.class) {
            hdidfv = getHDIDFV(getContext());
        }
        return hdidfv;
    }

    // Ages under 13 are stored as "0", and 13 and up keep the given text: "12" gives "0", "30"
    // stays "30". "0" differs from "-1", so links then carry user_age=0. Non-numeric text throws
    // NumberFormatException and leaves userAge as it was.
    public static void setUserAge(String age) {
        int ageValue = Integer.parseInt(age);
        if (ageValue >= 13) {
            userAge = age;
        } else {
            userAge = "0";
        }
    }

    public static String getUserAge() {
        return userAge;
    }

    public static void setUserGender(String gender) {
        userGender = gender;
    }

    public static String getUserGender() {
        return userGender;
    }

    // needUpdate picks the store: true reads the shared value AgeGate, false reads the AgeGate
    // entry in the game's own preference file. The text is decrypted and its spaces removed, and
    // empty or undecryptable text gives -1. Other text is parsed as an int, and non-numeric text
    // throws NumberFormatException to the caller.
    public static synchronized int getAgeGate(Context context, boolean needUpdate) {
        int ageGate;
        synchronized (UtilsWrapper.class) {
            if (needUpdate) {
                ageGateValue = DataSharing.getSharedValue("AgeGate");
            } else {
                ageGateValue = getPreferenceString("AgeGate", "", getGameName());
            }
            try {
                if (!TextUtils.isEmpty(ageGateValue)) {
                    ageGateValue = AESEncrypter.decrypt(ageGateValue).replaceAll(" ", "");
                }
            } catch (Exception e) {
                ageGateValue = "";
            }
            if (TextUtils.isEmpty(ageGateValue)) {
                ageGate = -1;
            } else {
                ageGate = Integer.parseInt(ageGateValue);
            }
        }
        return ageGate;
    }

    // Passes needUpdate through; the no-argument form below always reads the shared store.
    public static synchronized int getAgeGate(boolean needUpdate) {
        return getAgeGate(getContext(), needUpdate);
    }

    public static synchronized int getAgeGate() {
        int ageGate;
        synchronized (UtilsWrapper.class) {
            ageGate = getAgeGate(getContext(), true);
        }
        return ageGate;
    }

    // Integer.toString never yields an empty string, so the check always passes. The encrypted
    // text goes to the shared AgeGate value when needUpdate is true, otherwise into the game's
    // preferences; 18 is stored as the encrypted text "18".
    public static synchronized void setAgeGate(Context context, int ageGate, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            String ageGateStr = Integer.toString(ageGate);
            if (!TextUtils.isEmpty(ageGateStr)) {
                if (needUpdate) {
                    DataSharing.setSharedValue("AgeGate", AESEncrypter.crypt(ageGateStr));
                } else {
                    setPreference("AgeGate", AESEncrypter.crypt(ageGateStr), getGameName());
                }
            }
        }
    }

    public static synchronized void setAgeGate(int ageGate, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            setAgeGate(getContext(), ageGate, needUpdate);
        }
    }

    public static synchronized void setAgeGate(int ageGate) {
        synchronized (UtilsWrapper.class) {
            setAgeGate(getContext(), ageGate, true);
        }
    }

    // Same scheme as getAgeGate under the key GenderGate: -1 when nothing usable is stored,
    // otherwise the parsed int.
    public static synchronized int getGenderGate(Context context, boolean needUpdate) {
        int genderGate;
        synchronized (UtilsWrapper.class) {
            if (needUpdate) {
                genderGateValue = DataSharing.getSharedValue("GenderGate");
            } else {
                genderGateValue = getPreferenceString("GenderGate", "", getGameName());
            }
            try {
                if (!TextUtils.isEmpty(genderGateValue)) {
                    genderGateValue = AESEncrypter.decrypt(genderGateValue).replaceAll(" ", "");
                }
            } catch (Exception e) {
                genderGateValue = "";
            }
            if (TextUtils.isEmpty(genderGateValue)) {
                genderGate = -1;
            } else {
                genderGate = Integer.parseInt(genderGateValue);
            }
        }
        return genderGate;
    }

    // Passes needUpdate through; the no-argument form below always reads the shared store.
    public static synchronized int getGenderGate(boolean needUpdate) {
        return getGenderGate(getContext(), needUpdate);
    }

    public static synchronized int getGenderGate() {
        int genderGate;
        synchronized (UtilsWrapper.class) {
            genderGate = getGenderGate(getContext(), true);
        }
        return genderGate;
    }

    // Same scheme as setAgeGate under the key GenderGate; the encrypted text overwrites any
    // earlier value in the chosen store.
    public static synchronized void setGenderGate(Context context, int genderGate, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            String genderGateStr = Integer.toString(genderGate);
            if (!TextUtils.isEmpty(genderGateStr)) {
                if (needUpdate) {
                    DataSharing.setSharedValue("GenderGate", AESEncrypter.crypt(genderGateStr));
                } else {
                    setPreference("GenderGate", AESEncrypter.crypt(genderGateStr), getGameName());
                }
            }
        }
    }

    public static synchronized void setGenderGate(int genderGate, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            setGenderGate(getContext(), genderGate, needUpdate);
        }
    }

    public static synchronized void setGenderGate(int genderGate) {
        synchronized (UtilsWrapper.class) {
            setGenderGate(getContext(), genderGate, true);
        }
    }

    // Example: the unset -1 gives 1, 0 gives 0 and any other value gives 1. The value is sent as
    // google_optout in every link.
    public static int getGoogleAdIdStatus() {
        return googleAdIdOptOut == 0 ? 0 : 1;
    }

    // Stores the context used by the country, locale, language and SIM lookups and by the system
    // APK scan. getAppProperty(String) uses it only when it is an Activity.
    public static void setContext(Context context) {
        appContext = context;
    }

    // Returns "" without a context, for a null ID, for the one fixed ID excluded below, or for an
    // ID shorter than 15 characters.
    public static String getAndroidId() {
        if (getContext() == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), "android_id");
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            return "";
        }
        return androidId;
    }

    // Language code from appContext's configuration, such as "en"; failing that, the default
    // locale's language, then "XX".
    public static String getDeviceLanguage() {
        try {
            String language = appContext.getResources().getConfiguration().locale.getLanguage();
            if (language != null && language.length() != 0) {
                return language;
            }
        } catch (Exception e) {
        }
        try {
            String defaultLanguage = Locale.getDefault().getLanguage();
            if (defaultLanguage == null || defaultLanguage.length() == 0) {
                return "XX";
            }
            return defaultLanguage;
        } catch (Exception e) {
            return "XX";
        }
    }

    public static String getGameLanguage() {
        return gameLanguages[languageIndex];
    }

    // Matches case-insensitively after mapping "es" to "sp": "fr" gives index 2, "es" gives 4 and
    // "ES_LATAM" gives 22. No match falls back to index 0 (EN). The chosen code is saved under
    // save_game_language in a preference file named after the package.
    public static void setGameLanguage(String lang) {
        if (lang.equalsIgnoreCase("es")) {
            lang = "sp";
        }
        languageIndex = 0;
        int count = 0;
        while (true) {
            if (count >= gameLanguages.length) {
                setPreference("save_game_language", gameLanguages[0], getContext().getPackageName());
                return;
            } else if (gameLanguages[count].equalsIgnoreCase(lang)) {
                languageIndex = count;
                setPreference("save_game_language", gameLanguages[count], getContext().getPackageName());
                return;
            } else {
                count++;
            }
        }
    }

    public static int getGameLanguageIndex() {
        return languageIndex;
    }

    // context and needUpdate do not change where the value goes. A non-empty country is encrypted
    // and saved under CountryOfFirstLaunch in the game's preference file, and each call overwrites
    // the earlier value.
    public static synchronized void setCountryOfFirstLaunch(Context context, String country, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            if (!TextUtils.isEmpty(country)) {
                setPreference("CountryOfFirstLaunch", AESEncrypter.crypt(country), getGameName());
            }
        }
    }

    public static synchronized void setCountryOfFirstLaunch(String country, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            setCountryOfFirstLaunch(getContext(), country, needUpdate);
        }
    }

    public static synchronized void setCountryOfFirstLaunch(String country) {
        synchronized (UtilsWrapper.class) {
            setCountryOfFirstLaunch(getContext(), country, true);
        }
    }

    // Reads and decrypts that entry and removes its spaces. A missing, empty or undecryptable
    // entry gives "", and needUpdate does not change the source.
    public static synchronized String getCountryOfFirstLaunch(Context context, boolean needUpdate) {
        synchronized (UtilsWrapper.class) {
            countryOfFirstLaunch = getPreferenceString("CountryOfFirstLaunch", "", getGameName());
            try {
                if (!TextUtils.isEmpty(countryOfFirstLaunch)) {
                    countryOfFirstLaunch = AESEncrypter.decrypt(countryOfFirstLaunch).replaceAll(" ", "");
                }
            } catch (Exception e) {
                countryOfFirstLaunch = "";
            }
            if (TextUtils.isEmpty(countryOfFirstLaunch)) {
                return "";
            }
            return countryOfFirstLaunch;
        }
    }

    // Uses the application context from getContext().
    public static synchronized String getCountryOfFirstLaunch(boolean needUpdate) {
        return getCountryOfFirstLaunch(getContext(), needUpdate);
    }

    // Same result as the other overloads; the true flag has no effect on the read.
    public static synchronized String getCountryOfFirstLaunch() {
        String country;
        synchronized (UtilsWrapper.class) {
            country = getCountryOfFirstLaunch(getContext(), true);
        }
        return country;
    }
}
