/*
 * Shows free-data campaigns as a card list and keeps a usage record stored in AppPrefs in step
 * with the server. The saved data is a JSON array: element 0 lists campaign ids, and element k+1
 * is the stored item for id k. addNewApp, syncAppList, loadDeals and the upload reply all keep
 * that pairing when they add or remove entries. submitUsage posts encrypted usage for dataType 0
 * and 1 items and, when asked, then calls loadDeals, which rebuilds the list and starts or drops
 * tracked campaigns. Tapping a card launches the app, joins the campaign through joinCampaign, or
 * opens the offer details.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.reciever.DataUsageCalculatorService;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.DataEncryptor;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.JsonArrayUtils;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment3 extends BaseFragment {

	private RecyclerView dealsList;
	/**
	 * The adapter is given this same list object, so loadDeals clears and refills it in place and
	 * the adapter sees the new entries after notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> deals;
	private CardView messageCard;
	private TextView messageText;
	private AppPrefs prefs;
	private DealsAdapter adapter;
	/**
	 * Static, so every instance shares it and it can be set without a reference to the fragment.
	 * onResume and setMenuVisibility each reset it before running an upload followed by a reload.
	 */
	public static boolean needsRefresh = false;
	/**
	 * Set by each onCreateView and cleared once the not-on-mobile-data prompt has been shown, so
	 * that prompt appears at most once per view.
	 */
	public boolean viewCreated;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_deals, null);
		// The pager can show this tab before its first view exists (the first tab shown), when
		// setMenuVisibility finds no adapter yet: the list is then loaded after the upload below.
		boolean load = adapter == null && isMenuVisible();

		prefs = new AppPrefs(getActivity());
		// A pending request is cleared here because this view runs its own upload below.
		needsRefresh = false;
		
		messageCard = (CardView) view.findViewById(R.id.msgCV);
		messageText = (TextView) view.findViewById(R.id.msgTV);
		dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setAddDuration(1000);
		animator.setChangeDuration(1000);
		animator.setRemoveDuration(1000);

		dealsList.setItemAnimator(animator);
		dealsList.setLayoutManager(layoutManager);

		int topPad = (int) getResources().getDimension(
				R.dimen.moj_action_bar_overflow_padding_end_material);
		int sidePad = (int) getResources().getDimension(
				R.dimen.moj_action_bar_subtitle_bottom_margin_material);
		dealsList.setPadding(sidePad, topPad, sidePad, 0);
		deals = new ArrayList<JSONObject>();
		adapter = new DealsAdapter(deals);
		dealsList.setAdapter(adapter);

		// Only uploads here, unless load is set. The list itself is loaded when the tab becomes
		// visible in setMenuVisibility.
		submitUsage(load);
		viewCreated = true;
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the upload, so a second onResume does not repeat it.
		if(needsRefresh){
			needsRefresh = false;
			submitUsage(true);
		}
	}
	
	@Override
	public void cleanup() {

	}

	/**
	 * Posts a start request for campaign id. On status 1 it records the item in saved data, sets
	 * the tracking flags from the connection type and opens the app by package name. Status 2
	 * shows the session-expired dialog, any other status a generic message, and a null response
	 * the no-internet dialog. The progress dialog shown at the start is hidden only if the
	 * fragment still has an activity when the reply arrives.
	 */
	private void joinCampaign(final String id, final JSONObject item) {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		ApiClient apiClient = ApiClient.getInstance(getActivity());
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("auth_token", prefs.getAuthToken());
		params.put("token", prefs.getAccessToken());
		params.put("userId", prefs.getUserId());
		params.put("campId", id);
		apiClient.post(prefs.getBaseUrl() + prefs.getStartFreeDataUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						// A reply that arrives after the fragment has left its activity is
						// ignored, since every step below needs the activity.
						if (getActivity() != null) {
							if (response != null) {
								try {
									JSONObject object = new JSONObject(response);
									String status = object.getString("status");
									if (status.equals("1")) {
										
										// The item is stored before the app is launched. addNewApp
										// leaves the record as it is when the id is already
										// present.
										addNewApp(item, id);
										
										if (NetworkUtils.isConnected(getActivity())) {
											// Tracking resumes only on mobile data. Any other
											// type, or no connection, pauses it.
											if (NetworkUtils.connectionType == ConnectivityManager.TYPE_MOBILE) {
												DataUsageCalculatorService.pauseTracking = false;
												Intent intnt = new Intent(getActivity(),
														DataUsageCalculatorService.class);
												getActivity().startService(intnt);
											} else {
												DataUsageCalculatorService.pauseTracking = true;
											}
											
										} else {
											DataUsageCalculatorService.pauseTracking = true;
										}
										
										Intent launchIntent = getActivity()
												.getPackageManager()
												.getLaunchIntentForPackage(
														item.optString("packageName"));
										startActivity(launchIntent);
										
									} else if (status.equals("2")) {
										DialogUtils
												.showSessionExpired(getActivity());
									} else {
										DialogUtils
												.showMessage(
														getActivity(),
														getString(R.string.something_wrong_msg),
														true);
									}
								} catch (Exception e) {
									// A parse error or a missing status key ends up here and is
									// only logged. The progress dialog is still hidden below.
									Logger.logError(e.getMessage());
								}

							} else {
								DialogUtils.showNoInternet(getActivity());
							}
							((MainFragmentActivity) getActivity()).hideProgressDialog();
						}
					}
				});
	}
	
	/**
	 * Drops tracked campaigns of dataType 0 or 1 whose id is no campaignKey of the response.
	 */
	private void syncAppList(JSONArray responseArray) throws JSONException{

		// A record with no id list gets an empty one at element 0. Example: an empty record is
		// saved back as a single empty id list.
		JSONArray packArray = new JSONArray(prefs.getSavedData());
		JSONArray campArray = new JSONArray();
		
		if(packArray.length() > 0) {
			campArray = packArray.getJSONArray(0);
		} else {
			campArray = new JSONArray();
			packArray.put(campArray);
		}
		
		// Ids the server still offers. A response entry without campaignKey adds an empty string.
		JSONArray offeredIds = new JSONArray();
		for (int i = 0; i < responseArray.length(); i++) {
			offeredIds.put(responseArray.getJSONObject(i).optString("campaignKey"));
		}

		if (packArray.length() > 0) {
			JSONArray array = packArray.getJSONArray(0);
			// Loops over the id list as read at the start. Ids still offered are kept whatever
			// their dataType.
			for(int i = 0; i < array.length(); i++) {
				String id = array.optString(i);
				if(JsonArrayUtils.indexOf(id, offeredIds) >= 0) {
					continue;
				}
				
				// find position
				int iPos = JsonArrayUtils.indexOf(id, campArray);
				// The item for id slot iPos sits at element iPos + 1. Example: with ids [a, b] and
				// a no longer offered, iPos is 0, the item is element 1, and removing both leaves
				// [[b], itemB].
				JSONObject app = packArray.getJSONObject(iPos + 1);
				// Only dataType 0 and 1 entries are dropped. Other types stay recorded even when
				// no longer offered.
				if (app.getInt("dataType") == 0 || app.getInt("dataType") == 1) {
					campArray = JsonArrayUtils.removeAt(iPos,
							campArray);
					// The shortened id list replaces element 0 before the item is removed, so
					// index iPos + 1 still points at the matching item.
					packArray.put(0, campArray);
					packArray = JsonArrayUtils.removeAt(iPos + 1,
							packArray);
				}
			}
			
			// drop tracked campaigns that are no longer offered
			prefs.setSavedData(packArray.toString());
		}
	}

	/**
	 * Appends id to the saved id list and, as the matching element, a trimmed copy of item with
	 * zero usage. The copy is parsed from item's text, so the displayed item keeps all its keys.
	 * Any failure leaves saved data as it was, since the write is the last step.
	 */
	private void addNewApp(JSONObject item, String id){

		try{
			// Processed item will be added in saved data -- start
			JSONObject itemClone = new JSONObject(item.toString());
			
			JSONArray packArray = new JSONArray(prefs.getSavedData());
			JSONArray campaignArray;
			
			if(packArray.length() > 0){
				campaignArray = packArray.getJSONArray(0);
			} else { 
				campaignArray = new JSONArray();
				packArray.put(campaignArray);
			} 
			
			// An id already in the id list is not added again.
			if (JsonArrayUtils.indexOf(id, campaignArray) < 0) {
				campaignArray.put(id);
				// A new campaign starts with data and last_data_count at 0. submitUsage later
				// divides data by 1024 * 1000 when uploading.
				itemClone.put("data", 0);
				itemClone.put("last_data_count", 0);
				itemClone.put("isApp", 0);
				
				// Remove unnecessary data
				itemClone.remove("imageUrl");
				itemClone.remove("data_size");
				itemClone.remove("start_data");
				itemClone.remove("start_camp");

				packArray.put(itemClone);
			}
			// Written even when the id was already present. The record is then rewritten
			// unchanged, or with an id list newly added at element 0.
			prefs.setSavedData(packArray.toString());
			
		} catch(Exception e){

		}
		//-- end
	}
	
	/**
	 * Posts usage for stored items of dataType 0 and 1, encrypted with keys cut from the two
	 * tokens. A reply with status 1 resets those items' data to 0 and drops the ones marked isApp
	 * 1. When refreshDeals is set, loadDeals runs after any reply that arrives while the fragment
	 * still has an activity.
	 */
	private void submitUsage(final boolean refreshDeals) {

		// The encryptor keys are the first 16 characters of each token, so a shorter token would
		// make substring throw. In that case nothing is uploaded or reloaded.
		if (prefs.getAuthToken().length() < 16 || prefs.getAccessToken().length() < 16) {
			return;
		}
		
		ApiClient apiClient = ApiClient.getInstance(getActivity());
		
		DataEncryptor encryptor = new DataEncryptor(
				prefs.getAuthToken().substring(0, 16),
				prefs.getAccessToken().substring(0, 16));
		
		String data = "";
		try {
			JSONArray packArray = new JSONArray(prefs.getSavedData());
			JSONArray dataArray = new JSONArray();
			Logger.log("Devon===" + packArray.toString());
			
			// Element 0 is the id list, so only the items are uploaded. They are parsed from the
			// stored string, so reformatting data here does not change the saved copy.
			if (packArray.length() > 0) {
				packArray = JsonArrayUtils.removeAt(0, packArray);
			} 

			for (int i = 0; i < packArray.length(); i++) {
				JSONObject item = packArray.getJSONObject(i);

				// getInt throws when an item has no dataType. That exception reaches the catch
				// below before serialisation, so data is posted as the empty string.
				if (item.getInt("dataType") == 0 || item.getInt("dataType") == 1) {
					// data is divided by 1024 * 1000 and formatted to at most two decimals.
					// Example: 1536000 gives 1.5, and 2048000 gives 2.
					float data_size = (item.optLong("data", 0)) / (1024 * 1000f);
					item.put("data", new DecimalFormat("##.##").format(data_size));
					dataArray.put(item);
				}
			}

			data = dataArray.toString().trim();
			Logger.log("Devon===" + data);
			data = encryptor.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("auth_token", prefs.getAuthToken());
		params.put("token", prefs.getAccessToken());
		params.put("userId", prefs.getUserId());
		params.put("rArraydata", data.trim());
		apiClient.post(prefs.getBaseUrl() + prefs.getSendDataUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (getActivity() != null) {
							if (response != null) {
								try {
									JSONObject object = new JSONObject(response);
									String status = object.getString("status");
									if (status.equals("1")) {

										try {
											// The record is read again when the reply arrives
											// rather than reusing the uploaded snapshot.
											JSONArray packArray = new JSONArray(
													prefs.getSavedData());
											JSONArray saveArray = new JSONArray();

											JSONArray campArray = new JSONArray();
											if (packArray.length() > 0) {
												campArray = packArray
														.getJSONArray(0);
												saveArray.put(campArray);
											}

											for (int i = 1; i < packArray
													.length(); i++) {
												JSONObject item = packArray
														.getJSONObject(i);

												// optString turns a numeric dataType into text, so
												// both 0 and "0" match.
												if (item.optString("dataType")
														.equals("0")
														|| item.optString(
																"dataType")
																.equals("1")) {
													// Usage is reset after an accepted upload, so data
													// starts again from 0.
													item.put("data", 0);
													if (item.optInt("isApp") == 1) {
														// The item is left out and its id (slot i - 1 of
														// the stored id list) dropped from the new list.
														campArray = JsonArrayUtils
																.removeAt(
																		JsonArrayUtils.indexOf(packArray.getJSONArray(0).optString(i - 1), campArray),
																		campArray);
														saveArray.put(
																0,
																campArray);

													} else {
														saveArray.put(item);
													}
												} else {

													saveArray.put(item);
												}
											}
											prefs.setSavedData(saveArray
													.toString());
										} catch (Exception eee) {

										}
										
									} else if (status.equals("2")) {
										DialogUtils.showSessionExpired(getActivity());
									}
								} catch (Exception e) {
									Logger.logError(e.getMessage());
								}

							} else {
								DialogUtils.showNoInternet(getActivity());
							}
							((MainFragmentActivity) getActivity()).hideProgressDialog();
							// The reload follows the reply whether it succeeded, failed or was
							// null, so the list is read after any reset above.
							if(refreshDeals){
								loadDeals();
							}
						}
					}
				});
	}

	/**
	 * Fetches the offered campaigns and shows all of them, each flagged with isInstalledCheck. It
	 * then aligns the saved record: a tracked id whose campaign now has start_camp 0 is dropped if
	 * its dataType is 0 or 1, and an untracked one with start_camp 1 is added. syncAppList then
	 * drops tracked ids that are no longer offered.
	 */
	private void loadDeals() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		ApiClient apiClient = ApiClient.getInstance(getActivity());
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("auth_token", prefs.getAuthToken());
		params.put("token", prefs.getAccessToken());
		params.put("userId", prefs.getUserId());
		apiClient.post(prefs.getBaseUrl() + prefs.getFreeDataUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (getActivity() != null) {
							if (response != null) {
								try {
									JSONObject object = new JSONObject(response);
									String status = object.getString("status");
									if (status.equals("1")) {
										JSONArray responseArray = object.getJSONArray("response");
										// Cleared in place because the adapter holds this same
										// list.
										deals.removeAll(deals);
										JSONArray packArray = new JSONArray(prefs.getSavedData());
										JSONArray campArray = new JSONArray();
										
										if(packArray.length() > 0) {
											campArray = packArray.getJSONArray(0);
										} else {
											campArray = new JSONArray();
											packArray.put(campArray);
										}
										
										int iPos = -1;
										for (int i = 0; i < responseArray.length(); i++) {
											JSONObject app = responseArray.getJSONObject(i);
											if (NetworkUtils.isPackageInstalled(app.getString("packageName"), getActivity())) {
												app.put("isInstalledCheck", true);
												deals.add(app);
											} else {
												app.put("isInstalledCheck", false);
												deals.add(app);
											}

											String id = app.getString("campaignKey");
											if(JsonArrayUtils.indexOf(id, campArray) >= 0) {
												// it means this app is already part of our processing
												if(app.optInt("start_camp") == 0) {
													// If this is inactive campaign then remove it from our processing queue
													iPos = JsonArrayUtils.indexOf(id, campArray);
													// app now refers to the stored item, not the
													// response entry, which is already in deals. This
													// lookup only reads its dataType.
													app = packArray.getJSONObject(iPos + 1);
													if (app.getInt("dataType") == 0 || app.getInt("dataType") == 1) {
														campArray = JsonArrayUtils.removeAt(iPos,campArray);
														packArray.put(0, campArray);
														packArray = JsonArrayUtils.removeAt(iPos + 1,packArray);
														// Saved at once, so the change persists even if a
														// later entry throws and ends the loop.
														prefs.setSavedData(packArray.toString());
													}
												}
											}else {
												if (app.optInt("start_camp") == 1) {
													// addNewApp reads and writes saved data on its own,
													// so the local copy is read again after it.
													addNewApp(app, id);
													packArray = new JSONArray(prefs.getSavedData());
													campArray = packArray.getJSONArray(0);
												}
											}
										}
										
										// Runs after the loop, so campaigns dropped or added above
										// are already in the saved record it reads.
										syncAppList(responseArray);
										
										// Every response entry is added whether installed or not,
										// so the empty message shows only for an empty response
										// array.
										if(deals.size() == 0){
											messageCard.setVisibility(View.VISIBLE);
											messageText.setText("Your device do not contain applications on which we are providing free data. Please visit 'NEW' tab to get those application installed.");
											dealsList.setVisibility(View.GONE);
										}else{
											messageCard.setVisibility(View.GONE);
											dealsList.setVisibility(View.VISIBLE);
										}
										
										adapter.notifyDataSetChanged();
										
									} else if (status.equals("2")) {
										DialogUtils.showSessionExpired(getActivity());
									}else{
										// Any status other than 1 and 2 shows the server's message
										// both in a dialog and in place of the list.
										DialogUtils.showMessage(getActivity(), object.optString("message"), true);
										messageCard.setVisibility(View.VISIBLE);
										messageText.setText(object.optString("message"));
										dealsList.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									Logger.logError(e.getMessage());
								}

							} else {
								DialogUtils.showNoInternet(getActivity());
							}
							((MainFragmentActivity) getActivity()).hideProgressDialog();
						}
					}
				});
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// This can be called before onCreateView, when adapter is still null; onCreateView then
		// loads the list.
		if (adapter != null && menuVisible) {
			if(needsRefresh){
				needsRefresh = false;
				submitUsage(true);
			} else{
				loadDeals();
			}
			
			FrontPageFragment fragmentParent = ((FrontPageFragment) getParentFragment());
			// homeFragment is null until the pager has created the offers page.
			if (fragmentParent != null && fragmentParent.homeFragment != null) {
				fragmentParent.homeFragment.otherOffersText
						.setVisibility(View.GONE);
			}
			// Redraws with the current list right away. The reload started above updates it again
			// when its reply arrives.
			adapter.notifyDataSetChanged();
			if(NetworkUtils.isConnected(getActivity())){
				// Shown once per view creation, only while connected other than through mobile
				// data. When offline, viewCreated stays true.
				if(NetworkUtils.connectionType != ConnectivityManager.TYPE_MOBILE && viewCreated){
					viewCreated = false;
					// showHtmlMessage returns the dialog, a confirm button and a cancel button at
					// indexes 0, 1 and 2, as the casts below expect.
					ArrayList<Object> items = DialogUtils.showHtmlMessage(getActivity(), "You are currently not connected to the mobile data. Click Setting button to turn it on.");
					final Dialog dialog = (Dialog) items.get(0);
					final TextView settingButton = (TextView) items.get(1);
					final TextView cancelButton = (TextView) items.get(2);
					cancelButton.setVisibility(View.VISIBLE);
					settingButton.setText("Settings");
					settingButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
					});
					cancelButton.setText("Cancel");
					cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	}

	class DealsAdapter extends RecyclerView.Adapter {

		ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		/**
		 * Highest position animated in the current downward pass. It starts at 0, so the first
		 * card never gets the entry animation.
		 */
		int lastPosition = 0;

		public DealsAdapter(ArrayList<JSONObject> items) {
			this.items = items;
		}

		/**
		 * Animates a card only when it is past lastPosition. Example: binding 0, 1 and 2 animates
		 * 1 and 2. Scrolling back to 1 sets lastPosition to 1 without animating, and binding 2
		 * again animates it.
		 */
		private void animateEntry(View viewToAnimate, int position) {
			if (position > lastPosition) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.scale_in);
				animation.setDuration(400);
				viewToAnimate.startAnimation(animation);
				lastPosition = position;
			} else if (position < lastPosition) {
				lastPosition = position;
			}
		}

		public DealsViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.custom_free_data, viewGroup, false);
			return new DealsViewHolder(view);
		}

		class DealsViewHolder extends RecyclerView.ViewHolder {

			CardView card;
			TextView descriptionText, nameText, installText, rewardText;
			ImageView icon, triangleIcon;
			ProgressBar progressBar;
			RelativeLayout installLayout;

			public DealsViewHolder(View itemView) {
				super(itemView);
				card = (CardView) itemView.findViewById(R.id.parentCV);
				icon = (ImageView) itemView.findViewById(R.id.appIconIV);
				descriptionText = (TextView) itemView
						.findViewById(R.id.appDescTV);
				rewardText = (TextView) itemView.findViewById(R.id.rewardData);
				nameText = (TextView) itemView.findViewById(R.id.appNameTV);
				progressBar = (ProgressBar) itemView
						.findViewById(R.id.dataProgress);
				installText = (TextView) itemView.findViewById(R.id.installTV);
				installLayout = (RelativeLayout) itemView
						.findViewById(R.id.installRL);
				triangleIcon = (ImageView) itemView
						.findViewById(R.id.triangleIV);
			}
		}

		/**
		 * Holds the last offer dialog shown, so the confirm listener can dismiss it.
		 */
		private CustomDialog dialog;

		/**
		 * Chooses one of three layouts. A not-installed app shows the install prompt, an installed
		 * one with start_camp 1 shows progress, and any other installed one shows the reward text.
		 * The click listener makes the same choice for its action.
		 */
		public void bindItem(DealsViewHolder dealsViewHolder, int pos) {

			animateEntry(dealsViewHolder.card, pos);

			final JSONObject item = items.get(pos);
			// data_size is shown as text with MB appended, so a missing value shows only MB.
			final String dataText = item.optString("data_size") + "MB";

			dealsViewHolder.nameText.setText(item.optString("appName").trim());
			dealsViewHolder.rewardText.setText("Get " + dataText);

			if (item.optBoolean("isInstalledCheck")) {
				dealsViewHolder.installLayout.setVisibility(View.GONE);
				dealsViewHolder.triangleIcon.setVisibility(View.VISIBLE);

				if (item.optInt("start_camp") == 1) {

					dealsViewHolder.progressBar.setVisibility(View.VISIBLE);
					dealsViewHolder.rewardText.setVisibility(View.INVISIBLE);

					// optDouble gives NaN for a missing use_data, which shows as NaN in the text
					// and as 0 progress.
					double usedData = item.optDouble("use_data");
					dealsViewHolder.descriptionText.setText(usedData + "MB of "
							+ dataText + " added");
					// Percentage of data_size used, in double arithmetic. Example: use_data 25 of
					// data_size 100 gives 25. A data_size of 0 gives infinity rather than an
					// exception, and the cast turns it into Integer.MAX_VALUE.
					int progress = (int) ((usedData / item
							.optInt("data_size")) * 100);
					dealsViewHolder.progressBar.setProgress(progress);
				} else {
					dealsViewHolder.progressBar.setVisibility(View.INVISIBLE);
					dealsViewHolder.rewardText.setVisibility(View.VISIBLE);
					dealsViewHolder.descriptionText.setText("Use " + dataText
							+ " & Get " + dataText + " back");
				}
			} else {
				dealsViewHolder.installLayout.setVisibility(View.VISIBLE);
				dealsViewHolder.triangleIcon.setVisibility(View.GONE);
				dealsViewHolder.progressBar.setVisibility(View.INVISIBLE);
				dealsViewHolder.rewardText.setVisibility(View.VISIBLE);
				dealsViewHolder.descriptionText.setText("Install & use to get "
						+ dataText + " back");
			}

			// Glide is bound to the fragment, so the load follows its lifecycle. The placeholder
			// shows while loading and on error.
			Glide.with(DealsFragment3.this)
					.load(item.optString("imageUrl"))
					.placeholder(R.drawable.placeholder_medium)
					.error(R.drawable.placeholder_medium).diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(dealsViewHolder.icon);

			dealsViewHolder.card.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads the item captured at bind time, so a tap acts on the data from the
					// last bind.
					if (item.optBoolean("isInstalledCheck")) {
						if (item.optInt("start_camp") == 1) {
							if (NetworkUtils.isConnected(getActivity())) {
								// dataType 0 starts tracking only on mobile data. dataType 1
								// or 2 starts it on any connection. dataType 0 on another type
								// leaves the flags unchanged.
								if (NetworkUtils.connectionType == ConnectivityManager.TYPE_MOBILE
										&& item.optInt("dataType") == 0) {
									DataUsageCalculatorService.pauseTracking = false;
									Intent intnt = new Intent(getActivity(),DataUsageCalculatorService.class);
									getActivity().startService(intnt);
								} else if (item.optInt("dataType") == 1	|| item.optInt("dataType") == 2){
									
									DataUsageCalculatorService.pauseTracking = false;
									
									if (NetworkUtils.connectionType != ConnectivityManager.TYPE_MOBILE) {
										DataUsageCalculatorService.trackMobileData = true;
									}

									Intent intnt = new Intent(getActivity(),DataUsageCalculatorService.class);
									getActivity().startService(intnt);
								}
							} else {
								DataUsageCalculatorService.pauseTracking = true;
							}

							// No launch intent when the app has gone since the list loaded, or has
							// no launcher activity.
							Intent launchIntent = getActivity()
									.getPackageManager()
									.getLaunchIntentForPackage(
											item.optString("packageName"));
							if (launchIntent != null)
								startActivity(launchIntent);

						} else {

							// Confirming dismisses the dialog and joins the campaign, which
							// launches the app on success.
							dialog = DialogUtils.showOfferDialog(
								getActivity(), item.optString("appName"),
								dataText, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										joinCampaign(item.optString("campaignKey"), item);
									}
								});
						}
					} else {

						// For an app that is not installed, opens the offer details for this
						// campaign key, marked active and with dataBack set.
						CampaignInfo campaignInfo = new CampaignInfo();
						campaignInfo.campaignKey = item.optString("campaignKey");
						campaignInfo.active = true;
						OfferDescFragment offerDescFragment = new OfferDescFragment();
						offerDescFragment.offer = campaignInfo;
						offerDescFragment.dataBack = true;
						((MainFragmentActivity) 
							getActivity())
							.showFragment(offerDescFragment, true);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int i) {
			return super.getItemId(i);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int pos) {
			// The cast holds because onCreateViewHolder only makes DealsViewHolder.
			bindItem((DealsViewHolder) holder, pos);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int i) {
			return inflateViewHolder(viewGroup, i);
		}
	}

}
