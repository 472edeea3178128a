/*
 * Shows offer HTML, read from a shared-preferences cache, in a full-screen WebView with a centred
 * progress bar. When the cache is still empty on resume, a preferences listener waits for the
 * cache key to be written and loads the page then. Pausing unregisters that listener and deletes
 * the cached HTML, so each later resume shows content only after it is written again. The agent's
 * static event listener hears onShowOffers once per activity instance and onCloseOffers on every
 * finish.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class OffersActivity extends Activity {

  private static final String TAG = "OffersActivity";

  private boolean verbose = false;
  private RelativeLayout containerLayout;
  private ProgressBar progressBar;
  private WebView webView;
  private OnSharedPreferenceChangeListener prefsListener;
  private boolean isCacheEmpty;
  private boolean onShowFired = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (verbose) {
      Log.i(TAG, "OffersActivity on create");
    }

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Bundle bundle = getIntent().getExtras();
    // The launching intent must carry extras; a null bundle throws here.
    verbose = bundle.getBoolean(GaltaFenConfig.EXTRA_VERBOSE, verbose);

    // Stays true until populateWebView loads content; the preferences listener only reacts while
    // it is true.
    isCacheEmpty = true;

    createLayout();
  }


  @Override
  protected void onResume() {
    super.onResume();
    Log.i(TAG,"onResume");
    registerPrefsListener();
    // Posted to the view's queue so population runs after onResume returns, on the UI thread.
    containerLayout.post(new Runnable() {
      @Override
      public void run() {
        populateWebView();
      }
    });
  }

  @Override
  protected void onPause() {
    // Unregistering first means removing the cache key below does not call the listener back;
    // commit writes the removal synchronously before the activity pauses.
    unregisterPrefsListener();
    SharedPreferences settings = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE);
    Editor prefsEditor = settings.edit();
	prefsEditor.remove(GaltaFenConfig.PREFS_OFFERS_CACHE);
	prefsEditor.commit();
    super.onPause();
  }

  public void finish() {
    if (webView != null) {
      if (verbose) {
        Log.v(TAG, "freeing up the WebView");
      }

      // Nulling the view makes any later populateWebView call skip loading.
      containerLayout.removeAllViews();
      webView.freeMemory();
      webView = null;
    }
    GaltaFenAgent.eventListener.onCloseOffers();
    super.finish();
  }

  private void registerPrefsListener() {
      if (verbose) {
          Log.i(TAG,"REGISTER PREFs!!!");
      }
      SharedPreferences settings = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE);

	/*
	  Important! Save your shared preference listener as a member variable.
	 */
      prefsListener = new OnSharedPreferenceChangeListener() {
              @Override
              public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                  if (verbose) {
                      Log.i(TAG,"SHARE PREF HAS CHANGED!!!!!!");
                  }

                  // Only the cache key matters, and only before the first load: once isCacheEmpty
                  // is false, later writes do not reload the page.
                  if (isCacheEmpty && key.equals(GaltaFenConfig.PREFS_OFFERS_CACHE)) {
                      if (verbose) {
                          Log.v(TAG, "HTML content of " + key + " has been loaded");
                      }
                      populateWebView();
                  }
              }
          };

      // Each resume registers a new listener object; onPause unregisters whichever one the field
      // holds at that time.
      settings.registerOnSharedPreferenceChangeListener(prefsListener);
  }

  private void unregisterPrefsListener() {
        SharedPreferences settings = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE);
        settings.unregisterOnSharedPreferenceChangeListener(prefsListener);
  }

  private void populateWebView() {
      SharedPreferences settings = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE);
      String staticCache = settings.getString(GaltaFenConfig.PREFS_OFFERS_CACHE, null);
      if (null != staticCache && webView != null) {
          if (verbose) {
              Log.v(TAG, "pref key is cached offers_cache");
          }
          isCacheEmpty = false;
          // The base URL lets relative links inside the cached HTML resolve.
          webView.loadDataWithBaseURL(GaltaFenConfig.BASE_URL.get(), staticCache, "text/html",
                  "UTF-8", null);
          progressBar.setVisibility(View.INVISIBLE);

          // Guards the show event so repeated resumes or cache writes fire it only once for this
          // instance.
          if (!onShowFired) {
	      onShowFired = true;
	      GaltaFenAgent.eventListener.onShowOffers();
          }
      } else {
          if (verbose) {
              Log.v(TAG, "pref key is not chached offers_cache");
          }
      }
  }

  private void createLayout() {

    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(View.INVISIBLE);

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressBar.setLayoutParams(layoutParams);

    webView = new WebView(this);
    GaltaFenWebViewTweak.tweak(webView, null, progressBar, null, verbose, true);

    containerLayout = new RelativeLayout(this);
    // The WebView is added before the progress bar, so the bar draws on top of it, centred by the
    // rule set above.
    containerLayout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    containerLayout.addView(progressBar);

    LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    setContentView(containerLayout, layout);
  }

}
