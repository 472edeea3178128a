/*
 * Holds SDK-wide settings. Extra names, cache keys and the config URL template are fixed. Endpoint
 * URLs, link patterns, the preferences file name and the cache and reload timings live in atomic
 * holders, so the config thread can replace them while other threads read. fromJson copies
 * whatever present, non-null keys the server's JSON carries and leaves the rest at their defaults.
 */
package com.galtafen.sdk;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class GaltaFenConfig {

    final static String LOG_TAG = "GaltaFen";
    final static String EXTRA_VERBOSE = "verbose";

    final static String EXTRA_PREF_KEY = "prefKey";
    final static String EXTRA_MARGINS = "margins";

    final static String PREFS_DEVICE_ID = "android_id";

    /**
     * Its four %s are filled, in order, with the app id, client id, device uuid and SDK version by
     * the agent's config thread.
     */
    final static String CONFIG_URL = "http://mobile.adnetwork.example/config?app_id=%s&client_id=%s&uuid=%s&sdk=%s&UA=2";

    /**
     * The cached pages are stored under these keys, each with its save time under the key plus
     * "_ts".
     */
    final static String PREFS_OFFERS_CACHE = "offers_cache";
    final static String PREFS_POPUP_APPS_CACHE = "popup_apps_cache";
    final static String PREFS_POPUP_VIDEO_CACHE = "popup_video_cache";

    // most of these may be reset after fetching the remote configuration
    static AtomicReference<String> GET_POINTS_URL = new AtomicReference<String>("http://manage.adnetwork.example/MobileAPI/GetPointsApi");
    static AtomicReference<String> UNLOCK_ITEM_URL = new AtomicReference<String>("http://manage.adnetwork.example/MobileAPI/IsItemUnlocked");
    static AtomicReference<String> OFFERS_URL_PREFIX = new AtomicReference<String>("http://offers.adnetwork.example/show?");
    static AtomicReference<String> BASE_URL = new AtomicReference<String>("http://offers.adnetwork.example/");
    static AtomicReference<Pattern> INTERNAL_URL_PATTERN =
            new AtomicReference<Pattern>(Pattern.compile("http[:/\\w]{4,15}\\.adnetwork\\.example/\\S+"));
    static AtomicReference<Pattern> INTERNAL_COMMAND_PATTERN =
            new AtomicReference<Pattern>(Pattern.compile("https?://\\$([\\w]+)/?"));
    /**
     * Every read and write of the page cache looks up the current name, so a new value from the
     * server sends later cache lookups to a different preferences file.
     */
    static AtomicReference<String> PREFS_FILE = new AtomicReference<String>("galtafen.xml");
    /**
     * 5 * 60 * 1000 = 300000 ms, the age after which resetCache drops a cached page.
     */
    static AtomicInteger CACHE_INVALIDITY = new AtomicInteger(5 * 60 * 1000); // 5 minutes
    /**
     * Read once, after the configuration load, to decide whether and how often the reload timer
     * runs.
     */
    static AtomicInteger RELOAD_INTERVAL = new AtomicInteger(0); // 0 means no scheduled reloads

    /**
     * isNull is true for both a missing key and JSON null. A value of the wrong type throws
     * JSONException partway, which keeps the settings already applied and skips the rest. A bad
     * pattern throws an unchecked exception that is not caught here.
     */
    static void fromJson(JSONObject json) {

        try {
            if (!json.isNull("GET_POINTS_URL"))
                GET_POINTS_URL.set(json.getString("GET_POINTS_URL"));
            if (!json.isNull("OFFERS_URL_PREFIX"))
                OFFERS_URL_PREFIX.set(json.getString("OFFERS_URL_PREFIX"));
            if (!json.isNull("BASE_URL"))
                BASE_URL.set(json.getString("BASE_URL"));
            if (!json.isNull("INTERNAL_URL_PATTERN"))
                INTERNAL_URL_PATTERN.set(Pattern.compile(json.getString("INTERNAL_URL_PATTERN")));
            if (!json.isNull("INTERNAL_COMMAND_PATTERN"))
                INTERNAL_COMMAND_PATTERN.set(Pattern.compile(json.getString("INTERNAL_COMMAND_PATTERN")));
            if (!json.isNull("PREFS_FILE"))
                PREFS_FILE.set(json.getString("PREFS_FILE"));
            if (!json.isNull("CACHE_INVALIDITY"))
                CACHE_INVALIDITY.set(json.getInt("CACHE_INVALIDITY"));
            if (!json.isNull("RELOAD_INTERVAL"))
                RELOAD_INTERVAL.set(json.getInt("RELOAD_INTERVAL"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
