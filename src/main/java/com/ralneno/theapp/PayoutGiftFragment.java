/*
 * Shows a reward catalogue for one country: a banner for the first matching offer and a
 * horizontally paged list of the rest, with two banner buttons that set an offer as the user's
 * goal or request its payout. On each resume ServerCall posts the user id and tokens, hands the
 * response and this fragment to MyJsonParser, then selects the stored current country in the
 * spinner and fills the banner. Choosing another country runs loadData, which refilters
 * giftDataList into splOfferData and filteredGiftDataList. Button taps go through onClickAction,
 * which either starts SetGoals or opens a payment dialog that starts PayOut. Both tasks read the
 * shared params field, so it must be built before execute.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayoutGiftFragment extends MojoFragment implements OnClickListener {
	private TextView splFreeBtn, splOffBtn, payoutTV;
	/**
	 * ll and img hold the most recent overlay built by showLoader; hideLoader hides only this
	 * latest one.
	 */
	LinearLayout ll;
	ImageView img;
	private ViewPager giftPager;
	private GiftPagerAdapter giftAdapter;
	/**
	 * Each row is a map read through the keys "country", "value" (a list of PayoutData) and
	 * "imgUrl". filteredGiftDataList is the same list object the pager adapter holds, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	public ArrayList<LinkedHashMap<String, Object>> giftDataList,
			filteredGiftDataList;
	private Data dataStore;
	public String homeCountryStr;
	private TextView productName;
	/**
	 * Copy of the entries of the first row that passed the country filter; empty when no row
	 * matched, which makes setFirstRowData stop early.
	 */
	public LinkedHashMap<String, Object> splOfferData;
	public ArrayList<String> countryList;
	private ArrayAdapter<String> countryAdapter;
	private Spinner countrySp;
	/**
	 * False from onResume until ServerCall has handled its response; while false, spinner
	 * selections do not trigger loadData.
	 */
	private boolean isLoadingDone;
	/**
	 * imageLoader and options are assigned in the GiftPagerAdapter constructor, so setFirstRowData
	 * depends on onViewCreated having built the adapter.
	 */
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	private ImageView splOfferIV;
	/**
	 * Built on the UI thread in onClickAction and read later by PayOut or SetGoals in
	 * doInBackground, so it holds whichever request was prepared last.
	 */
	private ArrayList<NameValuePair> params;
	public AnimationsContainer.FramesSequenceAnimation anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payout_gift_frag, null);

		giftPager = (ViewPager) view.findViewById(R.id.payoutPager);
		int padding = (int) getResources().getDimension(
				R.dimen.abc_action_bar_icon_vertical_padding);
		giftPager.setPageMargin(padding);
		homeCountryStr = "";
		payoutTV = (TextView) view.findViewById(R.id.payoutTV);
		splOfferIV = (ImageView) view.findViewById(R.id.splGiftIV);
		splFreeBtn = (TextView) view.findViewById(R.id.freeBtn);
		splOffBtn = (TextView) view.findViewById(R.id.offBtn);
		payoutTV.setOnClickListener(this);
		splOfferIV.setOnClickListener(this);
		productName = (TextView) view.findViewById(R.id.productName);
		productName.setVisibility(View.GONE);

		giftDataList = new ArrayList<LinkedHashMap<String, Object>>();
		splOfferData = new LinkedHashMap<String, Object>();
		countryList = new ArrayList<String>();
		dataStore = new Data(getActivity());
		TextView availableMojos = (TextView) view.findViewById(R.id.tvAvailMojo);
		// The balance is read once here; this class does not refresh it after a payout.
		availableMojos.setText("" + dataStore.getRewards());
		TextFont.ChangeLowerFont((TextView) view.findViewById(R.id.tvAvailMojo), getActivity());

		countrySp = (Spinner) view.findViewById(R.id.countrySp);
		countryAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, countryList);
		countrySp.setAdapter(countryAdapter);
		countrySp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Empty entries are skipped, and any exception, for example from a null
					// selection, is printed and ignored.
					if (!countrySp.getSelectedItem().equals("")
							&& isLoadingDone) {
						homeCountryStr = countrySp.getSelectedItem().toString();
						loadData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		filteredGiftDataList = new ArrayList<LinkedHashMap<String, Object>>();
		// Passing filteredGiftDataList makes loadData's in-place changes visible to the pager once
		// it is notified.
		giftAdapter = new GiftPagerAdapter(getChildFragmentManager(),
				filteredGiftDataList);
		giftPager.setAdapter(giftAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		isLoadingDone = false;
		if (giftPager != null) {
			System.out.println("Tester onResume");
			giftPager.refreshDrawableState();
			// Removing the list from itself empties it; dropping and reattaching the adapter then
			// makes the pager discard its cached pages.
			filteredGiftDataList.removeAll(filteredGiftDataList);
			giftPager.setAdapter(null);
			giftPager.setAdapter(giftAdapter);
			countrySp.setSelection(0);
		}
		// execute runs onPreExecute on this thread before returning, so showLoader has already
		// created ll when the check below runs.
		new ServerCall().execute();
		((MainFragmentActivity) getActivity()).showTitle();
		((MainFragmentActivity) getActivity()).setTitle("Rewards");
		if(ll!=null)
			hideLoader();
	}

	public void onClick(View v) {

		if (v == payoutTV) {
			((MainFragmentActivity) getActivity())
					.showFragment(new PayoutFragment(), true);
		} else if (v == splOfferIV) {
			try {
				// Opens the first PayoutData's product URL in whatever app handles ACTION_VIEW; an
				// empty banner or a failed launch only prints the exception.
				final String url = ((ArrayList<PayoutData>) splOfferData
						.get("value")).get(0).productUrl;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void loadData() {
		// The first accepted row goes to the banner and every later one becomes a pager page.
		boolean hasGotFirstRow = false;
		filteredGiftDataList.removeAll(filteredGiftDataList);
		splOfferData.clear();
		for (LinkedHashMap<String, Object> map : giftDataList) {
			// Rows for the selected country and "Global" rows both pass, in list order. With rows
			// Global A, US B, Global C and "US" selected, A becomes the banner and B and C become
			// pages.
			if (map.get("country").equals(countrySp.getSelectedItem())
					|| map.get("country").equals("Global")) {
				@SuppressWarnings("unchecked")
				ArrayList<PayoutData> localData = (ArrayList<PayoutData>) map
						.get("value");
				System.out.println("Tester====>" + countrySp.getSelectedItem()
						+ map.get("country"));
				// A row is dropped when its first PayoutData lists the selected country in
				// notShow; only the first entry's list is consulted.
				if (!localData.get(0).notShow.contains(countrySp
						.getSelectedItem().toString())) {
					if (hasGotFirstRow) {
						filteredGiftDataList.add(map);
					} else {
						hasGotFirstRow = true;
						splOfferData.putAll(map);
					}
				}
			}
		}
		System.out.println("Tester====>" + filteredGiftDataList.size());
		// Reattaching the adapter forces every page to be rebuilt from the refiltered list.
		giftPager.setAdapter(null);
		giftPager.setAdapter(giftAdapter);
		giftAdapter.notifyDataSetChanged();
		countryAdapter.notifyDataSetChanged();
		setFirstRowData();
	}

	private void setFirstRowData() {
		// Null when splOfferData is empty, that is when no row passed the filter.
		final ArrayList<PayoutData> rowData = (ArrayList<PayoutData>) splOfferData
				.get("value");
		// Moves the spinner back to homeCountryStr when that name is in countryList; otherwise the
		// selection is left as it is.
		for (int i = 0; i < countryList.size(); i++)
			if (countryList.get(i).equals(homeCountryStr)) {
				countrySp.setSelection(i);
				break;
			}
		if (rowData != null) {
			productName.setVisibility(View.VISIBLE);
			productName.setText(rowData.get(0).goalType);
		} else
			// No row for this country, so there is no banner to fill.
			return;
		// Entry 0 belongs to the left button. If it is the selected goal and the balance covers
		// it, e.g. 500 against a reward of 400, the label is "Payout"; with 300 it is "Your Goal";
		// any other goal shows "Get this Free". This line reads rowData.get(0), so it expects at
		// least one entry.
		if (dataStore.getSelectedGoalId() == rowData.get(0).goalId) {
			if (dataStore.getRewards() >= rowData.get(0).goalReward)
				splFreeBtn.setText("Payout");
			else
				splFreeBtn.setText("Your Goal");
		} else
			splFreeBtn.setText("Get this Free");
		// The second entry is optional; without it, or when it is not the selected goal, the right
		// button keeps the "50% Off" label.
		if (rowData.size() > 1 && dataStore.getSelectedGoalId() == rowData.get(1).goalId) {
			if (dataStore.getRewards() >= rowData.get(1).goalReward)
				splOffBtn.setText("Payout");
			else
				splOffBtn.setText("Your Goal");
		} else
			splOffBtn.setText("50% Off");
		// The listener keeps the rowData of this call, so it acts on this banner until
		// setFirstRowData runs again and replaces it.
		splFreeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rowData.size() > 0) {
					final PayoutData data = rowData.get(0);
					// The returned list is used as the dialog at index 0 and two buttons at
					// indexes 1 and 2.
					ArrayList<Object> dialogList = MojoDialogs
							.handleButtonDialog(getActivity(), data.goalDesc);
					final Dialog dialog = (Dialog) dialogList.get(0);
					Button one = (Button) dialogList.get(1);
					Button two = (Button) dialogList.get(2);
					one.setVisibility(View.VISIBLE);
					two.setVisibility(View.VISIBLE);
					// The confirm button reads "Payout" only for the selected goal; onClickAction
					// then decides between paying out and setting the goal.
					if (dataStore.getSelectedGoalId() == data.goalId)
						one.setText("Payout");
					else
						one.setText("Set Goal");
					two.setText("Cancel");
					one.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							onClickAction(data);
							dialog.dismiss();
						}
					});

					two.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			}
		});

		// Mirrors the left button but for entry 1, and does nothing when the banner has a single
		// entry.
		splOffBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rowData.size() > 1) {
					final PayoutData data = rowData.get(1);
					ArrayList<Object> dialogList = MojoDialogs
							.handleButtonDialog(getActivity(), data.goalDesc);
					final Dialog dialog = (Dialog) dialogList.get(0);
					Button one = (Button) dialogList.get(1);
					Button two = (Button) dialogList.get(2);
					one.setVisibility(View.VISIBLE);
					two.setVisibility(View.VISIBLE);
					if (dataStore.getSelectedGoalId() == data.goalId)
						one.setText("Payout");
					else
						one.setText("Set Goal");
					two.setText("Cancel");
					one.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							onClickAction(data);
							dialog.dismiss();
						}
					});

					two.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			}
		});
		// A missing or blank imgUrl leaves the banner image untouched.
		String imgUrl = (String) splOfferData.get("imgUrl");
		if (imgUrl != null && imgUrl.trim().length() > 0) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration
					.createDefault(getActivity());
			imageLoader.init(config);
			imageLoader.displayImage(imgUrl, splOfferIV, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Bounds adjustment is switched on only after a bitmap has arrived.
							splOfferIV.setAdjustViewBounds(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
		}
	}

	/**
	 * For the selected goal with enough balance, a "giftcard" payment type opens the payment
	 * dialog; other payment types and a short balance only show a message. For any other goal the
	 * request sets it as the new goal through SetGoals.
	 */
	public void onClickAction(final PayoutData payoutData) {
		if (dataStore.getSelectedGoalId() == payoutData.goalId) {
			if (dataStore.getRewards() >= payoutData.goalReward) {
				if (payoutData.paymentType.equals("giftcard")) {
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The password-change layout is reused with the old-password row hidden,
					// leaving a single input.
					dialog.setContentView(R.layout.password_change);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					TextView dialogTitle = (TextView) dialog
							.findViewById(R.id.dialogTitle);
					dialogTitle.setText("Payment Details");

					final EditText etNew = (EditText) dialog
							.findViewById(R.id.etnewPass);
					TextView tvNew = (TextView) dialog
							.findViewById(R.id.tvnewpass);
					tvNew.setText("Enter Mojo Password");

					EditText etOld = (EditText) dialog
							.findViewById(R.id.etoldPass);
					etOld.setVisibility(View.GONE);
					TextView tvOld = (TextView) dialog
							.findViewById(R.id.tvoldpass);
					tvOld.setVisibility(View.GONE);

					Button btChange = (Button) dialog
							.findViewById(R.id.btChange);
					Button btCancel = (Button) dialog
							.findViewById(R.id.btCancel);

					btChange.setText("PayOut");

					btChange.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// An empty input shows a toast and keeps the dialog open; otherwise
							// params are filled, PayOut starts, and the dialog closes.
							if (!etNew.getText().toString().equals("")) {
								params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("user_id",
										dataStore.getUserId()));
								params.add(new BasicNameValuePair("pay_mode",
										payoutData.paymentType));
								params.add(new BasicNameValuePair(
										"goalType", payoutData.goalType));
								params.add(new BasicNameValuePair("password",
										etNew.getText().toString()));
								params.add(new BasicNameValuePair("goalId",
										"" + payoutData.goalId));
								params.add(new BasicNameValuePair("token",
										dataStore.getAccessToken()));
								params.add(new BasicNameValuePair("auth_token",
										dataStore.getAuthToken()));
								new PayOut().execute();
								dialog.dismiss();
							} else {
								Toast.makeText(getActivity(),
										"Please enter a valid password.",
										Toast.LENGTH_LONG).show();
							}
						}
					});

					btCancel.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// When payout is not secured, the input is hidden and prefilled with "1", so
					// the empty check passes and "1" is sent as the password.
					if (dataStore.isPayoutSecured())
						dialog.show();
					else {
						dialogTitle.setText("Information");
						tvNew.setText("Do you want to payout?");
						etNew.setText("1");
						etNew.setVisibility(View.GONE);
						dialog.show();
					}
				} else
					MojoDialogs
							.createDialog(getActivity(),
									"Please update this application to \navail this service.",
									true);
			} else {
				MojoDialogs
						.createDialog(getActivity(),
								"You don't have sufficient Mojo to payout.",
								false);
			}
		} else {
			// The goal request sends "userId", while the payout request above sends "user_id".
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", dataStore.getUserId()));
			params.add(new BasicNameValuePair("goalId", ""
					+ payoutData.goalId));
			params.add(new BasicNameValuePair("token", dataStore
					.getAccessToken()));
			params.add(new BasicNameValuePair("auth_token", dataStore
					.getAuthToken()));
			new SetGoals().execute();
		}

	}

	/**
	 * Pages are built fresh for each index from filteredData; the adapter keeps no copy of the
	 * rows.
	 */
	class GiftPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<LinkedHashMap<String, Object>> filteredData;

		public GiftPagerAdapter(FragmentManager fm,
				ArrayList<LinkedHashMap<String, Object>> filteredData) {
			super(fm);
			// Shared image settings: disk caching, exact scaling, RGB_565 bitmaps and a 300 ms
			// fade-in.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			imageLoader = ImageLoader.getInstance();
			this.filteredData = filteredData;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page records its index as a string, which getItemPosition reads back.
			PayoutPagerFragment frag = PayoutPagerFragment.create(position);
			frag.setPosition(position + "");
			frag.init(getActivity(), PayoutGiftFragment.this,
					filteredData.get(position));
			return frag;
		}

		@Override
		public int getItemPosition(Object object) {
			// A page created at index 3 stores "3" and is reported at 3; a null or negative stored
			// value returns POSITION_NONE so the pager drops that page.
			PayoutPagerFragment fragment = (PayoutPagerFragment) object;
			String position = fragment.getPosition();
			int pos; // have to pass in the index of object
			if (position != null) {
				pos = Integer.parseInt(position);
				if (pos < 0) {
					pos = PagerAdapter.POSITION_NONE;
				}
			} else {
				pos = PagerAdapter.POSITION_NONE;
			}
			return pos;
		}

		@Override
		public int getCount() {
			return filteredData.size();
		}

		/**
		 * Each page takes 40% of the pager width, so about two and a half pages are visible at
		 * once.
		 */
		@Override
		public float getPageWidth(int position) {
			return 0.4f;
		}
	}

	/**
	 * Posts params to the payout URL and shows the server's message when it answers.
	 */
	private class PayOut extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// PayOut and SetGoals count themselves in requestsInFlight from here until
			// onPostExecute; ServerCall does not.
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... params) {
			String payResponse = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL()
						+ dataStore.getPAYOUT_URL());

				// Reads the fragment's params, not the varargs parameter of the same name.
				httppost.setEntity(new UrlEncodedFormEntity(PayoutGiftFragment.this.params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				payResponse = EntityUtils.toString(entity);
				System.out.println("Tester PayOut=====>" + payResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return payResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request threw; the exception was already printed in
			// doInBackground.
			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				MyJsonParser mj = new MyJsonParser();
				if(getActivity()!=null){
					mj.parsePayout(result, getActivity());
					// Status "2" is treated as an expired session; any other status shows the
					// message the parser left in dataStore.
					if (mj.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						ArrayList<Object> arrayList = MojoDialogs
								.handleButtonDialog(getActivity(),
										dataStore.getMessage());
						final Dialog dialog = (Dialog) arrayList.get(0);
						Button btOk = (Button) arrayList.get(1);
	
						btOk.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View v) {
	
								dialog.dismiss();
							}
						});
					}
				}
			}
			// The overlay is hidden and the counter decremented on every path, including when the
			// activity is gone.
			hideLoader();
			MainFragmentActivity.requestsInFlight--;
		}

	}

	/**
	 * Loads the catalogue for the user and applies it once the response is parsed.
	 */
	class ServerCall extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected String doInBackground(Void... params) {
			String serverResponse = null;
			try {
				// A local Data instance shadows the field for the background work.
				Data dataStore = new Data(getActivity());
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> params_list = new ArrayList<NameValuePair>();
				params_list.add(new BasicNameValuePair("userId", dataStore
						.getUserId()));
				
				params_list.add(new BasicNameValuePair("token", dataStore
						.getAccessToken()));
				params_list.add(new BasicNameValuePair("auth_token", dataStore
						.getAuthToken()));
				System.out.println("Tester====>" + dataStore.getBASE_URL()
						+ dataStore.getGiftPayoutUrl() + "=======" + 
						dataStore.getUserId());
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL()
						+ dataStore.getGiftPayoutUrl());
				httppost.setEntity(new UrlEncodedFormEntity(params_list));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				serverResponse = EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				if (result == null) {
					MojoDialogs.handleNoInternetConn(getActivity());
				} else {
					System.out.println("Tester Response=====>" + result);
					MyJsonParser parser = new MyJsonParser();
					// The parser receives this fragment, whose public lists and banner map are
					// what the code below and loadData read.
					parser.parseGiftPayout(result, getActivity(),
							PayoutGiftFragment.this);
					if (parser.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else if (parser.status.equals("1")) {
						// Selects the spinner entry equal to the stored current country, stopping
						// at the first match; the print only logs the first page's country.
						for (int j = 0; j < countryList.size(); j++) {
							if (!filteredGiftDataList.isEmpty())
								System.out.println("Tester val=====>"
									+ ((ArrayList<PayoutData>) filteredGiftDataList.get(0).get("value"))
											.get(0).country + countryList.get(j));
							if (dataStore.getCurrentCountry().equals(
									countryList.get(j))) {
								countrySp.setSelection(j);
								break;
							}
						}
						countryAdapter.notifyDataSetChanged();
						giftAdapter.notifyDataSetChanged();
						// Fills the banner from splOfferData as it stands; loadData is not run
						// here.
						setFirstRowData();
					} else
						MojoDialogs.createDialog(getActivity(),
								dataStore.getMessage(), false);
				}
				
			}
			hideLoader();
			// Set after the overlay is hidden, even when the response failed, so later spinner
			// selections reload the list.
			isLoadingDone = true;
		}
	}

	/**
	 * Hides any previous overlay, then adds a full-screen layout holding an animated image on top
	 * of the activity's content.
	 */
	public void showLoader() {
		if (ll != null)
			ll.setVisibility(View.GONE);
		ll = new LinearLayout(getActivity());
		LinearLayout.LayoutParams imgLayll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		img = new ImageView(getActivity());
		LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		ll.addView(img, imgLay);
		// The overlay is added to the activity rather than to this fragment's view, so it covers
		// the whole screen.
		getActivity().addContentView(ll, imgLayll);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	/**
	 * Needs a prior showLoader call, since both anim and ll must be set.
	 */
	public void hideLoader() {
		anim.stop();
		ll.setVisibility(View.GONE);
	}

	/**
	 * Posts params to the goal-set URL and, on status "1", moves to OverviewFragment.
	 */
	private class SetGoals extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String goalSet = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL()
						+ dataStore.getGOAL_SET_URL());

				httppost.setEntity(new UrlEncodedFormEntity(PayoutGiftFragment.this.params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				goalSet = EntityUtils.toString(entity);
				// Failures are swallowed here; the null result makes onPostExecute show the
				// no-connection handling.
				System.out.println("Tester GoalAdapter====>" + goalSet);
			} catch (Exception e) {

			}
			return goalSet;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {

					// Any JSON or toast failure is caught below, and the overlay is still hidden
					// afterwards.
					JSONObject obj = new JSONObject(result);
					if (obj.getString("status").equals("1")) {
						Toast.makeText(getActivity(),
								"Your Goal is now set.", Toast.LENGTH_LONG).show();
						if(getActivity()!=null)
							((MainFragmentActivity) getActivity())
								.showFragment(new OverviewFragment(), true);
					} else {
						// optString returns an empty string when "message" is absent, which falls
						// back to "Please retry".
						String msg = obj.optString("message");
						Toast.makeText(getActivity(),
								msg.equals("") ? "Please retry" : msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hideLoader();
			MainFragmentActivity.requestsInFlight--;
		}
	}

	public void hideLoaderOnBack() {
	}
}
