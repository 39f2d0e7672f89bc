package com.solsatra.android.GloftAN2P.solsatra.Tracking;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages tracking consent according to the logic.
 * - fetches the value from the AYCE API
 * - saves it in shared values
 * - manages consent values, maintains the logic
 */
public class ConsentManager {
    /**
     * Minutes are whole minutes from integer division. Expiry uses >= validityMinutes, and the
     * stale fallback uses > maxStaleMinutes.
     */
    private final int validityMinutes;
    private final String urlTemplate;
    private final int maxStaleMinutes;

    private final static String tag = ConsentManager.class.getSimpleName();

    /**
     * Constructor - create the Consent Manager.
     * @param validityMinutes - how much time a consent value is considered valid (in minutes)
     * @param urlTemplate - the AYCE API url to fetch consent value from, with the address of the property of interest
     * @param maxStaleMinutes - tolerance (in minutes), if AYCE API fails, to return the last known consent as of
     *                        maxStaleMinutes ago; if the last consent wasn't fetched in the last minutes, then it's
     *                        assumed to be false
     */
    public ConsentManager(int validityMinutes, String urlTemplate, int maxStaleMinutes) {
        this.validityMinutes = validityMinutes;
        this.urlTemplate = urlTemplate;
        this.maxStaleMinutes = maxStaleMinutes;
    }

    /**
     * Retrieve a plain string as a response from an URL
     * @param strURL the URL to fetch
     * @return the response body
     * @throws IOException URL can't be accessed
     */
    private String fetchUrl(String strURL) throws IOException {
        URL url = new URL(strURL);

        int bytes;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] tmp = new byte[16];
        InputStream is;
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        con.setRequestProperty("Connection","close");
        con.setConnectTimeout(15000);
        con.setReadTimeout(5000);
        // Only HTTP 200 is accepted. Any other status throws a RuntimeException rather than an
        // IOException; getConsent catches both because it catches Exception.
        if (con.getResponseCode() == HttpURLConnection.HTTP_OK){
            is = con.getInputStream();
        }
        else {
            throw new RuntimeException("Response from server has problem:"+con.getResponseCode());
        }

        bytes = 0;
        // Reads in 16-byte chunks until read() returns -1 at end of stream.
        while(bytes != -1) {
            bytes = is.read(tmp, 0, 16);
            if(bytes != -1) {
                bos.write(tmp, 0, bytes);
            }
        }

        AppLog.logInfo(tag, "HTTPS: run: received [\n" + bos + "\n]");
        AppLog.logInfo(tag, "HTTPS: run: total bytes read: [" + bos.size() + "]");

