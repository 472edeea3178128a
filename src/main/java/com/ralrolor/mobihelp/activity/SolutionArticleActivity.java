package com.ralrolor.mobihelp.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.loader.SolutionLoader;
import com.ralrolor.mobihelp.util.AppUtils;

/**
 * Shows one solution article. The id comes from the intent extra "articleId", the row is loaded
 * through a loader, and the description HTML is rendered in a WebView under the article title.
 */
public class SolutionArticleActivity extends
		ActionBarActivity implements LoaderManager.LoaderCallbacks {

    private WebView webView;
    WebViewClient webViewClient = new ArticleWebViewClient(this);
    private Cursor cursor;
    View progressBar;
	private View contentView;
    private int animationDuration;
    private String title;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    final void crossFadeContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Crossfade from the loading spinner to the content using the
            // ViewPropertyAnimator APIs available in Honeycomb MR1 and
            // above.

            // First, make the contentView fully transparent and set it to
            // VISIBLE. Since its alpha is zero, the user will not see it
            // until we start fading it in.
            contentView.setAlpha(0f);
            contentView.setVisibility(View.VISIBLE);

            // Now use the ViewPropertyAnimator to animate the contentView
            // to 100% opacity
            // over the configured animation duration.
            contentView.animate().alpha(1f).setDuration(animationDuration)
                    .setListener(null);

            // At the same time, animate the progressbar to 0% opacity
            // (completely transparent).
            progressBar
                    .animate()
                    .alpha(0f)
                    .setDuration(animationDuration)
                    .setListener(
                            new ContentFadeListener(this));
        } else {
            // Before Honeycomb MR1, just switch the visibility without
            // any animation.
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    void displayArticle() {

        // The cursor is null before the first load result and after a loader reset. In that case
        // nothing is rendered.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // Only the first row is read. An empty cursor leaves the page and title as they were.
        if (cursor.moveToFirst()) {
            String body = cursor.getString(cursor.getColumnIndex("description"));
            StringBuilder builder = new StringBuilder();
            // The article body is inserted as-is between the wrapper tags, after the stylesheet
            // link.
            builder.append("<!DOCTYPE html> <html><body>").append(
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/mobihelp.css\" />")
                    .append(body).append("</body></html>");
            title = cursor.getString(cursor.getColumnIndex("title"));
            webView.loadDataWithBaseURL(null, builder.toString(),
                    "text/html", "utf-8", null);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Any previous open cursor is closed before the new one is kept, so at most one cursor is held
     * by this activity.
     */
    public void setCursor(Loader loader, Cursor cursor) {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
        displayArticle();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        Intent intent = getIntent();
        // finish() does not end onCreate. The rest of this method still runs, so the loader gets a
        // null article id.
        if(!intent.hasExtra("articleId")) {
            Toast.makeText(this, R.string.mobihelp_message_failed_to_load_solution_article, Toast.LENGTH_SHORT).show();
            this.finish();
        }
        Bundle bundle = new Bundle();
        bundle.putString("articleId", intent.getStringExtra("articleId"));
        // Load results are delivered once the activity starts, which is after webView is assigned
        // below.
        getSupportLoaderManager().initLoader(0, bundle, this);
    	setContentView(R.layout.mobihelp_activity_solution_article);
		AppUtils.setActivityTitle(this, R.string.mobihelp_activity_title_solution_article);
		AppUtils.setupActionBar(this);
        webView = (WebView) findViewById(R.id.mobihelp_solution_article_view);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // contentView is the WebView itself, so the crossfade fades in the rendered article.
        contentView = webView;
		// Initially hide the content view.
		progressBar = findViewById(R.id.mobihelp_solution_progress_bar);
		// The article stays hidden until crossFadeContent shows it.
		contentView.setVisibility(View.GONE);


        // Retrieve and cache the system's default "short" animation time.
		animationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new SolutionLoader(this, null, args.getString("articleId"));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		setCursor(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Dropping the reference makes displayArticle return early until a new cursor arrives. The
		// cursor is null when no load delivered one.
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			// With no parent activity declared, the Up button acts like Back.
			if (NavUtils.getParentActivityName(this) == null) {
				super.onBackPressed();
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
		}else {
            handled = super.onOptionsItemSelected(item);
        }
		return handled;
	}

}
