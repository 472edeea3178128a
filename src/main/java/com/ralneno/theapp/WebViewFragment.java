/*
 * Shows a web page in a WebView for the url and title set through public fields before the view is
 * created; without a url it leaves right away. Every http navigation stays in the WebView behind
 * the activity's progress dialog, which ProgressChromeClient hides past a progress threshold. Play
 * Store links and non-http schemes go to an ACTION_VIEW intent and the screen is popped. While
 * resumed it sets the activity's static backStackEnabled and hasFormFragment flags, and clears
 * them on pause.
 */
package com.ralneno.theapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;

public class WebViewFragment extends BaseFragment {
	WebView webView;
	AppPrefs session;
	/**
	 * When true, the dialog hides once progress passes 58 instead of 98.
	 */
	public boolean hideProgressEarly;
	public String url;
	public String title;

	public class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Steps back only when the WebView has history; otherwise the failed page stays, with
			// the dialog hidden and a toast shown.
			goBackInHistory();
			if (getActivity() != null)
                Toast.makeText(getActivity(), "Cannot load this page", Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String newUrl) {
			if (getActivity() != null) {
				// The check uses contains, so these strings match anywhere in the URL, not only at
				// the start.
				if (newUrl.contains("market://")
						|| newUrl.contains("://play.google.com")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(newUrl));
						startActivity(intent);
						// If no app handles the intent, startActivity throws, the empty catch
						// swallows it, and the screen is not popped.
						getActivity().onBackPressed();
					} catch (Exception e) {
					}
				} else {
					if (!newUrl.startsWith("http")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(newUrl));
							startActivity(intent);
							getActivity().onBackPressed();
						} catch (Exception e) {
						}
					} else {
						((MainFragmentActivity) getActivity())
								.showProgressDialog();
						// Returning true below means the WebView does not navigate by itself; this
						// call loads the page once the progress dialog is showing.
						view.loadUrl(newUrl);
					}
				}
			}
			return true;
		}

	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Example: with hideProgressEarly set, progress 59 hides the dialog; without it only
			// 99 or 100 does.
			if (hideProgressEarly && newProgress > 58) {
				if (getActivity() != null)
					((MainFragmentActivity) getActivity()).hideProgressDialog();
			} else if (newProgress > 98) {
				if (getActivity() != null)
					((MainFragmentActivity) getActivity()).hideProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void cleanup() {
		// The catch also covers calls after detach, when getActivity returns null and the hide
		// call throws.
		try {
			if (webView != null)
				webView.stopLoading();
			((MainFragmentActivity) getActivity()).hideProgressDialog();
		} catch (Exception e) {
		}
	}

	public boolean goBackInHistory() {
		if (getActivity() != null)
			((MainFragmentActivity) getActivity()).hideProgressDialog();
		boolean b = false;
		// Returns true only when a history step back was taken.
		if (webView.canGoBack()) {
			webView.goBack();
			b = true;
		} else
			b = false;
		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		session = new AppPrefs(getActivity());
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_webview, null);
		webView = (WebView) v.findViewById(R.id.webview);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		((MainFragmentActivity) getActivity()).tabManager.hideTabs();
		((MainFragmentActivity) getActivity()).tabManager.disableTabs();
		((MainFragmentActivity) getActivity()).showProgressDialog();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// These static flags on MainFragmentActivity are true only while this screen is resumed.
		MainFragmentActivity.backStackEnabled = false;
		MainFragmentActivity.hasFormFragment = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideChrome();
		// A null title shows as an empty one.
		getActivity().setTitle(title == null ? "" : title);
		MainFragmentActivity.backStackEnabled = true;
		MainFragmentActivity.hasFormFragment = true;
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
		if (url != null)
			webView.loadUrl(url);
		else
			getActivity().onBackPressed();
	}
}
