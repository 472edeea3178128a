/*
 * Shows one offer (an app to install or a link to open) and drives its task through statuses
 * stored in AppPrefs. onCreateView wires the views. onResume either reacts to a pending status or
 * renders the offer, and also refreshes it through fetchOfferDetails for retention or fetchDetails
 * offers. A tap on the install button, optionally after a confirmation dialog, reaches
 * startInstall. startInstall records the campaign in prefs, posts a "start" status, starts
 * MyService and opens the tracking link or the store page. On return, the "start" status lets the
 * user keep or cancel the task; cancelling stores "fail" and submitStatus posts it.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppGlobals;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferDescFragment extends BaseFragment {
	private TextView rewardView, amountView, descriptionView, rewardDescView,
			detailedInstructionView, appNameView, installButton;
	private ImageView appImageView;
	private LinearLayout daysOffersLayout, parentLayout;
	/**
	 * Sent with the start request as isDataback, "1" when true and "0" otherwise.
	 */
	public boolean dataBack = false;
	private AppPrefs prefs;
	/**
	 * Set when startInstall starts MyService; onResume stops the service through it, falling back
	 * to MyService.intent when it is null.
	 */
	public Intent serviceIntent = null;
	/**
	 * Built in onCreateView; it is the base instruction text, and fetchOfferDetails appends the
	 * retention details to it.
	 */
	private String instructionsHtml;
	/**
	 * Holds the most recent dialog this fragment opened, so onPause can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Assigned from outside the fragment; when it is null, onResume leaves the screen.
	 */
	public CampaignInfo offer;
	/**
	 * True when the stored currency code is "mojo" in any case, or is empty; it picks "N mojos"
	 * formatting over "CODE N".
	 */
	private boolean mojoCurrency;

	/**
	 * Appends one retention row to daysOffersLayout, followed by a 2-pixel gray divider. The row
	 * is split by weight, 70 for the title and 30 for the price.
	 */
	private void addDayRow(String day, String title, String price) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setWeightSum(100);
		layout.setBackgroundResource(R.drawable.gray_white_bg);
		// Padding reuses a text-size dimension, so the same value applies on all four sides.
		int padding = (int) getResources().getDimension(
				R.dimen.moj_text_size_medium_material);
		layout.setPadding(padding, padding, padding, padding);
		TextView tv = new TextView(getActivity());
		// A blank or whitespace-only title falls back to generated text, e.g. day "3" gives
		// "<try_app_for> 3 <days>".
		if (title.trim().length() == 0) {
			tv.setText(getString(R.string.try_app_for) + " " + day + " "
					+ getString(R.string.days));
		} else {
			tv.setText(title);
		}
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		TextView tv2 = new TextView(getActivity());
		// With code "USD" and price "5" this shows "USD 5"; in mojo mode it shows "5 <mojos>".
		tv2.setText(Html.fromHtml(mojoCurrency ? price + " "
				+ getString(R.string.mojos) : prefs.getCurrencyCode() + " "
				+ price));
		tv2.setTextColor(Color.BLACK);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		params.weight = 70;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		params2.weight = 30;
		layout.addView(tv, params);
		layout.addView(tv2, params2);
		// This empty view becomes the divider once it is added with a fixed height of 2.
		View view = new View(getActivity());
		view.setBackgroundResource(R.color.gray_b);
		daysOffersLayout.addView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		daysOffersLayout.addView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT, 2));

	}

	/**
	 * Called when user click on install button
	 */
	private void startInstall() {
		// Does nothing when no offer is set.
		if (offer != null) {
			// An app that is already installed gets only a dialog whose OK opens the front page;
			// nothing is tracked or posted.
			if (NetworkUtils.isAppInstalled(offer.packageName, getActivity())) {
				ArrayList<Object> list = DialogUtils
						.showHtmlMessage(getActivity(),
								getString(R.string.already_app_installed));
				dialog = (Dialog) list.get(0);
				TextView okButton = (TextView) list.get(1);
				okButton.setText(getString(R.string.ok));
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainFragmentActivity) getActivity()).showFragment(
								new FrontPageFragment(), false);

					}
				});
			} else {
				// The selected campaign is overwritten only when no tracking is running, so an
				// active task keeps its stored selection.
				if (!prefs.isTracking()) {
					prefs.setSelPackageName(offer.packageName);
					prefs.setSelPackageCat(offer.category);
					prefs.setSelPackageTime(offer.openDuration);
					prefs.setSelCampId(offer.campaignKey);
					// A reward that is not numeric throws NumberFormatException here, before any
					// request is sent.
					prefs.setSelCampReward(Float.parseFloat(offer.reward));
				}
				// Joins the user id, campaign key, current milliseconds and the clone number with
				// dashes, e.g. "u1-c9-123456-3". It becomes the click id substituted into the
				// tracking URL.
				String uniqueId = prefs.getUserId() + "-" + offer.campaignKey + "-"
						+ System.currentTimeMillis() + "-"
						+ getString(R.string.mojo_clone_number);

				prefs.setSelTrackingUrl(uniqueId);

				// Sets NetworkUtils.dataType, which is read into data_type below.
				NetworkUtils.detectDataType(getActivity());

				String deviceName = Build.MANUFACTURER;
				String deviceModel = Build.MODEL;
				String deviceId = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				// When the telephony device id is null, the secure ANDROID_ID is sent as imei
				// instead.
				String imei = deviceId == null ? Secure.getString(getActivity().getContentResolver(), Secure.ANDROID_ID) : deviceId;
				String location="";
				// Because location starts empty, it is always filled with the locale's country
				// code.
				if (location == null || location.length() == 0)
					location = getActivity().getResources().getConfiguration().locale.getCountry();
				// LinkedHashMap keeps the parameters in insertion order for the request.
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("deviceName", deviceName);
				params.put("deviceModel", deviceModel);
				params.put("imei", imei);
				params.put("userId", prefs.getUserId());
				params.put("campId", prefs.getSelCampId());
				params.put("location", location);
				params.put("status", "start");
				// Storing "start" is what makes onResume show the keep-or-cancel dialog when the
				// user comes back.
				prefs.setSelStatus("start");
				params.put("token", prefs.getAccessToken());
				params.put("auth_token", prefs.getAuthToken());
				params.put("data_type", "" + NetworkUtils.dataType);
				params.put("isDataback", dataBack ? "1" : "0");
				if (prefs.getSelTrackingUrl() != "") {
					params.put("uniqueId", prefs.getSelTrackingUrl());
				}
				// The response is ignored; the flow continues without waiting for this post.
				ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl()
						+ prefs.getRegisterDeviceUrl(), params,
						new ResponseCallback() {

					@Override
					public void onResponse(String response) {
					}
				});
				// A non-empty tracking URL is opened; otherwise the Play Store page for the
				// selected package is opened.
				if (offer.trackingUrl.length() > 0) {
					try {
						// Checking is set and MyService is started before the user leaves the app.
						// onResume later stops the service through serviceIntent or
						// MyService.intent.
						prefs.setChecking(true);
						serviceIntent = new Intent(getActivity(),
								MyService.class);
						getActivity().startService(serviceIntent);
						// Replaces {click_id} and [click_id] with the unique id and {google_aid}
						// with the advertising id. For example, "...?c={click_id}" becomes
						// "...?c=u1-c9-123456-3".
						String goalUrl = offer.trackingUrl.replace("{click_id}",
								prefs.getSelTrackingUrl()).replace("[click_id]",
										prefs.getSelTrackingUrl()).replace("{google_aid}", prefs.getGoogleAdvertisementId());
						
						Uri uri = Uri.parse(goalUrl);
						Map<String, String> params2 = new LinkedHashMap<String, String>();
						params2.put("url", goalUrl);
						params2.put("userID", prefs.getUserId());
						// The click event is recorded only when the analytics SDK has been
						// initialized.
						if(Countly.sharedInstance().isInitialized()) {
							Countly.sharedInstance().recordEvent(getString(R.string.app_name)+"-TaskClick", params2, 1);
						}
						Logger.log("?>>>>"+goalUrl+"=>>=>>="+prefs.getGoogleAdvertisementId());
						// When web_link is 1, the fragment is popped and the URL goes to an
						// external ACTION_VIEW intent; otherwise AppGlobals opens it.
						if (offer.webLink == 1) {
							getActivity().onBackPressed();
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							getActivity().startActivity(intent);
						} else {
							AppGlobals.getInstance(getActivity()).openUrl(goalUrl);
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(),
								getString(R.string.server_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					prefs.setChecking(true);
					serviceIntent = new Intent(getActivity(), MyService.class);
					getActivity().startService(serviceIntent);
					// Uses the package name stored in prefs, which may come from an earlier
					// selection if tracking was active.
					Uri uri = Uri.parse("market://details?id="
							+ prefs.getSelPackageName());
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Fetches the offer details from the server and shows them.
	 */
	private void fetchOfferDetails() {
		// The progress dialog is hidden at the end of the callback on every path, including
		// errors.
		if (getActivity() != null)
			((MainFragmentActivity) getActivity()).showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		params.put("userId", prefs.getUserId());
		params.put("campId", offer.campaignKey);
		ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getAppDetailsUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						// A null or empty response shows the no-internet dialog instead.
						if (response != null && response.length() >= 1) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(response);
								String status = jsonObj.getString("status");
								// Status "2" means the session expired and "1" means success; any
								// other status only hides the progress dialog.
								if (status.equals("2")) {
									DialogUtils
											.showSessionExpired(getActivity());

								} else if (status.equals("1")) {
									// getString throws on a missing key, while optString returns
									// an empty string. A missing detailed_inst, retention or
									// app_install_data value, or a non-numeric category, ends up
									// in the catch with the views only partly updated.
									String otherTxt = jsonObj
											.getString("detailed_inst");
									String isRetention = jsonObj
											.getString("retention");
									offer.packageName = jsonObj
											.optString("packageName");
									offer.trackingUrl = jsonObj
											.optString("clientTrackingUrl");
									offer.category = Integer
											.parseInt(jsonObj
													.optString("category"));
									offer.campaignKey = jsonObj.optString("campaignKey");
									offer.playStoreUrl = jsonObj.optString("pSUrl");
									offer.shareText = jsonObj.optString("shareText");
									offer.retention = isRetention.equals("1");
									offer.retentionText = jsonObj.optString("retention_text");
									offer.dialogText = jsonObj.optString("dialogText");
									offer.appDesc = jsonObj.optString("appDesc");
									offer.totalReward = jsonObj.optString("totalReward");
									offer.appName = jsonObj.optString("appName");
									offer.imageUrl = jsonObj.optString("imageUrl");
									offer.reward = jsonObj.optString("reward");
									offer.fileSize = jsonObj.optString("fileSize")
											.trim();
									offer.webLink = jsonObj.optInt("web_link");
									offer.appInstallData = jsonObj
											.getString("app_install_data");
									offer.buttonText = jsonObj
											.optString("button_text");
									offer.finalButtonText = jsonObj
											.optString("final_button_text");

									// The retention block runs only when the detailed text is
									// non-empty and the offer is a retention offer. The
									// two-character sequence backslash-n becomes <br>.
									if (otherTxt.length() > 0
											&& offer.retention) {
										otherTxt = otherTxt.replace("\\n",
												"<br>");
										if (otherTxt.trim().length() > 0) {
											otherTxt = "<br><br><big><b>"
													+ getString(R.string.other_details)
													+ "</b></big><br><br>"
													+ otherTxt;
										}

										detailedInstructionView
												.setText(Html.fromHtml(instructionsHtml
														+ otherTxt));
										JSONArray jsonArray = jsonObj
												.getJSONArray("retention_data");

										// keep only the header row before adding the day rows
										if (daysOffersLayout.getChildCount() > 1) {
											View view = daysOffersLayout
													.getChildAt(0);
											daysOffersLayout.removeAllViews();
											daysOffersLayout.addView(view);
										}
										// Each retention_data entry must have day and mojo; text
										// is optional and an empty text falls back in addDayRow.
										for (int t = 0; t < jsonArray.length(); t++) {
											JSONObject jsonObject = jsonArray
													.getJSONObject(t);
											addDayRow(jsonObject
													.getString("day"),
													jsonObject.optString("text"),
													jsonObject
															.getString("mojo"));
										}
									} else {
										detailedInstructionView
												.setText(Html.fromHtml(instructionsHtml));
									}
									descriptionView.setText(offer.appDesc);
									appNameView.setText(offer.appName.trim());
									Glide
											.with(
													OfferDescFragment.this)
											.load(offer.imageUrl)
											.placeholder(R.drawable.mojologo_header)
											.into(appImageView);
									installButton.setText(Html
											.fromHtml(offer.finalButtonText));
									// This line appends a literal " Mojo", whereas the amount text
									// uses the mojos string resource.
									rewardView
											.setText(Html
													.fromHtml(mojoCurrency ? offer.reward
															+ " Mojo"
															: prefs.getCurrencyCode()
																	+ " "
																	+ offer.reward));
									// An app_install_data of "1" appends the file size, e.g.
									// "<earn> 2.5 <mojos> & 12MB".
									if (offer.appInstallData.equals("1")) {
										amountView
												.setText(Html
														.fromHtml(getString(R.string.earn)
																+ " "
																+ (mojoCurrency ? offer.totalReward
																		+ " "
																		+ getString(R.string.mojos)
																		: prefs.getCurrencyCode()
																				+ " "
																				+ offer.totalReward)
																+ " & "
																+ offer.fileSize));
									} else {
										amountView
												.setText(Html
														.fromHtml(getString(R.string.earn)
																+ " "
																+ (mojoCurrency ? offer.totalReward
																		+ " "
																		+ getString(R.string.mojos)
																		: prefs.getCurrencyCode()
																				+ " "
																				+ offer.totalReward)));
									}
								}
							} catch (Exception e) {
								// Parse errors are only printed; views not yet updated keep their
								// earlier contents.
								e.printStackTrace();
							}
						} else {
							DialogUtils.showNoInternet(getActivity());
						}
						if (getActivity() != null)
							((MainFragmentActivity) getActivity())
									.hideProgressDialog();
					}
				});
	}

	/**
	 * Posts the stored campaign's status and reward to the completed-task endpoint, then
	 * re-renders the offer or leaves when none is set.
	 */
	private void submitStatus() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("campId", prefs.getSelCampId());
		params.put("status", prefs.getSelStatus());
		params.put("reward", prefs.getSelCampReward() + "");
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		// Tracking and checking are cleared before the request and cleared again when a response
		// arrives.
		prefs.setTracking(false);
		prefs.setChecking(false);
		ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getCompletedTaskUrl(),
				params, new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// The status is cleared only for a non-null response. After a null
							// response the status stays (e.g. "fail"), so the next onResume shows
							// the in-review dialog.
							prefs.setSelStatus("");
							prefs.setTracking(false);
							prefs.setChecking(false);
						}
						((MainFragmentActivity) getActivity())
								.hideProgressDialog();
						if (offer == null) {
							getActivity().onBackPressed();
						} else {
							// An empty app name means details were never rendered, so they are
							// fetched; the fields below are set right away and overwritten when
							// the fetch returns.
							if (appNameView.getText().length() <= 0)
								fetchOfferDetails();
							detailedInstructionView
									.setText(Html.fromHtml(instructionsHtml));
							appNameView.setText(offer.appName.trim());
							Glide.with(OfferDescFragment.this)
									.load(offer.imageUrl)
									.placeholder(R.drawable.mojologo_header)
									.into(appImageView);

							rewardView
									.setText(Html
											.fromHtml(mojoCurrency ? offer.reward
													+ " "
													+ getString(R.string.mojos)
													: prefs.getCurrencyCode()
															+ " " + offer.reward));
							// Unlike onResume, the amount here is built from offer.reward.
							amountView
									.setText(Html
											.fromHtml(getString(R.string.earn)
													+ " "
													+ (mojoCurrency ? offer.reward
															+ " "
															+ getString(R.string.mojos)
															: prefs.getCurrencyCode()
																	+ " " + offer.reward)));

						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so layout params from the container are not applied.
		View view = inflater.inflate(R.layout.offer_desc_frag, null);
		((MainFragmentActivity) getActivity()).hideChrome();
		instructionsHtml = "1. Click the button to be redirected to download the app."
				+ "<br>2. Install and open the app."
				+ "<br>3. Return to <b>"
				+ getString(R.string.app_name)
				+ "</b> to get credit for installing the app.";
		((MainFragmentActivity) getActivity()).tabManager.refresh();
		prefs = new AppPrefs(getActivity());
		// An empty currency code also counts as mojo mode.
		mojoCurrency = prefs.getCurrencyCode().equalsIgnoreCase("mojo")
				|| prefs.getCurrencyCode().equals("");
		rewardView = (TextView) view.findViewById(R.id.appRewardTV);
		rewardDescView = (TextView) view.findViewById(R.id.appRewardDescTV);
		appImageView = (ImageView) view.findViewById(R.id.appImageIV);
		installButton = (TextView) view.findViewById(R.id.installTV);
		installButton.setOnClickListener(installClickListener);
		daysOffersLayout = (LinearLayout) view.findViewById(R.id.daysOffersLL);
		amountView = (TextView) view.findViewById(R.id.appAmountTV);
		appNameView = (TextView) view.findViewById(R.id.appNameTV);
		descriptionView = (TextView) view.findViewById(R.id.appDescTV);
		detailedInstructionView = (TextView) view
				.findViewById(R.id.detailedInstructionTV);
		parentLayout = (LinearLayout) view.findViewById(R.id.parentLL);
		detailedInstructionView.setText(Html.fromHtml(instructionsHtml));
		// Empties the shared static partner list.
		AppPrefs.partnerList.removeAll(AppPrefs.partnerList);
		// Pads the bottom of the parent layout by the action bar height.
		int height = ((MainFragmentActivity) getActivity())
				.getActionBarHeight();
		parentLayout.setPadding(0, 0, 0, height);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final Dialog alertdialog;
		((MainFragmentActivity) getActivity()).hideChrome();
		// A "start" status means the user came back during a task. OK stops the service but keeps
		// "start". Cancel stops it, stores "fail" and submits. The return skips rendering the
		// offer.
		if (prefs.getSelStatus().equals("start")) {
			ArrayList<Object> list = DialogUtils.showHtmlMessage(getActivity(),
					getString(R.string.complete_current_task));
			alertdialog = (Dialog) list.get(0);
			dialog = alertdialog;
			TextView okButton = (TextView) list.get(1);
			TextView noButton = (TextView) list.get(2);
			noButton.setText(getString(R.string.cancel_task));
			okButton.setText(getString(R.string.ok));
			noButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (serviceIntent != null) {
						getActivity().stopService(serviceIntent);
					} else if (MyService.intent != null) {
						getActivity().stopService(MyService.intent);
					}
					alertdialog.dismiss();
				}
			});
			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
					if (serviceIntent != null) {
						getActivity().stopService(serviceIntent);
					} else if (MyService.intent != null) {
						getActivity().stopService(MyService.intent);
					}
					prefs.setSelStatus("fail");
					submitStatus();
				}
			});
			return;
		} else if (prefs.getSelStatus().equals("complete")
				|| prefs.getSelStatus().equals("fail")) {
			ArrayList<Object> list = DialogUtils
					.showHtmlMessage(getActivity(),
							getString(R.string.task_completed_inreview));
			alertdialog = (Dialog) list.get(0);
			dialog = alertdialog;
			TextView okButton = (TextView) list.get(1);
			okButton.setText(getString(R.string.ok));
			alertdialog.setCancelable(false);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					prefs.setSelStatus("");
					if (getActivity().getSupportFragmentManager()
							.getBackStackEntryCount() > 0) {
						getActivity().onBackPressed();
					} else {
						((MainFragmentActivity) getActivity()).showFragment(
								new FrontPageFragment(), false);
					}
					alertdialog.dismiss();
				}
			});

		} else if (serviceIntent != null) {
			getActivity().stopService(serviceIntent);
			getActivity().onBackPressed();
			return;
		} else if (MyService.intent != null) {
			getActivity().stopService(MyService.intent);
			getActivity().onBackPressed();
			return;
		}
		// Without an offer the fragment goes back when the back stack has entries, or else opens
		// the front page.
		if (offer == null) {
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				getActivity().onBackPressed();
			} else {
				((MainFragmentActivity) getActivity()).showFragment(
						new FrontPageFragment(), false);
			}

		} else {
			// The current offer fields are rendered at once; the fetch overwrites them when its
			// response arrives.
			if (offer.retention || offer.fetchDetails) {
				fetchOfferDetails();
			}

			descriptionView.setText(offer.appDesc);
			appNameView.setText(offer.appName.trim());
			Glide.with(OfferDescFragment.this).load(offer.imageUrl)
					.placeholder(R.drawable.mojologo_header).into(appImageView);
			installButton.setText(Html.fromHtml(offer.finalButtonText));
			rewardView.setText(Html
					.fromHtml(mojoCurrency ? offer.reward + " Mojo" : prefs
							.getCurrencyCode() + " " + offer.reward));
			// Same formatting as in fetchOfferDetails: a file size is appended only when
			// app_install_data is "1".
			if (offer.appInstallData.equals("1")) {
				amountView.setText(Html
						.fromHtml(getString(R.string.earn)
								+ " "
								+ (mojoCurrency ? offer.totalReward + " "
										+ getString(R.string.mojos) : prefs
										.getCurrencyCode() + " " + offer.totalReward)
								+ " & " + offer.fileSize));
			} else {
				amountView.setText(Html
						.fromHtml(getString(R.string.earn)
								+ " "
								+ (mojoCurrency ? offer.totalReward + " "
										+ getString(R.string.mojos) : prefs
										.getCurrencyCode() + " " + offer.totalReward)));
			}

		}
	}

	/**
	 * With non-blank dialogText, the install starts only after OK in a confirmation dialog.
	 * Otherwise it starts only once the description has text, meaning offer details have been
	 * rendered.
	 */
	OnClickListener installClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			if (offer.dialogText != null && !offer.dialogText.trim().equals("")) {
				ArrayList<Object> list = DialogUtils
						.showHtmlMessage(getActivity(), offer.dialogText);
				final Dialog confirmDialog = (Dialog) list.get(0);
				TextView okButton = (TextView) list.get(1);
				TextView noButton = (TextView) list.get(2);
				noButton.setVisibility(View.VISIBLE);
				okButton.setText(R.string.ok);
				noButton.setText(R.string.cancel);
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startInstall();
						confirmDialog.dismiss();
					}
				});
				noButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();

					}
				});

			} else {
				if (descriptionView.getText().length() > 0) {
					// block repeated taps for a few seconds
					view.setEnabled(false);
					// Re-enables the button after 5000 ms.
					view.postDelayed(new Runnable() {
						public void run() {
							if (view != null)
								view.setEnabled(true);
						}
					}, 5000);
					((MainFragmentActivity) getActivity()).showProgressDialog();
					startInstall();
				}
			}

		}
	};
	String text = new String();

	@Override
	public void cleanup() {
		try {
			((MainFragmentActivity) getActivity()).hideProgressDialog();
		} catch (Exception e) {
		}

	}
}
