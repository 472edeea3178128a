/*
 * Signs an account in through the splash and login screens against the backend replacement, then
 * exercises the main screen: its header, tabs, drawer rows, menu items, coupon, help desk, session
 * expiry and logout. signIn assigns the server field that tearDown stops, so every test goes
 * through it first. login and inDialogs are also reused by LoginRulesTest and OffersTest. Screen
 * states are awaited with Rewards.waitFor rather than asserted at once, while server.user reads
 * the server's stored record to check what actually reached it.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralneno.host.Device;
import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.stubs.helpdesk.HelpDeskServer;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.PackageDetails;
import com.ralneno.theapp.utils.PackageInfo;
import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.ralrolor.mobihelp.service.MobihelpService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rewards part's main screen, its drawer and menu, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash, then the login screen once check_email has answered. */
    static LoginActivity login() throws Exception {
        LoginActivity login = Rewards.next(Robolectric.setupActivity(SplashScreen.class), LoginActivity.class);
        // The login screen's ll view going away marks check_email's answer. Callers read button
        // visibility only after this.
        Rewards.waitFor(() -> login.ll.getVisibility() == View.GONE);
        return login;
    }

    /** The visible text view showing exactly this text in a shown dialog, or null. */
    static View inDialogs(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog's list keeps dialogs that were shown and later dismissed, so only those
            // still showing are searched.
            View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE cuts off its whole subtree. Text inside a hidden container is
        // never matched, even if the text view itself is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact: a prefix or a different letter case does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test in the loop condition lets a leaf view fall through to null without
        // a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the device's only account in, with Sign In or Sign Up as check_email chose. */
    private MainFragmentActivity signIn(String email) throws Exception {
        server = Rewards.start(email);
        LoginActivity login = login();
        // The button follows the server's records. An email it already holds gets Sign In and an
        // unknown one gets Sign Up, which matches check_email's choice.
        login.findViewById(server.user(email) != null ? R.id.btSignin : R.id.btSingup).performClick();
        MainFragmentActivity main = Rewards.next(login, MainFragmentActivity.class);
        // The header starts with Balance only once the user's info has arrived, so callers get a
        // screen with its data loaded.
        Rewards.waitFor(() -> text(main, R.id.balanceTV).startsWith("Balance"));
        return main;
    }

    private static String text(MainFragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View drawer(MainFragmentActivity main, int id) {
        // Drawer rows live in the navigation drawer fragment's own view, not in the activity's
        // content.
        return main.navigationDrawer.getView().findViewById(id);
    }

    @Test
    public void signUpOfANewEmailShowsTheServersTabsAndPayoutButtons() throws Exception {
        MainFragmentActivity main = signIn("new.user@example.com");
        // The referral code is read from the server's stored record, which shows the sign-up
        // reached it.
        assertEquals("REF1000", server.user("new.user@example.com").getString("referralCode"));
        assertEquals("Balance 0", text(main, R.id.balanceTV));
        ViewGroup tabs = (ViewGroup) main.slidingTabs.getChildAt(0);
        // The sliding tabs' first child is the strip holding one view per tab: six are expected,
        // with OFFERS first.
        assertEquals(6, tabs.getChildCount());
        assertEquals("OFFERS", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so the payout row is checked without waiting
        // for a transition.
        assertEquals(View.VISIBLE, drawer(main, R.id.row_payout).getVisibility());
    }

    @Test
    public void couponCreditsOnceAndIsRefusedTheSecondTime() throws Exception {
        MainFragmentActivity main = signIn(Rewards.KNOWN_EMAIL);
        // The same coupon is entered twice. The first toast reports the credit and the second the
        // refusal.
        for (String message : new String[] {"50 coins added to your balance", "You have already used this coupon"}) {
            ((EditText) drawer(main, R.id.couponET)).setText("welcome50");
            drawer(main, R.id.couponEnter).performClick();
            Rewards.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
        // This confirms a single 50-coin credit: a second credit would leave the balance 50 higher
        // than this.
        assertEquals(300, server.user(Rewards.KNOWN_EMAIL).getInt("balance"));
    }

    @Test
    public void privacyPolicyAboutAndContestShowTheServersContent() throws Exception {
        MainFragmentActivity main = signIn(Rewards.KNOWN_EMAIL);
        shadowOf(main).clickMenuItem(R.id.action_privacy_policy);
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof CloneFragment);
        // CloneFragment's root view is the WebView itself. Its last loaded URL must be the
        // server's privacy page.
        WebView page = (WebView) main.getCurrentFragment().getView();
        assertEquals("http://localhost:8089/privacy.html", shadowOf(page).getLastLoadedUrl());

        drawer(main, R.id.row_about).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof AboutFragment);
        // The about text fills in after the fragment appears, so the wait is for non-empty text
        // before the exact comparison.
        Rewards.waitFor(() -> text(main, R.id.tvAbout).length() > 0);
        assertEquals("TheApp rewards you for trying apps and sharing deals. \n\nVersion 1.0 01", text(main, R.id.tvAbout));

        drawer(main, R.id.contestIV).performClick();
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof ContestFragment);
        Rewards.waitFor(() -> text(main, R.id.prizeTV).equals("500 coins"));
    }

    /** The contest's reply comes once its screen is gone (the activity destroyed, as when the screen turns). */
    @Test
    public void contestReplyAfterItsScreenIsGone() throws Exception {
        signIn(Rewards.KNOWN_EMAIL);
        // A second MainFragmentActivity is built through a controller, so the test can drive its
        // lifecycle down to destroy.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        drawer(controller.get(), R.id.contestIV).performClick();
        controller.get().getSupportFragmentManager().executePendingTransactions(); // the contest is asked for
        // The screen is destroyed after the contest request went out and before its reply is
        // handled.
        controller.pause().stop().destroy();
        long replied = System.currentTimeMillis() + 1000;
        // Waits one second of wall-clock time for the reply to arrive. There is no assertion, so
        // the test passes if nothing is thrown meanwhile.
        Rewards.waitFor(() -> System.currentTimeMillis() > replied);
    }

    @Test
    public void helpsRowsOpenTheHelpDeskWhoseSupportCentreListsItsFolders() throws Exception {
        MainFragmentActivity main = signIn(Rewards.KNOWN_EMAIL);
        // The help desk replacement runs beside the backend one and is stopped in finally, even
        // when an assertion fails.
        HelpDeskServer helpDesk = HelpDeskServer.start();
        try {
            drawer(main, R.id.row_support).performClick();
            Rewards.waitFor(() -> main.getCurrentFragment() instanceof HelpFragment);
            int[] rows = {R.id.lcTV, R.id.rtTV, R.id.kbTV};
            Class<?>[] screens = {TicketListActivity.class, FeedbackActivity.class, SolutionArticleListActivity.class};
            Intent opened = null;
            // rows and screens pair by index, so each help row must start its own help desk
            // activity. opened keeps the last intent, the knowledge-base one, for the next step.
            for (int i = 0; i < rows.length; i++) {
                main.getCurrentFragment().getView().findViewById(rows[i]).performClick();
                opened = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            }
            SolutionArticleListActivity support = Robolectric.buildActivity(SolutionArticleListActivity.class, opened)
                    .setup().get();
            ListView folders = (ListView) support.findViewById(com.ralrolor.mobihelp.R.id.list);
            List<String> names = new ArrayList<>();
            // Each poll takes one queued service intent. Only MobihelpService requests are run;
            // any other intent taken here is dropped.
            Rewards.waitFor(() -> {
                // the device runs the help desk's requests (Robolectric runs no service)
                Intent request = shadowOf(main.getApplication()).getNextStartedService();
                if (request != null && request.getComponent().getClassName().equals(MobihelpService.class.getName())) {
                    Robolectric.buildIntentService(MobihelpService.class, request).create().handleIntent().destroy();
                }
                // names is cleared on each poll so it holds one full pass over the list, read from
                // each Cursor row's name column.
                names.clear();
                for (int i = 0; i < folders.getCount(); i++) {
                    if (folders.getItemAtPosition(i) instanceof Cursor) {
                        Cursor row = (Cursor) folders.getItemAtPosition(i);
                        names.add(row.getString(row.getColumnIndex("name")));
                    }
                }
                return !names.isEmpty();
            });
            // The two folder names, in the list's order.
            assertEquals(Arrays.asList("Offers and coins", "Payouts and recharge"), names);
        } finally {
            helpDesk.stop();
        }
    }

    @Test
    public void aWrongTokenGivesTheSessionExpiredDialog() throws Exception {
        MainFragmentActivity main = signIn(Rewards.KNOWN_EMAIL);
        // A stored auth token the server never issued makes the next user info request fail.
        new AppPrefs(main).setAuthToken("wrong");
        main.fetchUserInfo();
        Rewards.waitFor(() -> inDialogs(main.getString(R.string.session_expired_msg)) != null);
    }

    @Test
    public void logoutReturnsToLoginAndTheServerForgetsTheAuthToken() throws Exception {
        MainFragmentActivity main = signIn(Rewards.KNOWN_EMAIL);
        AppPrefs prefs = new AppPrefs(main);
        // The old tokens are captured before logout. LinkedHashMap keeps token ahead of auth_token
        // in the posted form.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", prefs.getAccessToken());
        form.put("auth_token", prefs.getAuthToken());
        // History and offer groups are filled first, so the second account can be checked for
        // starting without them.
        PackageInfo.addCampaignHistory(new PackageDetails()); // a campaign this user completed
        Rewards.waitFor(() -> AppPrefs.partnerList.size() == 4); // the offer groups of this user
        drawer(main, R.id.logoutIV).performClick();
        // Confirms the logout dialog, after which the main screen must be finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(main.isFinishing());
        // Called before the next login screen starts, which later signs in with this second
        // account.
        Device.prepare("friend@example.com");
        LoginActivity login = Rewards.next(main, LoginActivity.class);
        Rewards.waitFor(() -> login.forgotReply.contains("Logged out"));
        String[] reply = new String[1];
        // Replays the first account's tokens after logout. A reply with status 2 is what shows the
        // server no longer accepts them.
        ApiClient.getInstance(login).post("http://localhost:8089/mojo/userData.json", form, r -> reply[0] = r);
        Rewards.waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"status\":\"2\""));

        // another account starts from its own offer groups and History
        ((Spinner) login.findViewById(R.id.SpEmail)).setSelection(1);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity friend = Rewards.next(login, MainFragmentActivity.class);
        // The campaign added before logout must not carry over to the new account.
        assertTrue(PackageInfo.campaignHistory.isEmpty());
        Rewards.waitFor(() -> friend.getCurrentFragment() instanceof FrontPageFragment
                && ((FrontPageFragment) friend.getCurrentFragment()).homeFragment != null && AppPrefs.partnerList.size() == 4);
        OffersFragment offers = ((FrontPageFragment) friend.getCurrentFragment()).homeFragment;
        ((View) OffersTest.shown(offers.taskList, "Browse our partner sites").getParent().getParent()).performClick();
        Rewards.waitFor(() -> friend.getCurrentFragment() instanceof CloneFragment);
        WebView folder = (WebView) friend.getCurrentFragment().getView();
        // The browse group opens a folder page for this account, which differs from the known
        // account's folder in OffersTest.
        assertEquals("http://localhost:8089/folders/apps-102-1", shadowOf(folder).getLastLoadedUrl());
    }
}
