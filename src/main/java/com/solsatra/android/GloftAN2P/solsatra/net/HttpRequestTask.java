/*
 * Runs one HTTP request at a time on a background thread and leaves the status code, body text and
 * body bytes in public fields for the caller to poll. sendByGet or sendByPost stores the target,
 * clears the previous body and starts a worker thread running run(), which opens a connection
 * through HttpConnectionFactory, writes a binary-encoded body for posts, reads the reply and ends
 * in closeConnection(). Callers poll isRunning() until it turns false, and the result fields are
 * filled by then. A call made while a request is still running sends nothing: it waits up to 50 ms
 * and returns, forcing a close once the idle timeout has passed. Error reports to the optional
 * RequestCallback are limited to one per failure kind by static flags shared across instances.
 */
package com.solsatra.android.GloftAN2P.solsatra.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.http.HttpConnection;
import com.solsatra.android.GloftAN2P.solsatra.http.HttpConnectionFactory;
import com.solsatra.android.GloftAN2P.solsatra.util.Sha1Hasher;

public class HttpRequestTask implements Runnable {

    private static final boolean DEBUG = true;
    private static final String TAG = HttpRequestTask.class.getSimpleName();
    /**
     * Sent as the User-Agent header on GET requests only; being static it applies to every
     * instance, and null leaves the header out.
     */
    public static String userAgent = "GLOTv3/";
    private static final long idleTimeoutMs = NetworkConfig.WAIT_TIMEOUT_MS;

    /**
     * Shared by all instances; each flag lets one failure kind reach callback.onRequestError once,
     * until a run whose callback reports a retry count of 0 clears all three.
     */
    private static boolean reportedWriteError = false;
    private static boolean reportedConnectError = false;
    private static boolean reportedReadError = false;

    private long startTime; // Usado para calcular se está "running" tempo demais por causa de erro.

    public int responseCode;
    public String responseText;
    public long contentLength;
    public int serverDelay;
    /**
     * The body is read in chunks of this many bytes.
     */
    private final int bufferSize = 16;
    private Thread worker = null;

    private String url;
    public byte[] responseBytes;
    private String postBody;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private boolean isPost = false;
    /**
     * Both flags are volatile because the worker thread writes them while a polling thread reads
     * them or calls closeConnection().
     */
    private volatile boolean running = false;
    private volatile boolean aborted = false;
    
    public boolean hasError = false;
    public int errorCode = 0;
    public int attemptCount = 0;

    private RequestCallback callback = null;

    public HttpRequestTask() {

    }

