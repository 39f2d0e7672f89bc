/*
 * Holds app-wide constants (status words, timeouts, file names, package and activity names, token
 * keys) and a set of static store and tracking ids that configureStore chooses from
 * FeatureConfig's tracking type. Call order matters here. FeatureConfig.load must run before
 * configureStore. Anything that reads the ids must run after configureStore, because the ids get
 * no values here and the branch in configureStore decides them all.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

/**
 * Shared constants, plus store, event and interaction ids. The ids are mutable statics that stay
 * unset (null / 0) until configureStore runs.
 */
public class AppConstants {

    public static final String encodedPayloadA = "+rReiH+ok981N5KZh6Nnww==";
    public static final String encodedPayloadB = "ma0lohEPfV2vE4KH+0B5GzxDFVRODuo+XjuEGLOeIMHGEr2GdCExwv1vBwltAfjBgxaoN0hx5wWtwlmGYwvb/IVb4+E21fxFTIo7oPFZlS2oQcgLXHbOcglBLrKay6RpPqrF9HGXrLt3MV5WEbEVaL0SXF+Ygm2xXQQa+Ew9hAq1BhFM2v1dfmzcyuucXjglDuz5fnhjqo/tE5cJZNF33O1tVcUWzDm+EQcch9CFde5znchBu8UXRI8oqJ9k74CzD8LF2VO0SCk3jU9cUcUEQHLS+wXP408/RPTXqqCXQ4mxyDMhqF2Q2zCaJZY/owPDn5KYO5oZvgR9mDJIn5mSP2b3jhjxQBo87OevhcpIukxxkL9Uaas3DpgnBzz0RsVG5MgkyNDNYUtML2zDg0boPdEZtU49+xjryJ3GcBXyBopy9SsdKDRfO+Untt74Yj01+m/pyeWCWi/p16/tcT88KpDAJZuJuazUUkIy+VO8BpiK0WTN7q1fo4iK4X1YA9/+zL3qEEUiCGUbw7BoaZ9e1VS5eol9eq4L+Hy/gBqdVxXuuCvHlR/SkLH4RYDNuXkZfwQHuWy17xCB8F+ku7tX//gfzc8wgh0qD8j5o1XU6c5Mu6eRo1MUxgpDnLUf+HTJKFf54MKZJV2kOrDYeMAZmmb2CDNkqHfva8+fBSNn59L3nFgmV7M/I4Hy/qEFFnjseK13A/rJ9r/Vk3YtoTW2eD39kgMvyD8bCKDpG3ZYcQR6aJ94leFyI2GWs78yNWDcVYQ0qD7vv/70hBSd5fq42Z+5vf0VNFvE2lFrIuixqrL31umyojH1GsOGH9b0pTegcpyCEtJWaAKPEQcBc0M2PCb5MxfN5beAfRYCrLdQ3jk3JwyKT+Rhaoga911v1FtK7G+NGnqMkbyBdysaniSD60msHOk8J/lmnig4VhPXyLlXgMrMVzm4K637mMvDhQAwoVqgJ5No/5jJAuTcRMY8111tFXOHVGbDNVSn6uAmPCwEWId5w+KPZDBlEORs8HwQ4TUk7Fd7kng8IAUB38Q3M9FGCycE5VbFB0So/6sI6c3r3BOZQuwrmwX9qTsNhWbdJvsZ7AL/GiCrsgcP+qDsNbv6xM0VGsqrtfMMLkc0QehsjusEl62sU3zbTkHXJaSJeTz6iR3ZVJaEOGJUbDC6IZCHA4nTp9ePwvMAURNEsUk+DZASnQLYNDy1pXHKlbkgSOiZGo3iwpW3CNDPsG7oBM8jPPSCYbxov7cnIf8pAzV4aUbOg6skD6IWKCyzQy2jxdj4gyVXryDvP25jGD4l/VPHuI0Uh6RNOsXuUeuTBsA/fPXK78V5JyQlOjQRr26D0pfUNtxe/g5/eG9q3JnB9tHjw5AyCRNP4o6MOjMjjg1EHEOznR48e9pJPvEhNDnd0xEV1ezxJxwjKfV2Hp5LJol9MWIcLMd8YarVCYFxxvCVIxSrEv7oNAFhrtXlNeu07Jk9C3iQu42Zpmc2JEp8fFocGbTVj0IPIgnLA2UCmx3wh5H7oMlcA3PirmT0cvgPhIaAUTaIQlojx7Zif3odbq23F7JhxPa0CdVUKgpOoG4xBDB1iKF4wjzCgwNCosNOGjD2s6CrAHCsZ1vpWpIUIBjPoEnpKPiF1YtX+DX4V6MbcJXBnNly4umLxR5rJ+x148uMnFAllIbxAR6ijWfxf+KKCcOsQHZ75ZfxfKyyYKPSvwkxR8lwmuiECNrqT++93aWIPKgP7yfpBchmzDGwSyeWuwbiIDBiCZ75S+TdWAOZw4uwV0HQhe8CGsmgLzGS6CagVQn3Io+ClvQaBCAd0XDtx5y3nSMmxCDk99Xds7u8w2iN5yekiZNk6zh5ohukgRqyUA8iaNHCjBfGNH8yYE+9kppoliG3cUkpffsbkf93HNVxo1qVSuGJqDXep2bTm/Xi7TMcfZ3M4OibLqJGalLHnOn5bh2FcK7w8Vn8WsgwB3F2dceNpXTmwfyBO6Ka8GKC0uXHn+WJLBqWtf8GAvJGihvU6y2vI5wyq7OQpapfgUol+Gt/LB7MADnUSd0Onpgffc7LRB2sQvkU7oiD5isKO3wViZhIFjEobuFd8qsEnophAoFmxf+RHWM/hEkXMBYkc4oGaDZWDMGpc8uX6306pcVcNHeFOvlQ0VaDjziFTqG4GTlqxYfZG3vOsq52wnW9NywZ4yIpGPG9Q7BM5X6gExMkSf1EsMn5m9R/PIPu+CeZLeC8fy2GcDIfPfyfCxiXwXyi/to+FJ9JoW26j+UbyGVIH0ffWz45BAnDOJI=";
    public static final String encodedPayloadC = "aSyUlOUp/qutXoofUwB9gRqd/4v0BPcwFBcKzGIMhBkwq2G43zBdsZ8U4PXw4a4/tWhMgrDHISvK/aqRvuXolK3J6cRXlpLLrtrTpMit6bTRMtbVerRzkr6COJcqS9Bn3posj4DTnNljjx0metqOfOq/FCf64DL6qf0x+QXxiBEqdPhYVReAd1UKg5Z9SSFJ/SFRST8EWPszUrOkG8j39G5283D6ygkdCSXr3IWCwJoWF/jxeEC/x804HviWD9VXfx+lp/LBQRSkm9I+JB3bH73+VQxfOifK8I2UcFZ8q5bMfUv2AAlbbM9WFdLWPVFx9uz2MlBP5rXieOYhksIzRiUYiiL41vt/QxWe/46WsDNZ7Ez6teo3dSn19O9hYfb3E934+6Ifs3m+2WOcuW2weJ5reo+I92iqNlvE97vbnj3uHV00VliqovMcysiBRs1XjHGc6sdZy8ZqyXWLq0mamV6i63ZZRz/2IzngNpZtKFWnzqRfP4L8pEvWN6snk2hTyt96UH8teGOGWsK0UtOSysmRZWQobVkG25S4BPLvpQDeoOnljsmmp5QTVe0NtEeO4lZpHfUIeeUJ/cscg6LbRlqRtwOcK3KRBkEtBX74Vgo=";

