/*
 * Shows the payout catalogue as a list that can be filtered by country through a spinner, with the
 * user's available rewards above it. On creation the list adapter is bound to the list from
 * d.getGoalData(), and GetGoals posts the user id and tokens to the goal-list endpoint while a
 * frame animation covers the screen. The raw response goes to MyJsonParser together with this
 * fragment, then both adapters are told to redraw; a parser status of 2 shows the expired-session
 * dialog instead. Picking a country rebuilds Data.goalData from Data.mainGoalData, and a row's
 * button opens PayoutTypeFragment with that row's payout list.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PayoutData;
import com.ralneno.theapp.utils.TextFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PayoutFragment extends MojoFragment {

	ImageView img;
	public ArrayList<String> countryList;
	/**
	 * Holds the raw body of the last GetGoals response; onPostExecute parses this field, which
	 * holds the same string as its result argument.
	 */
	String goalSet = new String();
	private Data d;
	public AnimationsContainer.FramesSequenceAnimation anim;
	LinearLayout loadingLayout;
	private ListView packList;
	private ArrayAdapter<String> countryAdapter;
	private Spinner countrySp;
	private PayoutAdapter goalListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		// The reward count is read once here, when the view is created.
		d = new Data(getActivity());
		View v = inflater.inflate(R.layout.payout_fragment, null);
		((TextView) v.findViewById(R.id.tvAvailMojo)).setText(""
				+ d.getRewards());
		TextFont.ChangeLowerFont((TextView) v.findViewById(R.id.tvAvailMojo),
				getActivity());
		TextFont.ChangeLowerFont2((TextView) v.findViewById(R.id.tvAvailMojoL),
				getActivity());

		packList = (ListView) v.findViewById(R.id.list);
		goalListAdapter = new PayoutAdapter(getActivity(), d.getGoalData());
		packList.setAdapter(goalListAdapter);
		packList.setSelector(android.R.color.transparent);

		// Starts empty, so the spinner shows no entries until the response has been parsed and
		// countryAdapter notified.
		countryList = new ArrayList<String>();

		countrySp = (Spinner) v.findViewById(R.id.countrySp);
		countryAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, countryList);
		countrySp.setAdapter(countryAdapter);

		countrySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// An empty selection skips filtering, and any exception, such as a null selected
				// item, is discarded inside the callback.
				try {
					if (!countrySp.getSelectedItem().equals("")) {
						refershByLocation();
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		new GetGoals().execute();
		return v;
	}

	// Shows payouts for the selected country plus global ones, unless the payout excludes that country
	private void refershByLocation() {

		// Clears the list in place (removeAll with itself) so every holder of this same list
		// object sees the change; mainGoalData stays unfiltered and is the source for rebuilding.
		Data.goalData.removeAll(Data.goalData);

		for (LinkedHashMap<String, Object> payout : Data.mainGoalData) {

			// Example: with France selected, a France or Global payout is kept unless the first
			// PayoutData in its value list has France in notShow. Only element 0 is checked, so
			// each value list must be non-empty.
			if (payout.get("country").equals(countrySp.getSelectedItem())
					|| payout.get("country").equals("Global")) {
				if (!((ArrayList<PayoutData>) payout.get("value")).get(0).notShow
						.contains(countrySp.getSelectedItem().toString()))
					Data.goalData.add(payout);
			}

		}

		goalListAdapter.notifyDataSetChanged();
	}

	/**
	 * Each row is a LinkedHashMap with keys MyGoal (Boolean), name (HTML text), imgUrl and value
	 * (the ArrayList of PayoutData passed on to PayoutTypeFragment).
	 */
	public class PayoutAdapter extends
			ArrayAdapter<LinkedHashMap<String, Object>> {
		private final Context context;
		private final ArrayList<LinkedHashMap<String, Object>> values;
		List<NameValuePair> params;
		Data d;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public PayoutAdapter(Context context,
				ArrayList<LinkedHashMap<String, Object>> values) {
			super(context, R.layout.payout_list_row_new, values);
			this.context = context;
			this.values = values;
			this.d = new Data(context);
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call; convertView is never reused.
			final LinkedHashMap<String, Object> map = values.get(position);
			View rowView = inflater.inflate(R.layout.payout_list_row_new,
					parent, false);
			final ImageView imgView = (ImageView) rowView
					.findViewById(R.id.ivPayout);
			TextView tvDesc = (TextView) rowView.findViewById(R.id.tvDesc);
			TextView yourGoal = (TextView) rowView.findViewById(R.id.yourGoalTV);
			// MyGoal must be present: a missing key unboxes null and throws.
			if ((Boolean) map.get("MyGoal"))
				yourGoal.setVisibility(View.VISIBLE);
			else
				yourGoal.setVisibility(View.GONE);

			TextView btSetGoal = (TextView) rowView.findViewById(R.id.btSetGoal);
			btSetGoal.setText("Open");
			btSetGoal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PayoutTypeFragment frag = new PayoutTypeFragment();
					// The row's own PayoutData list is handed over by reference before the
					// fragment is shown; getActivity() must be a MainFragmentActivity for the
					// cast.
					frag.payoutTypeList = ((ArrayList<PayoutData>) map
							.get("value"));
					((MainFragmentActivity) getActivity())
							.showFragment(frag, true);
				}
			});
			tvDesc.setText(Html.fromHtml((String) map.get("name")));

			if (imgView != null && map.get("imgUrl") != null
					&& ((String) map.get("imgUrl")).trim().length() > 0) {
				final ImageView imageView = imgView;
				// The loader singleton is given the default configuration before displayImage runs
				// on it.
				imageLoader
						.init(ImageLoaderConfiguration.createDefault(getContext()));
				imageLoader.displayImage((String) map.get("imgUrl"), imgView,
						options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// Once the bitmap arrives, adjustViewBounds lets the view keep the
								// image's aspect ratio inside the fixed height set below.
								imageView.setAdjustViewBounds(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
							}
						});
			}

			// Image height is 5% of the screen height
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			double height = outMetrics.heightPixels;

			ViewGroup.LayoutParams params2 = imgView.getLayoutParams();
			// Example: a 1920-pixel-tall display gives (int)(1920 * 0.05) = 96 pixels. The params
			// object is changed in place before the row is laid out, and context must be an
			// Activity for the display lookup above.
			params2.height = (int) (height * 0.05);

			return rowView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the animation and hides the overlay when the fragment is paused.
		hideLoader();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).showTitle();
		getActivity().setTitle("Payouts");
	}

	private class GetGoals extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// requestsInFlight is a shared static counter raised here and lowered at the end of
			// onPostExecute whatever the result.
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any network or encoding failure returns null, which onPostExecute treats as no data
			// and only hides the loader.
			try {
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();

				params2.add(new BasicNameValuePair("userId", d.getUserId()));
				params2.add(new BasicNameValuePair("token", d.getAccessToken()));
				params2.add(new BasicNameValuePair("auth_token", d
						.getAuthToken()));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(d.getBASE_URL()
						+ d.getGOAL_LIST());
				httppost.setEntity(new UrlEncodedFormEntity(params2));
				HttpResponse response = httpclient.execute(httppost);
				goalSet = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				return null;
			}

			return goalSet;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoader();
			if (result != null) {
				MyJsonParser jp = new MyJsonParser();
				// getActivity() is null once the fragment is detached, so a response that arrives
				// after that is not parsed.
				if (getActivity() != null) {
					jp.parseGoalList(goalSet, getActivity(),
							PayoutFragment.this);
					// Status 2 from the parser means the session expired; any other status counts
					// as success and both adapters redraw from their current lists.
					if (jp.status.equals("2"))
						MojoDialogs.handleExpiredSession(getActivity());
					else {
						goalListAdapter.notifyDataSetChanged();
						countryAdapter.notifyDataSetChanged();
					}
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	/**
	 * Covers the screen with a frame animation added on top of the activity content. Each call
	 * adds a new layout; an earlier one is only hidden, not removed.
	 */
	void showLoader() {
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
		packList.setVisibility(View.GONE);
		loadingLayout = new LinearLayout(getActivity());
		TableLayout.LayoutParams imgLayll = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		img = new ImageView(getActivity());
		TableLayout.LayoutParams imgLay = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingLayout.addView(img, imgLay);
		getActivity().addContentView(loadingLayout, imgLayll);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	/**
	 * Depends on showLoader having run first, since anim and loadingLayout are set only there.
	 */
	void hideLoader() {
		anim.stop();
		loadingLayout.setVisibility(View.GONE);
		packList.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoaderOnBack() {
		try {
			hideLoader();
		} catch (Exception e) {

		}
	}

}
