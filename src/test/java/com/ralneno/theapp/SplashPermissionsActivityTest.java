/*
 * Tests the splash that checks a fixed list of runtime permissions before opening BrowserActivity.
 * Each test grants the whole list on the application shadow, sometimes denies one, sets up
 * SplashPermissionsActivity and runs the main looper. It then reads the permission requests and
 * started activities from the activity's shadow. A pending permission is asked for once, and the
 * browser opens whatever the answer.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralneno.theapp.browser.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Each test gets a fresh application, so permissions granted or denied in one never reach another.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionsActivityTest {
    /**
     * The permissions granted up front. Denying one of them afterwards leaves exactly that one
     * pending.
     */
    private final String[] all = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE, Manifest.permission.PACKAGE_USAGE_STATS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedPermissionsOpenTheBrowser() {
        shadowOf(app()).grantPermissions(all);
        SplashPermissionsActivity splash = Robolectric.setupActivity(SplashPermissionsActivity.class);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after it starts the browser, so it is not left on the back stack.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void aPendingPermissionIsAskedForOnceThenTheBrowserOpens() {
        shadowOf(app()).grantPermissions(all);
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        SplashPermissionsActivity splash = Robolectric.setupActivity(SplashPermissionsActivity.class);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Only the denied permission is requested, compared as sets so the order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_CONTACTS)),
                new HashSet<>(Arrays.asList(asked.requestedPermissions)));
        Intent started;
        // Until the user answers, any started intent must be implicit (no component), so the
        // browser cannot have opened yet.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }

        // the user denies it: the browser opens without it, and nothing is asked again
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The same request object means the denial caused no second request.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void onlyCoarseLocationPendingStillOpensTheBrowser() {
        shadowOf(app()).grantPermissions(all);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashPermissionsActivity splash = Robolectric.setupActivity(SplashPermissionsActivity.class);
        ShadowLooper.idleMainLooper();
        // Coarse location is the one requested, yet the browser opens without an answer.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        Intent started = shadowOf(splash).getNextStartedActivity();
        // One implicit intent with no component may come before the browser's, so the test skips
        // it.
        if (started.getComponent() == null) {
            started = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
    }
}
