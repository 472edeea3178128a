/*
 * Opens the URL passed in the "url" extra in a WebView, with a progress dialog while pages load
 * and back navigation through the page history before the activity closes. Store links are handed
 * to an outside app, and a load error steps back and shows a toast.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private Dialog progressDialog;


    private void setupActionBar() {
        // The title is wrapped in a font tag so it shows in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.app_name) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

    }
    public void showProgressDialog() {
        // The dialog is built once and reused; later calls only show it if it is hidden.
        if (progressDialog == null) {
            progressDialog = new Dialog(this,android.R.style.Theme_Holo_Light_Dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(true);
            TextView textView = (TextView) progressDialog.findViewById(R.id.message);
            textView.setText(getString(R.string.please_wait) + "...");

            ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_green), PorterDuff.Mode.SRC_IN);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean goBackInWebView() {
        // Returns true when a history step was taken, false when there is no page to go back to.
        hideProgressDialog();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when none is left.
        if (!goBackInWebView()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);

        Bundle extras = getIntent().getExtras();
        // Without extras the URL stays empty; an extras bundle without the key gives null, which
        // closes the activity.
        String url = "";
        if (extras != null) {
            url = extras.getString("url");
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        if (url == null) {
            onBackPressed();
        } else {
            webView.loadUrl(url);
        }
        showProgressDialog();
        setupActionBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog goes away once loading passes halfway: at 40 it stays, and at 60 it is
            // dismissed.
            if (newProgress > 50) {
                hideProgressDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the WebView steps back a page, or the activity closes when no
            // history is left.
            onBackPressed();
            Toast.makeText(WebViewActivity.this, "Cannot load this page", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // store links open outside the WebView
            if (url.contains("market://") || url.contains("://play.google.com")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            } else {
                showProgressDialog();
                view.loadUrl(url);
            }
            return true;
        }
    }
}
