/*
 * Tests the path from the splash to the signed-in main screen against the backend replacement. The
 * first test follows the full sign-in and reads the server's balance from the main screen. The
 * others change the LocationManager shadow's providers before the splash starts, to check that the
 * splash reaches LoginActivity when it has to ask for location settings, when it has no fix, and
 * when location is off and no dialog is allowed.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.utils.MojoLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rewards splash, then Sign In. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void knownEmailSignsInAndShowsTheServersBalance() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        LoginActivity login = Rewards.next(splash, LoginActivity.class);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity main = Rewards.next(login, MainFragmentActivity.class);
        // The balance arrives after the screen opens, so the test waits for the server's 250
        // before asserting the exact text.
        Rewards.waitFor(() -> ((TextView) main.findViewById(R.id.balanceTV)).getText().toString().contains("250"));
        assertEquals("Balance 250", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
    }

    @Test
    public void theSplashGoesOnOnceTheLocationIsTurnedOnInTheSettings() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, setting up the splash shows the dialog that asks to turn
        // location on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash.get()).getNextStartedActivity().getAction());
        // Stops the splash and restarts it as a return from settings would. With GPS now on, the
        // splash must go on to login.
        splash.pause().stop();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        splash.restart().resume();
        Rewards.next(splash.get(), LoginActivity.class);
    }

    @Test
    public void theSplashGoesOnWithoutALocationFix() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS on but no fix yet, and no network location
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Rewards.next(Robolectric.setupActivity(SplashScreen.class), LoginActivity.class);

        // location off, and a caller that allows no dialog about it
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Drops any dialog the new splash showed, so the null check covers only the MojoLocation
        // built with false.
        ShadowAlertDialog.reset();
        new MojoLocation(splash, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Rewards.next(splash, LoginActivity.class);
    }
}