    /**
     * Colon-separated store string. Titan and the default branch both set the same value; only the
     * kids branch sets a different one.
     */
    public static String storeId;
    public static int interactionsEventId;
    public static int interactionResume;
    public static int interactionPause;
    public static int interactionExit;
    public static int interactionInactive;
    public static int interactionActive;
    /**
     * configureStore sets this to 51905 before it branches. Only the titan branch replaces it with
     * 10003, so kids and default both keep 51905.
     */
    public static int usersDeviceEventId;

    public static final String statusActive = "active";
    public static final String statusExpired = "expired";
    public static final String statusValid = "valid";
    public static final String statusInvalid = "invalid";

    /**
     * 30 * 1000 = 30000 is computed in int arithmetic and then widened to long, which fits easily.
     */
    public static final long shortTimeoutMillis = 30 * 1000; // 30 seconds

    /**
     * Counted in seconds, not milliseconds like the timeouts beside it: 6 * 86400 = 518400.
     * Convert before comparing it with any millisecond value.
     */
    public static final long validityWindowSeconds = 518400; // 6 days
    /**
     * 24 * 60 * 60 * 1000 = 86400000 is computed in int before widening. It stays below
     * Integer.MAX_VALUE (2147483647), but a 30-day product (2592000000) would overflow unless one
     * factor is made long.
     */
    public static final long oneDayMillis = 24 * 60 * 60 * 1000;
    public static final long fiveSecondsMillis = 5000;

