/*
 * Lists deals from a remote offers feed in a RecyclerView, as a page inside a FrontPageFragment.
 * Fetching is tied to the page becoming visible: setMenuVisibility loads while the list is empty,
 * and onCreateView loads when the page is already visible at creation. A successful reply replaces
 * the contents of the deals list, which the adapter holds by reference, then notifyDataSetChanged
 * redraws. A failed or empty feed swaps the list for a message card, and tapping a deal opens
 * DealDetailsFragment with that deal's JSON.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsFragment2 extends BaseFragment {
	private RecyclerView dealsList;
	private CardView messageCard;
	private TextView messageText;
	private DealsAdapter adapter;
	private AppPrefs session;
	/**
	 * Null until onCreateView, which setMenuVisibility relies on to tell whether the views exist;
	 * afterwards the same instance is shared with the adapter and changed in place.
	 */
	private ArrayList<JSONObject> deals;

	private void loadDeals() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		// The affiliate id is the user id and the mojo_clone_number string resource joined by an
		// underscore, so user 42 with resource 7 gives aff_id=42_7.
		ApiClient.getInstance(getActivity()).get(
				getString(R.string.deals_feed_url)
						+ "YOUR_NEXTPUT_API_KEY" + "/f?aff_id="
						+ session.getUserId() + "_"
						+ getString(R.string.mojo_clone_number) + "&im=25",
				new ResponseCallback() {
					@Override
					public void onResponse(String response) {
						if (getActivity() == null)
							return;

						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("success")) {
									JSONArray offers = object
											.getJSONArray("offers");
									// Removing the list from itself empties it, so a repeated load
									// replaces entries instead of adding duplicates.
									deals.removeAll(deals);
									for (int i = 0; i < offers.length(); i++) {
										deals.add(offers.getJSONObject(i));
									}
									// A successful reply with zero offers gets a different message
									// from a reply whose success flag is false.
									if (deals.size() == 0) {
										messageCard.setVisibility(View.VISIBLE);
										messageText
												.setText("No deals are available in your region currently.");
										dealsList.setVisibility(View.GONE);
									} else {
										messageCard.setVisibility(View.GONE);
										dealsList.setVisibility(View.VISIBLE);
									}
									// The adapter reads the shared list, so this redraw is what
									// makes the new contents show.
									adapter.notifyDataSetChanged();
								} else {
									messageCard.setVisibility(View.VISIBLE);
									messageText
											.setText("We are working to bring amazing deals for you.");
									dealsList.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Parse errors are only logged; the progress dialog is still
								// hidden below.
								Logger.logException(e.getMessage());
							}
						} else {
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
		View root = infl.inflate(R.layout.frag_deals, null);
		// The pager can show this page before its first view exists (the first page shown), when
		// setMenuVisibility finds no list yet: the list is then loaded here.
		boolean load = deals == null && isMenuVisible();
		session = new AppPrefs(getActivity());
		messageCard = (CardView) root.findViewById(R.id.msgCV);
		messageText = (TextView) root.findViewById(R.id.msgTV);

		dealsList = (RecyclerView) root.findViewById(R.id.dealsRV);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		dealsList.setLayoutManager(manager);

		// This must stay after the load check above: once deals is non-null, that check could
		// never be true.
		deals = new ArrayList<JSONObject>();
		adapter = new DealsAdapter(deals);
		dealsList.setAdapter(adapter);
		if (load)
			loadDeals();

		return root;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// This can be called before onCreateView, when deals is still null; onCreateView then
		// loads the list.
		if (deals != null && menuVisible) {
			// Fetching only while empty means a filled page is just redrawn when shown again,
			// while an empty or failed one retries each time it becomes visible.
			if (deals.size() == 0)
				loadDeals();
			// Hides the home fragment's other-offers text while this page is visible, when a
			// parent and its home fragment exist.
			FrontPageFragment fragment = ((FrontPageFragment) getParentFragment());
			if (fragment != null && fragment.homeFragment != null)
				fragment.homeFragment.otherOffersText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealViewHolder> {
		/**
		 * The initial empty list is replaced by the one passed to the constructor.
		 */
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		public DealsAdapter(ArrayList<JSONObject> items) {
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class DealViewHolder extends RecyclerView.ViewHolder {
			CardView messageCard;
			CardView dealCard;
			ImageView favIcon;
			TextView nameText;
			ImageView dealImage;
			TextView desc1Text;
			TextView desc2Text;
			TextView timeText;
			TextView priceText;

			public DealViewHolder(View v) {
				super(v);
				messageCard = (CardView) v.findViewById(R.id.messageCV);
				dealCard = (CardView) v.findViewById(R.id.dealsCV);
				dealImage = (ImageView) v.findViewById(R.id.dealIV);
				desc1Text = (TextView) v.findViewById(R.id.dealDesc1);
				desc2Text = (TextView) v.findViewById(R.id.dealDesc2);
				timeText = (TextView) v.findViewById(R.id.dealTime);
				favIcon = (ImageView) v.findViewById(R.id.dealFav);
				nameText = (TextView) v.findViewById(R.id.dealName);
				priceText = (TextView) v.findViewById(R.id.dealsPrice);
			}
		}

		public void bindHolder(DealViewHolder holder, int position) {
			// Only the first row shows its message card, giving one header above the first deal.
			if (position == 0)
				holder.messageCard.setVisibility(View.VISIBLE);
			else
				holder.messageCard.setVisibility(View.GONE);

			final JSONObject deal = items.get(position);

			try {
				// Here a missing desc2 yields an empty object and optString yields empty strings,
				// so a deal with missing fields still shows a row, for example "% off" with no
				// number.
				JSONObject desc2 = new JSONObject(deal.optString("desc2", "{}"));
				Glide
						.with(DealsFragment2.this)
						.load(deal.optString("image_url").replace("/thumb/",
								"/original/"))
						.placeholder(R.drawable.placeholder_medium)
						.error(R.drawable.placeholder_medium)
						.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dealImage);
				holder.desc1Text.setText(deal.optString("desc1"));
				holder.nameText.setText(desc2.optString("merchant_name"));
				holder.timeText.setText(deal.optString("updated_at"));
				holder.desc2Text.setText(desc2.optString("off_percent")
						+ "% off");
				String s = desc2.optString("original_price");
				s = "<small>" + s + "</small>/<b>"
						+ desc2.optString("current_price") + "</b>";
				holder.priceText.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
				Spannable span = (Spannable) holder.priceText.getText();
				// An empty original price gives a zero-length strike span.
				span.setSpan(new StrikethroughSpan(), 0, desc2.optString(
						"original_price").length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.dealCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The card is disabled for two seconds so rapid taps do not push several
						// detail screens.
						view.setEnabled(false);
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (view != null)
									view.setEnabled(true);
							}
						}, 2000);
						DealDetailsFragment fragment = new DealDetailsFragment();
						// The detail screen receives the same JSONObject held in the list.
						fragment.deal = deal;
						((MainFragmentActivity) getActivity()).showFragment(
								fragment, false);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logError(e.getMessage());
			}
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public void onBindViewHolder(DealViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		@Override
		public DealViewHolder onCreateViewHolder(ViewGroup view, int i) {
			return createHolder(view, i);
		}

		public DealViewHolder createHolder(ViewGroup parent, int i) {
			// Rows are inflated from the activity's inflater with no parent view.
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.custom_frag_deals, null);
			return new DealViewHolder(v);
		}
	}
}
