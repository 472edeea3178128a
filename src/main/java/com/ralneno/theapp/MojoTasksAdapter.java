/*
 * Renders offered app tasks as list rows, each showing a name, reward, difficulty stars and an
 * action button. Tapping the button saves the chosen task in Data, unless a different tracked task
 * is running. It then posts a start request with device details from a background thread and
 * starts MyService, keeping its intent in MojoTasksFragment.serviceIntent. Finally it opens either
 * the client's tracking URL or the Play Store page. Row icons come from PackageInfo.packageDetails
 * at the same position, while all other fields come from values.
 */
package com.ralneno.theapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.PackageDetails;
import com.ralneno.theapp.utils.PackageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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

public class MojoTasksAdapter extends ArrayAdapter<PackageDetails> {

	private final Context context;
	private final ArrayList<PackageDetails> values;
	/**
	 * Overwritten on every getView with the PackageInfo.packageDetails entry at that position.
	 * Only its imageUrl is used, so that list must line up with values position by position.
	 */
	private PackageDetails rowPackage = new PackageDetails();
	private Data userData;
	/**
	 * Reassigned for each row and used only inside getView.
	 */
	private TextView tvDifficulty;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MojoTasksAdapter(Context context, ArrayList<PackageDetails> values) {
		super(context, R.layout.list_row_layout2, values);

		this.context = context;
		this.values = values;

		// resetViewBeforeLoading clears a row's previous icon before a new load. Images are cached
		// on disk and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No convertView reuse: each call inflates a fresh row.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowPackage = PackageInfo.packageDetails.get(position);

		// Data holds the saved selection (the sel_* values) that sets the button label and is
		// written on click.
		userData = new Data(context);

		// Passing parent with attachToRoot false gives the row its layout params without adding it
		// yet.
		View rowView = inflater.inflate(R.layout.list_row_layout2, parent,
				false);

		TextView tvApp = (TextView) rowView.findViewById(R.id.tvApp);
		TextView tvMoney = (TextView) rowView.findViewById(R.id.tvreward);
		TextView tvDetails = (TextView) rowView.findViewById(R.id.tvDetails);
		TextView btInstall = (TextView) rowView.findViewById(R.id.btSelect);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.row_icon);
		tvDifficulty = (TextView) rowView.findViewById(R.id.tvDifficulty);

		tvApp.setText(values.get(position).appName);
		// Appending "" turns the reward into text.
		tvMoney.setText(values.get(position).reward + "");
		tvDetails.setText("Download and run this free app now");
		// Categories 0, 1 and 2 pick one, two or three stars and a button label. For category 2,
		// time / 1000 gives seconds, so 30000 is shown as 30 seconds. Other categories keep the
		// layout's defaults.
		switch (values.get(position).catergory) {
		case 0:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(R.drawable.star1), null);
			btInstall.setText("Install");

