/*
 * Ties the article WebView's page-finished event to SolutionArticleActivity: once loading ends, it
 * cross-fades the content in and hides the indeterminate progress indicator.
 */
package com.ralrolor.mobihelp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the article once its page has loaded.
 */
class ArticleWebViewClient extends WebViewClient {

	private final SolutionArticleActivity activity;

	ArticleWebViewClient(SolutionArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.crossFadeContent();
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
