/*
 * Checks config strings against fixed formats: hex colours, image and font file names, alignment
 * words, and URLs that java.net.URL can parse. One shared instance comes from getInstance and
 * resetInstance discards it. Each regex check overwrites the matcher field, so one instance must
 * not serve several threads at once.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    private Pattern colorPattern;
    private Pattern imagePattern;
    private Pattern fontPattern;
    private Pattern alignPattern;
    private Matcher matcher;

    /**
     * Accepts "#" with 3, 6 or 8 hex digits, as in "#FFF", "#1A2B3C" or "#801A2B3C"; "#1234"
     * fails.
     */
    private static final String colorRegex = "^#([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
    /**
     * The whole string must be free of whitespace and end in .jpg, .png or .bmp in any case, so "a
     * b.png" fails.
     */
    private static final String imageRegex = "([^\\s]+(\\.(?i)(jpg|png|bmp))$)";
    private static final String fontRegex = "([^\\s]+(\\.(?i)(ttf))$)";
    private static final String alignRegex = "^((?i)(left|right|center))$";

    private static InputValidator instance = null;

    public InputValidator() {
        colorPattern = Pattern.compile(colorRegex);
        imagePattern = Pattern.compile(imageRegex);
        fontPattern = Pattern.compile(fontRegex);
        alignPattern = Pattern.compile(alignRegex);
    }

    public static InputValidator getInstance() {
        if (instance == null) {
            instance = new InputValidator();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public boolean isNonNegative(int num) {
        return (num >= 0);
    }

    public boolean isHexColor(String color) {
        matcher = colorPattern.matcher(color);
        return matcher.matches();
    }

    public boolean isImagePath(String path) {
        // An empty path counts as "no image" and is accepted
        if (path != null && path.isEmpty())
            return true;

        // A null path skips the empty-string check and reaches the matcher, which throws
        // NullPointerException.
        matcher = imagePattern.matcher(path);
        return matcher.matches();
    }

    public boolean isFontPath(String path) {
        matcher = fontPattern.matcher(path);
        return matcher.matches();
    }

    public boolean isAlignment(String align) {
        matcher = alignPattern.matcher(align);
        return matcher.matches();
    }

    public boolean isUrl(String apiUrl) {
        boolean isValid = false;
        try {
            // Only parses the text; no connection is made. Any scheme the URL class knows, not
            // just http, passes.
            new URL(apiUrl);
            isValid = true;
        } catch (MalformedURLException e) {}
        return isValid;
    }

}
