/*
 * Shows one full-screen web page in a WebView, picking its address from public flags that callers
 * set before the fragment is shown, and lays an animated loading overlay over the activity while
 * pages load. Links stay inside the WebView except store links, which are handed to the system;
 * the overlay hides once progress passes 98. While resumed the fragment sets two static flags on
 * MainFragmentActivity, and it clears them on pause.
 */
package com.ralneno.theapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoFragment;

public class WebFragment extends MojoFragment{
	
	WebView webView;
	ImageView img;
	public AnimationsContainer.FramesSequenceAnimation anim;
	LinearLayout loadingLayout;
	Data dataStore;
	public String otherUrl;
	public boolean isOtherUrl;
	public boolean isSupersonic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dataStore=new Data(getActivity());
		
		webView=new WebView(getActivity());
		
		// isOtherUrl wins over isSupersonic; with neither set, the data store's offer URL is
		// loaded. Only the otherUrl branch shows the menu.
		if(isOtherUrl){
			webView.loadUrl(otherUrl);
			((MainFragmentActivity)getActivity()).showMenu();
		}
		else if(isSupersonic){
			webView.loadUrl(dataStore.getSupersonicUrl());
			((MainFragmentActivity)getActivity()).hideMenu();
		}
		else {
			webView.loadUrl(dataStore.getOfferUrl());
			((MainFragmentActivity)getActivity()).hideMenu();
		}
		webView.setWebViewClient(new webviewclient());
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new MyWebchromeclient());
		// The overlay is added over the activity's content, not inside the returned WebView.
		showLoader();
		return webView;
	}
	
	void showLoader(){
		
		// Each call adds another layout to the activity and keeps only the newest in
		// loadingLayout, so the previous one is hidden first.
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.GONE);
		}
		
		loadingLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams imgLayll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																			LinearLayout.LayoutParams.MATCH_PARENT);
		
		imgLayll.gravity = Gravity.CENTER;  	
	  	img = new ImageView(getActivity());
	  	LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                																LinearLayout.LayoutParams.MATCH_PARENT);
	  	
	  	imgLay.gravity = Gravity.CENTER;
	  	img.setAdjustViewBounds(true);
	  	img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingLayout.addView(img,imgLay);
		getActivity().addContentView(loadingLayout, imgLayll);
		// The frame animation plays on the new image view.
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
		loadingLayout.setVisibility(View.VISIBLE);
	  	
	}

	public class webviewclient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(!url.contains("market://") && !url.contains("https://play.google.com")){
			loadingLayout.setVisibility(View.VISIBLE); 
			view.loadUrl(url);
			}
			else{
				// Store links are opened outside the web view
				try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// If no app can handle the intent, the exception is swallowed and nothing opens.
				startActivity(intent);
				}catch (Exception e) {
				}
			}
			// Returning true in both branches means the WebView never loads a clicked URL on its
			// own.
			return true;
		}
	}
	
	public class MyWebchromeclient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Above 98 percent counts as loaded, so 99 hides the overlay while 98 keeps it.
			if(newProgress > 98){
				loadingLayout.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * Loads the previous page in the web history, if there is one.
	 * @return true if the web view went back
	 */
	public boolean goBack(){
		// Hides the overlay even when there is no history; loadingLayout is set in onCreateView,
		// so this needs the view created first.
		loadingLayout.setVisibility(View.INVISIBLE);
		if(webView.canGoBack()){
			webView.goBack();
			return true;
		}
		else
			return false;	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both flags stay true only while this fragment is resumed.
		MainFragmentActivity.isWebView = true;
		MainFragmentActivity.isWebfrag = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MainFragmentActivity.isWebView = false;
		MainFragmentActivity.isWebfrag = false;
	}
	 
	 @Override
	public void hideLoaderOnBack() {
		// Any exception, such as loadingLayout not yet being set, is ignored.
		try{
		 loadingLayout.setVisibility(View.GONE);
		}catch (Exception e) {
		}
	}
}
