/*
 * Exercises GaltaFenAgent under Robolectric against a local AdNetworkServer that each test starts
 * fresh, with a host Activity and a listener that records every callback as a short string. A test
 * calls agent methods, then polls with await until the expected string appears, idling the main
 * looper meanwhile so callbacks posted to it are delivered. open() takes the screen the agent
 * started from the host's started intents, builds it and returns its WebView so the test can
 * inspect the loaded HTML. tearDown stops the agent before the server, so every test must set
 * agent.
 */
package com.galtafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralneno.stubs.adnetwork.AdNetworkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GaltaFenAgentTest {
    /**
     * Callbacks may arrive on background threads while the test thread reads the list in await, so
     * the list must tolerate concurrent adds and iteration.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdNetworkServer network;
    private Activity host;
    private GaltaFenAgent agent;

    private final GaltaFenEventListener listener = new GaltaFenEventListener() {
        @Override public void onStarted() { events.add("started"); }
        @Override public void onReceivePoints(String points) { events.add("points " + points); }
        @Override public void onItemUnlockAttemptResult(String itemId, boolean success) { events.add("unlock " + itemId + " " + success); }
        @Override public void onShowOffers() { events.add("show offers"); }
        @Override public void onShowPopup() { events.add("show popup"); }
        @Override public void onOffersCount(int count) { events.add("offers " + count); }
        @Override public void onPopupCount(int count, GaltaFenAgent.PopupType type) { events.add("popup " + count + " " + type); }
        @Override public boolean onError(Error error) {
            // The suffix makes an error delivered off the main thread fail an await on the bare
            // name, so the error tests also check the delivery thread.
            events.add("error " + error.name() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        network = AdNetworkServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped unconditionally, so a test that never creates an agent would fail here.
        agent.stop();
        network.stop();
    }

    private GaltaFenAgent start(String secretKey, String itemId) {
        agent = new GaltaFenAgent(host, "demo", secretKey, "user-1", itemId, listener);
        agent.start();
        return agent;
    }

    private void await(String event) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s. Each round idles the main looper so callbacks
        // posted to it run before the next check.
        for (int i = 0; i < 400 && !events.contains(event); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private WebView open(Class<? extends Activity> type) {
        // Consumes the next intent the host started, so the agent call that opens the screen must
        // already have run.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // The WebView is taken as the first child of the content view's first child, which ties
        // this helper to the screens' view nesting.
        ViewGroup container = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) container.getChildAt(0);
    }

    @Test
    public void startReadsTheRemoteConfig() throws Exception {
        // Set to another value first so the loop can tell when the remote config has overwritten
        // it. The field is static, so the value outlives this test.
        GaltaFenConfig.CACHE_INVALIDITY.set(300000);
        start("demo-secret", null);
        // This loop only sleeps and never idles the main looper, because it waits on the static
        // config value rather than on a callback.
        for (int i = 0; i < 400 && GaltaFenConfig.CACHE_INVALIDITY.get() != 120000; i++) {
            Thread.sleep(25);
        }
        assertEquals(120000, GaltaFenConfig.CACHE_INVALIDITY.get());
        // Reading the config must produce no listener event besides started.
        assertEquals("[started]", events.toString());
    }

    @Test
    public void aStoppedAgentMakesNoMoreBackgroundReloads() throws Exception {
        SharedPreferences prefs = host.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
        agent = new GaltaFenAgent(host, "reloading", "reloading-secret", "user-1", null, listener);
        agent.start();
        // Stopping and starting again before the first config arrives checks that work from the
        // first start does not keep scheduling reloads.
        agent.stop(); // before the remote config has come
        agent.start();
        // The first write of offers_cache_ts shows that background reloads are running before the
        // final stop.
        for (int i = 0; i < 400 && !prefs.contains("offers_cache_ts"); i++) {
            Thread.sleep(25);
        }
        agent.stop();
        // A reload already in flight may still write during the first 300 ms. After that the
        // timestamp must stay unchanged for another 500 ms.
        Thread.sleep(300);
        long lastReload = prefs.getLong("offers_cache_ts", 0);
        Thread.sleep(500);
        assertEquals(lastReload, prefs.getLong("offers_cache_ts", 0));
    }

    @Test
    public void showOffersOpensOffersActivityWithTheCachedHtml() throws Exception {
        start("demo-secret", null).showOffers();
        WebView web = open(OffersActivity.class);
        await("show offers");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The HTML is loaded with the configured base URL, so relative links in it resolve against
        // that URL.
        assertEquals(GaltaFenConfig.BASE_URL.get(), page.baseUrl);
        assertTrue(page.data, page.data.contains("Take a survey") && page.data.contains("Watch a trailer"));
    }

    @Test
    public void offersThatComeAfterTheScreenIsClosedAreNotShown() throws Exception {
        start("demo-secret", null);
        Intent intent = new Intent(host, OffersActivity.class).putExtra(GaltaFenConfig.EXTRA_VERBOSE, false);
        // The screen is finished before the cache changes, so the later write must not produce
        // show offers or any other event.
        Robolectric.buildActivity(OffersActivity.class, intent).setup().get().finish();
        host.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE).edit()
                .putString(GaltaFenConfig.PREFS_OFFERS_CACHE, "<ul></ul>").commit();
        assertEquals("[started]", events.toString());
    }

    @Test
    public void showPopupOpensPopupActivityWithItsOffers() throws Exception {
        start("demo-secret", null).setPopupContent(GaltaFenAgent.PopupType.APP_INSTALLs);
        agent.showPopup(new Rect(20, 40, 20, 40));
        WebView web = open(PopupActivity.class);
        await("show popup");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // With APP_INSTALLs chosen, the popup carries the install offer and leaves out the survey
        // that the offers page shows.
        assertTrue(page.data, page.data.contains("Install Word Quest") && !page.data.contains("Take a survey"));
    }

    @Test
    public void countsComeFromTheNetwork() throws Exception {
        start("demo-secret", null).queryOffersCount();
        await("offers 3");
        agent.queryPopupCount();
        await("popup 1 VIDEOs");
    }

    @Test
    public void queryPointsReportsTheBalance() throws Exception {
        start("demo-secret", null).queryPoints();
        await("points 120");
    }

    @Test
    public void anAffordableItemIsUnlockedAndReportedOnce() throws Exception {
        start("demo-secret", "sword").attemptItemUnlock();
        // The balance of 120 seen in queryPointsReportsTheBalance drops to 70 after the unlock, so
        // the item cost 50.
        await("unlock sword true");
        agent.queryPoints();
        await("points 70");
        // The exact list proves the unlock was reported once and no error came.
        assertEquals("[started, unlock sword true, points 70]", events.toString());
    }

    @Test
    public void aTooDearItemIsRefused() throws Exception {
        start("demo-secret", "shield").attemptItemUnlock();
        await("unlock shield false");
    }

    @Test
    public void aWrongSignatureIsFraud() throws Exception {
        // A key other than the server's gives signatures the server rejects, which the SDK reports
        // as fraud.
        start("not-the-secret", "sword").attemptItemUnlock();
        await("error API_ERROR_FRAUD");
    }

    @Test
    public void anErrorCodeTheSdkDoesNotKnowIsAServerError() throws Exception {
        // The server answers for this item with an error code the SDK does not map, which falls
        // back to the server error.
        start("demo-secret", "crown").attemptItemUnlock();
        await("error API_ERROR_SERVER");
    }

    @Test
    public void aCountWithoutAConnectedNetworkIsReportedOnTheMainThread() throws Exception {
        start("demo-secret", null);
        // A CONNECTING network is active but not connected, so the count must fail with
        // no-internet, and the await requires that error on the main thread.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTING));
        agent.queryOffersCount();
        await("error API_ERROR_NO_INTERNET_CONNECTION");
    }
}
