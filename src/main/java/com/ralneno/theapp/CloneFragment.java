/*
 * Web page fragment for the main activity; the page to load is chosen once, when the view is
 * created, from public fields set before that. While resumed it sets two static
 * MainFragmentActivity flags and clears both on pause, so the flags hold only while a page of this
 * kind is in front.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralneno.theapp.utils.BaseFragment;

/**
 * Shows url in a WebView, or the clone folder named by folderId when it has one. The folder fields
 * describe a clone folder and are set by OffersFragment.
 */
public class CloneFragment extends BaseFragment {
    /**
     * All public fields are read in onCreateView or onResume; changing them later does not alter a
     * page already loaded.
     */
    public String url;
    public boolean showHeader;
    public String folderId;
    public boolean customFolder;
    public boolean secondaryFolder;
    private String title;
    private WebView webView;

    /**
     * Called right after showFragment, before the view exists, so the title is kept and applied
     * again in onResume.
     */
    public void setTitle(String title) {
        this.title = title;
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Goes back in the WebView history; false when there is none.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // A plain WebViewClient keeps link loads inside this view, so they enter the history
        // handleBackPress walks.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (folderId != null) {
            // folderId wins over url when both are set, and is appended to the folder_url string
            // as given.
            webView.loadUrl(getString(R.string.folder_url) + folderId);
        } else if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            getActivity().setTitle(title);
        }
        // showHeader requires the host to be MainFragmentActivity, or the cast throws.
        if (showHeader) {
            ((MainFragmentActivity) getActivity()).showHeader();
        }
        // while this page is resumed, Back goes through handleBackPress
        MainFragmentActivity.backStackEnabled = true;
        MainFragmentActivity.hasWebFragment = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared when the page leaves the front.
        MainFragmentActivity.backStackEnabled = false;
        MainFragmentActivity.hasWebFragment = false;
    }

    @Override
    public void cleanup() {
        if (webView != null) {
            // Only stops loading; the view and its history are kept.
            webView.stopLoading();
        }
    }
}
