/*
 * Opens the news screens from the browser with two stored topics, against a backend replacement
 * started with no accounts. newsList is the shared entry point: it stores the topics, opens
 * NewsHomeActivity into the home field and waits until the first topic's three articles are laid
 * out. Tests must therefore call it before using home. The tests then follow an article into its
 * description and source page, recreate the screens while loading, and take the path where the
 * article cannot be shortened.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.browser.activity.BrowserActivity;
import com.ralneno.theapp.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The news tabs of the chosen topics, their lists, and an article read over SOAP. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private BackendServer server;
    private NewsHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The news list of the first chosen topic, opened from the browser's menu. */
    private RecyclerView newsList() throws Exception {
        // the topics as PreferencesFragment stores the user's choice
        BrowserActivity browser = Robolectric.setupActivity(BrowserActivity.class);
        // Two topics in the stored JSON give two pager pages, with the second, Business, at index
        // 1.
        new AppPrefs(browser).setNewsOptions("[{\"_id\":\"110\",\"newsOptionType\":\"Technology\"},"
                + "{\"_id\":\"11\",\"newsOptionType\":\"Business\"}]");
        shadowOf(browser).clickMenuItem(R.id.action_news);
        home = Rewards.next(browser, NewsHomeActivity.class);
        assertEquals(2, home.pagerAdapter.getCount());
        assertEquals("Business", home.pagerAdapter.getPageTitle(1));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Both counts are awaited, because an adapter holding three items does not yet mean three
        // rows are laid out for getChildAt.
        Rewards.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void anArticleIsReadOverSoap() throws Exception {
        RecyclerView list = newsList();
        // newest first: 20, 35 and 180 minutes old
        assertEquals("Top searches today: festival sales and new phones", text(list.getChildAt(0), R.id.newsDescTV));
        assertEquals("Metro app adds live train tracking", text(list.getChildAt(1), R.id.newsDescTV));
        // Checks the relative time of the 35-minute-old article; the time text itself is passed as
        // the failure message.
        assertTrue(text(list.getChildAt(1), R.id.timeTV), text(list.getChildAt(1), R.id.timeTV).contains("35"));

        list.getChildAt(1).performClick();
        NewsDescriptionActivity article = Rewards.next(home, NewsDescriptionActivity.class);
        // sourceUrl becomes visible once the article's answer has been shown, so the fields below
        // are read after that.
        Rewards.waitFor(() -> article.findViewById(R.id.sourceUrl).getVisibility() == View.VISIBLE);
        assertEquals("Metro app adds live train tracking", text(article.getWindow().getDecorView(), R.id.newsTitle));
        assertEquals("Tech Desk", text(article.getWindow().getDecorView(), R.id.newsSource));
        assertTrue(text(article.getWindow().getDecorView(), R.id.newsDescription).startsWith("From Monday the metro app"));

        article.findViewById(R.id.sourceUrl).performClick();
        WebViewActivity page = Rewards.next(article, WebViewActivity.class);
        assertEquals("http://localhost:8089/news/metro-app-tracking.html", page.getIntent().getStringExtra("url"));
        // The source page is fetched directly from the replacement server to check what the web
        // view would load.
        HttpURLConnection source = (HttpURLConnection) new URL(page.getIntent().getStringExtra("url")).openConnection();
        assertTrue(source.getContentType().startsWith("text/html"));
        try (InputStream in = source.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>Metro app adds live train tracking</h1><p><i>Tech Desk</i></p>"
                    + "<p>From Monday the metro app shows every train on a live map.</p>"));
        }
    }

    /** Rotated, the news tabs keep their topics; rotated while loading, an article shows on the new screen only. */
    @Test
    public void rotationsKeepTheTopicsAndTheArticle() throws Exception {
        RecyclerView list = newsList();
        // A separate NewsHomeActivity is driven by a controller so it can be recreated. The
        // restored list must load the same topic's three items again.
        ActivityController<NewsHomeActivity> tabs = Robolectric.buildActivity(NewsHomeActivity.class).setup();
        tabs.recreate();
        RecyclerView restored = (RecyclerView) tabs.get().findViewById(R.id.recyclerView);
        Rewards.waitFor(() -> restored.getAdapter().getItemCount() == 3);

        list.getChildAt(1).performClick();
        // Built from the intent that home started, and never made visible, so recreate happens
        // while its article is still loading.
        ActivityController<NewsDescriptionActivity> article = Robolectric.buildActivity(NewsDescriptionActivity.class,
                shadowOf(home).getNextStartedActivity()).create().start().resume();
        NewsDescriptionActivity old = article.get();
        article.recreate();
        // The old instance's private progressDialog, read by reflection, must be closed after
        // recreate.
        assertFalse(((Dialog) ReflectionHelpers.getField(old, "progressDialog")).isShowing());
        Rewards.waitFor(() -> article.get().findViewById(R.id.sourceUrl).getVisibility() == View.VISIBLE);
        // The answer lands on the new instance only; the old one's sourceUrl stays GONE.
        assertEquals(View.GONE, old.findViewById(R.id.sourceUrl).getVisibility());
    }

    @Test
    public void anArticleTheServiceCannotShortenOpensItsPage() throws Exception {
        RecyclerView list = newsList();
        list.getChildAt(0).performClick();
        // The first row is the article the service answers with an error for.
        NewsDescriptionActivity article = Rewards.next(home, NewsDescriptionActivity.class);
        // the error answer is retried once, then the page opens in the web view
        WebViewActivity page = Rewards.next(article, WebViewActivity.class);
        assertEquals("http://localhost:8089/news/trending-today.html", page.getIntent().getStringExtra("url"));
        // The description screen closes itself and tells the user why the page opened instead.
        assertTrue(article.isFinishing());
        assertEquals("Shortened news is not available.", ShadowToast.getTextOfLatestToast());
    }
}
