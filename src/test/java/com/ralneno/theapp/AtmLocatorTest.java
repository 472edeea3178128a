/*
 * Opens AtmLocationActivity as the browser's menu does, against the backend that Rewards.start
 * runs, and checks the ATM markers it places. Marker titles are read by reflection from the
 * activity's map field and compared in order as one string, so they must appear nearest first. The
 * tests cover the device's last fix, a long press on the map, a first location update when there
 * is no last fix, a fix that arrives before the map is ready, and the icon and status text of each
 * marker.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.browser.activity.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The ATMs around the device's position and around a long-pressed point. */
@RunWith(RobolectricTestRunner.class)
public class AtmLocatorTest {
    private BackendServer server;
    private AtmLocationActivity atm;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        BrowserActivity browser = Robolectric.setupActivity(BrowserActivity.class);
        shadowOf(browser).clickMenuItem(R.id.action_atm);
        atm = Rewards.next(browser, AtmLocationActivity.class);
    }

    /** The markers on the map stand-in. */
    private List<Marker> markers() {
        // Reads the "map" field of the activity, then that object's "markers" list, so renaming
        // either field breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(atm, "map"), "markers");
    }

    private List<String> banks() {
        List<String> banks = new ArrayList<>();
        for (Marker marker : markers()) {
            banks.add(marker.getTitle());
        }
        return banks;
    }

    private void waitForBanks(String banks) throws Exception {
        // Comparing toString of the whole list checks both which banks are shown and their order.
        Rewards.waitFor(() -> banks().toString().equals(banks));
    }

    @Test
    public void atmsAroundTheDeviceThenAroundALongPressedPoint() throws Exception {
        open();
        // within 2 km of the device's fix, nearest first
        waitForBanks("[State Bank, City Savings Bank, Union Bank, Western Bank]");

        // a long press near the map's right edge (320 px at zoom 14), 1.2 km east
        View map = atm.findViewById(R.id.map);
        long down = SystemClock.uptimeMillis();
        // The press lands 20 px inside the right edge at mid-height.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, map.getWidth() - 20, map.getHeight() / 2, 0));
        // Advancing the main looper past the long-press timeout lets the pending long-press
        // callback fire while the finger is still down; an earlier UP would be a tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The UP event keeps the DOWN's downTime, so it ends the same gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.getWidth() - 20, map.getHeight() / 2, 0));
        // The order changes because the distances are now measured from the pressed point.
        waitForBanks("[City Savings Bank, State Bank, Union Bank, East Side Bank]");
    }

    @Test
    public void withNoLastFixTheFirstLocationUpdateLoadsTheAtms() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, nothing is loaded at open, which the empty marker list below
        // confirms.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        open();
        ShadowLooper.idleMainLooper();
        assertEquals(0, markers().size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.0760);
        fix.setLongitude(72.8777);
        fix.setTime(System.currentTimeMillis());
        // Only this simulated update gives the activity a position, so its ATMs are the first
        // markers.
        shadowOf(locations).simulateLocation(fix);
        waitForBanks("[Harbour Bank]");
    }

    /** The client may connect with a fix before the map is handed over: the map is centred once it is. */
    @Test
    public void aFixBeforeTheMapIsReadyWaitsForTheMap() throws Exception {
        // Built by hand with the same "url" extra that the menu passes, as BrowserTest checks for
        // action_atm.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtmLocationActivity.class)
                .putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.atm_url));
        // Only create() runs here, so the map has not been handed over when onConnected is called.
        ActivityController<AtmLocationActivity> controller = Robolectric.buildActivity(AtmLocationActivity.class, intent).create();
        atm = controller.get();
        atm.onConnected(null);
        // The later lifecycle steps hand over the map, and the waiting fix must then centre it and
        // load the same banks as a normal open.
        controller.start().resume().visible();
        waitForBanks("[State Bank, City Savings Bank, Union Bank, Western Bank]");
    }

    @Test
    public void markersAndInfoWindowsShowTheCashStatus() throws Exception {
        open();
        waitForBanks("[State Bank, City Savings Bank, Union Bank, Western Bank]");
        GoogleMap.InfoWindowAdapter window = ReflectionHelpers.getField(ReflectionHelpers.getField(atm, "map"), "infoWindowAdapter");
        // Index i of these three arrays describes the i-th nearest marker: its icon resource, its
        // status text and the colour of the text's span.
        int[] icons = {R.drawable.atm_available, R.drawable.ic_action_add_active, R.drawable.atm_block};
        String[] statuses = {"Status: Cash", "Status: Queue", "Status: No Cash"};
        int[] colours = {0xFF17C213, 0xFFBCBE00, 0xFFF10A0A};
        for (int i = 0; i < 3; i++) {
            Marker marker = markers().get(i);
            // The expected resource id is read from the icon's resourceId field by reflection.
            assertEquals(icons[i], (int) ReflectionHelpers.getField(marker.getIcon(), "resourceId"));
            TextView status = (TextView) window.getInfoWindow(marker).findViewById(R.id.status);
            Spanned text = (Spanned) status.getText();
            assertEquals(statuses[i], text.toString());
            // Only the first ForegroundColorSpan is checked, so the colour must cover the start of
            // the status text.
            assertEquals(colours[i], text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        }
    }
}
