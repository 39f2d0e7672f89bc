/*
 * Reads the app's feature switches, endpoints and consent settings from two encrypted JSON assets
 * into static fields, which the static getters then return. load parses the default asset first
 * and the regular asset second. A key present in the regular file therefore overwrites the default
 * value, while a key it lacks keeps the default. After the regular pass, further load calls do
 * nothing, so the values stay fixed for the process. Before load, every getter returns its field
 * initialiser.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

import android.content.Context;

import org.json.JSONObject;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.util.ConfigCipher;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

public class FeatureConfig {

    public static String logTag = "FeatureConfig";
    private static String configVersion = "";
    private static boolean updatingEnabled = false;
    private static String updatingApi = "";
    private static boolean drmEnabled = false;
    private static String drmApi = "";
    private static boolean subscriptionEnabled = false;
    private static String subscriptionApi = "";
    private static boolean trackingEnabled = false;
    private static String trackingType = "";
    private static String trackingHost = "";
    private static boolean hasTimeControl = false;

    public static final String configVersionKey = "config_version";
    public static final String updatingKey = "updating";
    public static final String drmKey = "drm";
    public static final String subscriptionKey = "subscription";
    public static final String trackingKey = "tracking";
    public static final String leaderboardKey = "leaderboard";

    /**
     * Set only at the end of the regular (non-default) pass, even when that pass failed to parse.
     * The default pass never sets it, so within one load both passes run, and a later load skips
     * both.
     */
    private static boolean loaded = false;
    private static boolean leaderboardEnabled = false;
    private static String leaderboardApi = "";

    private static boolean consentRequired = false;
    /**
     * Used as-is when the consent node lacks check_interval; the same holds for
     * consentTtlOnFailure with 1440.
     */
    private static int consentCheckInterval = 60;
    private static String consentApi = "";
    private static int consentTtlOnFailure = 1440;

    public static final String enableKey = "enable";
    public static final String apiKey = "api";
    public static final String trackingTypeKey = "tracking_type";
    public static final String trackingHostKey = "tracking_host";
    public static final String hasTimeControlKey = "has_time_control";

    public static final String glotKey = "glot";
    public static final String titanKey = "titan";

    public static String getConfigVersion() {
        AppLog.logInfo(logTag, "getConfigVersion: " + configVersion);
        return configVersion;
    }

    // Parses the default config first, then the regular config on top of it
    public synchronized static void load(Context context) {
        parseConfig(context, true);
        parseConfig(context, false);
    }

    /**
     * isDefault selects which asset to read and whether the loaded flag is set afterwards; each
     * pass only writes fields whose keys appear in that file.
     */
    private static void parseConfig(Context context, boolean isDefault) {

        if (!loaded) {
            String path = isDefault ? AppConstants.featureConfigDefaultFile : AppConstants.featureConfigFile;
            // The application context is used, so a short-lived activity context passed in is not
            // what reaches the asset reader.
            byte[] featureConfigData = AssetLoader.readBytes(context.getApplicationContext(), path);

            if (featureConfigData == null) {
                AppLog.logNotice(logTag, String.format("Cannot read '%s' files.", path));
            }

            // A failed read goes on as empty text, which fails to parse below.
            String featureConfigValue = featureConfigData == null ? "" : new String(featureConfigData);

            // The asset bytes are text that ConfigCipher decrypts with the configPassword
            // constant; the result is taken as the JSON document.
            featureConfigValue = ConfigCipher.getInstance().decrypt(featureConfigValue, AppConstants.configPassword);

            AppLog.logInfo(logTag, "Json config value: " + featureConfigValue);

            try {
                // Text that is not a JSON object throws here and jumps to the catch, so this pass
                // changes no field.
                JSONObject featureConfigObject = new JSONObject(featureConfigValue);

                if (featureConfigObject.has(configVersionKey)) {
                    configVersion = featureConfigObject.getString(configVersionKey);
                }

                if (featureConfigObject.has(updatingKey)) {
                    // getJSONObject throws when the value is not an object. That aborts the rest
                    // of this pass, so every later section (drm, subscription, tracking, time
                    // control, leaderboard) keeps its earlier values.
                    JSONObject updatingNode = featureConfigObject.getJSONObject(updatingKey);
                    if (updatingNode.has(enableKey)) {
                        // optBoolean yields false for a value that is neither a boolean nor the
                        // text "true". A value such as "yes" therefore turns the feature off
                        // instead of keeping the default.
                        updatingEnabled = updatingNode.optBoolean(enableKey);
                    }
                    if (updatingNode.has(apiKey)) {
                        String updatingAPI = updatingNode.getString(apiKey);
                        // The endpoint replaces the field only if java.net.URL can parse it. A
                        // string with no scheme fails that check, so the value from the default
                        // pass (or "") stays.
                        if (InputValidator.getInstance().isUrl(updatingAPI)) {
                            updatingApi = updatingAPI;
                        }
                    }
                }

                if (featureConfigObject.has(drmKey)) {
                    JSONObject drmNode = featureConfigObject.getJSONObject(drmKey);
                    if (drmNode.has(enableKey)) {
                        drmEnabled = drmNode.optBoolean(enableKey);
                    }
                    if (drmNode.has(apiKey)) {
                        String drmAPI = drmNode.getString(apiKey);
                        if (InputValidator.getInstance().isUrl(drmAPI)) {
                            drmApi = drmNode.getString(apiKey);
                        }
                    }
                }

                if (featureConfigObject.has(subscriptionKey)) {
                    JSONObject subscriptionNode = featureConfigObject
                            .getJSONObject(subscriptionKey);
                    if (subscriptionNode.has(enableKey)) {
                        subscriptionEnabled = subscriptionNode.optBoolean(enableKey);
                    }
                    if (subscriptionNode.has(apiKey)) {
                        String subscriptionAPI = subscriptionNode.getString(apiKey);
                        if (InputValidator.getInstance().isUrl(subscriptionAPI)) {
                            subscriptionApi = subscriptionAPI;
                        }
                    }
                }

                if (featureConfigObject.has(trackingKey)) {
                    JSONObject trackingNode = featureConfigObject
                            .getJSONObject(trackingKey);
                    if (trackingNode.has(enableKey)) {
                        trackingEnabled = trackingNode.optBoolean(enableKey);
                    }

                    if (trackingNode.has(trackingTypeKey)) {
                        // Stored without any check. isTitan and AppConstants.configureStore
                        // compare it case-insensitively against "titan" and "kids".
                        trackingType = trackingNode.getString(trackingTypeKey);
                    }

                    if (trackingNode.has(trackingHostKey)) {
                        String host = trackingNode.getString(trackingHostKey);
                        if (InputValidator.getInstance().isUrl(host)) {
                            trackingHost = host;
                        }
                    }

                    // Consent settings are read only from inside the tracking node; a top-level
                    // "consent" key is ignored.
                    if (trackingNode.has("consent")) {
                        JSONObject consentNode = trackingNode.getJSONObject("consent");
                        if (consentNode.has("required")) {
                            consentRequired = consentNode.optBoolean("required");
                        }
                        if (consentNode.has("check_interval")) {
                            // optInt returns 0 for a non-numeric value, so "check_interval": "abc"
                            // sets 0, not 60.
                            consentCheckInterval = consentNode.optInt("check_interval");
                        }
                        if (consentNode.has("api")) {
                            String consentAPI = consentNode.getString("api");
                            if (InputValidator.getInstance().isUrl(consentAPI)) {
                                consentApi = consentAPI;
                            }
                        }
                        if (consentNode.has("ttl_on_failure")) {
                            consentTtlOnFailure = consentNode.optInt("ttl_on_failure");
                        }
                    }
                }

                if (featureConfigObject.has(hasTimeControlKey)) {
                    // A top-level boolean, not a node with an enable key like the other features.
                    hasTimeControl = featureConfigObject.optBoolean(hasTimeControlKey);
                }

                if (featureConfigObject.has(leaderboardKey)) {
                    JSONObject leaderboardNode = featureConfigObject
                            .getJSONObject(leaderboardKey);
                    if (leaderboardNode.has(enableKey)) {
                        leaderboardEnabled = leaderboardNode.optBoolean(enableKey);
                    }
                    if (leaderboardNode.has(apiKey)) {
                        // Stored as given, without the isUrl check the other api values go
                        // through.
                        leaderboardApi = leaderboardNode.getString(apiKey);
                    }
                }
            } catch (Exception e) {
                // After logging, the pass continues to the flag below, so a regular file that
                // fails to parse is never read again in this process.
                AppLog.logInfo(logTag, "Parse feature config json FAIL!!!");
                AppLog.logException(e);
            }

            if (!isDefault) {
                loaded = true;
            }
            // Drops the shared validator after each pass; the next getInstance builds a new one
            // and compiles its patterns again.
            InputValidator.resetInstance();
        }
    }

    public static boolean hasUpdating() {
        AppLog.logInfo(logTag, "hasUpdating: " + updatingEnabled);
        return updatingEnabled;
    }

    public static String getUpdatingAPI() {
        AppLog.logInfo(logTag, "getUpdatingAPI: " + updatingApi);
        return updatingApi;
    }

    public static boolean hasDRM() {
        AppLog.logInfo(logTag, "hasDRM: " + drmEnabled);
        return drmEnabled;
    }

    public static String getDRMAPI() {
        AppLog.logInfo(logTag, "getDRMAPI: " + drmApi);
        return drmApi;
    }

    public static boolean hasSubscription() {
        AppLog.logInfo(logTag, "hasSubscription: " + subscriptionEnabled);
        return subscriptionEnabled;
    }

    public static String getSubscriptionAPI() {
        AppLog.logInfo(logTag, "getSubscriptionAPI: " + subscriptionApi);
        return subscriptionApi;
    }

    public static boolean hasTracking() {
        AppLog.logInfo(logTag, "hasTracking: " + trackingEnabled);
        return trackingEnabled;
    }

    public static boolean isTitan() {
        // Case-insensitive comparison with titanKey; an empty tracking type gives false.
        return trackingType.equalsIgnoreCase(titanKey);
    }

    public static String getTrackingType() {
        return trackingType;
    }

    public static String getTrackingHost() {
        AppLog.logInfo(logTag, "getTrackingHost: " + trackingHost);
        return trackingHost;
    }

    public static boolean hasTimeControl() {
        AppLog.logInfo(logTag, "hasTimeControl: " + hasTimeControl);
        return hasTimeControl;
    }

    public static boolean hasLeaderboard() {
        AppLog.logInfo(logTag, "hasLeadboard: " + leaderboardEnabled);
        return leaderboardEnabled;
    }

    public static String getLeaderboardAPI() {
        AppLog.logInfo(logTag, "getLeadboardAPI: " + leaderboardApi);
        return leaderboardApi;
    }

    /**
     * The consent getters return their values without logging, unlike the feature getters above.
     */
    public static boolean isConsentRequired() {
        return consentRequired;
    }

    public static int getConsentCheckInterval() {
        return consentCheckInterval;
    }

    public static String getConsentApi() {
        return consentApi;
    }

    public static int getConsentTtlOnFailure() {
        return consentTtlOnFailure;
    }

}
