package com.solsatra.android.GloftAN2P.solsatra.net;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

/**
 * Fetches the device's global id (GDID) from the server and keeps a copy in a local file as
 * fallback. Work is driven by repeated update() calls and nothing blocks. The static flags are
 * shared by all instances, so only the first initialize() in a process sends a request.
 */
public class GlobalDeviceIdManager {

    public static final int STATUS_OK = 0;
    public static final int ERR_HTTP_ERROR = -14;
    public static final int ERR_ALREADY_STARTED = -23;

    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_EXPECTATION_FAILED = 417;

    public static final int ERR_NETWORK_START = 700;
    public static final int ERR_NETWORK_CONNECT = 701;


    // States
    public static final int STATE_REQUEST_GDID = 8001;

    // Retry delays limits
    public static final int MAX_RETRY_DELAY = 300;							// Maximum retry delay
    /**
     * The delay starts at 15 and grows by 5 before each server-error retry. Once it reaches 300,
     * no more retries are made: at most 57 retries, at delays 15 to 295. Units are those of the
     * now value passed to update().
     */
    public static final int DEFAULT_RETRY_DELAY = 15;						// Initial retry delay
    public static final int RETRY_DELAY_STEP = 5;							// Retry delay increment

    public static final int PHASE_IDLE = 0;
    public static final int PHASE_WAITING = 1;
	
    static boolean initialized = false;
    static boolean initStarted = false;
    static int retryDelay = DEFAULT_RETRY_DELAY;


    private int requestPhase;
    private int pendingState;
    private long lastRequestTime;
    private String clientId;

    String baseUrl;
    int lastResult;

    private GlotSession deviceInfo;

    HttpRequestTask request = null;

    private String deviceType = "", deviceVersion = "", androidId = "", serialNumber = "",
                hardwareId = "", imei = "", macAddress = "", gdid = "";

    boolean requestPending = false; 	// True when a request needs to be sent/performed/finalized
    boolean gdidReady = false; 	        // True after the client has the GDID
    boolean retryPending = false; 	    // True when a next retry request is scheduled after a transitory error
    boolean infoLoaded = false;

    private boolean canLoadLocal = true;

    public static final String gdidFileName = "glot_gdid";

    /**
     * Returns true while the retry delay since the last request has not yet passed, based on passed current timestamp
     */
    private boolean isWithinRetryDelay(long now) {
        long timeSinceLast = now - lastRequestTime;
        return timeSinceLast < retryDelay;
    }

    /**
     * Inspects HTTP error status code to decide on retry strategy - and if to retry or not
     */
    private void handleResponseCode(int responseCode, long now) {
        // 409 always discards the held GDID, and 417 does so only when one is already held. Both
        // skip the delay check and retry at once. Any code outside 500–599, including 0 when no
        // response was read, ends retrying. A 5xx waits until the delay has passed.
        if (responseCode == HTTP_CONFLICT || (responseCode == HTTP_EXPECTATION_FAILED && gdidReady)) {
            // Conflict: drop our local GDID, ask for a new one
            gdid = "";
            gdidReady = false;
        } else if (responseCode < 500 || responseCode >= 600) {
            // HTTP error other than a server error: no further retries
            retryPending = false;
            return;
        } else if (isWithinRetryDelay(now)) {
            // If retry not due yet, then stop now
            return;
        }

        // All set for retrying this request
        retryPending = false;
        // At the cap nothing is retried, and retryPending is already false.
        if (retryDelay < MAX_RETRY_DELAY) {
            retryDelay += RETRY_DELAY_STEP; // Increase retry delay, up to a max value.
            retryIfNeeded();
        }
    }

    /**
     * Builds the assign_global_id request from the device IDs and sends it.
     */
    private void requestGdidFromServer(final String deviceType, final String deviceVersion,
                                              final String idfv, final String idfa, final String aid, final String hdidfv,
                                              final String imei, final String sn, final String mac) {

        pendingState = STATE_REQUEST_GDID;
        String url = baseUrl + "/assign_global_id/?";
        // The query starts with cid, then the fixed source, then each non-empty id in this order.
        // Example: clientId "7" and android id "a1", with the other ids empty, give
        // "cid=7&source=JavaGlot_327&device_type=android&aid=a1".
        String query = "cid=" + clientId;
        query += "&source=JavaGlot_327";
        if (deviceType != null && !deviceType.isEmpty()) {
            query += "&device_type=" + deviceType;
        }
        if (deviceVersion != null && !deviceVersion.isEmpty()) {
            query += "&device_version=" + deviceVersion;
        }
        if (idfv != null && !idfv.isEmpty()) {
            query += "&idfv=" + idfv;
        }
        if (idfa != null && !idfa.isEmpty()) {
            query += "&idfa=" + idfa;
        }
        if (aid != null && !aid.isEmpty()) {
            query += "&aid=" + aid;
        }
        if (mac != null && !mac.isEmpty()) {
            query += "&mac=" + mac;
        }
        if (hdidfv != null && !hdidfv.isEmpty()) {
            query += "&hdidfv=" + hdidfv;
        }
        if (imei != null && !imei.isEmpty()) {
            query += "&imei=" + imei;
        }
        if (sn != null && !sn.isEmpty()) {
            query += "&sn=" + sn;
        }
        sendGetRequest(url, query);
    }