        con.disconnect();

        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        return bos.toString();

    }

    /**
     * Check if the consent record is too old.
     * @param consentToCheck the ConsentRecord to check
     * @return true if the consent is too old, false otherwise
     */
    private boolean isExpired(ConsentRecord consentToCheck) {
        // Truncating division, so 119,999 ms counts as 1 minute. A stored time later than now
        // gives a negative count, which stays below validityMinutes and counts as not expired.
        long minutesElapsed = (System.currentTimeMillis() - consentToCheck.getTime()) / 60000;
        if (minutesElapsed < validityMinutes) {
            return false;
        } else {
            AppLog.logInfo(tag, "Expired consent (" + consentToCheck.getTime() + ") vs " + System.currentTimeMillis());
            return true;
        }
    }

    /**
     * Get the user's USER-ID
     * @return the user's id
     */
    private String getUserId() {
        return AppContext.getInstance().getValue("USER-ID");
    }

    /**
     * Saves to LocalStorage the value to consent.
     * @param record the actual consent and time when it was fetched.
     */
    private void saveConsent(ConsentRecord record) {
        LocalStorage.getInstance().setValue(getConsentValueKey(), String.valueOf(record.getConsent()));
        LocalStorage.getInstance().setValue(getConsentTimeKey(), String.valueOf(record.getTime()));
    }

    /**
     * Get the shared values key for the consent value.
     * @return the consent value key
     */
    private String getConsentValueKey() {
        // Both keys end with the user id, so each user id has its own cached consent. Under a
        // different id, the earlier cache is not found.
        return "AYCE_ConsentValue" + getUserId();
    }

    /**
     * Get the shared values key for the time when the consent value was fetched.
     * @return the consent time key
     */
    private String getConsentTimeKey() {
        return "AYCE_ConsentTime" + getUserId();
    }

    /**
     * Retrieves the consent from shared values.
     * @return the fetched or defined consent
     */
    private ConsentRecord loadConsent() {
        // parseBoolean yields false for null or any text other than "true". parseLong throws on a
        // null or malformed time, which getConsent treats as no cached value.
        boolean consent = Boolean.parseBoolean(LocalStorage.getInstance().getValue(getConsentValueKey()));
        long time = Long.parseLong(LocalStorage.getInstance().getValue(getConsentTimeKey()));
        AppLog.logInfo(tag, "getConsentFromSharedValues: " + consent + " " + time);
        return new ConsentRecord(consent, time);
    }

    /**
     * Retrieves the consent value(s) from AYCE API.
     * @return the fetched consent
     */
    private ConsentRecord fetchConsentFromApi() throws IOException, JSONException {
        AppLog.logInfo(tag,"Getting consent from API");

        // Throws instead of returning false, so getConsent falls back to the stored record.
        if (!DeviceHelper.getInstance().isNetworkAvailable())
            throw new RuntimeException("No connection");

        // String.replace substitutes every occurrence of the placeholder.
        String url = urlTemplate.replace("#USER_ID#", getUserId());
        AppLog.logInfo(tag,"API URL: " + url);

        String response = fetchUrl(url);
        AppLog.logInfo(tag,"Response: " + response);

        JSONObject result = new JSONObject(response);
        boolean consent;
        // A missing key means no consent. optBoolean also gives false when the value is neither a
        // boolean nor "true"/"false".
        if (result.has("solsatra_tracking")) {
            consent = result.optBoolean("solsatra_tracking");
        } else {
            consent = false;
        }
        return new ConsentRecord(consent, System.currentTimeMillis());
    }

    /**
     * Retrieves the consent value(s).
     * @return the obtained consent.
     */
    public ConsentRecord getConsent() {
        ConsentRecord record;
        try {
            //get the value from shared values
            record = loadConsent();
        } catch (Exception e) {
            AppLog.logInfo(tag, "Failed to get consent from shared values");
            //didn't find consent value in shared values
            record = new ConsentRecord(false, 0);
        }

        if (isExpired(record)) {
            //try to fetch consent from API
            try {
                record = fetchConsentFromApi();
            } catch (Exception e) {
                AppLog.logWarning(tag,"Exception during getting consent from API: "+e);
                AppLog.logFine(tag,"stack trace: ");

                // Example: validityMinutes 60, maxStaleMinutes 1440. A record 90 minutes old is
                // refetched; if the fetch fails, it is returned unchanged because 90 <= 1440.
                long minutesElapsed = (System.currentTimeMillis() - record.getTime()) / 60000;
                if (minutesElapsed > maxStaleMinutes) {
                    AppLog.logInfo(tag, "Consent was fetched too far in the past (or wasn't at all), returning false; " +
                            "(" + record.getTime() + " vs " + System.currentTimeMillis() + ")");
                    // A fresh timestamp means this false is saved and counts as valid for
                    // validityMinutes, so the API is not retried until then.
                    record = new ConsentRecord(false, System.currentTimeMillis());
                } else {
                    AppLog.logInfo(tag,"Returning last known consent");
                }
            }
            // Saved on every expired path. A stale record is rewritten with its old time, so its
            // age keeps growing toward maxStaleMinutes.
            saveConsent(record);
        }
        return record;
    }
}
