/*
 * Shared support for these screen tests. start() prepares the device, resets static state that
 * would otherwise outlive a test, and starts the backend. waitFor() polls a condition while
 * running the main looper, and next() uses it to find and start the activity another one launched.
 * module() reaches a backend module by its simple class name so a test can change what it serves.
 */
package com.ralneno.theapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralneno.host.Device;
import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.utils.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test support: the backend replacement, the device's accounts and waits for the app's work. */
public final class Rewards {
    /**
     * The account that start(KNOWN_EMAIL) makes known to the device and the backend.
     */
    public static final String KNOWN_EMAIL = "user@example.com";

    private Rewards() {
    }

    /** Starts the backend and prepares the device (permissions, network, location, accounts). */
    public static BackendServer start(String... accounts) throws Exception {
        Device.prepare(accounts);
        // the app's HTTP client keeps the first Application it sees; each test has a new one
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        // the app's static screen state lives as long as the process; each test is a new start
        MainFragmentActivity.backStackEnabled = MainFragmentActivity.hasFormFragment = MainFragmentActivity.hasWebFragment = false;
        MainFragmentActivity.showHomeFirst = MainFragmentActivity.loggingOut = MainFragmentActivity.isCampInt = false;
        MainFragmentActivity.rewardsEnabled = MainFragmentActivity.updateDismissed = false;
        HelpFragment.helpDeskStarted = false;
        OffersFragment.campId = null;
        // Reset to -1 like the other fields, so each test starts with no active task type.
        OffersFragment.activeTaskTypeId = -1;
        AppPrefs.partnerList.clear();
        AppPrefs.cacheByKey.clear();
        AppPrefs.goalList.clear();
        AppPrefs.giftCardList.clear();
        return BackendServer.start();
    }

    /** The backend's module of that class name (OffersApi, DealsApi, ...), to change what it serves. */
    public static Object module(BackendServer server, String name) {
        // Reads the server's private "modules" array. An unknown name fails the test with an
        // AssertionError instead of returning null.
        for (Object module : (Object[]) ReflectionHelpers.getField(server, "modules")) {
            if (module.getClass().getSimpleName().equals(name)) {
                return module;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time, not of the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // the clock runs too, so that posted and delayed work (layout, spinner selection) happens
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The real sleep gives the request threads time to finish between looper passes.
            Thread.sleep(20);
        }
        // Runs the work posted by the pass that made the condition true, so callers see its
        // effects at once.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start another one, and starts that one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // An array, because the lambda cannot assign a local variable.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Discards recorded starts with no component or of another class. For example, a
            // splash that first opens settings and then LoginActivity still yields the
            // LoginActivity intent.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(type.getName()))) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        // Builds the activity with the intent it was started with, so its extras reach it, and
        // runs it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }
}
