package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** The content URI that the installer reads a downloaded file through. */
public class FileProvider {
    public static Uri a(Context context, String authority, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
