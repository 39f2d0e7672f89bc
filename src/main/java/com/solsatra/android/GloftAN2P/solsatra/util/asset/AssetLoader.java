package com.solsatra.android.GloftAN2P.solsatra.util.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

import java.io.InputStream;

/** Reads the wrapper's files from the app's assets. */
public class AssetLoader {

    /** Whether the asset folder holds a file of that name. */
    public static boolean isAssetInFolder(Context context, String folder, String name) {
        try {
            for (String file : context.getAssets().list(folder)) {
                if (file.equals(name)) return true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return false;
    }

    /** The asset's bytes, or null when it can't be read. */
    public static byte[] readBytes(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return in.readAllBytes();
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /** The asset image as a drawable, or null when it can't be read. */
    public static Drawable loadDrawable(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }
}
