/*
 * Holds one shared string table behind the synchronized init and getString, so lookups find
 * nothing until init has run. Each init rebuilds the table from scratch. The file is read from
 * assets as UTF-8 bytes and passed to XmlStringParser, whose handler writes entries straight into
 * the map.
 */
package com.solsatra.android.GloftAN2P.solsatra.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.InterfaceConfigManager;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;
import com.solsatra.android.GloftAN2P.solsatra.util.xml.XmlStringParser;
import com.solsatra.android.GloftAN2P.solsatra.util.xml.XmlTextHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The wrapper's localised string table, read by init from gl_wp_strings/LANG.xml of the device
 * language, or from gl_wp_strings/en.xml when that language has no file; isRtl follows the device
 * language.
 */
public class WrapperStrings {
    private static final String DEFAULT_LANGUAGE = "en";
    private static WrapperStrings instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized WrapperStrings getInstance() {
        if (instance == null) {
            instance = new WrapperStrings();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Clearing first keeps keys of an earlier language from surviving a re-init whose file
        // lacks them.
        texts.clear();
        // A device set to French, for example, reads STRINGS_FOLDER/fr.xml and falls back to
        // en.xml only when that read returns null.
        String xml = read(context, Locale.getDefault().getLanguage());
        if (xml == null) {
            xml = read(context, DEFAULT_LANGUAGE);
        }
        // With neither file readable the table stays empty, so every getString call returns "".
        if (xml == null) {
            return;
        }
        try {
            new XmlStringParser(new XmlTextHandler(texts), new StringBuilder(xml)).parse();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    private static String read(Context context, String language) {
        // AssetLoader logs the exception and returns null for a missing file, so a language
        // without its own file logs once before the fallback.
        byte[] xml = AssetLoader.readBytes(context, InterfaceConfigManager.STRINGS_FOLDER + "/" + language + ".xml");
        return xml == null ? null : new String(xml, StandardCharsets.UTF_8);
    }

    /** The text under key, or "" when the table has none. */
    public synchronized String getString(String key) {
        String text = texts.get(key);
        return text == null ? "" : text;
    }

    /**
     * Reads the locale at call time, separately from the file init loaded. An Arabic device with
     * no ar.xml therefore gets the English texts but still reports RTL.
     */
    public boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
