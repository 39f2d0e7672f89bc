package com.solsatra.android.GloftAN2P.solsatra.util.asset;
public class AssetLoader { 
    /** Whether the asset folder holds a file of that name. */
    public static boolean isAssetInFolder(android.content.Context context, String folder, String name) {
        try {
            for (String file : context.getAssets().list(folder)) {
                if (file.equals(name)) return true;
            }
        } catch (Exception e) {
            com.solsatra.android.GloftAN2P.solsatra.AppLog.logException(e);
        }
        return false;
    }

    /** The asset's bytes, or null when it can't be read. */
    public static byte[] readBytes(android.content.Context c, String p) {
        try (java.io.InputStream in = c.getAssets().open(p)) {
            return in.readAllBytes();
        } catch (Exception e) {
            com.solsatra.android.GloftAN2P.solsatra.AppLog.logException(e);
            return null;
        }
    }

    /** The asset image as a drawable, or null when it can't be read. */
    public static android.graphics.drawable.Drawable loadDrawable(android.content.Context c, String p) {
        try (java.io.InputStream in = c.getAssets().open(p)) {
            return android.graphics.drawable.Drawable.createFromStream(in, p);
        } catch (Exception e) {
            com.solsatra.android.GloftAN2P.solsatra.AppLog.logException(e);
            return null;
        }
    }
}
