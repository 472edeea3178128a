/*
 * Shows app-install offers in a pager with two half-width pages per screen, each page with the app
 * name, the reward, a star icon and a button label chosen by category. Tapping the button records
 * the offer as the selected task in Data unless a task is already tracked. It then posts a start
 * report with device and user details on a background thread, starts MyService and stores its
 * intent in homeFrag.serviceIntent. Last, it opens either the offer's tracking URL or the Play
 * Store page. While a task is tracked, tapping a different package only shows a toast. Icons load
 * through the home fragment's shared image loader.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.PackageDetails;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RewardingPagerAdapter extends PagerAdapter
{

	private Context context;
	/**
	 * Backing list for the pages; each page position is an index into it.
	 */
	ArrayList<PackageDetails> packageDetailsList;
	private HomeFragment homeFrag;
	/**
	 * Persistent store for the selected task, the user id and the tokens; it is created once and
	 * read by every page's button.
	 */
	private Data d;

	public RewardingPagerAdapter(Context context, HomeFragment homeFrag,
			ArrayList<PackageDetails> appData)
	{

		this.packageDetailsList = appData;
		this.context = context;
		this.homeFrag = homeFrag;
		this.d = new Data(context);
	}

	/**
	 * A width of 0.5 makes each page take half the pager, so two offers show at once.
	 */
	public float getPageWidth(int position)
	{
		return 0.5f;
	}

	@Override
	public int getCount()
	{
		return packageDetailsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The page key is the row view itself, because instantiateItem returns rowView.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(final View container, final int position)
	{
		
		View rowView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.home_task_pager, null);
		final TextView tvApp = (TextView) rowView.findViewById(R.id.tvApp);
		TextView tvMoney = (TextView) rowView.findViewById(R.id.tvreward);
		final TextView btInstall = (TextView) rowView
				.findViewById(R.id.btSelect);
		final ImageView imgView = (ImageView) rowView
				.findViewById(R.id.row_icon);
		final TextView tvDifficulty = (TextView) rowView
				.findViewById(R.id.tvDifficulty);
		
		tvApp.setText(packageDetailsList.get(position).appName);
		tvMoney.setText("" + packageDetailsList.get(position).reward);
		// Categories 0 to 2 pick star1 to star3 and a label, and any other value keeps the layout
		// defaults. time is in milliseconds: 30000 gives "Install and Run for 30s", and 45500
		// gives 45s by integer division.
		switch (packageDetailsList.get(position).catergory)
		{
		case 0:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null, context
					.getResources().getDrawable(R.drawable.star1), null);
			btInstall.setText("Install");
			break;
		case 1:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null, context
					.getResources().getDrawable(R.drawable.star2), null);
			btInstall.setText("Install and Open");
			break;
		case 2:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null, context
					.getResources().getDrawable(R.drawable.star3), null);
			btInstall
					.setText("Install and Run for "
							+ packageDetailsList.get(position).time / 1000 + "s");
			break;
		}

		// A row whose campaign matches a stored "start" status is labelled "Open".
		if ("start".equals(d.getSel_status())
				&& TextUtils.equals(d.getSel_campId(), packageDetailsList
						.get(position).campaignID))
		{
			btInstall.setText("Open");
		}

		btInstall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the package already being tracked falls through, so it can be reopened
				// without picking a new task.
				if (d.isTracking()
						&& !TextUtils.equals(packageDetailsList
								.get(position).packageName, d
								.getSel_packageName()))
				{
					Toast.makeText(context, "Please complete current task",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// select event
					if (!d.isTracking())
					{
						// Selection fields are written only when nothing is tracked, so an ongoing
						// task keeps its stored values.
						d.setSel_packageName(packageDetailsList
								.get(position).packageName);
						d.setSel_packageCat(packageDetailsList
								.get(position).catergory);
						d.setSel_packageTime(packageDetailsList
								.get(position).time);
						d.setSel_campId(packageDetailsList
								.get(position).campaignID);
						d.setSel_campReward(packageDetailsList
								.get(position).reward);
					}
					// Offers with a client tracking URL get a fresh click id made of userId,
					// campaignID and the current millis, for example "u1-c9-<millis>". It is
					// stored before the report thread below reads it, and replaces "{click_id}"
					// in the URL.
					if (packageDetailsList.get(position).clientTrackingUrl
							.length() != 0)
					{
						d.setSel_trackingUrl(d.getUserId() + "-"
								+ packageDetailsList
										.get(position).campaignID
								+ "-" + System.currentTimeMillis());
					}
					// open event
					new Thread(new Runnable()
					{
						public void run()
						{
							// The HTTP call blocks, so it runs on its own thread rather than the
							// UI thread.
							TelephonyManager mngr = (TelephonyManager) context
									.getSystemService(context.TELEPHONY_SERVICE);
							String deviceId = mngr.getDeviceId();
							final String manufacturer = Build.MANUFACTURER;
							final String model = Build.MODEL;

							// Falls back to ANDROID_ID when the telephony service returns no
							// device id.
							if (deviceId == null)
							{
								deviceId = android.provider.Settings.Secure
										.getString(context.getContentResolver(),
												android.provider.Settings.Secure.ANDROID_ID);
							}
							// Takes the country from the SIM and uses the configured locale's
							// country when the SIM gives none.
							String countryCode = mngr.getSimCountryIso();
							if (countryCode == "" || countryCode.length() == 0)
							{
								countryCode = context.getResources()
										.getConfiguration().locale.getCountry();
							}
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(
									"deviceName", manufacturer));
							nameValuePairs.add(new BasicNameValuePair(
									"deviceModel", model));
							nameValuePairs.add(new BasicNameValuePair("imei",
									deviceId));
							nameValuePairs.add(new BasicNameValuePair("userId",
									d.getUserId()));
							nameValuePairs.add(new BasicNameValuePair("campId",
									d.getSel_campId()));
							nameValuePairs.add(new BasicNameValuePair(
									"location", countryCode));
							nameValuePairs.add(new BasicNameValuePair("status",
									d.getSel_status()));
							nameValuePairs.add(new BasicNameValuePair("token",
									d.getAccessToken()));
							nameValuePairs.add(new BasicNameValuePair("auth_token",
									d.getAuthToken()));
							// The click id is sent as uniqueId only when Data holds a non-empty
							// one.
							if (!"".equals(d.getSel_trackingUrl()))
							{
								nameValuePairs.add(new BasicNameValuePair(
										"uniqueId", d.getSel_trackingUrl()));
							}
							try
							{
								HttpClient httpclient = new DefaultHttpClient();

								// Posts to BASE_URL plus startUrl. The response is only printed,
								// and any exception is printed, so the launch below goes ahead
								// whatever the report's result.
								HttpPost httppost = new HttpPost(
										d.getBASE_URL()
												+ d.getStartUrl());
								httppost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs));
								HttpResponse response = httpclient
										.execute(httppost);
								String r = EntityUtils.toString(response
										.getEntity());
								System.out
										.println("Robin====taskInitiallyStarted response====>"
												+ r);

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					}).start();

					
					
					// Both branches start MyService and keep its intent in homeFrag.serviceIntent
					// before sending the user to an external app.
					if (packageDetailsList.get(position).clientTrackingUrl
							.length() != 0)
					{
						try
						{
							Intent i = new Intent(context, MyService.class);
							homeFrag.serviceIntent = i;
							context.startService(i);

							// The stored click id replaces "{click_id}" in the offer's tracking
							// URL.
							String url = packageDetailsList
									.get(position).clientTrackingUrl
									.replace("{click_id}",
											d.getSel_trackingUrl());

							Uri marketUri = Uri.parse(url);
							@SuppressWarnings("deprecation")
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW, marketUri);
							context.startActivity(marketIntent);

						}
						catch (Exception e)
						{
							// Any failure while starting the service or opening the URL shows this
							// toast instead.
							Toast.makeText(context,
									"Server error, please try again later.",
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Intent i = new Intent(context, MyService.class);
						homeFrag.serviceIntent = i;
						context.startService(i);
						// The stored package name equals this row's package here, because the
						// check above sends other packages to the toast while a task is tracked.
						Uri marketUri = Uri.parse("market://details?id="
								+ d.getSel_packageName());
						try
						{
							@SuppressWarnings("deprecation")
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW, marketUri);
							context.startActivity(marketIntent);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		});
		
		// Loads the icon only for a non-blank URL; on failure the login logo is shown instead.
		if(imgView != null && packageDetailsList
				.get(position).imageUrl!= null && packageDetailsList
				.get(position).imageUrl.trim().length()>0)
		{
			// Final copy that the anonymous listener captures.
			final ImageView imageView = imgView;
			homeFrag.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			homeFrag.imageLoader.displayImage(packageDetailsList
					.get(position).imageUrl, imgView, homeFrag.options,new SimpleImageLoadingListener() 
						{
	    	          @Override
	    	          public void onLoadingStarted(String imageUri, android.view.View view) {
	    	                super.onLoadingStarted(imageUri, view);
	    	          }
	    	          @Override
	    	          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    	                super.onLoadingFailed(imageUri, view, failReason);
	    	                imageView.setImageResource(R.drawable.login_logo);
	    	          }
	    	          @Override
	    	          public void onLoadingComplete(String imageUri, View view,
	    	                Bitmap loadedImage) {
	    	                super.onLoadingComplete(imageUri, view, loadedImage);
	    	                imageView.setAdjustViewBounds(true);
	    	          }
				
				});
		}
		((ViewPager) container).addView(rowView, 0);
		return rowView;

	}
	
	/**
	 * Removes the view added at index 0 in instantiateItem.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {

	    ((ViewPager) collection).removeView((View) view);

	}

	/**
	 * Returning null means the pager saves no adapter state.
	 */
	@Override
	public Parcelable saveState()
	{
		return null;
	}

}
