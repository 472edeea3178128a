/*
 * Signs in once as a known user, then opens MainFragmentActivity again as a returning user would,
 * and picks Deals tabs by title from the static FrontPageFragment pager. The tests check the cards
 * each tab lists, what tapping them opens, and how the server's tab list decides which tabs
 * appear. The free-data tests install and remove fake packages, edit the JSON saved in AppPrefs,
 * and resume the screen so it uploads usage and reloads campaigns. They then check the saved list,
 * the server's balances and the Completed tab. Server data is changed by reflecting into the
 * running backend before a tab loads.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.CampaignInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The three Deals tabs of the main screen and a free-data campaign in the Completed tab, as a signed-in user who opens the app again sees them. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {
    private BackendServer server;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // The server knows this user, so the sign-in in tab() succeeds.
        server = Rewards.start(Rewards.KNOWN_EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in (the first time), then starts the main screen again as SplashScreen does for a
     * returning user, and shows the tab.
     */
    private <T extends Fragment> T tab(String title, Class<T> type) throws Exception {
        // Only the first call signs in; later calls in the same test reuse main and controller.
        if (main == null) {
            LoginActivity login = Rewards.next(Robolectric.setupActivity(SplashScreen.class), LoginActivity.class);
            Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == View.VISIBLE);
            login.findViewById(R.id.btSignin).performClick();
            MainFragmentActivity first = Rewards.next(login, MainFragmentActivity.class);
            // Once the server's tabs are saved in AppPrefs, a second main screen is built, which
            // reads them as a returning user's start does.
            Rewards.waitFor(() -> !new AppPrefs(first).getTabsArray().equals("[]"));
            controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            main = controller.get();
        }
        int page = 0;
        // The pager is a static field, so it belongs to the most recently created front page.
        while (!FrontPageFragment.pager.getAdapter().getPageTitle(page).equals(title)) {
            page++;
        }
        FrontPageFragment.pager.setCurrentItem(page);
        // Idling lets the pager's fragment transaction commit before the child fragments are
        // listed.
        ShadowLooper.idleMainLooper();
        // Tab fragments are children of the fragment in R.id.frame, and the first one of the asked
        // type is returned.
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.frame)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static RecyclerView cards(Fragment tab, int count) throws Exception {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.dealsRV);
        // Both the item count and at least one laid-out child are awaited, because callers read
        // views with getChildAt next.
        Rewards.waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        // Idling first lets a fragment replace started by a click commit.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void sectionsOpenTheirWebLink() throws Exception {
        RecyclerView list = cards(tab("Sections", DealsFragment.class), 4);
        assertEquals("Travel", text(list.getChildAt(1), R.id.contentNameTV));
        list.getChildAt(1).findViewById(R.id.parentLL).performClick();
        WebViewFragment web = (WebViewFragment) shown();
        assertEquals("http://localhost:8089/home.html?section=travel", web.url);
        // Back closes the page; its load error, reported late, finds no screen
        main.onBackPressed();
        assertEquals(FrontPageFragment.class, shown().getClass());
        // The error is passed straight to the closed page's WebViewClient, and the test passes if
        // that call does not throw.
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "", web.url);
    }

    @Test
    public void partnerDealOpensItsDetailsAndBuyOpensItsLink() throws Exception {
        RecyclerView list = cards(tab("Deals", DealsFragment2.class), 2);
        assertEquals("Shoe Store", text(list.getChildAt(0), R.id.dealName));
        assertEquals("40% off", text(list.getChildAt(0), R.id.dealDesc2));
        list.getChildAt(0).findViewById(R.id.dealsCV).performClick();
        DealDetailsFragment details = (DealDetailsFragment) shown();
        assertEquals("999/599", text(details.getView(), R.id.dealsPrice));
        details.getView().findViewById(R.id.buyTV).performClick();
        WebViewFragment web = (WebViewFragment) shown();
        assertEquals("http://localhost:8089/home.html?deal=shoes", web.url);
        assertEquals("Shoe Store", web.title);
    }

    /** A deal without an original price opens its own details. */
    @Test
    public void dealWithoutAPriceOpensItsOwnDetails() throws Exception {
        JSONObject deal = deals().getJSONObject("feed").getJSONArray("offers").getJSONObject(1);
        // desc2 holds JSON as a string, so it is parsed, changed and put back as text.
        JSONObject desc = new JSONObject(deal.getString("desc2"));
        // The seed is changed before the tab loads, so the server sends this deal without an
        // original price.
        desc.remove("original_price");
        deal.put("desc2", desc.toString());
        RecyclerView list = cards(tab("Deals", DealsFragment2.class), 2);
        // The second card is scrolled into view because findViewHolderForAdapterPosition returns
        // null for a position that is not bound.
        list.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dealsCV).performClick();
        assertEquals("http://localhost:8089/home.html?deal=headphones", ((DealDetailsFragment) shown()).deal.getString("click_url"));
    }

    /** The server's tab list: ids above 6 and unknown ids get no tab, and whichever Deals tab comes first loads at once. */
    @Test
    public void tabsWithOtherIdsAreLeftOutAndTheFirstTabLoads() throws Exception {
        JSONArray tabs = new JSONArray("[{\"id\": \"7\", \"name\": \"Games\"}, {\"id\": \"5\", \"name\": \"Sections\"},"
                + " {\"id\": \"0\", \"name\": \"Soon\"}, {\"id\": \"1\", \"name\": \"Offers\"}]");
        ((JSONObject) ReflectionHelpers.getField(server, "seed")).put("tabs", tabs);
        cards(tab("Sections", DealsFragment.class), 4);
        // Only Sections (id 5) and Offers (id 1) remain, so the pager has two pages.
        assertEquals(2, FrontPageFragment.pager.getAdapter().getCount());
        assertEquals("Offers", FrontPageFragment.pager.getAdapter().getPageTitle(1));

        // Swapping Sections for Deals (id 3) makes Deals the first known tab, and then Free data
        // (id 6) in the next round.
        tabs.put(1, new JSONObject().put("id", "3").put("name", "Deals"));
        restart(tabs);
        cards(tab("Deals", DealsFragment2.class), 2);
        tabs.put(1, new JSONObject().put("id", "6").put("name", "Free data"));
        restart(tabs);
        cards(tab("Free data", DealsFragment3.class), 3);
    }

    /** Opens the main screen again, as the user does once the server has sent these tabs. */
    private void restart(JSONArray tabs) {
        // Writes the tabs straight into AppPrefs and builds a new main screen, which tab() then
        // uses.
        new AppPrefs(main).setTabsArray(tabs.toString());
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        main = controller.get();
    }

    /**
     * The saved list (slot 0 the ids, slot n + 1 the item of id n): a campaign the server shows as
     * not started is dropped, joined ones are added (also "12" beside "123"); an upload credits the
     * user's data balance on the server (up to each campaign's data) and drops the items marked
     * isApp, keeping ids and items aligned; the reload tracks the still running Music Box again and
     * drops Stream TV, whose data is all given. A campaign whose app is missing opens its details.
     */
    @Test
    public void freeDataJoinsTracksAndUploadsUsage() throws Exception {
        install("com.example.musicbox");
        install("com.example.streamtv");
        AppPrefs prefs = new AppPrefs(org.robolectric.RuntimeEnvironment.getApplication());
        // The saved list starts with campaign 123 tracked. The server shows it as not started, so
        // loading the tab drops it and leaves "[[]]".
        prefs.setSavedData("[[\"123\"],{\"campaignKey\":\"123\",\"dataType\":1,\"data\":0}]");
        DealsFragment3 tab = tab("Free data", DealsFragment3.class);
        RecyclerView list = cards(tab, 3);
        assertEquals("Install & use to get 20MB back", text(list.getChildAt(2), R.id.appDescTV));
        assertEquals("[[]]", prefs.getSavedData());

        // Each join passes the running total of tracked ids (1, then 2), because join waits for
        // exactly that count.
        join(list.getChildAt(1), prefs, 1);
        join(list.getChildAt(0), prefs, 2);
        JSONArray saved = new JSONArray(prefs.getSavedData());
        assertEquals("[\"123\",\"12\"]", saved.getJSONArray(0).toString());
        // Joining an installed campaign starts its app through the app's launcher intent.
        assertEquals("com.example.streamtv", shadowOf(main).getNextStartedActivity().getPackage());

        // What the usage service leaves: bytes used since the last upload, Music Box uninstalled and so marked.
        shadowOf(main.getPackageManager()).removePackage("com.example.musicbox");
        // Item 1 is Music Box (id 123) and item 2 is Stream TV (id 12), in the order they were
        // joined.
        saved.getJSONObject(1).put("data", 2560000).put("isApp", 1);
        saved.getJSONObject(2).put("data", 51200000);
        prefs.setSavedData(saved.toString());
        // Resuming the screen uploads the saved usage and reloads the campaigns.
        controller.pause().resume();
        // The wait is on the server's copy of the balance because the upload is asynchronous.
        Rewards.waitFor(() -> server.user(Rewards.KNOWN_EMAIL).getDouble("dataBalance") == 152.5);
        // Two cards remain because Stream TV has been dropped after giving all its data.
        cards(tab, 2);
        saved = new JSONArray(prefs.getSavedData());
        // Length 2 is slot 0 plus the one item of the re-tracked Music Box, which restarts at data
        // 0.
        assertEquals(2, saved.length());
        assertEquals("[\"123\"]", saved.getJSONArray(0).toString());
        assertEquals("123", saved.getJSONObject(1).getString("campaignKey"));
        assertEquals(0, saved.getJSONObject(1).getInt("data"));
        assertEquals("Install & use to get 100MB back", text(list.getChildAt(0), R.id.appDescTV));
        // Music Box is no longer installed, so its card opens the details screen instead of
        // launching the app.
        list.getChildAt(0).performClick();
        assertEquals("123", ((OfferDescFragment) shown()).offer.campaignKey);
        // The details fill appName asynchronously, so the name is awaited.
        Rewards.waitFor(() -> "Music Box".equals(((OfferDescFragment) shown()).offer.appName));
    }

    /** A free-data campaign started from its details is completed once its app is installed, and listed so. */
    @Test
    public void freeDataCampaignStartedFromItsDetailsIsCompletedOnceInstalled() throws Exception {
        // Stream TV is not installed in this test, so its card opens the details screen.
        cards(tab("Free data", DealsFragment3.class), 3).getChildAt(0).performClick();
        Rewards.waitFor(() -> "Stream TV".equals(((OfferDescFragment) shown()).offer.appName));
        shown().getView().findViewById(R.id.installTV).performClick();
        // The install button starts the tracking service; the test builds that service from the
        // intent and sends it one start command.
        Intent tracking = shadowOf(main).getNextStartedService();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, tracking).create().startCommand(0, 1);
        install("com.example.streamtv");
        // The package is installed after the service has started. The service stops itself once it
        // sees the package, after the server credits the user.
        Rewards.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(260, server.user(Rewards.KNOWN_EMAIL).getInt("balance"));
        // Resuming reloads the campaigns, so the Completed tab lists the finished one.
        controller.pause().resume();
        assertEquals("Stream TV", first(tab("Completed", CompletedFragment.class)).appName);
    }

    /** A started campaign whose app has no launcher opens nothing, and the tab stays. */
    @Test
    public void startedCampaignWithoutALauncherOpensNothing() throws Exception {
        install("com.example.streamtv");
        // The package stays installed but its launcher entry is removed, so no launch activity can
        // be resolved.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.streamtv"), "com.example.streamtv");
        DealsFragment3 tab = tab("Free data", DealsFragment3.class);
        join(cards(tab, 3).getChildAt(0), new AppPrefs(main), 1);
        controller.pause().resume();
        RecyclerView list = cards(tab, 3);
        // After the reload the card text ends with "added", which shows the campaign is joined.
        Rewards.waitFor(() -> text(list.getChildAt(0), R.id.appDescTV).endsWith("added"));
        // Drains the activities started so far, so the assertion below sees only what the tap
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the activities started so far
        }
        list.getChildAt(0).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Takes any InProgressFragment; the Completed tab is passed in as one.
     */
    private static CampaignInfo first(InProgressFragment tab) throws Exception {
        ListView list = (ListView) ((ViewGroup) tab.getView()).getChildAt(0);
        Rewards.waitFor(() -> list.getCount() > 0);
        return (CampaignInfo) list.getItemAtPosition(0);
    }

    /** Taps the card of an installed campaign not yet started and the OK of its offer dialog. */
    private static void join(View card, AppPrefs prefs, int tracked) throws Exception {
        card.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The OK button is taken as the last child of the dialog's first content child, which ties
        // this helper to the dialog layout.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) offer.findViewById(R.id.content_frame)).getChildAt(0);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // Waits until the saved id list holds exactly tracked ids.
        Rewards.waitFor(() -> new JSONArray(prefs.getSavedData()).getJSONArray(0).length() == tracked);
    }

    /** The backend's deals data (its feed, sections and free-data campaigns), as the server holds it. */
    private JSONObject deals() {
        // The test relies on edits to this object taking effect before a tab loads, as
        // dealWithoutAPriceOpensItsOwnDetails does.
        return ReflectionHelpers.callInstanceMethod(Rewards.module(server, "DealsApi"), "seed");
    }

    private static void install(String packageName) {
        ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        // A MAIN/LAUNCHER entry is registered for the package, so the app's launch lookup can
        // resolve it; startedCampaignWithoutALauncherOpensNothing removes exactly this entry.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), launcher);
    }
}