    public static final int appId = 10001;

    public static final String platformName = "Android";

    public static final String introVideoFile = "gl_wp_intro.mp4";

    /**
     * Not final, unlike its neighbours, so any code can change this 3000 ms value while the app
     * runs.
     */
    public static long delayMillis = 3000; // 3 seconds
    public static final String normalMode = "normal";
    public static final String drmVersion = "DRM3";
    public static final String packageName = "com.solsatra.android.GloftAN2P";
    public static final String emptyString = "";
    public static final String updateApkFile = "update.apk";
    public static final String mainActivityName = "MainActivity";

    public static final String firstVersion = "1";
    public static final String serialKeyFile = "serialkey.txt";
    public static final String contentFile = "content.bin";
    public static final String featureConfigFile = "gl_wp_feature_config.bin";
    public static final String interfaceConfigFile = "gl_wp_interface_config.json";

    public static final String featureConfigDefaultFile = "gl_wp_feature_config_default.bin";
    public static final String interfaceConfigDefaultFile = "gl_wp_interface_config_default.json";

    public static final String configPassword = "CONFIG_PASSWORD_PLACEHOLDER";
    public static final String wrapperName = "wrapper";
    public static final String mainActivityClass = "com.solsatra.android.GloftAN2P.MainActivity";
    public static final String appPackage = "com.solsatra.android.GloftAN2P";

    public static final String tokenValidateKey = "AYCE_GLOBAL_GLSUBS_TOKEN_VALIDATE";
    public static final String tokenRenewKey = "AYCE_GLOBAL_GLSUBS_TOKEN_RENEW";

    /**
     * Picks the store and tracking ids from the tracking type, so FeatureConfig.load must run
     * first. Before load the tracking type is "", which matches neither "titan" nor "kids", so the
     * last branch applies.
     */
    public static void configureStore() {
        // Assigned before the branch because the kids and default branches never set this id;
        // without this line they would leave it at 0.
        usersDeviceEventId = 51905;

        // isTitan compares the tracking type with "titan" ignoring case, so "Titan" or "TITAN"
        // also picks this branch.
        if (FeatureConfig.isTitan()) {
            AppConstants.interactionsEventId = 10001;
            AppConstants.usersDeviceEventId = 10003;
            AppConstants.interactionResume = 10006;
            AppConstants.interactionPause = 10005;
            AppConstants.interactionExit = 10004;
            AppConstants.interactionInactive = 10007;
            AppConstants.interactionActive = 10008;
            storeId = "3282:69723:1.0.0:android:shop";
        } else if (FeatureConfig.getTrackingType().equalsIgnoreCase("kids")) {
            AppConstants.interactionsEventId = 319319;
            AppConstants.interactionResume = 303610;
            AppConstants.interactionPause = 303611;
            AppConstants.interactionExit = 303612;
            AppConstants.interactionInactive = 356392;
            AppConstants.interactionActive = 356393;
            storeId = "3282:75019:1.0.0:android:shop";
        } else {
            // Catches every other tracking type, including "glot" (a key FeatureConfig defines)
            // and any unrecognised string.
            AppConstants.interactionsEventId = 303609;
            AppConstants.interactionResume = 303610;
            AppConstants.interactionPause = 303611;
            AppConstants.interactionExit = 303612;
            AppConstants.interactionInactive = 356392;
            AppConstants.interactionActive = 356393;
            storeId = "3282:69723:1.0.0:android:shop";
        }
    }
}
