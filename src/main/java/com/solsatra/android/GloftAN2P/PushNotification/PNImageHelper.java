/*
 * Keeps downloaded push-notification images on external storage, one folder per asset name under
 * pn_images, each holding image.jpg and etag.txt. It tracks them in a map from save time to name,
 * persisted as Time_log.txt. loadMap must run before addAsset, which writes to the map without a
 * null check, and saveMap writes the map back in ascending time order. The two cleanup methods
 * prune by age and by count, deleting each dropped asset's folder through removeSavedImageFile.
 * Every method that builds a path from an asset name first checks that the path resolves inside
 * the pn folder.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PNImageHelper
{
    /**
     * Maps save time in milliseconds to asset name. It is null until loadMap runs, and each
     * sortMapByKey call replaces it with a new sorted TreeMap.
     */
    private static Map mTimeLog;
    /**
     * 604800000 ms is seven days (7 × 24 × 3600 × 1000).
     */
    private static Integer singleResourceExpiryTimeInMilliSeconds;
    /**
     * Maximum number of assets kept in the log at once.
     */
    private static Integer totalResourceAmount;
    
    public static String GetExternalPnFolder(final Context context) {
        return SUtils.getSDFolder() + "/pn_images";
    }
    
    /**
     * Compares canonical paths, so a name with '..' segments that climb out, or one that resolves
     * to the folder itself, is rejected. An I/O error also counts as outside.
     */
    private static boolean isAssetInPnFolder(final Context context, final String name) {
        try {
            final String base = new File(GetExternalPnFolder(context)).getCanonicalPath();
            final String path = new File(GetExternalPnFolder(context) + "/" + name).getCanonicalPath();
            return path.startsWith(base + File.separator);
        }
        catch (IOException ex) {
            return false;
        }
    }
    
    /**
     * Returns null when the name is outside the folder, image.jpg is absent, reading fails, or the
     * decoder can't read the file.
     */
    public static Bitmap LoadBitmapImageFromStorage(final Context context, final String name) {
        final String externalPnFolder = GetExternalPnFolder(context);
        if (!isAssetInPnFolder(context, name)) {
            return null;
        }
        try {
            final File file = new File(externalPnFolder + "/" + name + "/" + "image" + ".jpg");
            if (file.exists()) {
                try (final FileInputStream fileInputStream = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(fileInputStream);
                }
            }
        }
        catch (IOException ex) {
            return null;
        }
        return null;
    }
    
    // Returns the asset's folder on success, null otherwise.
    public static String SaveBitmapImageToExternalStorage(final Context context, final Bitmap bitmap, final String name) {
        final String externalPnFolder = GetExternalPnFolder(context);
        if (!isAssetInPnFolder(context, name)) {
            return null;
        }
        final File file = new File(externalPnFolder);
        if (!file.exists()) {
            // mkdir creates only the last level, so the SD folder must already exist. If creation
            // fails, opening the stream below throws and null is returned.
            file.mkdir();
        }
        final String assetFolder = externalPnFolder + "/" + name;
        final File assetDir = new File(assetFolder);
        if (!assetDir.exists()) {
            assetDir.mkdir();
        }
        final String imagePath = assetFolder + "/" + "image" + ".jpg";
        final File imageFile = new File(imagePath);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
        }
        catch (Exception ex) {
            return null;
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            return assetFolder;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                fileOutputStream.close();
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * Expects loadMap to have run. Removing any entry with the same name first keeps one entry per
     * asset. Two assets given the same saveTime share a key, so the later one replaces the
     * earlier.
     */
    public static void addAsset(final Context context, final String name, final Long saveTime) {
        removeAssetByName(name);
        PNImageHelper.mTimeLog.put(saveTime, name);
    }
    
    public static void checkAndRemoveExpiredResource(final Context context) {
        if (PNImageHelper.mTimeLog != null && !PNImageHelper.mTimeLog.isEmpty()) {
            final long currentTimeMillis = System.currentTimeMillis();
            final Iterator iterator = PNImageHelper.mTimeLog.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                // An asset saved at time T expires once the clock passes T plus seven days. Its
                // folder is then deleted, and the entry is removed through the iterator, which
                // keeps the loop valid.
                if ((Long) entry.getKey() + PNImageHelper.singleResourceExpiryTimeInMilliSeconds < currentTimeMillis) {
                    removeSavedImageFile(context, (String) entry.getValue());
                    iterator.remove();
                }
            }
        }
    }
    
    // Drops the oldest entries so that one more asset fits within the limit.
    public static void checkAndRemoveIfReachLimitedResourceAmount(final Context context) {
        if (PNImageHelper.mTimeLog == null || PNImageHelper.mTimeLog.isEmpty()) {
            return;
        }
        // Sorting first makes the list ascending by save time, so the entries removed first are
        // the oldest.
        sortMapByKey();
        final List list = new ArrayList(PNImageHelper.mTimeLog.keySet());
        // With the limit of 15, 15 entries give 1 removal and 20 give 6, while 10 give -4, so the
        // loop doesn't run.
        final int excess = PNImageHelper.mTimeLog.size() - PNImageHelper.totalResourceAmount + 1;
        for (int i = 0; i < excess; ++i) {
            removeSavedImageFile(context, (String)PNImageHelper.mTimeLog.get(list.get(i)));
            PNImageHelper.mTimeLog.remove(list.get(i));
        }
    }
    
    public static String getEtagAssetFromFile(final Context context, final String name) {
        final String etagPath = GetExternalPnFolder(context) + "/" + name + "/" + "etag" + ".txt";
        if (!isAssetInPnFolder(context, name)) {
            // The same fixed string is returned for a name outside the folder, a missing file and
            // a read error, so callers can't tell these cases apart.
            return "0000000000";
        }
        try {
            final File file = new File(etagPath);
            if (file.exists()) {
                final byte[] bytes = new byte[(int)file.length()];
                final FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
                return new String(bytes);
            }
        }
        catch (Exception ex) {
            return "0000000000";
        }
        return "0000000000";
    }
    
    /**
     * Returns the live map, not a copy. A caller holding it stops seeing changes once the next
     * sortMapByKey replaces the field.
     */
    public static Map<Long, String> getmTimeLog() {
        return PNImageHelper.mTimeLog;
    }
    
    public static void loadMap(final Context context) {
        // One "timestamp,name" entry per line. Limit 2 keeps any commas inside the name, and lines
        // without a comma or with a bad timestamp are skipped.
        final String logPath = GetExternalPnFolder(context) + "/" + "Time_log" + ".txt";
        // The map is reset even when the log file is missing, so a later addAsset has a map to
        // write to.
        PNImageHelper.mTimeLog = null;
        PNImageHelper.mTimeLog = new HashMap();
        try {
            final File file = new File(logPath);
            if (!file.exists()) {
                return;
            }
            try (final BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                final String[] split = line.split(",", 2);
                if (split.length < 2) {
                    continue;
                }
                try {
                    PNImageHelper.mTimeLog.put(Long.parseLong(split[0]), split[1]);
                }
                catch (NumberFormatException ex) {}
            }
            }
        }
        catch (IOException ex) {}
        sortMapByKey();
    }
    
    /**
     * Names match case-insensitively, and every matching entry is dropped, not just the first.
     */
    public static void removeAssetByName(final String name) {
        if (PNImageHelper.mTimeLog == null || PNImageHelper.mTimeLog.isEmpty()) {
            return;
        }
        final Iterator iterator = PNImageHelper.mTimeLog.entrySet().iterator();
        while (iterator.hasNext()) {
            if (name.equalsIgnoreCase((String)((Map.Entry) iterator.next()).getValue())) {
                iterator.remove();
            }
        }
    }
    
    public static boolean removeSavedImageFile(final Context context, final String name) {
        final String externalPnFolder = GetExternalPnFolder(context);
        if (!isAssetInPnFolder(context, name)) {
            return false;
        }
        // Deletes the files directly inside the asset folder, then the folder itself. A subfolder
        // would make the final delete fail and return false, and so does a folder that doesn't
        // exist.
        final File file = new File(externalPnFolder + "/" + name);
        if (file.exists()) {
            final File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return true;
            }
            for (int i = 0; i < listFiles.length; ++i) {
                listFiles[i].delete();
            }
        }
        return file.delete();
    }
    
    public static void saveAssetEtag(final Context context, final String name, final String etag) {
        final String etagPath = GetExternalPnFolder(context) + "/" + name + "/" + "etag" + ".txt";
        if (!isAssetInPnFolder(context, name)) {
            return;
        }
        try {
            final File file = new File(etagPath);
            if (!file.exists()) {
                // mkdirs builds the whole chain of folders, unlike the mkdir calls used when
                // saving the image.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
        }
        catch (Exception ex) {}
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(etagPath);
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(etag);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public static void saveMap(final Context context) {
        if (PNImageHelper.mTimeLog == null) {
            return;
        }
        final String logPath = GetExternalPnFolder(context) + "/" + "Time_log" + ".txt";
        try {
            final File file = new File(logPath);
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            // An empty map deletes the log file instead of leaving an empty one; loadMap then
            // starts with an empty map.
            if (PNImageHelper.mTimeLog.isEmpty()) {
                file.delete();
                return;
            }
            sortMapByKey();
            final FileWriter fileWriter = new FileWriter(file);
            final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            final Iterator<Long> iterator = PNImageHelper.mTimeLog.keySet().iterator();
            while (iterator.hasNext()) {
                final Long time = iterator.next();
                // Each entry is written as time,name on its own line, in ascending time order,
                // which is the form loadMap parses back.
                bufferedWriter.write(time.toString() + "," + PNImageHelper.mTimeLog.get(time) + "\n");
            }
            bufferedWriter.close();
        }
        catch (Exception ex) {}
    }
    
    public static void sortMapByKey() {
        // Copying into a TreeMap orders entries by their Long key, and each call creates a new map
        // object.
        PNImageHelper.mTimeLog = new TreeMap<Object, Object>(PNImageHelper.mTimeLog);
    }
    
    static {
        PNImageHelper.singleResourceExpiryTimeInMilliSeconds = 604800000;
        PNImageHelper.totalResourceAmount = 15;
    }
}