			break;
		case 1:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(R.drawable.star2), null);
			btInstall.setText("Install and Open");

			break;
		case 2:
			tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(R.drawable.star3), null);
			btInstall
					.setText("Install and Run for " + values.get(position).time
							/ 1000 + "s");

			break;
		default:
			break;
		}

		// A started task whose saved campaign id matches this row's shows "Open". TextUtils.equals
		// also copes with null ids.
		if ("start".equals(userData.getSel_status())) {

			if (TextUtils.equals(userData.getSel_campId(), values.get(position).campaignID)) {
				btInstall.setText("Open");
			}
		}

		btInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While a task is tracked, only the row with the tracked package may proceed.
				// Every other row just shows a toast.
				if (userData.isTracking()
						&& !TextUtils.equals(values.get(position).packageName, userData
								.getSel_packageName())) {
					Toast.makeText(context, "Please complete current task",
							Toast.LENGTH_LONG).show();
				} else {

					// The selection is saved only when nothing is tracked, so tapping the tracked
					// task again keeps its stored values.
					if (!userData.isTracking()) {
						userData.setSel_packageName(values.get(position).packageName);

						userData.setSel_packageCat(values.get(position).catergory);
						userData.setSel_packageTime(values.get(position).time);

						userData.setSel_campId(values.get(position).campaignID);
						userData.setSel_campReward(values.get(position).reward);

					}

					// A row with a tracking URL gets a fresh click id, stored before the thread
					// below reads it.
					if (values.get(position).clientTrackingUrl.length() != 0)
						userData.setSel_trackingUrl(userData.getUserId()
								+ "-" + values.get(position).campaignID
								+ "-" + System.currentTimeMillis());

					// The start request runs off the UI thread, where network calls are not
					// allowed. Its reply is only printed, and the service and browser start
					// without waiting for it.
					new Thread(new Runnable() {

						@Override
						public void run() {

							TelephonyManager mngr = (TelephonyManager) getContext()
									.getSystemService(
											Context.TELEPHONY_SERVICE);
							// Falls back to ANDROID_ID when the telephony device id is null.
							String deviceID = mngr.getDeviceId();
							String deviceName = Build.MANUFACTURER;
							String deviceModel = Build.MODEL;
							if (deviceID == null)
								deviceID = Settings.Secure.getString(
										getContext().getContentResolver(),
										Settings.Secure.ANDROID_ID);

							String countryCode = mngr.getSimCountryIso();

							// When the SIM reports no country, the locale's country is sent
							// instead.
							if (countryCode == "" || countryCode.length() == 0)
								countryCode = getContext().getResources()
										.getConfiguration().locale
										.getCountry();


							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("deviceName",
									deviceName));
							params.add(new BasicNameValuePair("deviceModel",
									deviceModel));
							params.add(new BasicNameValuePair("imei",
									deviceID));
							params.add(new BasicNameValuePair("userId",
									userData.getUserId()));
							params.add(new BasicNameValuePair("campId",
									userData.getSel_campId()));
							params.add(new BasicNameValuePair("location",
									countryCode));
							// Sends the saved selection status as it stands when the thread runs.
							params.add(new BasicNameValuePair("status",
									userData.getSel_status()));
							params.add(new BasicNameValuePair("token",
									userData.getAccessToken()));
							params.add(new BasicNameValuePair("auth_token",
									userData.getAuthToken()));
							// uniqueId is sent only when a tracking id has been saved.
							if(!"".equals(userData.getSel_trackingUrl()))
								params.add(new BasicNameValuePair("uniqueId",
									userData.getSel_trackingUrl()));

							try {
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(
										userData.getBASE_URL()
												+ userData.getStartUrl());

								httppost.setEntity(new UrlEncodedFormEntity(
										params));

								HttpResponse response = httpclient
										.execute(httppost);

								String responseStr = EntityUtils
										.toString(response.getEntity());

								System.out
										.println("Robin====taskInitiallyStarted response====>"
												+ responseStr);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

					if (values.get(position).clientTrackingUrl.length() !=0) {

						try	{
							// Open the client's tracking URL with the click id stored above
						Intent i = new Intent(context, MyService.class);
						// The intent is kept in a static field of MojoTasksFragment.
						MojoTasksFragment.serviceIntent = i;

						context.startService(i);

						// Replaces {click_id} with the saved id. For user 42 and campaign 7, the
						// id is "42-7-" followed by the current milliseconds.
						String url = values.get(position).clientTrackingUrl
								.replace("{click_id}",
										userData.getSel_trackingUrl());

						Uri uri = Uri.parse(url);
						Intent in = new Intent(Intent.ACTION_VIEW, uri);
						getContext().startActivity(in);
						} catch (Exception e) {
							// Any failure here shows a toast. The service may already have been
							// started.
							Toast.makeText(context, "Server error, please try again later.", Toast.LENGTH_LONG).show();
						}
					} else {
						Intent i = new Intent(context, MyService.class);
						MojoTasksFragment.serviceIntent = i;

						context.startService(i);

						// Opens the Play Store page of the saved package. While tracking, this can
						// only be the row's own package.
						Uri uri = Uri
								.parse("market://details?id="
										+ userData.getSel_packageName());

						// If no app can handle the market URI, the exception is ignored.
						try	{
							Intent in = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(in);
						} catch (Exception e) {
						}
					}

				}
			}
		});

		// The icon loads only when the view exists and the URL is not blank. Otherwise the
		// layout's default image stays.
		if (imgView != null && rowPackage.imageUrl!=null && rowPackage.imageUrl.trim().length() > 0) {
			final ImageView imageView = imgView;
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
			imageLoader.displayImage(rowPackage.imageUrl, imgView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageView.setAdjustViewBounds(true);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// A failed download shows login_logo instead.
							imageView.setImageResource(R.drawable.login_logo);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});

		}

		return rowView;

	}

}
