/*
 * Gives the tracking code logging that can be switched off, plus whole-file byte storage in the
 * app's files folder. saveBytes replaces a named file's content and returns whether it worked.
 * loadBytes reads the file back in full, or returns null. decodeString turns stored bytes back
 * into text; GlotSession uses this pair for its saved session number.
 */
package com.solsatra.android.GloftAN2P.solsatra.net;

import android.util.Log;

import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Logging and the small files of the tracking library, kept in the app's files folder.
 */
public class StorageUtil {

    private static final String TAG = "GLOT";

    public static void logDebug(String message) {
        // Debug and verbose output appear only while NetworkConfig.verboseLogging is set, but
        // logException always logs at warning level.
        if (NetworkConfig.verboseLogging) Log.d(TAG, message);
    }

    public static void logVerbose(String message) {
        if (NetworkConfig.verboseLogging) Log.v(TAG, message);
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }

    private static File file(String name) {
        // Names resolve against GameContext's context, so GameContext must already hold a context
        // before any save or load.
        return new File(GameContext.getContext().getFilesDir(), name);
    }

    public static boolean saveBytes(String name, byte[] data) {
        // Opening a FileOutputStream truncates an existing file, so each save replaces the whole
        // content. A failure is logged and returned as false rather than thrown.
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            logException(e);
            return false;
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static byte[] loadBytes(String name) {
        File f = file(name);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // Reads in 256-byte chunks until end of stream, so a file of any size comes back
            // whole.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            logException(e);
            return null;
        }
    }

    /**
     * The bytes from offset on, as text in the platform charset, the inverse of String.getBytes().
     */
    public static String decodeString(byte[] data, int offset) {
        // An offset equal to data.length gives an empty string.
        return new String(data, offset, data.length - offset);
    }

    public static void transferStream(ByteArrayOutputStream from, ByteArrayOutputStream to) throws IOException {
        // writeTo appends all of from's bytes to the end of to and leaves from unchanged.
        from.writeTo(to);
    }
}
