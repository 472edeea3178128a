/*
 * Drives BrowserActivity and BrowserSettingActivity under Robolectric against the backend that
 * Rewards.start runs. The menu test checks which activity each item starts, then follows the
 * partner-sites picker through its result back into the browser's WebView. The preference tests
 * click rows in the content preferences list and read the stored id string through AppPrefs, and
 * the import test feeds a bookmarks file into the settings screen and checks BrowserDataStore.
 * Lists fill asynchronously, so helpers wait with Rewards.waitFor before touching rows.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.browser.activity.BrowserActivity;
import com.ralneno.theapp.browser.data.BrowserDataStore;
import com.ralneno.theapp.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The browser part: its menu, partner sites, content preferences and the bookmark import. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String lastUrl(Activity browser) {
        // The URL of the last loadUrl call on the browser's WebView, as the shadow records it.
        return shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theMenuOpensEachActivityAndThePickedPartnerSiteIsLoaded() throws Exception {
        BrowserActivity browser = Robolectric.setupActivity(BrowserActivity.class);
        int[] items = {R.id.action_browser_settings, R.id.action_news, R.id.action_atm, R.id.action_recharge,
                R.id.action_rewards};
        Class<?>[] opened = {BrowserSettingActivity.class, NewsHomeActivity.class, AtmLocationActivity.class,
                RechargeHomeActivity.class, SplashScreen.class};
        // getNextStartedActivity consumes each intent, so every click must start exactly the
        // activity at the same index.
        for (int i = 0; i < items.length; i++) {
            shadowOf(browser).clickMenuItem(items[i]);
            Intent started = shadowOf(browser).getNextStartedActivity();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
            if (items[i] == R.id.action_atm) {
                assertEquals(browser.getString(R.string.atm_url), started.getStringExtra("url"));
            }
        }

        shadowOf(browser).clickMenuItem(R.id.action_partner_sites);
        // The picker is started for a result; the same intent is handed back in receiveResult
        // below.
        Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
        OtherTrafficPartnerActivity partners = Robolectric.buildActivity(OtherTrafficPartnerActivity.class, pick)
                .setup().get();
        RecyclerView list = (RecyclerView) partners.findViewById(R.id.recyclerView);
        // The server's partner list gives three rows.
        Rewards.waitFor(() -> list.getChildCount() == 3);
        TextView action = (TextView) list.getChildAt(1).findViewById(R.id.plus);
        assertEquals("+", action.getText().toString());
        action.performClick();
        // The stored value is JSON text, so the name is matched with its quotes.
        assertTrue(new AppPrefs(partners).getUserSpecificPartner().toString().contains("\"Shop Example\""));
        // a site of the user's own shows after the server's once its dialog closes, and opens
        partners.findViewById(R.id.addUrl).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.nameET)).setText("My Blog");
        ((EditText) add.findViewById(R.id.urlET)).setText("https://blog.example.net/");
        // Adding the site closes the dialog, and the site becomes a fourth row after the server's
        // three.
        add.findViewById(R.id.addTV).performClick();
        Rewards.waitFor(() -> list.getChildCount() == 4);
        assertEquals("My Blog", ((TextView) list.getChildAt(3).findViewById(R.id.siteName)).getText().toString());
        action = (TextView) list.getChildAt(3).findViewById(R.id.plus);
        // The user's own site shows Open instead of +, and tapping it finishes the picker with a
        // result.
        assertEquals("Open", action.getText().toString());
        action.performClick();
        assertTrue(partners.isFinishing());
        // Delivers the picker's result to the browser as onActivityResult would, and the browser
        // then loads the chosen URL.
        shadowOf(browser).receiveResult(pick, shadowOf(partners).getResultCode(), shadowOf(partners).getResultIntent());
        assertEquals("https://blog.example.net/", lastUrl(browser));
    }

    /** Opens the settings row at position (0 content preferences, 1 bookmarks, 2 whitelist). */
    private static void clickSetting(BrowserSettingActivity settings, int position) throws Exception {
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // Waits until the adapter holds the three rows that the positions refer to.
        Rewards.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // performItemClick needs a row view, so the adapter builds one with no view to reuse.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** The row of the shown content preferences whose title starts with the text, once loaded. */
    private static View row(Activity settings, String title) throws Exception {
        // A one-slot array lets the lambda hand back the row. The loop does not break, so the last
        // matching row wins.
        View[] found = new View[1];
        Rewards.waitFor(() -> {
            // The fragment's view is null until it is created, and waitFor then simply tries
            // again.
            View shown = settings.getFragmentManager().findFragmentById(android.R.id.content).getView();
            RecyclerView list = shown == null ? null : (RecyclerView) shown.findViewById(R.id.recyclerView);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView rowTitle = (TextView) list.getChildAt(i).findViewById(R.id.rowTitle);
                if (rowTitle.getText().toString().startsWith(title)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aPreferenceToggleIsStoredAndShownAfterReopeningWithIdsMatchedWhole() throws Exception {
        BrowserSettingActivity settings = Robolectric.setupActivity(BrowserSettingActivity.class);
        clickSetting(settings, 0);
        row(settings, "News").performClick();
        row(settings, "Sports").performClick();
        row(settings, "Technology").performClick();
        // Clicking Sports on the reopened screen later leaves only 110, so Sports is stored as 10
        // and Technology as 110, joined by a comma.
        assertEquals("10,110", new AppPrefs(settings).getStoredUserPref());
        // The first back returns to a list holding Shopping. The second empties the back stack,
        // and the third finishes the activity.
        settings.onBackPressed();
        row(settings, "Shopping");
        settings.onBackPressed();
        Rewards.waitFor(() -> settings.getFragmentManager().getBackStackEntryCount() == 0);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(BrowserDataStore.getPreferenceChanges());

        BrowserSettingActivity reopened = Robolectric.setupActivity(BrowserSettingActivity.class);
        clickSetting(reopened, 0);
        assertFalse(row(reopened, "News").isSelected());
        row(reopened, "News").performClick();
        assertTrue(row(reopened, "Sports").isSelected());
        assertTrue(row(reopened, "Technology").isSelected());
        // "11" is not stored although "110" holds it
        assertFalse(row(reopened, "Business").isSelected());
        row(reopened, "Sports").performClick();
        // Removing Sports took out the whole id 10 and left 110 intact, which the still-selected
        // Technology row confirms.
        assertEquals("110", new AppPrefs(reopened).getStoredUserPref());
        assertTrue(row(reopened, "Technology").isSelected());
    }

    @Test
    public void aRecreatedPreferenceScreenWithoutItsParentIdGoesBackToTheSettings() throws Exception {
        ActivityController<BrowserSettingActivity> controller = Robolectric.buildActivity(BrowserSettingActivity.class)
                .setup();
        clickSetting(controller.get(), 0);
        row(controller.get(), "News");
        // After recreate, the restored preferences screen has no parent id, and the settings list
        // must still open and show the rows.
        controller.recreate();
        clickSetting(controller.get(), 0);
        row(controller.get(), "News");
    }

    @Test
    public void anImportedBookmarkFileIsInTheStoreAndTheBrowserLoadsItsHomeAgain() throws Exception {
        File file = File.createTempFile("bookmarks", ".txt");
        file.deleteOnExit();
        // The blank line is left out by the import, as the two-entry store below shows.
        Files.write(file.toPath(), Arrays.asList("https://news.example.com/today", "", "https://shop.example.com/"));
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        ((WebView) browser.get().findViewById(R.id.webView)).loadUrl("https://shop.example.com/");
        // The browser is stopped while showing a page other than home, so the resume below shows
        // whether the import changed what it loads.
        browser.pause().stop();

        BrowserSettingActivity settings = Robolectric.setupActivity(BrowserSettingActivity.class);
        clickSetting(settings, 1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(256, pick.requestCode);
        // The picked file comes back as the data Uri of an OK result. The import ends with a
        // toast, which the next line waits for.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Rewards.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList("https://news.example.com/today", "https://shop.example.com/"),
                Arrays.asList(BrowserDataStore.getEntries(settings, BrowserDataStore.BOOKMARKS).toArray()));
        settings.onBackPressed();

        // After an import the browser loads its home URL again rather than the page it was left
        // on.
        browser.restart().resume();
        assertEquals(settings.getString(R.string.browser_home_url), lastUrl(browser.get()));
    }
}