    /**
     * Simple validation of input string as a valid GDID
     */
    private boolean isValidGdid(String gdid) {
        if (gdid == null) {
            StorageUtil.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, null!");
            return false;
        }

        int length = gdid.length();
        // A GDID is 1 to 20 ASCII digits: "12345" passes, while "12a4" and a 21-digit string fail.
        if (gdid.isEmpty() || length > 20) {
            StorageUtil.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, empty or too long! GDID: " + gdid);
            return false;
        }

        for (int i = 0; i < length; ++i) {
            char c = gdid.charAt(i);
            if (c < '0' || c > '9') {
                StorageUtil.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, gdid contains non numerical character! GDID: " + gdid);
                return false;
            }
        }

        return true;
    }


    /**
     * Loads device_type, device_version, android_id and hardware_id etc from device.
     * Runs only once.
     */
    private void cacheDeviceInfo() {
        // Only the first call reads deviceInfo, which initialize() must have set. Null ids become
        // "" so they are left out of the query.
        if (!infoLoaded) {
            deviceType = "android";
            deviceVersion = deviceInfo.getDeviceVersion();
            androidId = deviceInfo.getAndroidId();
            serialNumber = deviceInfo.getSerialNumber();
            hardwareId = deviceInfo.getHardwareId();
            imei = deviceInfo.getImei();
            macAddress = deviceInfo.getMacAddress();

            if (androidId == null) {
                androidId = "";
            }
            if (hardwareId == null) {
                hardwareId = "";
            }
            if (imei == null) {
                imei = "";
            }
            if (serialNumber == null) {
                serialNumber = "";
            }
            if (macAddress == null) {
                macAddress = "";
            }
            infoLoaded = true;
        }
    }

    /**
     * Callback for HTTPRequest completion, determines next app state.
     */
    private void onHttpCallback(long now) {
        // These stay 0 and null when the request is gone or still running. That path then
        // schedules a retry with result 0.
        int responseCode = 0;
        String response = null;

        // Check HTTPRequest for response
        if (request == null) {
            // Request no longer exists during callback
            StorageUtil.logDebug("********* GlobalDeviceIDManager: CallbackFunct(): m_http==null");
        } else
        if (!request.isRunning()) {
            // Extract response code
            responseCode = request.responseCode;

            // Parse json response and read the gdid
            if (request.responseText != null) {
                // HttpRequestTask stores the response body in responseText, so this parses the body
                // as JSON. The phase returns to idle only when parsing succeeds; otherwise
                // update() keeps calling this method.
                try {
                    JSONObject myJSON = new JSONObject(request.responseText);

                    if (myJSON.has("gdid")) {
                        response = myJSON.getString("gdid");
                    }
                    StorageUtil.logDebug("********* m_response **********************************: " + response);
                    StorageUtil.logDebug("********* m_http **********************************: " + request);
                    StorageUtil.logDebug("********* temp **********************************: " + myJSON.toString());
                    requestPhase = PHASE_IDLE;
                } catch (JSONException e) {
                    // Log invalid response
                    StorageUtil.logVerbose(e.toString());
                } catch (Exception e) {
                    // Log invalid response
                    StorageUtil.logVerbose(e.toString());
                }
            }

            // Necessary actions after analyzing response:
            request.reset();
            // Dropping the task lets the local-file fallback run and makes the next send create a
            // fresh task.
            request = null;
            AppLog.logNotice("GlotHTTP", "Destroyed");
        }

        // Result:
        // If we have a valid gdid, we exit
        // If no gdid and no current request to get one, try to load local cache
        // If local cache fails or request fails, retry pending

        boolean retry = true;

        switch (pendingState) {
            case STATE_REQUEST_GDID:
                if (response != null && isValidGdid(response)) {
                    gdid = response;
                    gdidReady = true;
                    requestPending = false;
                    retry = false;
                    // Saved so a later run can fall back to it when the server gives no valid
                    // GDID.
                    saveGdidToFile();
                }
                else {
                    // The cached file is tried only once the request is gone, and never again
                    // after one failed load.
                    if (request == null && canLoadLocal) {
                        if (loadGdidFromFile()) {
                            gdidReady = true;
                            requestPending = false;
                            retry = false;
                            StorageUtil.logDebug("********* GlobalDeviceIDManager: CallbackFunct(): load from local success!");
                        } else {
                            canLoadLocal = false;
                        }
                    }
                }

                // handleResponseCode() uses these values on the next update().
                if (retry) {
                    gdidReady = false;
                    lastResult = responseCode; // Store to use on next retry
                    lastRequestTime = now;
                    retryPending = true;
                }
                break;

            default:
                // Invalid state
                break;
        }
    }

