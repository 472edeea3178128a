/*
 * Takes the help-desk SDK through one user session under Robolectric, against the help-desk server
 * started for the run: init, browsing support folders and an article, sending the contact form,
 * reading the unread count both ways, and replying in the new ticket's conversation. Robolectric
 * neither starts services nor launches activities, so runService drains the recorded service
 * intents through MobihelpService by hand, and open builds each screen from the last started
 * intent. Most SDK actions hand work to the service, so each action is followed by runService
 * before its result is read. main runs the test through JUnit and exits 1 on failure.
 */
package com.ralneno.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralneno.stubs.helpdesk.HelpDeskServer;
import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.activity.ConversationActivity;
import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;
import com.ralrolor.mobihelp.service.MobihelpService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled help-desk SDK against the help desk's stand-in: initialises Mobihelp, opens the
 * support centre and an article, sends a ticket from its contact-us form, reads the unread count,
 * then opens the ticket's conversation and posts a reply. Run it with
 * "./build.sh run com.ralneno.examples.MobihelpExample".
 */
@RunWith(RobolectricTestRunner.class)
public class MobihelpExample {
    /**
     * The application whose recorded started services and activities runService and open read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(MobihelpExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the requests handed to MobihelpService (Robolectric starts no service) and the main looper. */
    private void runService() {
        ShadowLooper.idleMainLooper();
        // Idling after each intent lets posted results run, and those may start further services;
        // the loop ends only when no recorded service intent is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            // A fresh service per intent, whose handler runs synchronously on this thread before
            // the service is destroyed.
            Robolectric.buildIntentService(MobihelpService.class, intent).create().handleIntent().destroy();
        }
    }

    /** Opens the screen that the SDK started last. */
    private <T extends Activity> T open(Class<T> type) {
        // After building the screen, runService handles whatever requests the new screen queued.
        T screen = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
        runService();
        return screen;
    }

    /**
     * Reads one column from each adapter row; rows that are neither a Cursor nor ContentValues add
     * nothing, so the result can be shorter than the list.
     */
    private static List<String> rows(ListView list, String column) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Cursor) rows.add(((Cursor) row).getString(((Cursor) row).getColumnIndex(column)));
            if (row instanceof ContentValues) rows.add(((ContentValues) row).getAsString(column));
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        HelpDeskServer helpDesk = HelpDeskServer.start();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Points the SDK at the local port the help-desk server listens on.
            MobihelpConfig config = new MobihelpConfig("http://localhost:" + HelpDeskServer.PORT, "demo", "demo-secret");
            // Makes the SDK start the ticket's conversation screen right after the ticket is
            // created; the later open(ConversationActivity.class) picks up that recorded intent.
            config.setLaunchConversationAfterTicketCreation(true);
            Mobihelp.init(host, config);
            // init queues its work for the service, so it is run before any screen opens.
            runService();

            Mobihelp.showSupport(host);
            SolutionArticleListActivity support = open(SolutionArticleListActivity.class);
            ListView list = (ListView) support.findViewById(R.id.list);
            System.out.println("support centre, folders: " + rows(list, "name"));
            // The same ListView is read again after the click, now listing the folder's articles;
            // the second click, on the first article, starts the article screen.
            list.performItemClick(null, 0, list.getItemIdAtPosition(0));
            System.out.println("first folder, articles: " + rows(list, "title"));
            list.performItemClick(null, 0, list.getItemIdAtPosition(0));
            SolutionArticleActivity article = open(SolutionArticleActivity.class);
            System.out.println("article: " + article.getSupportActionBar().getTitle() + ": "
                    + shadowOf((WebView) article.findViewById(R.id.mobihelp_solution_article_view)).getLastLoadDataWithBaseURL().data
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());

            // The contact-us item is clicked on the support screen, which is still open.
            shadowOf(support).clickMenuItem(R.id.mobihelp_menu_item_contact_us);
            FeedbackActivity form = open(FeedbackActivity.class);
            ((EditText) form.findViewById(R.id.mobihelp_feedback_name)).setText("Asha");
            ((EditText) form.findViewById(R.id.mobihelp_feedback_email)).setText("asha@example.com");
            ((EditText) form.findViewById(R.id.mobihelp_feedback_problem_description)).setText("My recharge did not arrive");
            // Submitting queues the ticket for the service; runService sends it, and the toast
            // then carries the SDK's result text.
            shadowOf(form).clickMenuItem(R.id.mobihelp_menu_item_submit);
            runService();
            System.out.println("feedback: " + ShadowToast.getTextOfLatestToast());

            List<String> unread = new ArrayList<>();
            Mobihelp.getUnreadCountAsync(host, (status, count) -> unread.add(status + " " + count));
            // The same 10 s polling as awaitCallback in the other example: 400 rounds of 25 ms,
            // idling the main looper so the posted answer can run.
            for (int i = 0; i < 400 && unread.isEmpty(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("unread count (async): " + unread);

            ConversationActivity conversation = open(ConversationActivity.class);
            // Advances the paused main looper's clock by 14 s so the conversation screen's delayed
            // work runs; runService then handles the requests it queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            runService();
            ListView notes = (ListView) conversation.findViewById(android.R.id.list);
            System.out.println("conversation \"" + conversation.getSupportActionBar().getTitle() + "\": " + rows(notes, "body"));
            ((EditText) conversation.findViewById(R.id.mobihelp_conversation_reply_text)).setText("It was for 555-0100");
            conversation.findViewById(R.id.mobihelp_conversation_send_image_view).performClick();
            runService();
            // The same clock advance after the reply, so the list is read once the reply has gone
            // through the service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            runService();
            System.out.println("after the reply: " + rows(notes, "body"));
            // The synchronous count, read after the reply, next to the async one printed earlier.
            System.out.println("unread count: " + Mobihelp.getUnreadCount(host));
        } finally {
            // In finally, so the server stops even when a step fails.
            helpDesk.stop();
        }
    }
}
