/*
 * Builds one list row per EarnData entry, showing its description and a remote icon, and turns a
 * tap on the row's button into the launch of an offer or reward screen chosen by the entry's
 * category number. Each tap also posts the entry's category name to the server on a background
 * thread, disables the button and shows the fragment's loader; a delayed callback undoes both
 * after five seconds unless the category is 13. Rows read from the same list the base adapter
 * holds, and most categories need the context to be a MainFragmentActivity.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aarki.Aarki;
import com.ralneno.theapp.offerwalls.LeadBoltActivity;
import com.ralneno.theapp.offerwalls.Publisher;
import com.ralneno.theapp.utils.Constants;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.EarnData;
import com.ralneno.theapp.utils.TextFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.playerize.superrewards.SuperRewards;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TaskListAdapter extends ArrayAdapter<EarnData> {
	/**
	 * Source of the user id, tokens and server URLs used when building requests, intents and web
	 * addresses.
	 */
	Data dataStore;
	List<NameValuePair> params;
	private final Context context;
	/**
	 * The same list handed to the base adapter, so rows and click handlers index into it by
	 * position.
	 */
	ArrayList<EarnData> values;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Supplies the loader overlay and the video player used by category 12.
	 */
	private TaskFragment fragment;

	public TaskListAdapter(Context context, ArrayList<EarnData> values,TaskFragment frag) {
		super(context, R.layout.earn_row_layout, values);
		this.context = context;
		dataStore = new Data(context);
		this.values = values;
		fragment = frag;
		// Shared by every row's image request: resets the view before loading, caches on disk,
		// decodes at exact size in RGB_565 and fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		imageLoader = ImageLoader.getInstance();
		// Sets up the process-wide loader singleton with default settings, then empties its memory
		// cache.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
		imageLoader.clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final EarnData data = this.values.get(position);

		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.earn_row_layout, parent,false);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.ivIcon);
		TextView tvDesc = (TextView) rowView.findViewById(R.id.tvDesc);
		final TextView btSetGoal = (TextView) rowView.findViewById(R.id.btEarnMoney);

		
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
		DisplayMetrics size = new DisplayMetrics();
		display.getMetrics(size);
		btSetGoal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks repeat taps until the delayed callback runs; for category 13 the button
				// stays disabled and the loader stays visible.
				btSetGoal.setEnabled(false);
				fragment.showLoader(false);
				// Re-enable the button after a delay, except for the adworks web page
				btSetGoal.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(values.get(position).getCat() != 13){
							btSetGoal.setEnabled(true);
							fragment.hideLoader();
						}
					}
				}, 5000);
				// Runs in parallel with the screen launch below; its outcome does not affect which
				// screen opens.
				new UpdateOfferType().execute(values.get(position).CatName);
				// Categories with no case here, such as 10 or any above 15, only get the server
				// report and the five-second button lock.
				switch (values.get(position).getCat()) {
				case 1:
					((MainFragmentActivity)context).showFragment(new MojoTasksFragment(), true);
					break;
				case 2:
					// If showing the earn page throws IllegalStateException, the activity's client
					// is asked to connect instead, so no page opens on this tap.
					try{
						((MainFragmentActivity)context).showEarnPage();
					}catch (IllegalStateException e) {
						((MainFragmentActivity) context).getjarClient.connect();
					}
					break;
				case 3:
					//TapJoy
					((MainFragmentActivity) context).showTapJoyWall();
					break;
				case 4:
					//SponsorPay, now Fyber: the activity's Fyber offer wall
					((MainFragmentActivity)context).requestOffers();
					break;
				case 5:
					// The video wall: the activity's Fyber rewarded video
					((MainFragmentActivity)context).launchFyberVideo();
					break;
				case 6:
					//WebView.
					((MainFragmentActivity)context).hideTitle();
					((MainFragmentActivity)context).showFragment(new WebFragment(), true);
					break;
				case 7:
					MainFragmentActivity mainAct = (MainFragmentActivity)context;
					try{
						// Any exception from showing offers becomes a short toast instead of
						// escaping the click handler.
						mainAct.galtaFenAgent.showOffers();
						}catch (Exception e) {
							Toast.makeText(context, "Error: Cannot start", Toast.LENGTH_SHORT).show();
						}
					break;
				case 8:
					Intent publisherViewIntent = new Intent(context,
							Publisher.class);
					// The publisher screen receives the user id and a fixed track id as extras.
					publisherViewIntent.putExtra("userId", dataStore.getUserId());
					publisherViewIntent.putExtra("trackId", "RadiumSample");
					context.startActivity(publisherViewIntent);
					break;
					
				case 9:
				{
					Intent intent = new Intent(getContext(),
							LeadBoltActivity.class);
					getContext().startActivity(intent);
				}
					break;
				

				case 11:
				{
					//Aarki
					Constants constant=new Constants(context);
					Aarki.showAds((Activity) context,constant.getAarkiPlacementId(),new Aarki.AarkiListener() {
						
						@Override
						public void onFinished(Aarki.Status status) {
							if (status != Aarki.Status.OK) {
								Aarki.Status status1 = Aarki.Status.AppNotRegistered;
							}
						}
					});
				}
					break;
				case 12:
					//Vungle
					fragment.isButtonClicked=true;
					fragment.vunglePub.playAd(fragment.overrideConfig) ;
					break;
					
				case 13:
					//adworks
					WebFragment frag=new WebFragment();
					// The URL is the adworks URL with the user id appended. A null adworks URL
					// becomes the text "null".
					frag.otherUrl=dataStore.getAdworksUrl() + dataStore.getUserId();
					// With isOtherUrl set, WebFragment loads otherUrl and shows the menu instead
					// of loading the default offer page.
					frag.isOtherUrl=true;
					((MainFragmentActivity)context).hideTitle();
					((MainFragmentActivity)context).showFragment(frag, true);
					break;
					
				case 14:
				{
					// The offer screen is built from the app's resources and package name, then
					// shown for the configured app id and this user.
					SuperRewards sr = new SuperRewards(context.getResources(), context.getPackageName());
					Constants c = new Constants(context);
					sr.showOffers((Activity) context, c.getSuperRewardsAppID(),dataStore.getUserId());
				}
					break;
				
				case 15:
					//Supersonic
					WebFragment fragm2=new WebFragment();
					// With isOtherUrl left false, this flag makes WebFragment load the data
					// store's supersonic URL and hide the menu.
					fragm2.isSupersonic=true;
					((MainFragmentActivity)context).hideTitle();
					((MainFragmentActivity)context).showFragment(fragm2, true);
					break;
					
				}
			}
		});
		
		// Applies the app's font to the description before its text is set.
		TextFont.ChangeText(tvDesc,context);
		// The default picture is shown first and stays if the entry has no icon URL.
		imgView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.profile_pic));
		tvDesc.setText(this.values.get(position).desc);
		// Only a non-blank URL starts a download; null, empty or whitespace-only URLs keep the
		// default picture.
		if (imgView != null && this.values.get(position).getCatUrl() != null
				&& this.values.get(position).getCatUrl().trim().length() > 0) {
			// Final copy so the listener callbacks can reach the view.
			final ImageView imageView = imgView;
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getContext()));
			imageLoader.displayImage(this.values.get(position).getCatUrl(),
					imgView, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// Adjusting bounds after load lets the view size itself to the
							// bitmap's aspect ratio.
							imageView.setAdjustViewBounds(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// Because the options reset the view before loading, a failed download
							// would leave it blank without restoring the default picture.
							imageView.setImageResource(R.drawable.profile_pic);
						}
					});
		}
		return rowView;
	}

	/**
	 * Posts the user id, the category name and both tokens as a form to the base URL plus the
	 * offer-wall path; the response body is read and discarded, and any failure is only printed.
	 */
	class UpdateOfferType extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", dataStore
						.getUserId()));
				// params[0] is the category name; running execute with no arguments would throw
				// here and be caught below.
				param.add(new BasicNameValuePair("type", params[0]));
				param.add(new BasicNameValuePair("token", dataStore.getAccessToken()));
				param.add(new BasicNameValuePair("auth_token", dataStore.getAuthToken()));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL() + dataStore.getOfferWallUrl());

				httppost.setEntity(new UrlEncodedFormEntity(param));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				// Reading the body to a string consumes the entity; the text itself is not used.
				EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	
}
