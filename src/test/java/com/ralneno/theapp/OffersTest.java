/*
 * Signs the known account in twice, first through splash and login, then as a returning user in a
 * controller-built MainFragmentActivity. It then exercises the offers tab against the backend
 * replacement: offer details, install tracking by MyService, the in-progress and completed tabs,
 * social tasks, pushed campaigns and the browse group. signIn sets the controller and main fields
 * that every later helper reads. offers waits for the four groups in the static
 * AppPrefs.partnerList. Rows are found by scrolling with shown and climbing to their parentLL with
 * row. Outcomes are checked both on screen and in the server's stored records.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.PackageInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Offers, offer details, install tracking, social tasks, in-progress and completed tabs. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private BackendServer server;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
        // a new process: the app's static lists start empty
        AppPrefs.partnerList.clear();
        // Static fields keep their values from earlier tests run in the same JVM, which is why the
        // cache and the campaign history are emptied too.
        AppPrefs.cacheByKey.clear();
        PackageInfo.campaignHistory.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offersTabShowsTheServersOffersAndTheirDetails() throws Exception {
        OffersFragment offers = signIn(null);
        assertNotNull(shown(offers.taskList, "Install apps and earn coins"));
        OfferDescFragment desc = open(offers, "Word Puzzle");
        // the retention rows: the header, then each day with its divider
        LinearLayout days = (LinearLayout) desc.getView().findViewById(R.id.daysOffersLL);
        // Five children: the header, then two days, each followed by its divider (1 + 2 × 2).
        Rewards.waitFor(() -> days.getChildCount() == 5);
        assertNotNull(text(days, "Play one level"));
        assertNotNull(text(days, "Try the app for 1 days"));
    }

    @Test
    public void installedPackageCreditsOnceAndListsTheCampaign() throws Exception {
        OfferDescFragment desc = open(signIn(null), "Word Puzzle");
        desc.getView().findViewById(R.id.installTV).performClick();
        // Tapping Install starts MyService with a tracking intent. The intent is taken from the
        // queue here and run by hand.
        Intent tracking = shadowOf(main).getNextStartedService();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, tracking).create().startCommand(0, 1);
        android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
        pkg.packageName = "com.example.wordpuzzle";
        // Installing the offer's package is the event the running service reports. It then stops
        // itself, which the wait below watches for.
        shadowOf(main.getPackageManager()).installPackage(pkg);
        Rewards.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(270, server.user(Rewards.KNOWN_EMAIL).getInt("balance"));
        assertEquals("Word Puzzle", PackageInfo.campaignHistory.get(0).appName);
        // back in the app: the header, and the details screen leaves for the tabs
        controller.pause().resume();
        // Pause and resume stand for returning to the app. The header must then show the server's
        // new balance.
        assertEquals("Balance 270", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
        assertEquals("Word Puzzle", row(CompletedFragment.class, 0).appName);

        // the same campaign reported again: the server credits it once
        new AppPrefs(main).setChecking(true);
        // With checking set again, the same tracking intent and the still-installed package report
        // the campaign a second time.
        ServiceController<MyService> again = Robolectric.buildService(MyService.class, tracking).create().startCommand(0, 1);
        Rewards.waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        assertEquals(270, server.user(Rewards.KNOWN_EMAIL).getInt("balance"));
        // The balance is still 270 and there is one history entry, so the repeated report was
        // neither credited nor listed again.
        assertEquals(1, PackageInfo.campaignHistory.size());
    }

    @Test
    public void anotherTaskIsRefusedWhileOneIsInProgress() throws Exception {
        open(signIn(null), "Word Puzzle").getView().findViewById(R.id.installTV).performClick();
        // Starting a task records the selection status start, which the refusal below depends on.
        assertEquals("start", new AppPrefs(main).getSelStatus());
        main.onBackPressed();
        assertEquals("Word Puzzle", row(InProgressFragment.class, 0).appName);
        OffersFragment offers = offers();
        row(shown(offers.taskList, "Daily News")).performClick();
        // A different offer is refused with this toast while that status holds.
        assertEquals(main.getString(R.string.complete_current_task), ShadowToast.getTextOfLatestToast());
        // the running task's own offer still opens
        assertEquals("Word Puzzle", open(offers, "Word Puzzle").offer.appName);
    }

    /** Back on an offer's details, a running task's status as read back from storage asks to complete it. */
    @Test
    public void detailsAskToCompleteTheStoredRunningTask() throws Exception {
        open(signIn(null), "Word Puzzle");
        // new String gives an object with the same characters that is not identical to the
        // literal. The prompt therefore appears only if the stored status is compared by content.
        new AppPrefs(main).setSelStatus(new String("start")); // a string read from storage, not the literal
        // Pause and resume re-enter the details screen, where the running status brings up the
        // prompt.
        controller.pause().resume();
        Rewards.waitFor(() -> MainScreenTest.inDialogs(main.getString(R.string.complete_current_task)) != null);
    }

    @Test
    public void socialShareIsReportedToTheServer() throws Exception {
        OffersFragment offers = signIn(null);
        ((ViewGroup) shown(offers.taskList, "Share with your friends").getParent().getParent()).performClick();
        // Tapping the group's header row, two levels above its label, expands it; a second of
        // looper time lets its tasks appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(shown(offers.taskList, "Share TheApp on Facebook and earn")).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof SocialFragment
                && text(main.getCurrentFragment().getView(), "Share TheApp") != null);
        main.getCurrentFragment().getView().findViewById(R.id.btSelect).performClick();
        // One wait covers both outcomes of the share: the server's balance reaching 255 and the
        // confirmation dialog showing with its positive button.
        Rewards.waitFor(() -> server.user(Rewards.KNOWN_EMAIL).getInt("balance") == 255
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the invite link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://rewards.example/invite"));
    }

    /** Back before the task list's reply, then Back within five seconds of a Share: the replies and the timer find no screen. */
    @Test
    public void leavingTheSocialTasksBeforeTheirRepliesAndTimer() throws Exception {
        signIn(null);
        openSocialTask("Share TheApp with any app and earn");
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getCurrentFragment() instanceof SocialFragment);
        // Back right after the task list was requested, before its reply is handled.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();

        openSocialTask("Share TheApp with any app and earn");
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof SocialFragment
                && text(main.getCurrentFragment().getView(), "Tell a friend") != null);
        main.getCurrentFragment().getView().findViewById(R.id.btSelect).performClick();
        // Back within five seconds of Share, while the share's timer is still pending.
        main.onBackPressed();
        Rewards.waitFor(() -> server.user(Rewards.KNOWN_EMAIL).getInt("balance") == 253);
        // A short real-time pause, then five seconds of looper time, so the timer fires with no
        // screen left. The test passes if nothing throws.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void pushedCampaignOpensItsDetails() throws Exception {
        // The campId extra, as a push would carry it, makes the returning main screen open that
        // campaign's details.
        signIn(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("campId", "c102"));
        // The wait also requires a non-empty package name, not just the fragment, so the offer's
        // fields are checked once filled.
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof OfferDescFragment
                && ((OfferDescFragment) main.getCurrentFragment()).offer.packageName.length() > 0);
        assertEquals("com.example.dailynews", ((OfferDescFragment) main.getCurrentFragment()).offer.packageName);
    }

    @Test
    public void theBrowseGroupOpensTheUsersFolderPageWithItsEntries() throws Exception {
        OffersFragment offers = signIn(null);
        ((ViewGroup) shown(offers.taskList, "Browse our partner sites").getParent().getParent()).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof CloneFragment);
        String page = shadowOf((WebView) main.getCurrentFragment().getView()).getLastLoadedUrl();
        assertEquals("http://localhost:8089/folders/apps-101-1", page);
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<a href=\"https://shop.example.com/\">Shop Example</a>"));
        }
        // a link on the page, then Back goes back to the folder's page, and a second Back leaves it
        WebView folder = (WebView) main.getCurrentFragment().getView();
        // Two history entries, the folder page and then a link on it, so the first Back can go
        // back inside the web view.
        shadowOf(folder).pushEntryToHistory(page);
        shadowOf(folder).pushEntryToHistory("https://shop.example.com/");
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back was handled by a single goBack in the web view, which left the clone fragment in
        // place.
        assertEquals(1, shadowOf(folder).getGoBackInvocations());
        assertTrue(main.getCurrentFragment() instanceof CloneFragment);
        main.onBackPressed();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof FrontPageFragment);
    }

    /** An offer opened within 5 s of a group's tap keeps its details when that tap's 5 s are up. */
    @Test
    public void anOfferOpenedSoonAfterAGroupTapStaysOpen() throws Exception {
        OffersFragment offers = signIn(null);
        ((ViewGroup) shown(offers.taskList, "Browse our partner sites").getParent().getParent()).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof CloneFragment);
        main.onBackPressed();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof FrontPageFragment);
        OfferDescFragment desc = open(((FrontPageFragment) main.getCurrentFragment()).homeFragment, "Word Puzzle");
        // Runs the five seconds started by the group's tap; the details fragment must still be the
        // same instance afterwards.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertSame(desc, main.getCurrentFragment());
    }

    /** A pushed campaign whose details lack a field: a message, and the offers load instead. */
    @Test
    public void pushedCampaignWithIncompleteDetailsLoadsTheOffers() throws Exception {
        ((JSONObject) ReflectionHelpers.getField(Rewards.module(server, "OffersApi"), "seed"))
                .getJSONArray("campaigns").getJSONObject(1).remove("detailed_inst");
        // Sign-in happens after the seed's second campaign lost detailed_inst, so every answer the
        // server builds for it lacks that field.
        signIn(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("campId", "c102"));
        // The incomplete details produce the server_error toast, after which the offers list loads
        // as usual.
        Rewards.waitFor(() -> main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown(offers().taskList, "Install apps and earn coins"));
    }

    /** The Other offers label stays while the list scrolls down, and goes once its end shows. */
    @Test
    public void otherOffersLabelGoesOnceTheEndOfTheListShows() throws Exception {
        OffersFragment offers = signIn(null);
        LinearLayoutManager rows = (LinearLayoutManager) offers.taskList.getLayoutManager();
        // down, the last two rows not yet in view (the app bar takes the first part of the scroll)
        while (rows.findLastVisibleItemPosition() < rows.getItemCount() - 3) {
            offers.taskList.scrollBy(0, 10);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, offers.otherOffersText.getVisibility());
        // Then scrolls on until the final row, position count-1, is visible.
        while (rows.findLastVisibleItemPosition() < rows.getItemCount() - 1) {
            offers.taskList.scrollBy(0, 50);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, offers.otherOffersText.getVisibility());
    }

    @Test
    public void campaignRewardKeyReadsTheSameThroughBothClasses() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        Data data = new Data(RuntimeEnvironment.getApplication());
        prefs.setSelCampReward(20.5f);
        // Both classes read one stored value, but Data returns it as an int: 20.5 stored as a
        // float reads back as 20, with the fraction dropped.
        assertEquals(20, data.getSel_campReward());
        data.setSel_campReward(15);
        // In the other direction, the int 15 reads back through AppPrefs as exactly 15f.
        assertEquals(15f, prefs.getSelCampReward(), 0f);
    }

    /** Signs in as the app does, then opens the main screen again as a returning user (with intent). */
    private OffersFragment signIn(Intent intent) throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        LoginActivity login = Rewards.next(splash, LoginActivity.class);
        // Unlike MainScreenTest.login, this waits for Sign In itself to show, since the known
        // account signs in.
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity first = Rewards.next(login, MainFragmentActivity.class);
        // The first main screen must have stored its tabs before the second one is built.
        Rewards.waitFor(() -> !new AppPrefs(first).getTabsArray().equals("[]"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        if (intent != null) {
            AppPrefs.partnerList.clear(); // the push opens the app anew, with its lists empty
        }
        // controller and main point at this second screen, which all later helpers read.
        controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        main = controller.get();
        // A pushed intent opens details rather than the tab, so null is returned and callers use
        // main directly.
        return intent == null ? offers() : null;
    }

    /** The offers tab once its groups have loaded and the first one has opened. */
    private OffersFragment offers() throws Exception {
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof FrontPageFragment
                && ((FrontPageFragment) main.getCurrentFragment()).homeFragment != null
                && AppPrefs.partnerList.size() == 4);
        // Two more seconds of looper time let the first group open after the four have loaded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ((FrontPageFragment) main.getCurrentFragment()).homeFragment;
    }

    /** Opens the social group of the offers tab and taps its task. */
    private void openSocialTask(String task) throws Exception {
        OffersFragment offers = offers();
        ((ViewGroup) shown(offers.taskList, "Share with your friends").getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(shown(offers.taskList, task)).performClick();
    }

    private OfferDescFragment open(OffersFragment offers, String app) throws Exception {
        row(shown(offers.taskList, app)).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof OfferDescFragment);
        return (OfferDescFragment) main.getCurrentFragment();
    }

    /** The list of a front page tab (exactly that class). */
    private ListView list(Class<? extends InProgressFragment> tab) throws Exception {
        ListView[] list = new ListView[1];
        Rewards.waitFor(() -> {
            if (main.getCurrentFragment() instanceof FrontPageFragment) {
                for (Fragment f : main.getCurrentFragment().getChildFragmentManager().getFragments()) {
                    // The class must match exactly: CompletedFragment also fits the bound, so an
                    // instanceof test could pick the wrong tab.
                    if (f.getClass() == tab && f.getView() != null) {
                        // The tab's ListView is the first child of its root view.
                        list[0] = (ListView) ((ViewGroup) f.getView()).getChildAt(0);
                    }
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    private CampaignInfo row(Class<? extends InProgressFragment> tab, int position) throws Exception {
        // list does its own waiting, so each poll finds the list again and checks that it holds
        // more than position rows.
        Rewards.waitFor(() -> list(tab).getCount() > position);
        return (CampaignInfo) list(tab).getItemAtPosition(position);
    }

    /** The offer row (parentLL) that holds the view. */
    private static View row(View view) {
        // Precondition: the view sits inside a parentLL row, which the climb reaches through
        // getParent.
        while (view.getId() != R.id.parentLL) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The row text once the list shows it: the list lays out as the clock runs, and the user scrolls down. */
    static TextView shown(RecyclerView list, String label) throws Exception {
        // Up to 200 tries, each scrolling 100 px and running 50 ms of looper time. That allows at
        // most 20,000 px and 10 s of looper time before failing.
        for (int i = 0; i < 200; i++) {
            TextView found = text(list, label);
            if (found != null) {
                return found;
            }
            list.scrollBy(0, 100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // A short real-time sleep gives work off the main looper a chance to post its results.
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + label);
    }

    private static TextView text(View view, String text) {
        // Unlike MainScreenTest.find, visibility is not checked here, so a hidden text view still
        // matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
