/*
 * Runs an offers SDK agent whose constructor fixes identity, with the client id falling back to
 * the device id. start() registers a preferences listener and launches a thread that fetches the
 * remote configuration; after that a Timer may keep preloading the offers and popup pages into
 * SharedPreferences. Each cached page sits under its key with a "_ts" timestamp beside it.
 * resetCache removes stale or forced entries, and the listener sees each removal and starts a
 * fresh preload. Public show, query and unlock calls first check the agent is started, then start
 * an activity or a worker thread kept in the threads map by key, so one thread runs per key, and
 * results reach the listener through the handler.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galtafen.sdk.GaltaFenEventListener.Error;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Main entry point to GaltaFen SDK
 */
public final class GaltaFenAgent {
    /**
     * Key under which the remote-configuration thread is tracked in the threads map, so start()
     * after stop() and start() again won't load twice while it is still running.
     */
    private static final String CONFIG_THREAD_KEY = "CONFIG_THREAD_KEY";

    /**
     * Static, so every new agent replaces the listener that all agents, worker threads and posted
     * callbacks report to.
     */
    static GaltaFenEventListener eventListener;

    private String appId;
    private String clientId;
    private String itemId;
    private String uuid;

    /**
     * Filled by extractItemId and prepended in getSdkVersion: an item id of "PLUGIN=X1;item7" sets
     * this to "X1-", so the reported version becomes "X1-Android-4.2".
     */
    static private String PLUGIN_VERSION_PREFIX = "";
    private static final String SDK_VERSION = "Android-4.2";

    private boolean verbose = true;
    private String customParams;
    private Activity activity;

    private static final String TAG = GaltaFenAgent.class.getSimpleName();
    private boolean started = false;
    private WebView externalWebView;
    /**
     * Used as the force argument of resetCache: true drops a cached page even when fresh, false
     * drops it only once it is older than CACHE_INVALIDITY.
     */
    private static boolean CACHE_RELOAD_FORCE = true;
    private static boolean CACHE_RELOAD_IF_NEEDED = false;

    /**
     * Its prefKey chooses which cached popup page showPopup refreshes and passes on, and
     * queryPopupCount chooses its count URL from it.
     */
    private PopupType popupContent = PopupType.VIDEOs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private Timer reloadsScheduler;
    
    /**
     * Created with no Looper argument, so it posts to the thread that built the agent; results and
     * errors from worker threads reach the listener on that thread.
     */
    final private Handler handler = new Handler();


    /**
     * Creates a new GaltaFenAgent.
     *
     * @param activity   Activity used when launching offers intent.
     * @param appId      Your application's id (Get one from GaltaFen).
     * @param secretKey  Your application's secret key.
     * @param clientId   User id inside your system (or {@code null} for automatic device-id generation).
     * @param itemId     Item id used for item unlocking (may start with a "PLUGIN=...;" prefix).
     * @param eventListener   Use this parameter to listen to agent's events
     */
    public GaltaFenAgent(
            Activity activity,
            String appId,
            String secretKey,
            String clientId,
            String itemId,
            GaltaFenEventListener eventListener) {

        // clientId and itemId may be null; every other argument is required.
        if ((activity == null) ||
            (appId == null || appId.length() == 0) ||
            (secretKey == null || secretKey.length() == 0) ||
            (eventListener == null)) {

            throw new NullPointerException("Not all mandatory values passed");
        }

        this.activity = activity;
        this.appId = appId;
        this.secretKey = secretKey;
        this.uuid = GaltaFenUtils.getDeviceId(activity);
        // An empty or null client id makes the device id double as the user id in every URL and
        // request.
        this.clientId = (clientId != null && clientId.length() > 0) ? clientId : uuid;
        this.itemId = extractItemId(itemId);

        GaltaFenAgent.eventListener = eventListener;
    }

    /**
     * Synchronized with stop() so the started flag, listener registration and thread map change
     * together; a second call while started does nothing.
     */
    public synchronized void start() {
        if (!started) {
            if (verbose) Log.v(TAG, "Starting the agent..");
            started = true;
            // The listener must be in place before preloads and cache resets run, because a
            // removed cache entry is reloaded only through it.
            registerPrefsListener();
            startRemoteConfigLoading();
            eventListener.onStarted();
        }
    }

