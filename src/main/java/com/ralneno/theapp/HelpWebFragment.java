/*
 * Shows the help URL in a WebView and lays an animated loading overlay over the whole activity
 * while pages load. onCreateView builds the WebView, keeps link clicks inside it and attaches a
 * chrome client whose progress callbacks show or hide the overlay that showLoader creates. While
 * resumed, the fragment raises static flags on MainFragmentActivity, and the host can call goBack
 * to step back through web history. onPause hides the overlay, and onDestroyView stops its
 * animation and takes it off the activity.
 */
package com.ralneno.theapp;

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

public class HelpWebFragment extends MojoFragment {

	WebView webView;
	Data data;
	LinearLayout loadingLayout;
	public AnimationsContainer.FramesSequenceAnimation anim;
	ImageView img;
	boolean loadchk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		data=new Data(getActivity());
		webView.loadUrl(Data.getHelpUrl());
		// Each clicked link loads in this same WebView, and returning true marks it as handled, so
		// no other app is asked to open it.
		webView.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		    	 view.loadUrl(url);
		         return true;
		    }
		});
		webView.setWebChromeClient(new MyWebchromeclient());
		showLoader();
		return webView;
	}
	
	public class MyWebchromeclient extends WebChromeClient{
		
		
		public MyWebchromeclient (){
			super();	
		}
		
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
		
				// Progress of exactly 98 leaves visibility unchanged.
				if(newProgress<98){
					 loadingLayout.setVisibility(View.VISIBLE);
				}
				 if(newProgress>98){
				     loadingLayout.setVisibility(View.INVISIBLE);
				}
			
			 super.onProgressChanged(view, newProgress);
		}
	
	}

	
	

	/**
	 * Each call sets any previous overlay to GONE and adds a new one to the activity's content
	 * view. onDestroyView stops its animation and removes it. The new one starts INVISIBLE until
	 * progress shows it.
	 */
	void showLoader() {

		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
		loadingLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams imgLayll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		img = new ImageView(getActivity());
		LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingLayout.addView(img, imgLay);
		// The overlay goes into the activity's content view rather than into the fragment's view,
		// so it covers the whole screen and must be removed by hand in onDestroyView.
		getActivity().addContentView(loadingLayout, imgLayll);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true when a step back in the WebView's history took place, and false when there is
	 * none, so the caller can handle back itself.
	 */
	public boolean goBack() {
		if(webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return false;
	}
	@Override
	public void onResume() {
		
		super.onResume();

		// These static flags stay set only while this fragment is resumed, and onPause clears
		// them.
		MainFragmentActivity.isWebView = true;
		MainFragmentActivity.isHelpfrag = true;
		((MainFragmentActivity) getActivity()).showTitle();

	}

	@Override
	public void onPause() {
		super.onPause();
		MainFragmentActivity.isWebView = false;
		MainFragmentActivity.isHelpfrag = false;
		// Without this, the overlay could stay visible above the next screen, because it belongs
		// to the activity and not to this fragment.
		hideLoaderOnBack();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		anim.stop();
		((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
	}

	@Override
	public void hideLoaderOnBack() {
		// Any exception is swallowed here, for example a NullPointerException when loadingLayout
		// was never created.
		try {
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception ex) {

		}
	}

}
