/*
 * Loads the styling for the logo screen, the full-screen dialogs and the simple popups from two
 * bundled JSON assets into static fields, and serves those fields through getters that log each
 * read. load reads the default file first and the overriding file second, and both passes write
 * into the same fields. A value that is present but rejected by InputValidator is replaced by the
 * same key in the default file, which resolveJsonPath finds by walking a path of object keys
 * through the cached default JSON. The cache, the context and the validator instance are cleared
 * at the end of each pass. Once the loaded flag is set, every later load call returns without
 * reading anything.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.asset.AssetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceConfigManager
{
  /**
   * JSON key names. The parsing code repeats these strings as literals rather than using the
   * constants, so renaming a key means changing it in both places.
   */
  public static final String KEY_TITLE_COLOR = "title_color";
  public static final String KEY_TITLE_TEXT_SIZE = "title_text_size";
  public static final String KEY_TITLE_ALIGN = "title_align";
  public static final String KEY_MESSAGE_COLOR = "message_color";
  public static final String KEY_MESSAGE_TEXT_SIZE = "message_text_size";
  public static final String KEY_MESSAGE_ALIGN = "message_align";
  public static final String KEY_PROGRESS_BAR_HEIGHT = "progress_bar_height";
  public static final String KEY_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
  public static final String KEY_PROGRESS_TINT_COLOR = "progress_tint_color";
  public static final String KEY_BUTTON_TEXT_SIZE = "button_text_size";
  public static final String KEY_BUTTON_RADIUS = "button_radius";
  public static final String KEY_LEFT_BUTTON_BACKGROUND_COLOR = "left_button_background_color";
  public static final String KEY_LEFT_BUTTON_BORDER_COLOR = "left_button_border_color";
  public static final String KEY_LEFT_BUTTON_TEXT_COLOR = "left_button_text_color";
  public static final String KEY_RIGHT_BUTTON_BACKGROUND_COLOR = "right_button_background_color";
  public static final String KEY_RIGHT_BUTTON_BORDER_COLOR = "right_button_border_color";
  public static final String KEY_RIGHT_BUTTON_TEXT_COLOR = "right_button_text_color";
  public static final String KEY_FONT = "font";
  public static final String ALIGN_LEFT = "left";
  public static final String ALIGN_RIGHT = "right";
  public static final String ALIGN_CENTER = "center";
  /**
   * Asset locations: FONTS_FOLDER is the first place both font getters look, and DEFAULT_FONT is
   * used when no font was configured.
   */
  public static final String IMAGES_FOLDER = "gl_wp_images";
  public static final String STRINGS_FOLDER = "gl_wp_strings";
  public static final String FONTS_FOLDER = "gl_wp_fonts";
  public static final String DEFAULT_FONT = "gl_wp_roboto.ttf";
  public static final String KEY_CONFIG_VERSION = "config_version";
  public static final String KEY_LOGO_SCREEN = "logo_screen";
  public static final String KEY_FULLSCREEN_DIALOG = "fullscreen_dialog";
  public static final String KEY_SIMPLE_POPUP = "simple_popup";
  public static final String KEY_UPDATING = "updating";
  public static final String KEY_DRM = "drm";
  public static final String KEY_SUBSCRIPTION = "subscription";
  public static final String KEY_TIME_CONTROL = "time_control";
  public static final String KEY_BACKGROUND_COLOR = "background_color";
  public static final String KEY_BACKGROUND_RADIUS = "background_radius";
  public static final String KEY_CONTENT_IMAGE_CONNECTION = "content_image_connection";
  public static final String KEY_CONTENT_IMAGE_ERROR = "content_image_error";
  public static final String KEY_CONTENT_IMAGE_LOCKED = "content_image_locked";
  public static final String KEY_CONTENT_IMAGE_HEIGHT = "content_image_height";
  public static final String KEY_CONTENT_IMAGE_ALIGN = "content_image_align";
  public static final String KEY_LOGO_IMAGE = "logo_image";
  public static final String KEY_LOGO_VIDEO = "logo_video";
  public static final String KEY_LOGO_HEIGHT = "logo_height";
  public static final String KEY_LOGO_ALIGN = "logo_align";
  public static final String KEY_ICON_HEIGHT = "icon_height";
  public static final String KEY_ICON_ALIGN = "icon_align";
  public static String TAG = "InterfaceConfig";

  /**
   * Each value keeps its initializer until a pass reads its section. It is then overwritten with
   * whatever readStringSetting or readIntSetting returns, so a key missing from a present section
   * becomes "" or 0.
   */
  private static String configVersion = "";

  private static String logoBackgroundColor = "";

  private static String logoImage = "";

  private static String logoVideo = "";

  /**
   * Starts at -1, like the button radius, while the other sizes start at 0. readIntSetting returns
   * 0 for an absent key, so -1 remains only if no pass ever reads the fullscreen_dialog section.
   */
  private static int fullScreenBackgroundRadius = -1;

  private static int fullScreenLogoHeight = 0;

  private static String fullScreenLogoAlign = "";

  private static int fullScreenIconHeight = 0;

  private static String fullScreenIconAlign = "";

  private static int fullScreenTitleTextSize = 0;

  private static String fullScreenTitleAlign = "";

  private static int fullScreenMessageTextSize = 0;

  private static String fullScreenMessageAlign = "";

  private static int fullScreenProgressBarHeight = 0;

  private static int fullScreenButtonTextSize = 0;

  private static int fullScreenButtonRadius = -1;

  private static String fullScreenFont = "";

  /**
   * Null until a config contains the matching sub-object; the getters below hand out a fresh empty
   * InterfaceConfig in its place.
   */
  private static InterfaceConfig fullScreenUpdatingConfig = null;

  private static InterfaceConfig fullScreenDrmConfig = null;

  private static InterfaceConfig fullScreenSubscriptionConfig = null;

  /**
   * Public and non-final, unlike the full-screen fields, so code outside this class can assign
   * them directly. Their sub-config getters return null when unset instead of an empty object.
   */
  public static int simplePopupBackgroundRadius = -1;

  public static int simplePopupTitleTextSize = 0;

  public static int simplePopupMessageTextSize = 0;

  public static int simplePopupButtonTextSize = 0;

  public static String simplePopupFont = "";

  public static SimplePopupConfig simplePopupUpdatingConfig = null;

  public static SimplePopupConfig simplePopupDrmConfig = null;

  public static SimplePopupConfig simplePopupSubscriptionConfig = null;

  public static SimplePopupConfig simplePopupTimeControlConfig = null;
  /**
   * Set only at the end of the overriding pass, so the default pass always runs before it. After
   * that, both passes of any later load call are skipped.
   */
  private static boolean loaded = false;

  /**
   * Holds the parsed default file for fallback lookups during one pass. Because it is cleared at
   * the end of loadConfig, each pass re-reads the asset on its first fallback.
   */
  private static JSONObject cachedDefaultJson = null;

  /**
   * Set at the start of loadConfig and cleared at its end. resolveJsonPath reads it, so fallbacks
   * to the default file work only while a load pass is running.
   */
  private static Context appContext = null;

  /**
   * Returns null when no config held a simple_popup.drm object. The subscription and time-control
   * getters below behave the same way; there is no empty substitute as in the full-screen getters.
   */
  public static SimplePopupConfig getSimplePopupDrmConfig()
  {
    AppLog.logInfo(TAG, "getSimpleP_DRMConfig:" + (simplePopupDrmConfig == null ? "null" : simplePopupDrmConfig.toString()));
    return simplePopupDrmConfig;
  }

  public static SimplePopupConfig getSimplePopupSubscriptionConfig()
  {
    AppLog.logInfo(TAG, "getSimpleP_SubscriptionConfig:" + (simplePopupSubscriptionConfig == null ? "null" : simplePopupSubscriptionConfig.toString()));
    return simplePopupSubscriptionConfig;
  }

  public static SimplePopupConfig getSimplePopupTimeControlConfig()
  {
    AppLog.logInfo(TAG, "getSimpleP_TimeControlConfig:" + (simplePopupTimeControlConfig == null ? "null" : simplePopupTimeControlConfig.toString()));
    return simplePopupTimeControlConfig;
  }

  // Invalid or unreadable values fall back to the same key in the default config.
  public static int readIntSetting(JSONObject config, String key, String[] path)
  {
    // Stays 0 when the key is absent. It is also the value reported to logParseFailure if getInt
    // throws before any assignment.
    int settingValue = 0;
    try
    {
      if (config.has(key))
      {
        settingValue = config.getInt(key);
        if (!InputValidator.getInstance().isNonNegative(settingValue))
        {
          logParseFailure(path, key, settingValue);
          // If this default lookup throws, the outer catch logs a second time and retries the same
          // lookup. When that also fails, the rejected value read above is returned.
          settingValue = resolveJsonPath(path).getInt(key);
        }
      }
    }
    catch (Exception e)
    {
      // Reached when getInt cannot read the value as an int, for example text that is not a
      // number. settingValue is still 0 here, so 0 is logged, and 0 is returned if the default
      // lookup also fails.
      logParseFailure(path, key, settingValue);
      try
      {
        settingValue = resolveJsonPath(path).getInt(key);
      }
      catch (JSONException e1)
      {
      }
    }
    return settingValue;
  }

  /**
   * Builds one full-screen variant from a sub-object. path says where that variant sits in the
   * default file, for example {"fullscreen_dialog", "drm"}, so a rejected colour or image is taken
   * from the same variant there. Every field here is a string, and a key absent from json leaves
   * its field as "".
   */
  public static InterfaceConfig parseFullScreenConfig(JSONObject json, String[] path)
  {
    InterfaceConfig config = new InterfaceConfig();
    config.setBgColor(readStringSetting(json, "background_color", path, ValueType.COLOR));
    config.setContentImageConnection(readStringSetting(json, "content_image_connection", path, ValueType.IMAGE));
    config.setContentImageError(readStringSetting(json, "content_image_error", path, ValueType.IMAGE));
    config.setContentImageLocked(readStringSetting(json, "content_image_locked", path, ValueType.IMAGE));
    config.setLogoImage(readStringSetting(json, "logo_image", path, ValueType.IMAGE));
    config.setTitleColor(readStringSetting(json, "title_color", path, ValueType.COLOR));
    config.setMessageColor(readStringSetting(json, "message_color", path, ValueType.COLOR));
    config.setProgressBgColor(readStringSetting(json, "progress_background_color", path, ValueType.COLOR));
    config.setProgressTintColor(readStringSetting(json, "progress_tint_color", path, ValueType.COLOR));
    config.setLeftButtonBgColor(readStringSetting(json, "left_button_background_color", path, ValueType.COLOR));
    config.setLeftButtonBorderColor(readStringSetting(json, "left_button_border_color", path, ValueType.COLOR));
    config.setLeftButtonTextColor(readStringSetting(json, "left_button_text_color", path, ValueType.COLOR));
    config.setRightButtonBgColor(readStringSetting(json, "right_button_background_color", path, ValueType.COLOR));
    config.setRightButtonBorderColor(readStringSetting(json, "right_button_border_color", path, ValueType.COLOR));
    config.setRightButtonTextColor(readStringSetting(json, "right_button_text_color", path, ValueType.COLOR));
    return config;
  }

  public static String getConfigVersion()
  {
    AppLog.logInfo(TAG, "getConfigVersion: " + configVersion);
    return configVersion;
  }

  // Values failing validation for their type are replaced by the default config's value.
  public static String readStringSetting(JSONObject config, String key, String[] path, ValueType valueType)
  {
    // Returned as "" when the key is absent or getString throws. If a rejected value's default
    // lookup throws, the rejected value read just before is returned instead.
    String settingValue = "";
    try
    {
      if (config.has(key))
      {
        settingValue = config.getString(key);
        // SIZE and NONE go to the default branch and are returned exactly as read, with no check
        // and no fallback.
        switch (valueType)
        {
        case IMAGE:
          if (!InputValidator.getInstance().isImagePath(settingValue))
          {
            logParseFailure(path, key, settingValue);
            settingValue = resolveJsonPath(path).getString(key);
          }
          break;
        case FONT:
          if (!InputValidator.getInstance().isFontPath(settingValue))
          {
            logParseFailure(path, key, settingValue);
            settingValue = resolveJsonPath(path).getString(key);
          }
          break;
        case COLOR:
          if (!InputValidator.getInstance().isHexColor(settingValue))
          {
            logParseFailure(path, key, settingValue);
            settingValue = resolveJsonPath(path).getString(key);
          }
          break;
        case ALIGN:
          if (!InputValidator.getInstance().isAlignment(settingValue))
          {
            logParseFailure(path, key, settingValue);
            settingValue = resolveJsonPath(path).getString(key);
          }
          break;
        default:
          break;
        }
      }
    }
    catch (Exception e)
    {
    }
    return settingValue;
  }

  // Walks the default config down the given chain of object keys.
  private static JSONObject resolveJsonPath(String[] path)
    throws JSONException
  {
    JSONObject currentNode = loadDefaultJson(appContext);

    // Each step throws JSONException if the key is missing or is not an object. For example,
    // {"simple_popup", "drm"} returns the default file's simple_popup.drm object.
    for (int i = 0; i < path.length; i++) {
      currentNode = currentNode.getJSONObject(path[i]);
    }
    return currentNode;
  }

  // Loads the bundled defaults first, then the overriding config on top of them.
  public static synchronized void load(Context context)
  {
    loadConfig(context, true);

    // loaded is set only by this second pass, so a later load call returns at the top of both
    // passes.
    loadConfig(context, false);
  }

  private static void loadConfig(Context context, boolean isDefault)
  {
    // After a full load, every later pass returns here without touching any field.
    if (loaded)
    {
      return;
    }

    // Made available to resolveJsonPath for the length of this pass.
    appContext = context;

    // The overriding file name is used unless isDefault selects the bundled defaults.
    String fileName = AppConstants.interfaceConfigFile;
    if (isDefault)
    {
      fileName = AppConstants.interfaceConfigDefaultFile;
    }

    // Null when the asset cannot be read. The failure is logged, and parsing still goes on with
    // empty content.
    byte[] configLoadedBytes = AssetLoader.readBytes(context.getApplicationContext(), fileName);
    if (configLoadedBytes == null)
    {
      AppLog.logNotice(TAG, String.format("Cannot read '%s' files.", fileName));
    }
    // Decoded with the platform default charset, which is UTF-8 on Android. A failed read parses
    // as empty, which fails below and leaves the values as they are.
    String content = configLoadedBytes == null ? "" : new String(configLoadedBytes);
    AppLog.logInfo(TAG, "Json config value: " + content);
    try
    {
      // Any exception from here on, including one thrown inside a sub-parse, ends the pass. Fields
      // already assigned keep their new values, and the rest keep their previous ones.
      JSONObject json = new JSONObject(content);

      if (json.has("config_version")) {
        configVersion = json.getString("config_version");
      }
      JSONObject logoScreenJson;
      String[] path;
      // Sections are optional: an absent section leaves its fields as the previous pass set them.
      // A present section rewrites all of its fields, so an overriding logo_screen containing only
      // logo_image sets logoBackgroundColor and logoVideo to "".
      if (json.has("logo_screen"))
      {
        logoScreenJson = json.getJSONObject("logo_screen");
        path = new String[] { "logo_screen" };
        logoBackgroundColor = readStringSetting(logoScreenJson, "background_color", path, ValueType.COLOR);
        logoImage = readStringSetting(logoScreenJson, "logo_image", path, ValueType.IMAGE);
        // NONE means the video path is stored as written, with no validation and no fallback to
        // the default file.
        logoVideo = readStringSetting(logoScreenJson, "logo_video", path, ValueType.NONE);
      }
      if (json.has("fullscreen_dialog"))
      {
        JSONObject fullScreenJson = json.getJSONObject("fullscreen_dialog");
        path = new String[] { "fullscreen_dialog" };
        // Top-level dialog values fall back to the default file's fullscreen_dialog object.
        fullScreenBackgroundRadius = readIntSetting(fullScreenJson, "background_radius", path);
        fullScreenLogoHeight = readIntSetting(fullScreenJson, "logo_height", path);
        fullScreenLogoAlign = readStringSetting(fullScreenJson, "logo_align", path, ValueType.ALIGN);
        fullScreenIconHeight = readIntSetting(fullScreenJson, "icon_height", path);
        fullScreenIconAlign = readStringSetting(fullScreenJson, "icon_align", path, ValueType.ALIGN);
        fullScreenTitleTextSize = readIntSetting(fullScreenJson, "title_text_size", path);
        fullScreenTitleAlign = readStringSetting(fullScreenJson, "title_align", path, ValueType.ALIGN);
        fullScreenMessageTextSize = readIntSetting(fullScreenJson, "message_text_size", path);
        fullScreenMessageAlign = readStringSetting(fullScreenJson, "message_align", path, ValueType.ALIGN);
        fullScreenProgressBarHeight = readIntSetting(fullScreenJson, "progress_bar_height", path);
        fullScreenButtonTextSize = readIntSetting(fullScreenJson, "button_text_size", path);
        fullScreenButtonRadius = readIntSetting(fullScreenJson, "button_radius", path);
        fullScreenFont = readStringSetting(fullScreenJson, "font", path, ValueType.FONT);

        // Each variant uses a two-level path, so its fallbacks come from the same variant in the
        // default file. A variant absent from this file keeps the object built by the earlier
        // pass.
        String[] sub = { "fullscreen_dialog", "updating" };
        if (fullScreenJson.has("updating")) {
          fullScreenUpdatingConfig = parseFullScreenConfig(fullScreenJson.getJSONObject("updating"), sub);
        }
        sub = new String[] { "fullscreen_dialog", "drm" };
        if (fullScreenJson.has("drm")) {
          fullScreenDrmConfig = parseFullScreenConfig(fullScreenJson.getJSONObject("drm"), sub);
        }
        sub = new String[] { "fullscreen_dialog", "subscription" };
        if (fullScreenJson.has("subscription")) {
          fullScreenSubscriptionConfig = parseFullScreenConfig(fullScreenJson.getJSONObject("subscription"), sub);
        }
      }
      if (json.has("simple_popup"))
      {
        JSONObject simplePopupJson = json.getJSONObject("simple_popup");
        path = new String[] { "simple_popup" };
        // Same scheme as the fullscreen_dialog section, with fallbacks taken from the default
        // file's simple_popup object.
        simplePopupBackgroundRadius = readIntSetting(simplePopupJson, "background_radius", path);
        simplePopupTitleTextSize = readIntSetting(simplePopupJson, "title_text_size", path);
        simplePopupMessageTextSize = readIntSetting(simplePopupJson, "message_text_size", path);
        simplePopupButtonTextSize = readIntSetting(simplePopupJson, "button_text_size", path);
        simplePopupFont = readStringSetting(simplePopupJson, "font", path, ValueType.FONT);

        String[] sub = { "simple_popup", "updating" };
        if (simplePopupJson.has("updating")) {
          simplePopupUpdatingConfig = parseSimplePopupConfig(simplePopupJson.getJSONObject("updating"), sub);
        }
        sub = new String[] { "simple_popup", "drm" };
        if (simplePopupJson.has("drm")) {
          simplePopupDrmConfig = parseSimplePopupConfig(simplePopupJson.getJSONObject("drm"), sub);
        }
        sub = new String[] { "simple_popup", "subscription" };
        if (simplePopupJson.has("subscription")) {
          simplePopupSubscriptionConfig = parseSimplePopupConfig(simplePopupJson.getJSONObject("subscription"), sub);
        }
        // time_control exists only for simple popups; the full-screen section has no such variant.
        sub = new String[] { "simple_popup", "time_control" };
        if (simplePopupJson.has("time_control")) {
          simplePopupTimeControlConfig = parseSimplePopupConfig(simplePopupJson.getJSONObject("time_control"), sub);
        }
      }
    }
    catch (Exception e)
    {
      AppLog.logInfo(TAG, "Parse interface config json FAIL!!!");
      AppLog.logException(e);
    }

    // loaded stays false after the default pass so that the overriding pass can run. It becomes
    // true even if this pass failed to read or parse its file.
    if (!isDefault) {
      loaded = true;
    }

    // Cleared on every pass. The next pass therefore reads and parses the default file again on
    // its first fallback, and appContext no longer refers to the caller's Context.
    cachedDefaultJson = null;
    appContext = null;

    InputValidator.resetInstance();
  }

  private static void logParseFailure(String[] path, String key, Object value)
  {
    // For path {"fullscreen_dialog", "drm"}, key "title_color" and value "x", this logs "Parse
    // fail at [fullscreen_dialog, drm, ] get 'title_color' value is 'x', it'll be used by
    // default".
    String str = "Parse fail at [";
    for (int i = 0; i < path.length; i++) {
      str = str + path[i] + ", ";
    }
    str = str + "] get '" + key + "' value is '" + value;
    AppLog.logInfo(TAG, str + "', it'll be used by default");
  }

  /**
   * Follows the same scheme as parseFullScreenConfig, but adds the content image height and the
   * alignments and leaves out the progress and border colours. Absent keys give "", and an absent
   * content_image_height gives 0.
   */
  public static SimplePopupConfig parseSimplePopupConfig(JSONObject json, String[] path)
  {
    SimplePopupConfig config = new SimplePopupConfig();
    config.setBgColor(readStringSetting(json, "background_color", path, ValueType.COLOR));
    config.setContentImageConnection(readStringSetting(json, "content_image_connection", path, ValueType.IMAGE));
    config.setContentImageError(readStringSetting(json, "content_image_error", path, ValueType.IMAGE));
    config.setContentImageLocked(readStringSetting(json, "content_image_locked", path, ValueType.IMAGE));
    config.setContentImageHeight(readIntSetting(json, "content_image_height", path));
    config.setContentImageAlign(readStringSetting(json, "content_image_align", path, ValueType.ALIGN));
    config.setTitleAlign(readStringSetting(json, "title_align", path, ValueType.ALIGN));
    config.setTitleColor(readStringSetting(json, "title_color", path, ValueType.COLOR));
    config.setMessageAlign(readStringSetting(json, "message_align", path, ValueType.ALIGN));
    config.setMessageColor(readStringSetting(json, "message_color", path, ValueType.COLOR));
    config.setLeftButtonTextColor(readStringSetting(json, "left_button_text_color", path, ValueType.COLOR));
    config.setRightButtonTextColor(readStringSetting(json, "right_button_text_color", path, ValueType.COLOR));
    return config;
  }

  public static String getLogoBackgroundColor()
  {
    AppLog.logInfo(TAG, "getLogoS_BGColor: " + logoBackgroundColor);
    return logoBackgroundColor;
  }

  // Reads and caches the bundled default config; returns null if the asset is missing.
  private static JSONObject loadDefaultJson(Context context)
  {
    String fileName = AppConstants.interfaceConfigDefaultFile;
    JSONObject config = null;
    // A cache hit avoids reading the asset again within the same pass.
    if (cachedDefaultJson != null)
    {
      config = cachedDefaultJson;
    }
    else
    {
      byte[] configLoadedBytes = AssetLoader.readBytes(context.getApplicationContext(), fileName);
      if (configLoadedBytes == null)
      {
        AppLog.logNotice(TAG, String.format("Cannot read '%s' files.", fileName));
      }
      else
      {
        // Parse errors are ignored, leaving the cache null. This method then returns null, and its
        // next call reads the asset again.
        String content = new String(configLoadedBytes);
        try
        {
          cachedDefaultJson = new JSONObject(content);
        }
        catch (Exception ignored) {
        }
        config = cachedDefaultJson;
      }
    }
    return config;
  }

  public static String getLogoImage()
  {
    AppLog.logInfo(TAG, "getLogoS_Img: " + logoImage);
    return logoImage;
  }

  public static String getLogoVideo()
  {
    AppLog.logInfo(TAG, "getLogoS_Video: " + logoVideo);
    return logoVideo;
  }

  /**
   * These getters only log and return the stored value. They do not trigger load, so before load
   * they return the field initializers.
   */
  public static int getFullScreenBackgroundRadius()
  {
    AppLog.logInfo(TAG, "getFullS_BGRadius: " + fullScreenBackgroundRadius);
    return fullScreenBackgroundRadius;
  }

  public static int getFullScreenLogoHeight()
  {
    AppLog.logInfo(TAG, "getFullS_LogoHeight: " + fullScreenLogoHeight);
    return fullScreenLogoHeight;
  }

  public static String getFullScreenLogoAlign()
  {
    AppLog.logInfo(TAG, "getFullS_LogoAlign: " + fullScreenLogoAlign);
    return fullScreenLogoAlign;
  }

  public static int getFullScreenIconHeight()
  {
    AppLog.logInfo(TAG, "getFullS_IconHeight: " + fullScreenIconHeight);
    return fullScreenIconHeight;
  }

  public static String getFullScreenIconAlign()
  {
    AppLog.logInfo(TAG, "getFullS_IconAlign: " + fullScreenIconAlign);
    return fullScreenIconAlign;
  }

  public static int getFullScreenTitleTextSize()
  {
    AppLog.logInfo(TAG, "getFullS_TitleTextSize: " + fullScreenTitleTextSize);
    return fullScreenTitleTextSize;
  }

  public static String getFullScreenTitleAlign()
  {
    AppLog.logInfo(TAG, "getFullS_TitleAlign: " + fullScreenTitleAlign);
    return fullScreenTitleAlign;
  }

  public static int getFullScreenMessageTextSize()
  {
    AppLog.logInfo(TAG, "getFullS_MessageTextSize: " + fullScreenMessageTextSize);
    return fullScreenMessageTextSize;
  }

  public static String getFullScreenMessageAlign()
  {
    AppLog.logInfo(TAG, "getFullS_MessageAlign: " + fullScreenMessageAlign);
    return fullScreenMessageAlign;
  }

  public static int getFullScreenProgressBarHeight()
  {
    AppLog.logInfo(TAG, "getFullS_ProgressBarHeight: " + fullScreenProgressBarHeight);
    return fullScreenProgressBarHeight;
  }

  public static int getFullScreenButtonTextSize()
  {
    AppLog.logInfo(TAG, "getFullS_ButtonTextSize: " + fullScreenButtonTextSize);
    return fullScreenButtonTextSize;
  }

  public static int getFullScreenButtonRadius()
  {
    AppLog.logInfo(TAG, "getFullS_ButtonRadius: " + fullScreenButtonRadius);
    return fullScreenButtonRadius;
  }

  // Tries the fonts folder first, then the asset root.
  public static Typeface getFullScreenFont()
  {
    AppLog.logInfo(TAG, "getFullS_Font: " + fullScreenFont);
    String fontPath = fullScreenFont;
    // A null or empty font falls back to DEFAULT_FONT. With "" this tries
    // gl_wp_fonts/gl_wp_roboto.ttf first and then gl_wp_roboto.ttf.
    if (TextUtils.isEmpty(fontPath)) {
      fontPath = DEFAULT_FONT;
    }
    Typeface typeface = null;
    try
    {
      // createFromAsset throws when the asset is absent, so a miss is logged and the asset root is
      // tried next. Null is returned if both attempts fail. Assets come from AppContext's context
      // here, not from the Context passed to load.
      typeface = Typeface.createFromAsset(AppContext.getInstance().getContext().getAssets(), FONTS_FOLDER + "/" + fontPath);
    }
    catch (Exception ex)
    {
      AppLog.logException(ex);
    }
    if (typeface == null) {
      try
      {
        typeface = Typeface.createFromAsset(AppContext.getInstance().getContext().getAssets(), fontPath);
        AppLog.logInfo(TAG, "typeFace: OK");
      }
      catch (Exception ex)
      {
        AppLog.logException(ex);
      }
    }
    return typeface;
  }

  public static InterfaceConfig getFullScreenUpdatingConfig()
  {
    AppLog.logInfo(TAG, "getFullS_UpdatingConfig" + (fullScreenUpdatingConfig == null ? "null" : fullScreenUpdatingConfig.toString()));
    // Never returns null: a missing variant yields a new empty InterfaceConfig on every call,
    // which is not stored.
    return fullScreenUpdatingConfig == null ? new InterfaceConfig() : fullScreenUpdatingConfig;
  }

  public static InterfaceConfig getFullScreenDrmConfig()
  {
    AppLog.logInfo(TAG, "getFullS_DRMConfig:" + (fullScreenDrmConfig == null ? "null" : fullScreenDrmConfig.toString()));
    return fullScreenDrmConfig == null ? new InterfaceConfig() : fullScreenDrmConfig;
  }

  public static InterfaceConfig getFullScreenSubscriptionConfig()
  {
    AppLog.logInfo(TAG, "getFullS_SubscriptionConfig:" + (fullScreenSubscriptionConfig == null ? "null" : fullScreenSubscriptionConfig.toString()));
    return fullScreenSubscriptionConfig == null ? new InterfaceConfig() : fullScreenSubscriptionConfig;
  }

  public static int getSimplePopupBackgroundRadius()
  {
    AppLog.logInfo(TAG, "getSimpleP_BGRadius: " + simplePopupBackgroundRadius);
    return simplePopupBackgroundRadius;
  }

  public static int getSimplePopupTitleTextSize()
  {
    AppLog.logInfo(TAG, "getSimpleP_TitleTextSize: " + simplePopupTitleTextSize);
    return simplePopupTitleTextSize;
  }

  public static int getSimplePopupMessageTextSize()
  {
    AppLog.logInfo(TAG, "getSimpleP_MessageTextSize: " + simplePopupMessageTextSize);
    return simplePopupMessageTextSize;
  }

  public static int getSimplePopupButtonTextSize()
  {
    AppLog.logInfo(TAG, "getSimpleP_ButtonTextSize: " + simplePopupButtonTextSize);
    return simplePopupButtonTextSize;
  }

  // Tries the fonts folder first, then the asset root.
  public static Typeface getSimplePopupFont()
  {
    AppLog.logInfo(TAG, "getSimpleP_Font: " + simplePopupFont);
    String fontPath = simplePopupFont;
    // The lookup order matches getFullScreenFont.
    if (TextUtils.isEmpty(fontPath)) {
      fontPath = DEFAULT_FONT;
    }
    Typeface typeface = null;
    try
    {
      // Same two-step lookup as the full-screen font, except that a success at the asset root is
      // not logged.
      typeface = Typeface.createFromAsset(AppContext.getInstance().getContext().getAssets(), FONTS_FOLDER + "/" + fontPath);
    }
    catch (Exception ex)
    {
      AppLog.logException(ex);
    }
    if (typeface == null) {
      try
      {
        typeface = Typeface.createFromAsset(AppContext.getInstance().getContext().getAssets(), fontPath);
      }
      catch (Exception ex)
      {
        AppLog.logException(ex);
      }
    }
    return typeface;
  }

  public static SimplePopupConfig getSimplePopupUpdatingConfig()
  {
    AppLog.logInfo(TAG, "getSimpleP_UpdatingConfig:" + (simplePopupUpdatingConfig == null ? "null" : simplePopupUpdatingConfig.toString()));
    // May return null, like the other simple-popup variant getters.
    return simplePopupUpdatingConfig;
  }
}
