package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets the push's image (SimplifiedAndroidUtils.imageName) for its notification. An http(s) image is
 * fetched into PNImageHelper's cache, sending the cached ETag so that an unchanged image is not fetched
 * again; any other name is an asset already in the cache. The folder of the asset is the image with
 * every character but letters, digits, '.' and '-' turned to '_'.
 */
public class RemoteImageManager
{
    /** The image that generateNotification shows, or null when it could not be had. */
    static Bitmap localAsset;

    public static void GetLocalAsset(final Context context) {
        localAsset = null;
        final String image = SimplifiedAndroidUtils.imageName;
        if (image == null) {
            return;
        }
        final String name = image.replaceAll("[^a-zA-Z0-9.-]", "_");
        PNImageHelper.loadMap(context);
        PNImageHelper.checkAndRemoveExpiredResource(context);
        if (image.startsWith("http://") || image.startsWith("https://")) {
            // A receiver runs on the main thread, where Android allows no network: fetch on a worker.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(context, image, name);
                }
            });
            thread.start();
            try {
                thread.join(8000);
            }
            catch (InterruptedException ex) {}
        }
        PNImageHelper.saveMap(context);
        localAsset = PNImageHelper.LoadBitmapImageFromStorage(context, name);
    }

    private static void download(final Context context, final String image, final String name) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(image).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (PNImageHelper.LoadBitmapImageFromStorage(context, name) != null) {
                connection.setRequestProperty("If-None-Match", PNImageHelper.getEtagAssetFromFile(context, name));
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream in = connection.getInputStream();
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    PNImageHelper.checkAndRemoveIfReachLimitedResourceAmount(context);
                    if (PNImageHelper.SaveBitmapImageToExternalStorage(context, bitmap, name) != null) {
                        final String etag = connection.getHeaderField("ETag");
                        PNImageHelper.saveAssetEtag(context, name, etag == null ? "0000000000" : etag);
                        PNImageHelper.addAsset(context, name, System.currentTimeMillis());
                    }
                }
            }
            connection.disconnect();
        }
        catch (Exception ex) {}
    }
}