    public synchronized void stop() {
        if (started) {
            if (verbose) Log.v(TAG, "Stopping the agent..");
            started = false;
            unregisterPrefsListener();
            unscheduleReloads();

            // Every tracked thread is interrupted, then the map is cleared, so after a restart new
            // threads can be launched for the same keys even if old ones are still finishing.
            for ( Thread t : threads.values()) {
                if (t.isAlive()) {
                    if (verbose) Log.v(TAG, "stopping thread-id"+ t.getId());
                    t.interrupt();
                }
            }

            threads.clear();

            if (verbose) Log.v(TAG, "..Done");
            eventListener.onStopped();
        }
    }

    /**
     * @return {@code true} if this agent was already started.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Extracts plugin prefix
     * @param passedItemId that starts with PLUGIN
     * @return original itemId, without the prefix
     */
    private String extractItemId(String passedItemId) {

        // Example: "PLUGIN=X1;" leaves an empty remainder, which becomes null, so
        // attemptItemUnlock then does nothing; ids without the prefix, and null, are returned as
        // given.
        String newItemId = passedItemId;

        if (passedItemId != null && passedItemId.startsWith("PLUGIN=")) {
            int semicolonPosition = passedItemId.indexOf(";");
            PLUGIN_VERSION_PREFIX = passedItemId.substring("PLUGIN=".length(), semicolonPosition) + "-";
            newItemId = passedItemId.substring(semicolonPosition + 1);
            if (newItemId.length() <= 0) {
                newItemId = null;
            }
        }

        return newItemId;
    }

