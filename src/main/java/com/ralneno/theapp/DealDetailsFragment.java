/*
 * Shows one deal handed over through the public deal field, which must be set before the view is
 * created; without it the screen shows a toast and goes back. The deal's "desc2" value is itself a
 * JSON string, parsed for the merchant, discount, prices and an HTML detail list. Tapping the buy
 * view opens a WebViewFragment on the deal's click URL, titled with the merchant name.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.TextUtils2;

import org.json.JSONObject;

public class DealDetailsFragment extends BaseFragment {
	/**
	 * One offer object as the deals list received it, passed in before the fragment is shown.
	 */
	public JSONObject deal;
	private ImageView dealImage;
	private TextView desc1View;
	private TextView desc2View;
	private TextView detailsView;
	private TextView merchantView;
	private TextView priceView;
	private TextView buyButton;
	private TextView timeView;

	private void bindDeal() {
		try {
			// desc2 holds a JSON object encoded as text, so it needs its own parse; if it or any
			// getString key below is missing, the catch skips the rest, leaving views empty and
			// the buy view without a listener.
			JSONObject desc2 = new JSONObject(deal.getString("desc2"));
			Glide
					.with(this)
					.load(deal.getString("image_url").replace("/thumb/",
							"/original/")).placeholder(R.drawable.placeholder_medium)
					.error(R.drawable.placeholder_medium).diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(dealImage);
			desc1View.setText(deal.optString("desc1"));
			merchantView.setText(desc2.optString("merchant_name"));
			timeView.setText(deal.optString("updated_at"));
			desc2View.setText(desc2.getString("off_percent") + "% off");
			String s = desc2.getString("original_price");
			// Example: original price "999" and current price "499" give
			// "<small>999</small>/<b>499</b>", shown as 999/499.
			s = "<small>" + s + "</small>/<b>"
					+ desc2.getString("current_price") + "</b>";
			priceView.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
			// Setting the text with BufferType.SPANNABLE lets it be read back as a Spannable; the
			// strike covers the first original_price.length() characters, so "999" in the example
			// is struck and "499" is not.
			Spannable span = (Spannable) priceView.getText();
			span.setSpan(new StrikethroughSpan(), 0, desc2
					.getString("original_price").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// List markup is flattened: each item starts a new line with an asterisk and a tab, so
			// "<ol><li>A</li><li>B</li></ol>" becomes "<br> *\tA<br> *\tB".
			String s2 = desc2.getString("detail").replace("</li>", "")
					.replace("<li>", "<br> *\t").replace("<ol>", "")
					.replace("</ol>", "").replace("<ol>", "");
			detailsView.setText(Html.fromHtml(s2));
			buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						WebViewFragment fragment = new WebViewFragment();
						fragment.url = deal.getString("click_url");
						// The page title reuses the merchant name already shown.
						fragment.title = merchantView.getText().toString();
						((MainFragmentActivity) getActivity()).showFragment(
								fragment, false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(e.getMessage());
		}
	}

	@Override
	public void cleanup() {
	}

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup v, Bundle b) {
		// Tabs are hidden and disabled while this screen is up.
		View root = infl.inflate(R.layout.deals_details_frag, null);
		((MainFragmentActivity) getActivity()).tabManager.hideTabs();
		((MainFragmentActivity) getActivity()).tabManager.disableTabs();
		root.findViewById(R.id.parentLL).setPadding(0, 0, 0,
				((MainFragmentActivity) getActivity()).getActionBarHeight());
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideChrome();
		getActivity().setTitle("Deal Info");
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
		dealImage = (ImageView) v.findViewById(R.id.dealIV);
		desc1View = (TextView) v.findViewById(R.id.dealDesc1);
		desc2View = (TextView) v.findViewById(R.id.dealDesc2);
		detailsView = (TextView) v.findViewById(R.id.dealDetails);
		timeView = (TextView) v.findViewById(R.id.dealTime);
		merchantView = (TextView) v.findViewById(R.id.dealName);
		priceView = (TextView) v.findViewById(R.id.dealsPrice);
		buyButton = (TextView) v.findViewById(R.id.buyTV);

		if (deal != null)
			bindDeal();
		else {
			TextUtils2.showToast(getActivity(), v, "Please try again.");
			// Leaves the screen right away when no deal was handed over.
			getActivity().onBackPressed();
		}
	}
}