    public HttpRequestTask(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears only the body fields; responseCode and hasError keep their values from the previous
     * run. Because closeConnection() sets aborted, callers that start a new request must clear
     * aborted after calling this.
     */
    public void reset() {
        closeConnection();
        responseText = null;
        responseBytes = null;
    }

    /**
     * Writes tag 19, then for each object tag 18 and its key count, followed by key/value pairs.
     * Inside "events" each event is preceded by tag 2. Only values under an event's "data" may be
     * encrypted, depending on GlotSession.isPlainKey().
     */
    void writeRequestBody(BinaryWriter buffer, String param) {
        JSONObject jsonObject;

        buffer.writeTag(19);
        buffer.writeTag(18);
        try {
            if (param != null) {
                jsonObject = new JSONObject(param);
            } else {
                jsonObject = new JSONObject(postBody);
            }
            buffer.writeInt(jsonObject.length(), true);

            Iterator<String> it = jsonObject.keys();

            while (it.hasNext()) {
                String key = it.next();
                buffer.writeString(key);
                // Only a top-level "events" key gets the nested event layout; every other
                // top-level value, nested objects included, goes through writeValue and is written
                // as its toString() text.
                if (key.equals("events")) {
                    try {
                        JSONArray events = jsonObject.getJSONArray("events");
                        int eventsLength = events.length();
                        buffer.writeTag(18);
                        buffer.writeInt(eventsLength, true);
                        for (int i = 0; i < eventsLength; i++) {
                            JSONObject event = events.getJSONObject(i);
                            buffer.writeTag(2);
                            buffer.writeTag(18);
                            buffer.writeInt(event.length(), true);
                            Iterator<String> iterator = event.keys();
                            while (iterator.hasNext()) {
                                String k = iterator.next();
                                buffer.writeString(k);
                                if (k.equals("data")) {
                                    JSONObject data = event.getJSONObject("data");
                                    buffer.writeTag(18);
                                    buffer.writeInt(data.length(), true);
                                    Iterator<String> iteratorData = data.keys();
                                    while (iteratorData.hasNext()) {
                                        String dk = iteratorData.next();
                                        buffer.writeString(dk);

                                        // Encryption is requested for every data key that
                                        // GlotSession does not report as plain; writeValue can
                                        // still skip it for values that carry the encrypted
                                        // prefix.
                                        writeValue(data.get(dk), buffer, !GlotSession.isPlainKey(dk));
                                    }
                                } else {
                                    writeValue(event.get(k), buffer, false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        writeValue(jsonObject.get(key), buffer, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer, Long, Float and Double are written as binary numbers; anything else is written as
     * its text. A value starting with "JavaGLOTv3Encrypted" is treated as already encrypted: the
     * prefix is cut off and the rest written plainly, so it is not encrypted twice. For example
     * "JavaGLOTv3EncryptedABC" with enc true is written as "ABC" via writeString.
     */
    void writeValue(Object obj, BinaryWriter requestBuffer, boolean enc) {

        if (obj instanceof Integer) {
            requestBuffer.writeInt(((Integer) obj).intValue(), false);
        } else if (obj instanceof Long) {
            requestBuffer.writeLong(((Long) obj).longValue());
        } else if (obj instanceof Float) {
            requestBuffer.writeFloat(((Float) obj).floatValue());
        } else if (obj instanceof Double) {
            requestBuffer.writeDouble(((Double) obj).doubleValue());
        } else {
            String dataload = obj.toString();
            boolean encrypted = false;
            if (dataload.startsWith("JavaGLOTv3Encrypted")) {
                String prefix = "JavaGLOTv3Encrypted";
                encrypted = true;
                dataload = dataload.substring(prefix.length());
            }

            if (enc && !encrypted) {
                requestBuffer.writeEncryptedString(dataload);
            } else {
                requestBuffer.writeString(dataload);
            }
        }
    }

    public void sendByGet(String url, String param) {
        // startTime is reset to 0 after every successful start, so the idle timeout is counted
        // from the first call that finds the task busy, not from when the request began. With a
        // 5000 ms timeout and a first busy call at t=4000, only a busy call after t=9000 forces
        // closeConnection().
        if (startTime == 0) startTime = System.currentTimeMillis();
        if (running) {
            try {
                long now = System.currentTimeMillis();
                if ((now - startTime) > idleTimeoutMs) {
                    startTime = 0;
                    closeConnection();
                }
                synchronized (this) {
                    // Blocks the calling thread for up to 50 ms before returning without sending.
                    this.wait(50);
                }
            } catch (Exception e) {
            }
            return;
        }
        
        startTime = 0;
        StorageUtil.logDebug("SendByGet - CONNECT TO SERVER: '" + url + param + "'");
        isPost = false;
        // reset() must come before running and aborted are set, because the closeConnection()
        // inside it sets running to false and aborted to true.
        reset();
        running = true;
        aborted = false;
        // The query is appended directly, so it must carry its own separator;
        // GlobalDeviceIdManager passes a URL that already ends in "/?".
        this.url = url + param;

        // closeConnection() sets worker to null, so this join only waits when a previous thread is
        // still referenced.
        if (worker != null) {
            try {
                worker.join();
            } catch (Exception e) {
            }
        }

        hasError = false;
        worker = new Thread(this);
        worker.start();
    }
    
    /**
     * Once aborted is set, later calls return at once, so a close from the polling thread and the
     * one in run's finally block do not run twice. Each stream is closed in its own try so a
     * failure in one does not skip the others. Clearing running and worker lets isRunning() report
     * completion and the next send start a fresh thread.
     */
    public synchronized void closeConnection() {
    	if (aborted) return;
    	
    	aborted = true;

        if (connection != null) {
            try {
                synchronized (connection) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                synchronized (connection) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
            try {
                synchronized (outputStream) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
            outputStream = null;
        }
        inputStream = null;
        connection = null;
        running = false;
        worker = null;
    	System.gc();
    }

    /**
     * Only the URL and raw body are stored here; run() encodes the body on the worker thread.
     */
    public void sendByPost(String url, String param) {
        if (startTime == 0) startTime = System.currentTimeMillis();
        if (running) {
            try {
                long now = System.currentTimeMillis();
                if ((now - startTime) > idleTimeoutMs) {
                    startTime = 0;
                    closeConnection();
                }
                synchronized (this) {
                    this.wait(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        
        startTime = 0;
        AppLog.logNotice(TAG, "SendByPost");
        StorageUtil.logDebug("SendByPost - CONNECT TO SERVER: " + url + "\t" + param);
        isPost = true;
        System.gc();
        reset();
        running = true;
        aborted = false;
        this.url = url;
        this.postBody = param;

        if (worker != null) {
            try {
                worker.join();
            } catch (Exception e) {
            }
        }

        hasError = false;
        worker = new Thread(this);
        worker.start();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        byte[] payload = null;

        // Without a URL, or without a body for a post, the run fails before any connection is
        // opened.
        if (url == null) {
            closeConnection();
            hasError = true;
            running = false;
            return;
        }

        if (isPost && postBody == null) {
            closeConnection();
            hasError = true;
            running = false;
            return;
        }

        try {
            hasError = false;
            if (aborted) {
                running = false;
                return;
            }
            
			if(isPost) {
				// Appended to the stored URL, which sendByPost resets, so each run adds it once.
				if(!FeatureConfig.isTitan()) url += "/binary";
			}
            connection = HttpConnectionFactory.open(url);
        } catch (Exception e) {
            hasError = true;
            running = false;
            StorageUtil.logDebug("[Network]: (!) Failed on open HTTP connection!");
            StorageUtil.logDebug(Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
            return;
        }

        // Resetting error report limiters
        if (callback != null) {
            // A retry count of 0 marks a new series of attempts, so the once-per-kind error
            // reports are re-enabled.
            StorageUtil.logDebug("[Retries]: " + callback.getRetryCount());
            if (callback.getRetryCount() == 0) {
                reportedWriteError = false;
                reportedConnectError = false;
                reportedReadError = false;
            }
        }
        
        try {
            connection.setHeader("Connection", "close");
            if (!isPost) {
                if (userAgent != null) {
                    connection.setHeader("User-Agent", userAgent);
                }
                // Only the global id requests built by GlobalDeviceIdManager ask for this JSON
                // mimetype header.
                if (url.contains("/assign_global_id/?")) {
                    connection.setHeader("X-GL-mimetype", "json");
                }
            }

            String contentType = "application/json";
            if (isPost) {
            	
            	// In Titan mode the request is a PUT carrying the raw JSON body as UTF-8;
            	// otherwise a POST carries the binary stream.
            	if(FeatureConfig.isTitan()) connection.setMethod("PUT");
            	else connection.setMethod("POST");

                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

                BinaryWriter writer = new BinaryWriter(arrayOutputStream);
                writeRequestBody(writer, null);

                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                StorageUtil.transferStream(arrayOutputStream, ba);
                // The non-Titan payload is a header built by PayloadEncoder from the SHA-1 of the
                // encoded body, followed by that body; the X-ETS-sha1 header then hashes the whole
                // payload, header included.
                PayloadEncoder payloadHeaderEncoder = new PayloadEncoder(Sha1Hasher.getInstance().hash(ba.toByteArray()));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                payloadHeaderEncoder.encode(new BinaryWriter(baos));
                baos.write(ba.toByteArray());

                payload = baos.toByteArray();
                
            	if(FeatureConfig.isTitan()) {
                	contentType = "application/json";
                	payload = postBody.getBytes(StandardCharsets.UTF_8);
                } else {
                	contentType = "application/gl-stream";
                	connection.setHeader("X-ETS-sha1", Sha1Hasher.getInstance().hash(payload));
                }
                
                connection.setHeader("Content-Type", contentType);
                // Content-Length is the byte count of the payload actually written, whichever mode
                // chose it.
                int len = payload.length;
                connection.setHeader("Content-Length", String.valueOf(len));

                this.outputStream = connection.getOutputStream();
                this.outputStream.write(payload, 0, len);
                this.outputStream.flush();
            } else {
                connection.setMethod("GET");
            }
        } catch (Exception e) {
            hasError = true;
            closeConnection();
            running = false;

            StorageUtil.logDebug("[Network]: (!) Failed on writing outputstream!");
            e.printStackTrace();
            if (callback != null && !reportedWriteError) {
                reportedWriteError = true;
                callback.onRequestError(1403, "[Network]: (!) Failed on writing outputstream!");
            }
            return;
        }

        try {
            this.responseCode = connection.getResponseCode();
            this.contentLength = connection.getContentLength();
            // serverDelay comes from the X-ETS-delay response header and is 0 when the header is
            // missing.
            this.serverDelay = connection.getHeaderInt("X-ETS-delay", 0);
        } catch (Exception e) {
            hasError = true;
            closeConnection();
            running = false;
            StorageUtil.logDebug("[Network]: (!) Failed on connecting to endpoint!");
            e.printStackTrace();
            StorageUtil.logDebug(Arrays.toString(e.getStackTrace()));
            if (callback != null && !reportedConnectError) {
                reportedConnectError = true;
                callback.onRequestError(1402, "[Network]: (!) Failed on connecting to endpoint!");
            }
            return;
        }

        // Only 200 and 304 go on to read a body. Any other status sets hasError and leaves
        // responseText null, except a GET answered with 302, where responseText holds the Location
        // header instead.
        if (this.responseCode != 200 && this.responseCode != 304) {
            if (!isPost && responseCode == 302) {
                try {
                    responseText = connection.getHeaderField("Location");
                } catch (Exception e) {
                    StorageUtil.logDebug("Cannot get redirect url");
                }
            }
            hasError = true;
            closeConnection();
            running = false;
            return;
        }

        // Checked again because closeConnection() may have been called from another thread while
        // waiting for the status.
        if (aborted) {
            running = false;
            return;
        }

        try {
            synchronized (connection) {
                inputStream = connection.getInputStream();
            }
            Thread.yield();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            while (bytesRead != -1) {
                // Checked before each chunk so a close from another thread ends the loop; the
                // finally block's closeConnection() then returns at once.
                if (aborted) {
                    running = false;
                    return;
                }

                bytesRead = inputStream.read(buffer, 0, bufferSize);
                if (bytesRead == -1) break;
                bo.write(buffer, 0, bytesRead);
            }
            // The text is decoded with the platform default charset; responseBytes keeps the exact
            // bytes.
            responseText = bo.toString();
            responseBytes = bo.toByteArray();
        } catch (Exception e) {
            hasError = true;
            running = false;

            StorageUtil.logDebug("[Network]: (!) Failed on reading content body!");
            e.printStackTrace();
            if (callback != null && !reportedReadError) {
                reportedReadError = true;
                callback.onRequestError(1409, "[Network]: (!) Failed on reading content body!");
            }
        } finally {
            // Runs on success as well, so running turns false only after responseText and
            // responseBytes are set, which is what pollers rely on.
            closeConnection();
        }
    }
}
