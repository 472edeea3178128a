/*
 * Runs the offer-wall SDK end to end under Robolectric, against the ad network server that the
 * test starts before the run and stops after it. One listener counts every callback in a field,
 * and awaitCallback polls that count while idling the main looper, so each query is followed by a
 * wait for its answer before the next step runs. Robolectric records started activities instead of
 * launching them, so openScreen builds each SDK screen from the recorded intent and prints the
 * text of its page. main runs the same test through JUnit, so it also works as a command-line
 * program.
 */
package com.ralneno.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtafen.sdk.GaltaFenAgent;
import com.galtafen.sdk.GaltaFenEventListener;
import com.ralneno.stubs.adnetwork.AdNetworkServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bundled offer-wall SDK against the ad network's stand-in: creates a GaltaFenAgent, starts it,
 * counts and shows the offers and the install popup, queries the points and unlocks an item,
 * printing each listener callback. Run it with "./build.sh run com.ralneno.examples.GaltaFenExample".
 */
@RunWith(RobolectricTestRunner.class)
public class GaltaFenExample {
    /**
     * Only print increments this, and awaitCallback compares it against a snapshot to tell that a
     * new callback arrived.
     */
    private int callbacks;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GaltaFenExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when every test passed, so scripts can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private void print(String callback) {
        callbacks++;
        System.out.println("callback: " + callback);
    }

    /** Lets the SDK's threads and the main looper run until the next callback (at most 10 s). */
    private void awaitCallback() throws InterruptedException {
        int before = callbacks;
        // 400 rounds of 25 ms make the 10 s cap. A callback that fired before this call is already
        // counted in before, so it does not end the wait.
        for (int i = 0; i < 400 && callbacks == before; i++) {
            Thread.sleep(25);
            // Callbacks posted to the main looper run only when it is idled, so sleeping alone
            // would never deliver them.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the screen that the SDK started and prints the text of the page it shows. */
    private ActivityController<? extends Activity> openScreen(Activity host) throws Exception {
        // The next recorded intent is the screen the SDK just started, and its component names the
        // class to build; if nothing was started this throws.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        awaitCallback();
        ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
        // Expects the content view's first child to be a layout whose first child is the WebView,
        // as PopupActivity's createLayout builds it.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        System.out.println(intent.getComponent().getShortClassName() + " shows: "
                + html.replaceAll("<title>.*</title>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        return screen;
    }

    @Test
    public void run() throws Exception {
        AdNetworkServer network = AdNetworkServer.start();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // onError returns true for every error, so errors are printed; PointsGetter throws on
            // the handler's thread when the listener returns false.
            GaltaFenAgent agent = new GaltaFenAgent(host, "demo", "demo-secret", "user-1", "sword",
                    new GaltaFenEventListener() {
                        @Override public void onStarted() { print("onStarted"); }
                        @Override public void onStopped() { print("onStopped"); }
                        @Override public void onOffersCount(int count) { print("onOffersCount " + count); }
                        @Override public void onPopupCount(int count, GaltaFenAgent.PopupType type) { print("onPopupCount " + count + " " + type); }
                        @Override public void onShowOffers() { print("onShowOffers"); }
                        @Override public void onCloseOffers() { print("onCloseOffers"); }
                        @Override public void onShowPopup() { print("onShowPopup"); }
                        @Override public void onClosePopup() { print("onClosePopup"); }
                        @Override public void onReceivePoints(String points) { print("onReceivePoints " + points); }
                        @Override public void onItemUnlockAttemptResult(String itemId, boolean success) { print("onItemUnlockAttemptResult " + itemId + " " + success); }
                        @Override public boolean onError(Error error) { print("onError " + error); return true; }
                    });
            agent.setVerbose(false);
            agent.start();
            agent.queryOffersCount();
            awaitCallback();
            agent.showOffers();
            // Finishing the opened screen is what produces the close callback;
            // PopupActivity.finish calls onClosePopup itself.
            openScreen(host).get().finish();
            agent.setPopupContent(GaltaFenAgent.PopupType.APP_INSTALLs);
            agent.queryPopupCount();
            awaitCallback();
            agent.showPopup();
            openScreen(host).get().finish();
            agent.queryPoints();
            awaitCallback();
            agent.attemptItemUnlock();
            awaitCallback();
            // Asking again after the unlock shows whether the balance changed.
            agent.queryPoints();
            awaitCallback();
            agent.stop();
        } finally {
            // In finally, so the server is stopped even when a step throws.
            network.stop();
        }
    }
}
