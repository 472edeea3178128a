/*
 * Shows a popup page whose HTML reaches it through shared preferences: the intent carries only the
 * preference key, the verbose flag and the margins, and the page appears once a string is stored
 * under that key. On resume it reads the key at once and also listens for changes, so HTML stored
 * before or after the screen opens is shown. onShowPopup fires at most once per instance, when the
 * first HTML loads, while onClosePopup goes out on each finish through GaltaFenAgent's static
 * listener.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class PopupActivity extends Activity {

  private static final String TAG = "PopupActivity";

  /**
   * Kept when the intent carries no verbose extra.
   */
  private boolean verbose = false;
  private String prefKey;
  private RelativeLayout containerLayout;
  private ProgressBar progressBar;
  private WebView webView;
  private OnSharedPreferenceChangeListener prefsListener;
  /**
   * Set once the first HTML is loaded; it also stops the preference listener from reloading the
   * page.
   */
  private boolean onShowFired = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, which createLayout calls, since Android rejects window
    // features requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // getExtras returns null for an intent with no extras, so the intent must carry at least one.
    Bundle bundle = getIntent().getExtras();
    verbose = bundle.getBoolean(GaltaFenConfig.EXTRA_VERBOSE, verbose);
    prefKey = bundle.getString(GaltaFenConfig.EXTRA_PREF_KEY);

    createLayout((Rect) bundle.getParcelable(GaltaFenConfig.EXTRA_MARGINS));
  }

  @Override
  protected void onResume() {
    super.onResume();
    prefsListener = new OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only a change to this screen's key reloads, and only until the page has first been
        // shown.
        if (!onShowFired && key.equals(prefKey)) {
          populateWebView();
        }
      }
    };
    getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE).registerOnSharedPreferenceChangeListener(prefsListener);
    // Covers HTML stored before the listener was registered, which no change event would report.
    containerLayout.post(new Runnable() {
      @Override
      public void run() {
        populateWebView();
      }
    });
  }

  @Override
  protected void onPause() {
    SharedPreferences settings = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE);
    settings.unregisterOnSharedPreferenceChangeListener(prefsListener);
    // The stored HTML is removed on pause, so it is used once; after a resume the page already
    // loaded stays in the view.
    settings.edit().remove(prefKey).commit();
    super.onPause();
  }

  public void finish() {
    // webView is null after the first finish, so the views are released only once, though
    // onClosePopup is called on every call.
    if (webView != null) {
      containerLayout.removeAllViews();
      webView.freeMemory();
      webView = null;
    }
    GaltaFenAgent.eventListener.onClosePopup();
    super.finish();
  }

  private void populateWebView() {
    String html = getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), MODE_PRIVATE).getString(prefKey, null);
    // No HTML yet means waiting for the listener; a null webView means the screen has finished.
    if (html != null && webView != null) {
      if (verbose) {
        Log.v(TAG, "pref key is cached " + prefKey);
      }
      // The base URL lets relative links and resources in the stored HTML resolve as if loaded
      // from the network.
      webView.loadDataWithBaseURL(GaltaFenConfig.BASE_URL.get(), html, "text/html", "UTF-8", null);
      progressBar.setVisibility(View.INVISIBLE);

      if (!onShowFired) {
        onShowFired = true;
        GaltaFenAgent.eventListener.onShowPopup();
      }
    }
  }

  private void createLayout(Rect margins) {
    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(View.INVISIBLE);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressBar.setLayoutParams(layoutParams);

    webView = new WebView(this);
    // JavaScript on and no external clients; a "close" command link finishes this screen through
    // the tweak's check.
    GaltaFenWebViewTweak.tweak(webView, null, progressBar, null, verbose, true);

    containerLayout = new RelativeLayout(this);
    // Margins are optional; when given, the padding insets the page inside the window.
    if (margins != null) {
      containerLayout.setPadding(margins.left, margins.top, margins.right, margins.bottom);
    }
    // The WebView is added first, so the progress bar draws on top of it.
    containerLayout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    containerLayout.addView(progressBar);
    setContentView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }
}
