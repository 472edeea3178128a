package com.ralneno.theapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralneno.theapp.utils.Constants;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The earn list (HomeFragment's rewarding tile): the offer walls the server lists in
 * offerwall_master.json, each opened by its row through TaskListAdapter. The Vungle fields serve
 * the video wall's row.
 */
public class TaskFragment extends MojoFragment {

	public VunglePub vunglePub = VunglePub.getInstance();
	public AdConfig overrideConfig = new AdConfig();
	/** Set by the video wall's row when it starts an ad. */
	public boolean isButtonClicked;
	protected Data dataStore;
	protected ArrayAdapter<?> adapter;
	private ListView list;
	private LinearLayout loaderLayout;
	private AnimationsContainer.FramesSequenceAnimation anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dataStore = new Data(getActivity());
		vunglePub.init(getActivity(), new Constants(getActivity()).getVungleAppID());
		list = new ListView(getActivity());
		list.setBackgroundColor(getResources().getColor(R.color.light_grey));
		adapter = createAdapter();
		list.setAdapter(adapter);
		new ListCall().execute();
		return list;
	}

	protected ArrayAdapter<?> createAdapter() {
		return new TaskListAdapter(getActivity(), Data.earnData, this);
	}

	protected String listPath() {
		return dataStore.getEARNING_CATEGORIES_URL();
	}

	/** Stores the reply's entries in the adapter's list and returns the reply's status. */
	protected String parse(Context context, String reply) {
		MyJsonParser parser = new MyJsonParser();
		parser.parseEarnData(reply, context);
		return parser.status;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).showTitle();
		getActivity().setTitle("Earn mojo");
	}

	@Override
	public void onPause() {
		super.onPause();
		hideLoader();
	}

	/** Covers the screen with the loading animation; true also hides the list meanwhile. */
	public void showLoader(boolean hideList) {
		if (loaderLayout != null)
			loaderLayout.setVisibility(View.GONE);
		if (hideList)
			list.setVisibility(View.GONE);
		loaderLayout = new LinearLayout(getActivity());
		loaderLayout.setGravity(Gravity.CENTER);
		ImageView img = new ImageView(getActivity());
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loaderLayout.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		getActivity().addContentView(loaderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	public void hideLoader() {
		if (anim != null)
			anim.stop();
		if (loaderLayout != null)
			loaderLayout.setVisibility(View.GONE);
		if (list != null)
			list.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoaderOnBack() {
		hideLoader();
	}

	private class ListCall extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			MainFragmentActivity.requestsInFlight++;
			showLoader(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("userId", dataStore.getUserId()));
				form.add(new BasicNameValuePair("token", dataStore.getAccessToken()));
				form.add(new BasicNameValuePair("auth_token", dataStore.getAuthToken()));
				HttpPost post = new HttpPost(dataStore.getBASE_URL() + listPath());
				post.setEntity(new UrlEncodedFormEntity(form));
				return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoader();
			MainFragmentActivity.requestsInFlight--;
			if (getActivity() == null)
				return;
			if (result == null) {
				MojoDialogs.handleNoInternetConn(getActivity());
			} else if ("2".equals(parse(getActivity(), result))) {
				MojoDialogs.handleExpiredSession(getActivity());
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