    /**
     * Runs on its own thread: fills CONFIG_URL, fetches and parses the JSON, and applies it to
     * GaltaFenConfig; any failure is only logged and the defaults stay in force.
     */
    private void startRemoteConfigLoading() {
        if (!isThreadStarted(CONFIG_THREAD_KEY)) {
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        final String url = String.format(GaltaFenConfig.CONFIG_URL, appId, clientId, uuid, getSdkVersion());
                        String jsonText = GaltaFenUtils.executeHttpGet(activity, url, verbose, true);
                        if (verbose) Log.v(TAG, "Configuration: " + jsonText);

                        JSONObject jsonObject = (JSONObject) new JSONTokener(jsonText).nextValue();
                        GaltaFenConfig.fromJson(jsonObject);

                        if (verbose) Log.v(TAG, "Remote configuration successfully read and parsed");
                    } catch (Exception e) {
                        if (verbose)
                            Log.e(TAG, "Remote configuration couldn't be processed: " + e.toString());
                    }

                    // Read after the attempt whether it succeeded or not; the default of 0 means
                    // no background reloads unless the server sends an interval.
                    int intervalMS = GaltaFenConfig.RELOAD_INTERVAL.get();
                    if (intervalMS != 0) {
                        scheduleReloads(intervalMS);
                    }
                }
            });

            threads.put(CONFIG_THREAD_KEY, t);
            t.start();
        }
    }

    /**
     * Called from the config thread and synchronized with start/stop. The delay of 0 preloads at
     * once; an interval of 60000 then repeats every minute, and each key is skipped while its
     * previous preload is still running.
     */
    private synchronized void scheduleReloads(int intervalMS) {
        if (!started) return; // stopped while the config was loading
        if (verbose) Log.v(TAG, "Interval for background reloads: " + intervalMS + " ms");
        unscheduleReloads(); // the timer of an earlier start's config thread
        reloadsScheduler = new Timer();
        TimerTask reloadCachedRequests = new TimerTask() {
            @Override
            public void run() {

                startPreload(GaltaFenConfig.PREFS_OFFERS_CACHE);
                startPreload(GaltaFenConfig.PREFS_POPUP_APPS_CACHE);
                startPreload(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE);
            }
        };
        reloadsScheduler.scheduleAtFixedRate(reloadCachedRequests, 0, intervalMS);
    }

    /**
     * Cancelling stops the timer thread and drops queued tasks; the field keeps the cancelled
     * Timer, and calling this again on it is harmless.
     */
    private void unscheduleReloads() {
        if (reloadsScheduler != null) {
            reloadsScheduler.cancel();
            reloadsScheduler.purge();
        }
    }

    private void startPreload(String prefKey) {
        // Goes through preloadHtml, so a preload already running for this key makes this call a
        // no-op.
        preloadHtml(urlOf(prefKey), prefKey);
    }

    /**
     * Maps each of the three cache keys to its page URL, built from the current ids and
     * customParams; any other key is an internal error and throws.
     */
    private String urlOf(String prefKey) {
        String url;
        if (prefKey.equals(GaltaFenConfig.PREFS_OFFERS_CACHE)) {

            url = GaltaFenUtils.generateOffersUrl(activity, appId, clientId, itemId, uuid, customParams);
        } else if (prefKey.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {

            url = GaltaFenUtils.generatePopupOfferUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.VIDEOs);
        } else if (prefKey.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {

            url = GaltaFenUtils.generatePopupOfferUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.APP_INSTALLs);
        } else {
            throw new RuntimeException("Internal error in urlOf(" + prefKey + ")");
        }
        return url;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Will determine additional information appended to the offers page url.
     * <p>
     * Whenever the parameter string is changed - the cached offers and popups are invalidated and reloaded in the background
     * @param paramString additional parameters to be added to the offers query
     */
    public void setCustomParams(String paramString) {
        // Each cached page is dropped at once. A missing entry is preloaded directly, even before
        // start(); a removed one is reloaded by the listener, which only runs between start() and
        // stop().
        this.customParams = paramString;
        resetCache(GaltaFenConfig.PREFS_OFFERS_CACHE, CACHE_RELOAD_FORCE);
        resetCache(GaltaFenConfig.PREFS_POPUP_APPS_CACHE, CACHE_RELOAD_FORCE);
        resetCache(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE, CACHE_RELOAD_FORCE);
    }

    /**
     * Will determine which item should be unlocked, if unlockItem requested
     * @param itemId
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
        resetCache(GaltaFenConfig.PREFS_OFFERS_CACHE, CACHE_RELOAD_FORCE);
        resetCache(GaltaFenConfig.PREFS_POPUP_APPS_CACHE, CACHE_RELOAD_FORCE);
        resetCache(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE, CACHE_RELOAD_FORCE);
    }

    /**
     * When not started, the listener's onError decides: returning true makes this return false so
     * the caller quietly does nothing, returning false throws.
     */
    private boolean verifyAgentStarted() {

        if (!started && !eventListener.onError(Error.API_ERROR_AGENT_NOT_STARTED)) {
                // throw an exception if eventListener returns false
                throw new RuntimeException(Error.API_ERROR_AGENT_NOT_STARTED.toString());
        }
        return started;
    }

    /**
     * Use this optional method to integrate the SDK's web viewer into your UI widget.<br>
     * Once set, showOffers() loads the offers page into this web view instead of an internal activity.
     * @param externalWebView a web view to be used for displaying the offers
     */
    public void setWebView(WebView externalWebView, WebViewClient externalWebViewClient, ProgressBar progressBar) {
        if (externalWebView == null) {
            throw new NullPointerException("Not all mandatory values passed");
        }
        this.externalWebView = externalWebView;

        // The view is set up once here; showOffers later only loads the offers URL into it.
        GaltaFenWebViewTweak.tweak(externalWebView, externalWebViewClient, progressBar, null, verbose, true);
    }

    /**
     * Shows GaltaFen offers within an internal activity (or the web view passed to setWebView).
     */
    public void showOffers() {
        // No internet check is made on the external web view path; only the activity path reports
        // API_ERROR_NO_INTERNET_CONNECTION.
        if (verifyAgentStarted()) {
            if (externalWebView == null) {

                if (!GaltaFenUtils.checkInternetAccess(activity)) {
                    eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION);
                } else {
                    // Refreshes the offers cache only if it is stale, so the activity can use a
                    // recent page; FLAG_ACTIVITY_NO_HISTORY keeps it off the back stack.
                    resetCache(GaltaFenConfig.PREFS_OFFERS_CACHE, CACHE_RELOAD_IF_NEEDED);
                    Intent offersIntent = new Intent(activity, OffersActivity.class);
                    offersIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    offersIntent.putExtra(GaltaFenConfig.EXTRA_VERBOSE, verbose);
                    activity.startActivity(offersIntent);
                }
            } else {
                // The external view always loads a freshly built URL and never uses the preloaded
                // cache.
                externalWebView.loadUrl(GaltaFenUtils.generateOffersUrl(activity, appId, clientId, itemId, uuid, customParams));
            }
        }
    }

    /**
     * Shows a GaltaFen popup within an internal activity.
     */
    public void showPopup() {
        this.showPopup(null);
    }

    /**
     * Shows a GaltaFen popup within an internal activity, using the suggested margins.
     */
    public void showPopup(Rect margins) {

        if (verifyAgentStarted()) {

            if (!GaltaFenUtils.checkInternetAccess(activity)) {

                eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION);
            } else {

                // popupContent.prefKey equals one of the GaltaFenConfig popup cache keys, so
                // resetCache and urlOf accept it; the same key tells PopupActivity which cached
                // page to read.
                resetCache(popupContent.prefKey, CACHE_RELOAD_IF_NEEDED);

                if (verbose)
                    Log.v(TAG, "Suggested Margins: " + (margins != null ? margins.toString() : "N/A"));

                Intent popupIntent = new Intent(activity, PopupActivity.class);
                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                popupIntent.putExtra(GaltaFenConfig.EXTRA_PREF_KEY, popupContent.prefKey);
                // margins may be null, as in the no-argument overload; it is passed through
                // unchanged.
                popupIntent.putExtra(GaltaFenConfig.EXTRA_MARGINS, margins);
                popupIntent.putExtra(GaltaFenConfig.EXTRA_VERBOSE, verbose);
                activity.startActivity(popupIntent);
            }
        }
    }

    /**
     * Sets the content which can be shown in a popup
     * @param content type of popup content
     */
    public void setPopupContent(PopupType content) {
        this.popupContent = content;
    }

    private static final String GET_POINTS_THREAD_KEY = "GET_POINTS_THREAD_KEY";

    /**
     * Gets current user points balance and reports it to the listener.<br>
     * This method runs an asynchronous thread.
     */
    public synchronized void queryPoints() {
        // The running-thread check comes first, so a repeated call during a query is silently
        // ignored rather than reported through onError.
        if (!isThreadStarted(GET_POINTS_THREAD_KEY) && verifyAgentStarted()) {
            if (!GaltaFenUtils.checkInternetAccess(activity)) {
                eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION);
            } else {

                Thread t = new PointsGetter(clientId, appId, secretKey, customParams, uuid, verbose, activity, eventListener,
                        handler);
                threads.put(GET_POINTS_THREAD_KEY, t);
                t.start();
            }
        }
    }

    private static final String UNLOCK_ITEM_THREAD_KEY = "UNLOCK_ITEM_THREAD_KEY";

    /***
     * Attempts to unlock the current item id and reports the result to the listener.<br>
     * Does nothing if no item id is set.<br>
     * This method runs an asynchronous thread.
     */
    public synchronized void attemptItemUnlock() {
        // A null item id makes this do nothing, without calling verifyAgentStarted or reporting an
        // error.
        if (itemId != null  && !isThreadStarted(UNLOCK_ITEM_THREAD_KEY) && verifyAgentStarted()) {
            if (!GaltaFenUtils.checkInternetAccess(activity)) {
                eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION);
            } else {

                Thread t = new ItemGetter(clientId, appId, itemId, secretKey, uuid, verbose, activity, eventListener,
                        handler);
                threads.put(UNLOCK_ITEM_THREAD_KEY, t);
                t.start();
            }
        }
    }

    /**
     * Also prunes finished threads from the map, so a key becomes usable again once its thread has
     * ended; the lock is reentrant, so synchronized callers can call it.
     */
    private synchronized boolean isThreadStarted(String key) {
        if (threads.containsKey(key)) {
            if (threads.get(key).isAlive()) {
                return true;
            } else {
                threads.remove(key);
            }
        }
        return false;
    }

    /**
     * Example with the default CACHE_INVALIDITY of 300000 ms: a page saved at t=1000 counts as
     * stale after t=301000. A page with no "_ts" entry reads as 0 and is always stale. Removing an
     * entry, rather than refreshing it here, makes the preferences listener start the reload.
     */
    private void resetCache(String prefKey, boolean force) {
        boolean shouldClearCache = false;
        SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
        if (prefs.getString(prefKey, null) == null) {
            // nothing cached for prefKey
            if (verbose) Log.v(TAG, "pref key is not cached " + prefKey);
            startPreload(prefKey);
        } else {
            long now = System.currentTimeMillis();
            if (now > prefs.getLong(prefKey + "_ts", 0)
                    + GaltaFenConfig.CACHE_INVALIDITY.get())
                shouldClearCache = true;

            if (shouldClearCache || force) {
                if (verbose) Log.v(TAG, "Invalidating cache for key" + prefKey);
                // commit() writes synchronously and notifies registered listeners, which is what
                // triggers the reload of this key.
                prefs.edit().remove(prefKey).commit();
            } else {
                if (verbose) Log.v(TAG, "Using previously cached content for " + prefKey);
            }

        }
    }

    // guarded by this: the reloads' timer thread preloads too
    final private HashMap<String, Thread> threads = new HashMap<String, Thread>();

    /**
     * Starts at most one download per cache key. The page and its timestamp go in one commit, so
     * resetCache always sees a matching pair. On failure nothing is written and the entry stays
     * absent until the next reset or timer run.
     */
    private synchronized void preloadHtml(final String url, final String prefKey) {

        if (!isThreadStarted(prefKey)) {
            if (verbose) Log.v(TAG, "Preloading " + prefKey + " from " + url);
            Thread t = new Thread(new Runnable() {

                public void run() {

                    try {
                        String html = GaltaFenUtils.executeHttpGet(activity, url, verbose, true);
                        if (verbose) Log.v(TAG, "Successfully preloaded " + prefKey);

                        SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(),
                                Context.MODE_PRIVATE);

                        prefs.edit().putString(prefKey, html).
                                putLong(prefKey + "_ts", System.currentTimeMillis()).commit();
                    } catch (Exception e) {
                        if (verbose) Log.e(TAG, "Network error: " + e.toString());
                    }
                }
            });

            threads.put(prefKey, t);
            t.start();
        }
    }


    /**
     * The listener is created once and kept in a field, so the same object is registered and
     * unregistered across restarts and stays referenced while registered.
     */
    private void registerPrefsListener() {
        if (prefsListener == null) {
            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                    // reload a cached page whenever its entry has been removed
                    if (key.equals(GaltaFenConfig.PREFS_OFFERS_CACHE) ||
                            key.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE) ||
                            key.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {
                        // Only removals trigger a preload; the non-null writes made by preloadHtml
                        // fire this too but are ignored, which avoids a reload loop.
                        if (prefs.getString(key, null) == null) {
                            startPreload(key);
                        }
                    }
                }
            };
        }

        SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    private void unregisterPrefsListener() {
        SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    static public String getSdkVersion() {
        return PLUGIN_VERSION_PREFIX + SDK_VERSION;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCustomParams() {
        return customParams;
    }

    /**
     * Parallel to urlOf, but builds the endpoint that returns an offer count instead of the page.
     */
    private String countURLOf(String prefKey) {
        String url;
        if (prefKey.equals(GaltaFenConfig.PREFS_OFFERS_CACHE)) {

            url = GaltaFenUtils.generateOffersCountUrl(activity, appId, clientId, itemId, uuid, customParams);
        } else if (prefKey.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {

            url = GaltaFenUtils.generatePopupCountUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.VIDEOs);
        } else if (prefKey.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {

            url = GaltaFenUtils.generatePopupCountUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.APP_INSTALLs);
        } else {
            throw new RuntimeException("Internal error in countURLOf(" + prefKey + ")");
        }
        return url;
    }

    /**
     * Queries GaltaFen servers for the number of offers available now<br>
     * Implement onOffersCount to receive the number<br>
     * This method runs an asynchronous thread.
     */
    public void queryOffersCount() {
        requestCount(GaltaFenConfig.PREFS_OFFERS_CACHE);
    }

    /**
     * Queries GaltaFen servers for the number of popup(videos or apps) offers available now<br>
     * Implement onPopupCount to receive the number<br>
     * This method runs an asynchronous thread.
     */
    public void queryPopupCount() {
        // Throws only if popupContent is set to null, since both enum constants are handled.
        String prefKey;
        if (popupContent == PopupType.APP_INSTALLs) {

            prefKey = GaltaFenConfig.PREFS_POPUP_APPS_CACHE;
        } else if (popupContent == PopupType.VIDEOs) {

            prefKey = GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE;
        } else {
            throw new RuntimeException("Internal error in getPopupCount(" + popupContent + ")");
        }
        requestCount(prefKey);
    }

    /**
     * Tracked under prefKey + "_count", so a count query runs alongside a preload for the same
     * key. The worker checks the network type again, since it may have dropped after
     * checkInternetAccess. Every outcome is posted to the handler, so the listener and any
     * exception from a false onError run on the handler's thread.
     */
    private synchronized void requestCount(final String prefKey) {

        if (!isThreadStarted(prefKey + "_count") && verifyAgentStarted()) {
            if (!GaltaFenUtils.checkInternetAccess(activity)) {
                eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION);
            } else {
                final String url = countURLOf(prefKey);
                if (verbose) Log.v(TAG, "Counting..." + url);

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if ("None".equals(GaltaFenUtils.getNetworkType(activity))) {
                            handler.post(new Runnable() {
                                public void run() {

                                    if (!eventListener.onError(Error.API_ERROR_NO_INTERNET_CONNECTION)) {
                                        throw new RuntimeException(Error.API_ERROR_NO_INTERNET_CONNECTION.toString());
                                    }
                                }
                            });
                        } else {
                            try {

                                String countText = GaltaFenUtils.executeHttpGet(activity, url, verbose, false);
                                JSONObject countJson = (JSONObject) new JSONTokener(countText).nextValue();
                                if (verbose) Log.v(TAG, "Counted: " + prefKey);

                                // A reply that is not a JSON object, or lacks an integer "count",
                                // throws and ends up in the API_ERROR_SERVER branch below.
                                final int count = countJson.getInt("count");

                                handler.post(new Runnable() {
                                    public void run() {

                                        notifyCountByType(prefKey, count);
                                    }

                                });
                            } catch (Exception e) {
                                if (verbose) Log.e(TAG, "Network error: " + e.toString());

                                handler.post(new Runnable() {
                                    public void run() {

                                        if (!eventListener.onError(Error.API_ERROR_SERVER)) {
                                            throw new RuntimeException(Error.API_ERROR_SERVER.toString());
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
                threads.put(prefKey+ "_count", t);
                t.start();
            }
        }
    }

    /**
     * Matches keys case-insensitively; a key that matches none of the three produces no callback.
     */
    private void notifyCountByType(String prefKey, final int count) {
        if (prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_OFFERS_CACHE)) {
            // notify onOffersCount
            eventListener.onOffersCount(count);
        } else if (prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {
            eventListener.onPopupCount(count, PopupType.APP_INSTALLs);
        } else if (prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {
            eventListener.onPopupCount(count, PopupType.VIDEOs);
        }
    }

    /**
     * Each constant's prefKey must stay equal to the matching GaltaFenConfig popup cache key,
     * since urlOf, countURLOf, resetCache and the preferences listener compare keys as strings.
     */
    public static enum PopupType {
        APP_INSTALLs(
                "popup_apps_cache",
                "mpopup",
                4
        ),
        VIDEOs(
                "popup_video_cache",
                "vpopup",
                19
        );

        final String prefKey;
        final String style;
        final int focusCategory;

        private PopupType(String prefKey, String style, int focusCategory) {
            this.prefKey = prefKey;
            this.style = style;
            this.focusCategory = focusCategory;
        }
    }

    /**
     * Handed only to the points and unlock worker threads.
     */
    private String secretKey;
}
