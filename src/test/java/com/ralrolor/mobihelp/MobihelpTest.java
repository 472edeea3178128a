/*
 * Robolectric tests that drive the Mobihelp SDK through its public calls and screens against a
 * local HelpDeskServer, which each test starts fresh and tearDown stops. The SDK hands its work to
 * MobihelpService through started intents. runService picks those intents up and runs each one on
 * the test thread, and it idles the main looper between them so that the replies are delivered.
 * Most tests follow the same order: init, then a show call, then open to build the activity the
 * SDK started, then an interaction, then runService or refresh before asserting. The tests share
 * the application, the host activity and the server handle.
 */
package com.ralrolor.mobihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralneno.stubs.helpdesk.HelpDeskServer;
import com.ralrolor.mobihelp.activity.ConversationActivity;
import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.ralrolor.mobihelp.service.MobihelpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MobihelpTest {
    /**
     * Every config in these tests names this domain, so all SDK requests reach the server started
     * in setUp.
     */
    private static final String DOMAIN = "http://localhost:" + HelpDeskServer.PORT;
    private final Application app = RuntimeEnvironment.getApplication();
    private HelpDeskServer helpDesk;
    /**
     * A plain activity, built and resumed for each test, that the Mobihelp calls receive as their
     * context.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps tickets from leaking between tests, so a test that submits
        // one feedback can read it back as helpDesk.ticket(1).
        helpDesk = HelpDeskServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Tests that stop the server themselves set the field to null, so it is not stopped a
        // second time here.
        if (helpDesk != null) helpDesk.stop();
    }

    /** Runs the requests handed to MobihelpService (Robolectric starts no service) and the main looper. */
    private void runService() {
        // Idling first lets already posted work run, in case it starts a service. The loop then
        // runs each pending intent through a fresh MobihelpService (create, handle, destroy) and
        // idles again, because a reply can start another request; the loop ends once no started
        // service is left. Every intent is run as MobihelpService, whatever component it names.
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            Robolectric.buildIntentService(MobihelpService.class, intent).create().handleIntent().destroy();
        }
    }

    private void init(MobihelpConfig config) {
        Mobihelp.init(host, config);
        // Running the service here makes init's requests finish before the test goes on.
        runService();
    }

    private void initDemo() {
        init(new MobihelpConfig(DOMAIN, "demo", "demo-secret"));
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class check fails with a clear message when the SDK opened a different screen.
        // Building the activity from the same intent passes its extras on.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The new screen's own loading requests are answered before it is returned.
        runService();
        return screen;
    }

    /**
     * Blank strings leave those fields empty. The form is returned so that callers can check
     * whether it closed or which toast it showed.
     */
    private FeedbackActivity feedback(String name, String email, String description) {
        Mobihelp.showFeedback(host);
        FeedbackActivity form = open(FeedbackActivity.class);
        ((EditText) form.findViewById(R.id.mobihelp_feedback_name)).setText(name);
        ((EditText) form.findViewById(R.id.mobihelp_feedback_email)).setText(email);
        ((EditText) form.findViewById(R.id.mobihelp_feedback_problem_description)).setText(description);
        // The form is submitted through its menu item, as the action bar would do it.
        shadowOf(form).clickMenuItem(R.id.mobihelp_menu_item_submit);
        runService();
        return form;
    }

    /** Lets the conversation's 14 s refresh timer tick once. */
    private void refresh() {
        // Advances the main looper's clock by 14 s so the delayed refresh runs, then answers the
        // request it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        runService();
    }

    /** Lets the SDK's thread and the main looper run until list has size entries (at most 10 s). */
    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        // A limit of 400 rounds of 25 ms gives the 10 s ceiling. On timeout the method just
        // returns, and the caller's next assertion fails. The callback comes from another thread,
        // so the method sleeps and also idles the looper for anything that thread posts.
        for (int i = 0; i < 400 && list.size() < size; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String lastNote(ListView notes) {
        // The conversation's rows are ContentValues, and the last row is the newest note.
        return ((ContentValues) notes.getItemAtPosition(notes.getCount() - 1)).getAsString("body");
    }

    @Test
    public void initRejectsAnIncompleteConfig() {
        // A null host, a null config, an empty domain, a null app key and an empty secret are each
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> Mobihelp.init(null, new MobihelpConfig(DOMAIN, "demo", "demo-secret")));
        assertThrows(IllegalArgumentException.class, () -> Mobihelp.init(host, null));
        assertThrows(IllegalArgumentException.class, () -> Mobihelp.init(host, new MobihelpConfig("", "demo", "demo-secret")));
        assertThrows(IllegalArgumentException.class, () -> Mobihelp.init(host, new MobihelpConfig(DOMAIN, null, "demo-secret")));
        assertThrows(IllegalArgumentException.class, () -> Mobihelp.init(host, new MobihelpConfig(DOMAIN, "demo", "")));
        // No service was started, so the checks run before any request is made.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void theRatePromptShowsOnEveryThirdLaunchAndRateOpensTheStore() {
        // Each init counts as one launch. Launches 1 and 2 show no dialog, and launch 3 does.
        initDemo();
        initDemo();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        initDemo();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button opens the store page for this app's own package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void showSupportListsTheHelpDesksFoldersAndOpensAnArticle() {
        initDemo();
        Mobihelp.showSupport(host);
        ListView list = (ListView) open(SolutionArticleListActivity.class).findViewById(R.id.list);
        assertEquals(2 + 1, list.getCount()); // folders and the contact-us footer
        // Rows 0 and 1 are folders and the footer comes last.
        Cursor folder = (Cursor) list.getItemAtPosition(1);
        assertEquals("Rewards and recharge", folder.getString(folder.getColumnIndex("name")));
        // The second click acts on the same ListView, which by then lists the articles of folder
        // 1. Position 0 is its first article.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        SolutionArticleActivity article = open(SolutionArticleActivity.class);
        assertEquals("How do I earn points?", article.getSupportActionBar().getTitle());
        WebView page = (WebView) article.findViewById(R.id.mobihelp_solution_article_view);
        // The article body reaches the WebView through loadDataWithBaseURL, not through a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Complete an offer"));
    }

    @Test
    public void closingTheSearchShowsTheFoldersAgain() {
        initDemo();
        Mobihelp.showSupport(host);
        SolutionArticleListActivity support = open(SolutionArticleListActivity.class);
        // The search item is shown as an action button, so it is found in the decor view. Clicking
        // it expands the SearchView, and setQuery with submit set to true runs the search.
        View searchIcon = support.getWindow().getDecorView().findViewById(R.id.mobihelp_menu_item_search_solutions);
        searchIcon.performClick();
        MenuItem search = ((ActionMenuItemView) searchIcon).getItemData();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("recharge", true);
        ListView list = (ListView) support.findViewById(R.id.list);
        assertEquals(1 + 1, list.getCount()); // "My recharge did not arrive" and the footer
        // Collapsing the search posts the folder reload, which the idle call below lets run.
        search.collapseActionView();
        ShadowLooper.idleMainLooper();
        assertEquals(2 + 1, list.getCount());
    }

    @Test
    public void showFeedbackCreatesATicketWithTheUsersDetailsAndData() {
        initDemo();
        // The name, email, custom data and breadcrumb are stored before the form opens. The form
        // is then submitted with blank name and email, so the ticket's name and email come from
        // these stored values.
        Mobihelp.setUserFullName(host, "Asha");
        Mobihelp.setUserEmail(host, "asha@example.com");
        Mobihelp.addCustomData("plan", "gold");
        Mobihelp.leaveBreadCrumb("opened settings");
        FeedbackActivity form = feedback("", "", "The app logs me out");
        // The form closes only after a successful submit.
        assertTrue(form.isFinishing());
        Map<String, String> ticket = helpDesk.ticket(1);
        assertEquals("Asha asha@example.com The app logs me out",
                ticket.get("name") + " " + ticket.get("email") + " " + ticket.get("subject"));
        assertTrue(ticket.get("custom_data").contains("gold") && ticket.get("breadcrumbs").contains("opened settings"));
    }

    @Test
    public void myConversationsListsTheTicketAndItsConversationTakesAReply() {
        initDemo();
        feedback("Asha", "asha@example.com", "The app logs me out");
        Mobihelp.showSupport(host);
        // The my-conversations group on the support screen opens the ticket list.
        open(SolutionArticleListActivity.class).findViewById(R.id.mobihelp_support_my_conversations_group).performClick();
        ListView tickets = (ListView) open(TicketListActivity.class).findViewById(R.id.list);
        assertEquals(1, tickets.getCount());
        tickets.performItemClick(null, 0, tickets.getItemIdAtPosition(0));
        // peek leaves the intent in place for open below. The tap passes the ticket's updated_at
        // in the tickt_time extra.
        assertEquals(helpDesk.ticket(1).get("updated_at"), shadowOf(app).peekNextStartedActivity().getStringExtra("tickt_time"));
        ConversationActivity conversation = open(ConversationActivity.class);
        assertEquals("The app logs me out", conversation.getSupportActionBar().getTitle());
        // The notes are loaded only on a refresh tick, not when the screen opens.
        refresh();
        ListView notes = (ListView) conversation.findViewById(android.R.id.list);
        assertEquals(2, notes.getCount()); // the description and the agent's answer
        ((EditText) conversation.findViewById(R.id.mobihelp_conversation_reply_text)).setText("Since the last update");
        // Sending starts a service request. runService posts the reply, and the next refresh
        // reloads the notes so the reply is the last one.
        conversation.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
        runService();
        refresh();
        assertEquals("Since the last update", lastNote(notes));
    }

    @Test
    public void theUnreadCountComesFromTheHelpDesk() throws Exception {
        initDemo();
        // A thread-safe list, because the callback adds to it from the SDK's thread while the test
        // thread reads its size.
        List<String> results = new CopyOnWriteArrayList<>();
        UnreadUpdatesCallback callback = (status, count) -> results.add(status + " " + count);
        Mobihelp.getUnreadCountAsync(host, callback);
        // Before any ticket exists the answer is STATUS_NO_TICKETS_CREATED with 0.
        awaitSize(results, 1);
        feedback("Asha", "asha@example.com", "The app logs me out");
        Mobihelp.getUnreadCountAsync(host, callback);
        awaitSize(results, 2);
        assertEquals("[STATUS_NO_TICKETS_CREATED 0, STATUS_SUCCESS 1]", results.toString()); // 1: the agent's answer
        // The synchronous call returns the count stored by the last successful async call.
        assertEquals(1, Mobihelp.getUnreadCount(host));
        helpDesk.stop(); // a help desk that does not answer: the stored count
        helpDesk = null;
        // With the server gone, the callback gets STATUS_UNKNOWN together with the count stored
        // before.
        Mobihelp.getUnreadCountAsync(host, callback);
        awaitSize(results, 3);
        assertEquals("STATUS_UNKNOWN 1", results.get(2));
    }

    @Test
    public void aReplyWrittenOfflineIsSentOnReconnect() {
        initDemo();
        feedback("Asha", "asha@example.com", "The app logs me out");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The conversation is built directly for ticket 1, with an empty tickt_time.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent(app, ConversationActivity.class)
                .putExtra("ticket_id", "1").putExtra("ticket_desc", "The app logs me out").putExtra("tickt_time", "")).setup().get();
        ((EditText) conversation.findViewById(R.id.mobihelp_conversation_reply_text)).setText("Since the last update");
        conversation.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
        runService();
        refresh();
        ListView notes = (ListView) conversation.findViewById(android.R.id.list);
        // Offline, nothing loads and the reply is not posted.
        assertEquals(0, notes.getCount());
        // Restoring Wi-Fi and sending CONNECTIVITY_ACTION lets the SDK send the reply it held.
        // runService posts it and refresh shows it as the newest note.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runService();
        refresh();
        assertEquals("Since the last update", lastNote(notes));
    }

    @Test
    public void theFeedbackFormAsksForWhatItsFeedbackTypeRequires() {
        // The same config object is changed and passed to init again, so each init applies its
        // current feedback type.
        MobihelpConfig config = new MobihelpConfig(DOMAIN, "demo", "demo-secret");
        init(config);
        // With the default feedback type, an email without a domain ("asha@") is refused with the
        // invalid-email toast.
        FeedbackActivity form = feedback("Asha", "asha@", "The app logs me out");
        assertEquals(form.getString(R.string.mobihelp_error_email_not_valid), ShadowToast.getTextOfLatestToast());
        config.setFeedbackType(FeedbackType.NAME_REQUIRED);
        init(config);
        // With NAME_REQUIRED, a blank name is refused, the email field is marked optional and the
        // form stays open.
        form = feedback("", "", "The app logs me out");
        assertEquals(form.getString(R.string.mobihelp_error_name_not_present), ShadowToast.getTextOfLatestToast());
        assertEquals("Your email (optional)", ((EditText) form.findViewById(R.id.mobihelp_feedback_email)).getHint().toString());
        assertFalse(form.isFinishing());
        config.setFeedbackType(FeedbackType.ANONYMOUS);
        init(config);
        // With ANONYMOUS, the name field is hidden and a form with blank name and email is
        // accepted.
        form = feedback("", "", "The app logs me out");
        assertEquals(View.GONE, form.findViewById(R.id.mobihelp_feedback_name).getVisibility());
        assertTrue(form.isFinishing());
        Mobihelp.setUserEmail(host, "asha@example.com"); // the help desk then gives a user id, which hides the fields
        config.setFeedbackType(FeedbackType.NAME_REQUIRED);
        init(config);
        // The user id given after the stored email lets a blank NAME_REQUIRED form go through.
        assertTrue(feedback("", "", "The app logs me out").isFinishing());
    }

    @Test
    public void aDisabledAppOrSupportKeepsTheScreensClosed() {
        // The help desk reports app and support as disabled for the app key "closed", as the
        // toasts below show.
        init(new MobihelpConfig(DOMAIN, "closed", "closed-secret"));
        Mobihelp.showFeedback(host);
        // The feedback screen finishes as soon as it opens and shows the app-disabled toast.
        assertTrue(open(FeedbackActivity.class).isFinishing());
        assertEquals(app.getString(R.string.mobihelp_message_app_disabled), ShadowToast.getTextOfLatestToast());
        Mobihelp.showSupport(host);
        // Contact us shows the support-disabled toast and starts no activity.
        open(SolutionArticleListActivity.class).findViewById(R.id.mobihelp_support_contact_us).performClick();
        assertEquals(app.getString(R.string.mobihelp_message_support_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The ticket list, even when built directly, also closes itself.
        assertTrue(Robolectric.buildActivity(TicketListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aFeedbackThatCannotReachTheHelpDeskIsReportedOnTheForm() {
        initDemo();
        // The server is stopped after init, so the config is already loaded and only the submit
        // fails.
        helpDesk.stop();
        helpDesk = null;
        FeedbackActivity form = feedback("Asha", "asha@example.com", "The app logs me out");
        assertFalse(form.isFinishing());
        // The toast begins with the request-failed message, and the form stays open with the
        // description field still enabled so the user can send again.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.mobihelp_message_request_failed)));
        assertTrue(form.findViewById(R.id.mobihelp_feedback_problem_description).isEnabled());
    }

    @Test
    public void aConversationOpenedWithoutItsTicketOpensEmpty() {
        initDemo();
        // With no ticket extras the conversation opens empty and loads no notes.
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        runService();
        assertEquals(0, ((ListView) conversation.findViewById(android.R.id.list)).getCount());
    }
}
