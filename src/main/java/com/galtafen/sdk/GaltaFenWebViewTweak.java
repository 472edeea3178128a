/*
 * Prepares a WebView for offer-wall pages so that a tapped link becomes an SDK command, stays in
 * the view as a network page, or is handed out through an intent, while a progress bar follows the
 * loading. The chrome and view clients set here replace any the view had, and forward their calls
 * to the caller's clients when those are given.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.regex.Matcher;

final class GaltaFenWebViewTweak {

    private static final String TAG = "GaltaFenWebViewTweak";

    /**
     * Sets up a web view for the offer pages: the progress bar follows the loading, the network's
     * own links (INTERNAL_URL_PATTERN) stay in the view, other links (stores, sites) open by
     * ACTION_VIEW, and INTERNAL_COMMAND_PATTERN links are SDK commands ("close" closes the SDK's
     * screen). The external clients, when given, also get the calls.
     */
    static void tweak(WebView webView, final WebViewClient externalClient, final ProgressBar progressBar,
                      final WebChromeClient externalChromeClient, final boolean verbose, boolean javaScript) {
        webView.getSettings().setJavaScriptEnabled(javaScript);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    // Visible while a load is under way and hidden once progress reaches 100.
                    progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.INVISIBLE);
                }
                if (externalChromeClient != null) externalChromeClient.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Matcher command = GaltaFenConfig.INTERNAL_COMMAND_PATTERN.get().matcher(url);
                // Commands are checked first, so a URL matching both patterns is handled as a
                // command. A command other than "close", or a "close" from any other screen, is
                // swallowed with nothing done.
                if (command.matches()) {
                    if (verbose) Log.v(TAG, "Command: " + command.group(1));
                    if ("close".equals(command.group(1))
                            && (view.getContext() instanceof OffersActivity || view.getContext() instanceof PopupActivity)) {
                        ((Activity) view.getContext()).finish();
                    }
                    // Returning true stops the WebView from loading the command URL itself.
                    return true;
                }
                if (GaltaFenConfig.INTERNAL_URL_PATTERN.get().matcher(url).matches()) {
                    // Returning false lets the WebView load the network page itself, unless the
                    // external client takes the URL by returning true.
                    return externalClient != null && externalClient.shouldOverrideUrlLoading(view, url);
                }
                if (verbose) Log.v(TAG, "Opening outside: " + url);
                // If no app can handle the intent, startActivity throws ActivityNotFoundException.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar even when progress never reported 100.
                if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                if (externalClient != null) externalClient.onPageFinished(view, url);
            }
        });
    }
}
