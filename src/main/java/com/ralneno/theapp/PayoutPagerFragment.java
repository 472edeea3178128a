/*
 * Shows one page of a payout pager: an image and an HTML description drawn from a map given
 * through init, where tapping the image opens a dialog with up to two payout choices. The "value"
 * list in that map supplies the entries: the first entry gives the description, the dialog text,
 * the product link and the free option, and the second entry gives the half-price option. The
 * parent PayoutGiftFragment supplies the shared image loader and display options, and it receives
 * the chosen entry through onClickAction. init must be called before the view is created.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralneno.theapp.utils.PayoutData;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class PayoutPagerFragment extends Fragment
{

	/**
	 * Map expected to hold "value", an ArrayList of PayoutData, and "imgUrl", a String that may be
	 * null or blank.
	 */
	private LinkedHashMap<String, Object> appData;
	private TextView descTV;
	private ImageView offerIV;
	/**
	 * Owning fragment whose imageLoader, options and onClickAction this page and its dialog use.
	 */
	private PayoutGiftFragment mFrag;
	private Context context;
	/**
	 * Position label that is only stored here and handed back through getPosition.
	 */
	private String index;

	public PayoutPagerFragment()
	{
	}

	/**
	 * Stores the page number under "Page" in the arguments bundle; callers still need init before
	 * the view is built.
	 */
	public static PayoutPagerFragment create(int pageNumber)
	{
		PayoutPagerFragment pagerFragment = new PayoutPagerFragment();
		Bundle args = new Bundle();
		args.putInt("Page", pageNumber);

		pagerFragment.setArguments(args);
		return pagerFragment;
	}

	/**
	 * Without this call appData and mFrag stay null, and onCreateView would throw a
	 * NullPointerException.
	 */
	public void init(Context context, PayoutGiftFragment frag, LinkedHashMap<String, Object> obj)
	{
		this.mFrag = frag;
		this.appData = obj;
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle)
	{

		View view = inflater.inflate(R.layout.gift_pager_row, null);
		offerIV = (ImageView) view.findViewById(R.id.offerIV);
		descTV = (TextView) view.findViewById(R.id.descTV);

		offerIV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				payoutPopUp((ArrayList<PayoutData>) appData.get("value"));

			}
		});
		// Uses the first entry's goalType rendered as HTML, so an empty "value" list throws
		// IndexOutOfBoundsException here.
		descTV.setText(Html.fromHtml(((ArrayList<PayoutData>) appData.get("value"))
				.get(0).goalType));
		final String imgUrl = (String) appData.get("imgUrl");

		// A null or whitespace-only URL skips loading, and the ImageView keeps whatever its layout
		// gives it.
		if(imgUrl != null && imgUrl.trim().length()>0)
		{
		mFrag.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		mFrag.imageLoader.displayImage(imgUrl,
				offerIV, mFrag.options, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Once the bitmap arrives, the view resizes to keep the image's aspect
						// ratio.
						offerIV.setAdjustViewBounds(true);
					}
				});
		}
		return view;
	}

	/**
	 * Reuses the settings dialog layout by hiding its three settings rows and showing the table
	 * row that holds the two payout buttons.
	 */
	private void payoutPopUp(final ArrayList<PayoutData> rowData)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //THIS MUST be before setContentView
		// A transparent window background lets the layout's own background show without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.settings_dialog);

		final TextView tvChangePassword = (TextView) dialog
				.findViewById(R.id.tvChangePassword);
		tvChangePassword.setVisibility(View.GONE);

		TextView tvChangeName = (TextView) dialog
				.findViewById(R.id.tvChangeName);
		tvChangeName.setVisibility(View.GONE);
		TextView tvSecurePayout = (TextView) dialog
				.findViewById(R.id.tvSecurePayout);
		tvSecurePayout.setVisibility(View.GONE);

		TextView dTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		dTitle.setText("Payout Options");

		final TextView textTV, btFree, btOff;
		textTV = (TextView) dialog.findViewById(R.id.textTitle);
		final ImageView dialogIV = (ImageView) dialog.findViewById(R.id.dialogIV);

		// The age and referer views of the settings layout act here as the free and half-price
		// buttons.
		btFree = (TextView) dialog.findViewById(R.id.tvUpdateAge);
		btOff = (TextView) dialog.findViewById(R.id.tvUpdateReferer);

		TableRow tr = (TableRow) dialog.findViewById(R.id.tr);
		tr.setVisibility(View.VISIBLE);

		btFree.setText("Get this Free");
		btOff.setText("50% Off");

		// The image opens the first entry's productUrl in a viewing app; if that throws, the trace
		// is printed and the dialog stays open.
		dialogIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					String url = rowData.get(0).productUrl;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		String imgUrl = (String) appData.get("imgUrl");

		if(imgUrl != null && imgUrl.trim().length()>0)
		{
			mFrag.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			mFrag.imageLoader.displayImage(imgUrl,
					dialogIV, mFrag.options, new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							super.onLoadingStarted(imageUri, view);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{
							super.onLoadingFailed(imageUri, view, failReason);
							
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage)
						{
							super.onLoadingComplete(imageUri, view, loadedImage);
							dialogIV.setAdjustViewBounds(true);
						}
					});
			}
		textTV.setText(Html
				.fromHtml(rowData.get(0).goalDesc));

		btFree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends entry 0 to the parent, greys out btFree for 5000 ms, and then closes the
				// dialog whether or not an entry was sent.
				if (rowData.size() > 0)
				{
					PayoutData data = rowData.get(0);
					btFree.setEnabled(false);
					btFree.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							btFree.setEnabled(true);
						}
					}, 5000);
					mFrag.onClickAction(data);
				}
				dialog.dismiss();
			}
		});
		btOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only when a second entry exists, so with a one-entry list this button just
				// closes the dialog.
				if (rowData.size() > 1)
				{
					PayoutData data = rowData.get(1);
					btFree.setEnabled(false);
					btFree.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							btFree.setEnabled(true);
						}
					}, 5000);
					mFrag.onClickAction(data);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Any string can be stored here; nothing in this class reads it except getPosition.
	 */
	public void setPosition(String position)
	{
		this.index = position;
	}
	
	public String getPosition()
	{
		return this.index;
	}

}
