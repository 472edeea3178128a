/*
 * Adapter for the campaign history list. Each getView inflates a new list_row_layout2 row, fills
 * in the app name and reward, hides the details, directions and button views, and loads the icon
 * in the background with Universal Image Loader. Row text comes from the values list given to the
 * constructor, while the image URL is read from PackageInfo.campaignHistory at the same position.
 * HistoryFragment passes that same list, so both sources match there.
 */
package com.ralneno.theapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public class HistoryAdapter extends ArrayAdapter<PackageDetails> {
	private final Context context;
	private final ArrayList<PackageDetails> values;
	private DisplayImageOptions options;
	ImageLoader imageLoader;

	public HistoryAdapter(Context context, ArrayList<PackageDetails> values) {
		super(context, R.layout.list_row_layout2, values);
		this.context = context;
		this.values = values;

		// The image view is cleared before loading and the image is cached on disk and scaled
		// exactly to the view. RGB_565 stores 2 bytes per pixel instead of 4, EXIF orientation is
		// honoured, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PackageDetails rowPackage = new PackageDetails();
		// The PackageDetails created on the line above is replaced at once, and position must be a
		// valid index in campaignHistory.
		rowPackage = PackageInfo.campaignHistory.get(position);
		View rowView;
		// convertView is ignored, so each call inflates a new row and no row is ever recycled.
		rowView = inflater.inflate(R.layout.list_row_layout2, parent, false);

		TextView tvApp = (TextView) rowView.findViewById(R.id.tvApp);

		TextView tvMoney = (TextView) rowView.findViewById(R.id.tvreward);
		TextView tvDetails = (TextView) rowView.findViewById(R.id.tvDetails);
		TextView tvDirections = (TextView) rowView
				.findViewById(R.id.tvDirections);
		Button btInstall = (Button) rowView.findViewById(R.id.btSelect);

		ImageView imgView = (ImageView) rowView.findViewById(R.id.row_icon);
		tvDetails.setVisibility(View.GONE);
		tvDirections.setVisibility(View.GONE);

		tvApp.setText(values.get(position).appName);

		// Adding an empty string hands setText a String whatever type reward has.
		tvMoney.setText("" + values.get(position).reward);

		// This text and the directions text below go to views hidden just above, so they stay off
		// screen unless those views are made visible.
		tvDetails
				.setText("Download and run this free app now and earn "
						+ values.get(position).reward + " coins!");
		tvDirections.setText("Install and run this app");

		// The switch has only a default branch, so every category takes the same path.
		switch (values.get(position).catergory) {
		default:
			if (values.get(position).status != "new") {
				if (values.get(position).status == "failed") {
					btInstall.setText("Continue");
				} else {
					btInstall.setText("Completed");
				}
			}
			// Whatever text the status checks chose, the button is hidden here, so it never
			// appears in this list.
			btInstall.setVisibility(View.GONE);
			break;

		}

		// The icon loads only when the row has a row_icon view and a non-blank URL. Otherwise the
		// view keeps whatever the layout gives it.
		if (null != imgView) {
			if (rowPackage.imageUrl != null
					&& rowPackage.imageUrl.trim().length() > 0) {
				
				final ImageView imageView = imgView;
				// displayImage needs a configured loader, so the default configuration is applied
				// from the adapter's context before each display.
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(getContext()));
				imageLoader.displayImage(rowPackage.imageUrl, imgView, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// Once the bitmap is in place, the view may resize to the image's
								// aspect ratio. The log line prints the drawable's intrinsic width
								// together with the row position.
								imageView.setAdjustViewBounds(true);
								System.out.println("ImageWidth====>"
										+ imageView.getDrawable()
												.getIntrinsicWidth()
										+ "position" + position);

							}

						});

			}
		}

		return rowView;
	}

}
