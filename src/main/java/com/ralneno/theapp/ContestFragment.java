/*
 * Shows one contest: once the view exists, onViewCreated posts the saved auth token, access token
 * and user id to the contest URL, and the reply fills the image and the two HTML text views.
 * onCreateView must run first, since it creates the session and looks up the views that the
 * callback writes into. Status "1" carries the contest as the first element of the "response"
 * array, status "2" opens the session-expired dialog, and any other status shows the server's own
 * message.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContestFragment extends BaseFragment {
	private ImageView contestImage;
	private TextView prizeTextView;
	private TextView detailsTextView;
	private AppPrefs session;

	/**
	 * Shows the progress dialog, then posts the contest request. Every outcome of the callback
	 * below hides the dialog again, including parse failures, unless the fragment is detached by
	 * then.
	 */
	private void loadContest() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("auth_token", session.getAuthToken());
		map.put("token", session.getAccessToken());
		map.put("userId", session.getUserId());
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getContestUrl(), map,
				new ResponseCallback() {
					@Override
					public void onResponse(String response) {
						// The reply can arrive after the fragment is detached, with no activity
						// left to show it in.
						if (getActivity() == null)
							return;
						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								String status = object.getString("status");

								// A reply without a "status" key throws from getString and ends in
								// the catch, so only a log entry results.
								if (status.equals("1")) {
									// optJSONArray gives null when "response" is absent or not an
									// array, and getJSONObject(0) throws on an empty one; either
									// way the catch below is reached and the views keep their old
									// content.
									JSONObject o = object.optJSONArray(
											"response").getJSONObject(0);
									// Glide is bound to the fragment, so the load follows its
									// lifecycle; the same placeholder shows while loading and on
									// failure.
									Glide
											.with(ContestFragment.this)
											.load(o.optString("imageUrl"))
											.placeholder(R.drawable.placeholder_medium)
											.error(R.drawable.placeholder_medium)
											.diskCacheStrategy(DiskCacheStrategy.ALL)
											.into(contestImage);
									// Prize and details arrive as HTML markup and are rendered,
									// not shown as raw tags.
									prizeTextView.setText(Html.fromHtml(o
											.optString("prize")));
									detailsTextView.setText(Html.fromHtml(o
											.optString("details")));
								} else if (status.equals("2"))
									DialogUtils
											.showSessionExpired(getActivity());
								else
									DialogUtils.showMessage(getActivity(),
											object.optString("message"), true);
							} catch (Exception e) {
								Logger.logException(e.getMessage());
							}
						} else {
							// A null response is taken as no connection.
							DialogUtils.showNoInternet(getActivity());
						}
						((MainFragmentActivity) getActivity())
								.hideProgressDialog();
					}
				});
	}

	@Override
	public void cleanup() {
	}

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup v, Bundle b) {
		View root = infl.inflate(R.layout.frag_contest, null, false);
		// The session must exist before onViewCreated calls loadContest, which reads every token
		// from it.
		session = new AppPrefs(getActivity());
		contestImage = (ImageView) root.findViewById(R.id.contestIV);
		prizeTextView = (TextView) root.findViewById(R.id.prizeTV);
		detailsTextView = (TextView) root.findViewById(R.id.descriptionTV);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideChrome();
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
		// Runs on every view creation, so coming back to this screen fetches the contest again.
		loadContest();
		ScrollView parent = (ScrollView) v.findViewById(R.id.parentLL);
		// The bottom padding equals the action bar height read from the activity.
		parent.setPadding(0, 0, 0,
				((MainFragmentActivity) getActivity()).getActionBarHeight());
	}
}
