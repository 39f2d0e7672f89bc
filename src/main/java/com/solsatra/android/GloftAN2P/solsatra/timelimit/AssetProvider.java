/*
 * A ContentProvider that only opens files. It maps a content URI's path onto an entry in the app's
 * assets and returns a descriptor for it. It stores and queries no data.
 */
package com.solsatra.android.GloftAN2P.solsatra.timelimit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets by path (content://PACKAGE.assets/sounds/...), so that the time
 * control's popup sounds can play from TimeLimitController.assetProviderUri.
 */
public class AssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // The leading slash is cut from the URI path to get the asset path, so /sounds/a.ogg
            // becomes sounds/a.ogg. AssetManager.openFd only opens assets stored uncompressed, and
            // any IOException is reported as FileNotFoundException.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no table data: query and getType return null, and insert, delete and update
        // change nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