    /**
     * Requests the GDID again if a request is pending and no GDID is known yet.
     */
    private void retryIfNeeded() {
        if (requestPending) {
            // Check simple logic on what to retry
            if (!gdidReady && gdid.equals("")) {
                requestGdid();
                return;
            }
        }
    }

/**
     * Requests a new GDID for the device, based on its IDs.
     */
    private int requestGdid() {
        // Prepare and load device info strings to use on backend
        cacheDeviceInfo();

        // Create and send request to backend
        requestGdidFromServer(deviceType, deviceVersion, "", "", androidId, hardwareId, imei, serialNumber, macAddress);

        return 0;
    }

    /**
     * Attempts to create a http request.
     *
     */
    private int createHttpRequest() {
        int err = STATUS_OK;

        request = new HttpRequestTask();
        if (request != null) {
            // retryIfNeeded() resends only while requestPending is true. It is cleared once a GDID
            // is obtained.
            requestPending = true;
        } else {
            requestPending = false;
            initStarted = false;
            err = ERR_HTTP_ERROR;
        }

        return err;
    }

    /**
     * Saves the encoded GDID to file.
     */
    private void saveGdidToFile() {
        try {
            // The file holds the GlotSession encoding as bytes in the platform default charset.
            // loadGdidFromFile() reverses both steps, so the two must change together.
            String encodedGdid = deviceInfo.encodeGdid(gdid);
            byte[] bytes = encodedGdid.getBytes();
            if (!StorageUtil.saveBytes(gdidFileName, bytes)) {
                StorageUtil.logDebug("GlobalDeviceIDManager.SaveGlobalDeviceIds: cannot save '" + gdidFileName + "' file!!!");
            }
        }
        catch (Exception e) {
            StorageUtil.logException(e);
        }
    }

    private boolean loadGdidFromFile() {
        boolean success = false;
        try {
            byte[] data = StorageUtil.loadBytes(gdidFileName);
            if (data != null) {
                String encodedGdid = StorageUtil.decodeString(data, 0);
                String newGdid = deviceInfo.decodeGdid(encodedGdid);
                // A cached value must pass the same digit check as a server value.
                if (isValidGdid(newGdid)) {
                    gdid = newGdid;
                    success = true;
                }
            }
            else {
                StorageUtil.logDebug("GlobalDeviceIDManager.LoadGlobalDeviceIds: data == null!!!");
            }
        }
        catch (Exception e) {
            StorageUtil.logException(e);
        }

        return success;
    }

    /**
     * Inits all parameters, requires a device info object.
     */
    public int initialize(GlotSession deviceInfo, String clientId, String baseUrl) {
        // baseUrl and deviceInfo are replaced on every call, but clientId only on the first. Later
        // calls return STATUS_OK without sending.
        this.baseUrl = baseUrl;
        this.deviceInfo = deviceInfo;
        int err = STATUS_OK;

        if (!initialized) {
            if (initStarted) {
                err = ERR_ALREADY_STARTED;
            } else {
                initStarted = true;
                this.clientId = clientId;

                // Attempt to create http request (logic starts at State_RequestGDID)
                err = createHttpRequest();

                // clientId must be set first, since it leads the query.
                requestGdid();

                initialized = true;
            }
        }

        return err;
    }

    /**
     * Runs the module pending events or actions: a scheduled retry, or the
     * handling of a finished request.
     */
    public void update(long now) {

        // A scheduled retry takes precedence over checking the request. now must use the same
        // units as the retry delays.
        if (retryPending)
            handleResponseCode(lastResult, now);
        else {
            switch (requestPhase) {
                case PHASE_WAITING:
                    onHttpCallback(now);
                    break;
                case PHASE_IDLE:
                default:
                    break;
            }
        }
    }

// NON-API METHODS AND MEMBERS:
// ============================

    /**
     * Sends a GET request with the constructed data.
     */
    protected void sendGetRequest(String address, String query) {

        // Reuses the existing task. sendByGet() ignores the call while that task is still running.
        if (request == null) {
            request = new HttpRequestTask();
        }

        requestPhase = PHASE_WAITING;
        request.sendByGet(address, query);
    }

// ACCESSOR METHODS AND MEMBERS:
// =============================

    /**
     * Module ready to perform logic (initialized)?
     */
    public boolean isInitialized() {
        return initialized;
    }

    public String getGdid() {
        return gdid;
    }
}
