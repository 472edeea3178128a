/*
 * Shows a ranked leaderboard in a pull-to-refresh list, filled from a server call. Each resume and
 * each pull runs LBServiceCall, which posts the user's two tokens in the background and parses the
 * JSON reply on the UI thread. It then refills serverData, the same list the adapter reads, and
 * notifies the adapter. Rows show the rank, name and score, plus a profile picture loaded through
 * Universal Image Loader. An animated full-screen overlay is shown when a call starts and hidden
 * when it ends, on pause, or on back. MainFragmentActivity.requestsInFlight is raised and lowered
 * around each call.
 */
package com.ralneno.theapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardFragment extends MojoFragment {
	private PullToRefreshListView list;
	private LeaderboardAdapter adapter;
	/**
	 * The same object is passed to the adapter and is only cleared and refilled, never replaced,
	 * so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<LinkedHashMap<String, String>> serverData;
	private Data userData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	ImageView img;

	/**
	 * Set by showLoader and stopped by hideLoader.
	 */
	public AnimationsContainer.FramesSequenceAnimation anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Supplies the tokens and the base and leaderboard URLs read by LBServiceCall.
		userData = new Data(getActivity());

		((MainFragmentActivity) getActivity()).setTitle("Leaderboard");
		((MainFragmentActivity) getActivity()).showTitle();

		list = new PullToRefreshListView(getActivity());

		list.setDivider(getResources().getDrawable(R.drawable.list_divider));
		list.setDividerHeight(2);
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(Color.TRANSPARENT);

		// Each pull runs a new call, and onPostExecute ends the pull state through
		// onRefreshComplete.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new LBServiceCall().execute();
			}
		});

		serverData = new ArrayList<LinkedHashMap<String, String>>();
		adapter = new LeaderboardAdapter(serverData);
		list.setAdapter(adapter);

		// resetViewBeforeLoading clears a recycled row's old picture. RGB_565 stores 2 bytes per
		// pixel, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();

		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the board every time the fragment comes back to the foreground.
		new LBServiceCall().execute();

	}

	@Override
	public void onPause() {
		super.onPause();
		hideLoader();
	}

	private class LBServiceCall extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Incremented here on the UI thread and decremented at the end of onPostExecute, so
			// each call counts once while it runs.
			MainFragmentActivity.requestsInFlight += 1;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... param) {
			// Stays null if any step below throws, and onPostExecute treats null as no connection.
			String resp = null;

			try {

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

				// Both tokens are sent as URL-encoded form fields.
				params.add(new BasicNameValuePair("token", userData
						.getAccessToken()));
				params.add(new BasicNameValuePair("auth_token", userData
						.getAuthToken()));

				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(
						userData.getBASE_URL() + userData.getLeaderboardURL());
				
				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);

				// The body is read whatever the HTTP status. A body that is not JSON then throws
				// in onPostExecute and is silently skipped.
				resp = EntityUtils.toString(response.getEntity());

				System.out.println("USER DATA!!!!!!! " + resp);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);

					// getString throws when "status" or "message" is missing. The empty catch then
					// skips the update, but the cleanup after it still runs.
					String status = obj.getString("status");

					String message = obj.getString("message");

					// Status "2" means an expired session and "1" means success. Any other value
					// shows the server's message in a dialog.
					if (status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else if (status.equals("1")) {

						JSONArray array = obj.getJSONArray("response");

						// Empties the shared list in place, so the adapter's reference stays
						// valid.
						serverData.removeAll(serverData);
						for (int i = 0; i < array.length(); i++) {
							// optString gives "" for a missing key, so a row without profileImage
							// falls back to the placeholder picture.
							JSONObject rowData = array.getJSONObject(i);

							LinkedHashMap<String, String> value = new LinkedHashMap<String, String>();

							value.put("profileImage",
									rowData.optString("profileImage"));
							value.put("userName", rowData.optString("userName"));
							value.put("totalMojo",
									rowData.optString("totalMojo"));

							// Rows keep the server's array order, which the adapter numbers as the
							// rank.
							serverData.add(value);

						}

						adapter.notifyDataSetChanged();

					} else
						MojoDialogs.createDialog(getActivity(), message, false);

				} catch (Exception e) {
				}

			} else
				MojoDialogs.handleNoInternetConn(getActivity());
			
			// Runs after both the success and the error paths, so the overlay is always hidden
			// and a pull-to-refresh ended once a response or failure arrives.
			hideLoader();
			list.onRefreshComplete();
			MainFragmentActivity.requestsInFlight -= 1;
		}

	}

	private class LeaderboardAdapter extends BaseAdapter {

		private ArrayList<LinkedHashMap<String, String>> data;

		public LeaderboardAdapter(ArrayList<LinkedHashMap<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public LinkedHashMap<String, String> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LinkedHashMap<String, String> data = getItem(position);

			ViewHolder ad;
			// A new row looks up its four views once and keeps them in a ViewHolder tag. Recycled
			// rows reuse that holder.
			if (convertView == null) {
				ad = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.leaderboard_row, null);
				ad.slNoTV = (TextView) convertView.findViewById(R.id.slNoTV);
				ad.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				ad.earnedMojoTV = (TextView) convertView
						.findViewById(R.id.earnedMojoTV);
				ad.userImage = (ImageView) convertView.findViewById(R.id.userIV);
				
				
				convertView.setTag(ad);
			} else {
				ad = (ViewHolder) convertView.getTag();
			}
			// The rank comes from the list position, so position 0 shows "1.".
			ad.slNoTV.setText((position + 1) + ".");
			ad.nameTV.setText(data.get("userName"));
			
			ad.earnedMojoTV.setText(data.get("totalMojo"));
			
			 try 
			 {
				 // A row layout without userIV is returned without a picture.
				 if(ad.userImage == null) return convertView;
           
	             // A null, empty or whitespace-only URL shows the leader_list_pic placeholder
	             // instead of loading.
	             if (data.get("profileImage") != null && data.get("profileImage").trim().length() > 0) 
	             {
	                    final ImageView imageView = ad.userImage;
	                    // init runs before every load, so the loader is configured before the
	                    // first row's picture is requested.
	                    imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
	                    imageLoader.displayImage(data.get("profileImage"), ad.userImage, options, 
	                                   new SimpleImageLoadingListener() {
	                                          @Override
	                                          public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
	                                                 super.onLoadingComplete(imageUri, view, loadedImage);
	                                          }
	                                          @Override
	                                          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                                                 super.onLoadingFailed(imageUri, view, failReason);
	                                                 // A failed download shows the same placeholder used
	                                                 // for rows without a URL.
	                                                 imageView.setImageResource(R.drawable.leader_list_pic);
	                                          }
	                                          @Override
	                                          public void onLoadingStarted(String imageUri, View view) {
	                                                 super.onLoadingStarted(imageUri, view);
	                                          }
						
	             });
	             } else  ad.userImage.setImageResource(R.drawable.leader_list_pic);
	     } catch (Exception e) {
	                // Any exception while setting up the load also falls back to the placeholder.
	                ad.userImage.setImageResource(R.drawable.leader_list_pic);
	    		 e.printStackTrace();
	     }
			 
			return convertView;
		}

	}

	static class ViewHolder {
		TextView slNoTV, nameTV, earnedMojoTV;
		ImageView userImage;
	}

	/**
	 * Sets any earlier overlay to GONE, which leaves it attached, then adds a new one on each
	 * call. The splash frame animation plays inside the new overlay's ImageView.
	 */
	void showLoader() {
		if (loaderLayout != null)
			loaderLayout.setVisibility(View.GONE);
		
		loaderLayout = new LinearLayout(getActivity());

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

		loaderLayout.addView(img, imgLay);

		// addContentView places the overlay over the activity's whole content, not only over the
		// list.
		getActivity().addContentView(loaderLayout, imgLayll);

		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();

	}

	/**
	 * Requires showLoader to have run once, since anim and loaderLayout start out null. Only the
	 * most recent overlay is hidden.
	 */
	void hideLoader() {
		anim.stop();
		loaderLayout.setVisibility(View.GONE);
	}

	@Override
	public void hideLoaderOnBack() {
		// Exceptions from hideLoader, such as when no overlay was ever shown, are ignored here.
		try {
			hideLoader();
		} catch (Exception e) {
		}
		
	}
	/**
	 * Holds the overlay most recently added by showLoader.
	 */
	LinearLayout loaderLayout;

}
