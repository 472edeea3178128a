/*
 * Tests push handling without a push service. A payload string is broadcast as the extra
 * "com.parse.Data" of the UPDATE_STATUS intent, the test waits until the NotificationManager
 * shadow holds a notification, and then it inspects that notification's views and intents. The
 * "case" field selects what a tap does: the splash, a browser link, store and splash buttons, or
 * the splash with a campaign id. icon() serves the app's own PNG from a local HttpServer, and
 * tearDown stops that server.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A push is the broadcast UPDATE_STATUS; its notification's tap opens the screen of its "case". */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Activities started by notification taps and buttons are recorded on this application's
     * shadow, which is where tap() and the button checks read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless icon() ran. tearDown checks for that.
     */
    private HttpServer icons;

    @After
    public void tearDown() {
        if (icons != null) {
            // Stops at once, with no delay for exchanges still running.
            icons.stop(0);
        }
    }

    @Test
    public void case0WithIconOpensTheSplash() throws Exception {
        Notification notif = push("Come back", "\"case\":0,\"id\":1,\"icon\":\"" + icon() + "\"");
        assertEquals("Come back", text(inflate(notif.bigContentView), R.id.title));
        assertEquals(SplashScreen.class.getName(), tap(notif.contentIntent).getComponent().getClassName());
    }

    @Test
    public void case1OpensTheLinkInTheBrowser() throws Exception {
        Notification notif = push("News", "\"case\":1,\"customdata\":\"http://localhost/news.html\"");
        Intent opened = tap(notif.contentIntent);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/news.html", opened.getDataString());
    }

    @Test
    public void case2WithIconHasTheStoreAndSplashButtons() throws Exception {
        Notification notif = push("Update", "\"case\":2,\"button_one\":\"Store\","
                + "\"button_two\":\"Later\",\"icon\":\"" + icon() + "\"");
        View big = inflate(notif.bigContentView);
        assertEquals("Store", text(big, R.id.origin_text_view));
        big.findViewById(R.id.origin_text_view).performClick();
        // The first button opens the store page for the app's own package.
        assertEquals("market://details?id=com.ralneno.theapp", shadowOf(app).getNextStartedActivity().getDataString());
        // The second button starts the splash. Each getNextStartedActivity call consumes one
        // recorded start, so the order of the clicks matters.
        big.findViewById(R.id.destination_text_view).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void case3CarriesTheCampaignToTheSplash() throws Exception {
        Notification notif = push("New offer", "\"case\":3,\"campaign_id\":\"7\"");
        Intent opened = tap(notif.contentIntent);
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        // The campaign id travels to the splash as the string extra "campId".
        assertEquals("7", opened.getStringExtra("campId"));
    }

    /** Sends the push (its title and other fields) and returns its notification, checked to show the title. */
    private Notification push(String title, String fields) throws Exception {
        // The title goes in "adstuck_val" unescaped and the fields are appended raw, so callers
        // must pass text that keeps the JSON valid, with no quotes in the title.
        String json = "{\"adstuck_val\":\"" + title + "\"," + fields + "}";
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent("com.ralneno.theapp.UPDATE_STATUS").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", json));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The first notification is taken, since each test posts exactly one.
        Rewards.waitFor(() -> shadowOf(nm).size() > 0);
        Notification notif = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(title, notif.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notif;
    }

    private Intent tap(PendingIntent contentIntent) throws Exception {
        // send() starts the intent as the system would, and Robolectric records the start on the
        // application's shadow.
        contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The layout as the system shows it: RemoteViews inflates only the views it allows. */
    private View inflate(android.widget.RemoteViews views) {
        // The FrameLayout only serves as the parent for layout parameters. It is not attached
        // anywhere.
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The push's image on a local server. Sent as octet-stream: on the JVM, URL.getContent turns
     * image types into an AWT image source, where Android gives the stream that the receiver reads.
     */
    private String icon() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 lets the system choose a free port, which is read back for the URL.
        icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        icons.start();
        return "http://localhost:" + icons.getAddress().getPort() + "/icon.png";
    }
}
