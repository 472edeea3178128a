/*
 * Shows the user's earnings overview. onCreateView inflates the layout hidden, applies fonts and
 * starts GetUserData, whose reply is parsed into the shared Data store; setData then draws those
 * figures and reveals the view. Tapping the balance or referral panel starts DownloadHistory or
 * ReferralsStatus; each posts the user id and two tokens to the server and opens a dialog with the
 * outcome, while other panels open fragments or the menu. On the first launch a welcome dialog
 * asks for a name and UpdateName sends it. GetUserData, DownloadHistory and ReferralsStatus show a
 * full-screen animated overlay through showLoader and remove it with hideLoader, and every task
 * adjusts MainFragmentActivity.requestsInFlight.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PaymentHistory;
import com.ralneno.theapp.utils.TextFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragment extends MojoFragment {

	/**
	 * Built in onCreateView from the activity; every task reads the user id, tokens and URLs from
	 * it, and setData reads its figures from it after parseUserData has run.
	 */
	private Data dataStore;
	private View view;
	/**
	 * Request body shared by GetUserData and UpdateName; each fills it on the main thread before
	 * its doInBackground reads it, so it must be set before execute starts the background work.
	 */
	private List<NameValuePair> params;
	/**
	 * Raw reply of GetUserData; set to null on failure so onPostExecute can tell a failed request
	 * from a received one.
	 */
	String userDataReply = new String();
	/**
	 * Raw reply written by UpdateName and DownloadHistory; DownloadHistory parses this field
	 * rather than its result argument.
	 */
	String reply = new String();
	private TextView tvCurrentMoney, tvTotalMoney, tvName, tvBalance, tvGoal,
			tvReferral, tvBalancetext, tvGoaltext, tvReferraltext2, tvoutOf,
			tvActRef, tvAvalaibleText;
	private ProgressBar pbProgress;
	private LinearLayout bal, llGoal;
	private LinearLayout ref;
	private ImageView ivLevelCircle, ivProfile, ivMenu;
	private String userName;
	/**
	 * Overlay state for showLoader and hideLoader: ll is the newest overlay, img its image and
	 * anim its running frame sequence; all three are null until showLoader first runs.
	 */
	ImageView img;
	LinearLayout ll;
	public AnimationsContainer.FramesSequenceAnimation anim;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dataStore = new Data(getActivity());
		// Kept hidden until setData fills it, so the empty layout is never seen while GetUserData
		// runs.
		view = inflater.inflate(R.layout.overview_layout, null);
		view.setVisibility(View.GONE);
		// Float.parseFloat throws NumberFormatException if the resource text is not a number,
		// which would abort view creation.
		String fontMult = getResources().getString(
				R.string.font_multiplier);
		dataStore.setFontMult(Float.parseFloat(fontMult));
		fontMult = getResources().getString(R.string.font_multiplier2);
		dataStore.setFontMult2(Float.parseFloat(fontMult));
		pbProgress = (ProgressBar) view.findViewById(R.id.progressBarToday);
		tvCurrentMoney = (TextView) view.findViewById(R.id.tvCurrentMoney);
		tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
		tvBalance = (TextView) view.findViewById(R.id.tvtotPayouts);
		tvGoal = (TextView) view.findViewById(R.id.tvGoal);
		tvReferral = (TextView) view.findViewById(R.id.tvReferral);
		tvBalancetext = (TextView) view.findViewById(R.id.tvBalancetext);
		tvGoaltext = (TextView) view.findViewById(R.id.tvGoaltext);
		tvReferraltext2 = (TextView) view.findViewById(R.id.tvreferraltext2);
		tvoutOf = (TextView) view.findViewById(R.id.tvoutOf);
		tvActRef = (TextView) view.findViewById(R.id.tvActiveRef);
		tvAvalaibleText = (TextView) view.findViewById(R.id.tvavailableText);
		ivMenu = (ImageView) view.findViewById(R.id.row_icon);
		ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
		llGoal = (LinearLayout) view.findViewById(R.id.llGoal);
		bal = (LinearLayout) view.findViewById(R.id.overview_bal);
		ref = (LinearLayout) view.findViewById(R.id.overview_ref);
		TextFont.ChangeMoneyFont(tvCurrentMoney, getActivity());
		TextFont.ChangeMoneyFont(tvTotalMoney, getActivity());
		TextFont.ChangeLowerFont(tvBalance, getActivity());
		TextFont.ChangeLowerFont(tvGoal, getActivity());
		TextFont.ChangeLowerFont(tvReferral, getActivity());
		TextFont.ChangeLowerFont2(tvBalancetext, getActivity());
		TextFont.ChangeLowerFont2(tvGoaltext, getActivity());
		TextFont.ChangeLowerFont2(tvReferraltext2, getActivity());
		TextFont.ChangeOutOfFont(tvoutOf, getActivity());
		TextFont.ChangeOutOfFont(tvAvalaibleText, getActivity());
		TextFont.ChangeLowerTextFont(tvActRef, getActivity());

		tvName = (TextView) view.findViewById(R.id.tvOvName);
		tvName.setText(dataStore.getUserName());
		// Profile picture options: clear the view before loading, cache on disk, scale exactly,
		// use 16-bit RGB_565 bitmaps, honour EXIF orientation and fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();

		// execute runs onPreExecute right here on the main thread, so params and the loader
		// overlay exist before onCreateView returns.
		new GetUserData().execute();
		ivLevelCircle = (ImageView) view.findViewById(R.id.ivLev);

		bal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Block repeated taps for three seconds
				bal.setEnabled(false);
				// A disabled view fires no click, so this panel can start at most one
				// DownloadHistory every three seconds.
				bal.postDelayed(new Runnable() {

					@Override
					public void run() {

						bal.setEnabled(true);

					}
				}, 3000);

				new DownloadHistory().execute();
			}

		});
		ref.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same three-second lock as the balance panel, here guarding ReferralsStatus.
				ref.setEnabled(false);
				ref.postDelayed(new Runnable() {

					@Override
					public void run() {

						ref.setEnabled(true);

					}
				}, 3000);

				new ReferralsStatus().execute();

			}
		});
		llGoal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainFragmentActivity) getActivity())
						.showFragment(new PayoutGiftFragment(), true);

			}
		});
		ivProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainFragmentActivity) getActivity())
						.showFragment(new ProfileFragment(), true);
			}
		});
		ivMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((BaseActivity) getActivity()).toggle();
			}
		});
		LinearLayout llTasks = (LinearLayout) view.findViewById(R.id.llTasks);
		llTasks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isTaskReady is a flag on the hosting activity; until it is true the tasks screen
				// stays closed and a toast asks the user to retry.
				if (((MainFragmentActivity) getActivity()).isTaskReady) {
					((MainFragmentActivity) getActivity())
							.showFragment(new HomeFragment(), true);
				} else {
					Toast.makeText(getActivity(),
							"Loading Tasks. Please try again.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// The flag is cleared before the dialog opens, so the name prompt appears once per
		// activity instance even if this fragment's view is created again.
		if (((MainFragmentActivity) getActivity()).isFirstTime) {
			((MainFragmentActivity) getActivity()).isFirstTime = false;
			changeName();
		}

		return view;
	}

	/**
	 * Reuses the custom_alert layout as a one-field name prompt: the new-password row and the
	 * cancel button are hidden, and the old-password field holds the name, prefilled with the
	 * stored one.
	 */
	private void changeName() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_alert);

		TextView tvtitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		tvtitle.setText("Welcome");
		TextView tvnewpass = (TextView) dialog.findViewById(R.id.tvnewpass);
		tvnewpass.setVisibility(View.GONE);
		EditText etnewPass = (EditText) dialog.findViewById(R.id.etnewPass);
		etnewPass.setVisibility(View.GONE);
		TextView tvoldpass = (TextView) dialog.findViewById(R.id.tvoldpass);
		tvoldpass.setText("Add your Name");
		final EditText etOld = (EditText) dialog.findViewById(R.id.etoldPass);
		// Plain text input, since this field is reused for a name.
		etOld.setInputType(InputType.TYPE_CLASS_TEXT);
		etOld.setText(dataStore.getUserName());
		Button btChange = (Button) dialog.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setVisibility(View.GONE);

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; a name made only of spaces passes and
				// is sent.
				if (etOld.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter a valid name.", Toast.LENGTH_LONG)
							.show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", dataStore
							.getUserId()));
					params.add(new BasicNameValuePair("userName", etOld
							.getText().toString()));
					params.add(new BasicNameValuePair("token", dataStore
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", dataStore
							.getAuthToken()));
					// userName keeps the typed value so onPostExecute can store it locally, but
					// only after the server reports status 1.
					userName = etOld.getText().toString();
					new UpdateName().execute();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
		// With no cancel button and no back cancel, the dialog closes only through a valid submit.
		dialog.setCancelable(false);
	}

	/**
	 * Posts the new name to the update-name endpoint and reports the outcome in a toast; unlike
	 * the other tasks it shows no loader overlay.
	 */
	private class UpdateName extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// requestsInFlight counts requests. Each task raises it in onPreExecute and lowers it at
			// the end of onPostExecute on every path.
			MainFragmentActivity.requestsInFlight++;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null when the request fails; the catch discards the cause, and onPostExecute
			// treats null as no connection.
			String result = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(dataStore.getBASE_URL()
						+ dataStore.getUPDATE_NAME_URL());
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				reply = EntityUtils.toString(httpEntity);
				result = reply;

			} catch (Exception e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Starting from an empty object lets a non-JSON reply still reach optString: the
				// reply "oops" gives an empty status and an empty message, so the name is not
				// saved and an empty toast is shown.
				JSONObject obj = new JSONObject();
				try {
					obj = new JSONObject(result);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String status = obj.optString("status");
				dataStore.setMessage(obj.optString("message"));
				// Status 2 ends the session through handleExpiredSession; status 1 saves and shows
				// the new name; every status other than 2 gets the server message as a toast.
				if (status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					if (status.equals("1")) {
						dataStore.setUserName(userName);
						tvName.setText(dataStore.getUserName());
					}
					Toast.makeText(getActivity(), dataStore.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Any exception from the no-connection dialog is printed and ignored, so the
				// counter below is still decremented.
				try {

					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	/**
	 * Adds a full-screen overlay straight to the activity's content view, above all fragments, and
	 * starts the splash frame animation in it. An earlier overlay is only hidden, not removed, so
	 * each call adds one more view to the activity.
	 */
	void showLoader() {
		if (ll != null) {
			ll.setVisibility(View.GONE);
		}
		ll = new LinearLayout(getActivity());
		LayoutParams llParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		llParams.gravity = Gravity.CENTER;
		img = new ImageView(getActivity());
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imgParams.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		ll.addView(img,imgParams);
		getActivity().addContentView(ll, llParams);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	/**
	 * Stops the newest animation and hides the newest overlay; it throws NullPointerException if
	 * showLoader has never run.
	 */
	void hideLoader() {
		anim.stop();
		ll.setVisibility(View.GONE);
	}

	/**
	 * Draws the figures held in the store after GetUserData and makes the view visible.
	 */
	private void setData() {
		view.setVisibility(View.VISIBLE);
		tvCurrentMoney.setText(dataStore.getRewards() + "");
		// Levels 1 to 3 set the ring drawable and a level circle; any other level leaves both as
		// the layout defines them.
		switch (dataStore.getLevel_id()) {
		case 1:
			pbProgress
					.setProgressDrawable(getResources().getDrawable(
							R.drawable.ring));
			ivLevelCircle
					.setImageResource(R.drawable.level_circle1);
			break;
		case 2:
			pbProgress
					.setProgressDrawable(getResources().getDrawable(
							R.drawable.ring));
			ivLevelCircle
					.setImageResource(R.drawable.level_circle2);
			break;
		case 3:
			pbProgress
					.setProgressDrawable(getResources().getDrawable(
							R.drawable.ring));
			ivLevelCircle
					.setImageResource(R.drawable.level_circle3);
			break;
		}

		tvBalance.setText(dataStore.getRewards() + "");
		tvGoal.setText(dataStore.getGoalReward() + "");
		tvActRef.setText(this.dataStore.getACTIVE_REFERRALS()
				+ dataStore.getActive_referrals());
		// Shown total is total rewards minus deducted rewards, floored at zero: a total of 120
		// with 150 deducted gives -30, shown as "0"; 200 with 50 deducted shows 150.
		int calculatedVal = (dataStore.getTotalRewards() - dataStore
				.getDeductTotalReward());
		tvTotalMoney.setText(calculatedVal < 0 ? "0" : calculatedVal + "");
		tvReferral.setText(dataStore.getReferralIncome() + "");
		System.out.println("pending====" + dataStore.getPendingBalance());
		// The ring fills as current rewards over total rewards, so 40 of 100 draws 40 %; it uses
		// the raw total, not the floored figure shown above.
		pbProgress.setMax(dataStore.getTotalRewards());
		pbProgress.setProgress(dataStore.getRewards());
	}

	/**
	 * Fetches the user's goal data, parses it with MyJsonParser, then either draws it or hands off
	 * to session expiry.
	 */
	private class GetUserData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			MainFragmentActivity.requestsInFlight++;
			super.onPreExecute();
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", dataStore
					.getUserId()));
			params.add(new BasicNameValuePair("token", dataStore
					.getAccessToken()));
			params.add(new BasicNameValuePair("auth_token", dataStore
					.getAuthToken()));

			// The overlay covers the screen while the view itself is still GONE.
			showLoader();
		}

		@Override
		protected Void doInBackground(Void... params1) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL()
						+ dataStore.getUSER_GOAL_DATA_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				userDataReply = EntityUtils.toString(entity);
				System.out.println("USER DATA!!!!!!! " + userDataReply);
			} catch (Exception e) {
				// No reply: onPostExecute shows the no-connection dialog instead of parsing an
				// earlier or empty one.
				userDataReply = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MyJsonParser jp = new MyJsonParser();
			if (userDataReply != null) {
				// If the fragment is detached the reply is dropped unparsed, but the loader is
				// still hidden below.
				if (getActivity() != null) {
					jp.parseUserData(userDataReply, getActivity());

					// status is read from the parser after parseUserData; 2 means the session
					// expired, and any other value draws the data.
					if (jp.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						setData();
					}
				}
				hideLoader();
			} else {
				hideLoader();
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	public class PayHistAdapter extends ArrayAdapter<PaymentHistory> {

		ArrayList<PaymentHistory> ph;

		public PayHistAdapter(Context context, ArrayList<PaymentHistory> ph) {
			super(context, R.layout.pay_hist_row, ph);
			this.ph = ph;

		}

		/**
		 * Builds a fresh row for every position, without reusing convertView, and fills mode,
		 * amount and date from the entry at that index in ph.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(getContext());
			View view = li.inflate(R.layout.pay_hist_row, null);
			TextView pay_mode = (TextView) view.findViewById(R.id.tvMode);
			TextView pay_amount = (TextView) view.findViewById(R.id.tvAmount);
			TextView pay_date = (TextView) view.findViewById(R.id.tvDate);
			pay_amount.setText(ph.get(position).getPay_point());
			pay_mode.setText(ph.get(position).getPay_mode());
			pay_date.setText(ph.get(position).getPay_date());
			return view;

		}
	}

	/**
	 * Fetches the completed-task history and, after parseHistoryDetails runs, lists the static
	 * Data.earnHist in a dialog.
	 */
	private class DownloadHistory extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						(dataStore.getBASE_URL() + dataStore
								.getCAMP_HIST_URL()));
				// A local list, so this task never touches the shared params field.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", dataStore
						.getUserId()));
				params.add(new BasicNameValuePair("token", dataStore
						.getAccessToken()));
				params.add(new BasicNameValuePair("auth_token", dataStore
						.getAuthToken()));
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				reply = EntityUtils.toString(httpEntity);
				result = reply;

			} catch (Exception e) {

			}
			return result;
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
				MyJsonParser jsonparse = new MyJsonParser();
				if (getActivity() != null) {
					// Parses the reply field, which doInBackground set to the same text it
					// returned.
					jsonparse.parseHistoryDetails(reply, getActivity());

					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_list);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					TextView tvTitle = (TextView) dialog
							.findViewById(R.id.dialogTitle);
					tvTitle.setText("Completed Tasks");

					final ListView lv = (ListView) dialog.findViewById(R.id.lv);

					// List takes 60% of the screen height
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) (getActivity().getResources()
									.getDisplayMetrics().heightPixels * 0.6));
					lv.setLayoutParams(params);
					// Reverses the shared static list in place, so the flipped order is seen by
					// every reader of Data.earnHist, not just this dialog.
					Collections.reverse(Data.earnHist);
					TextView view = (TextView) dialog
							.findViewById(R.id.tvError);
					// An empty list hides the ListView and shows "No data found." instead; the
					// adapter is attached either way.
					if (Data.earnHist.size() > 0) {
						view.setVisibility(View.GONE);

					} else {
						System.out.println("Visible got it.");
						view.setVisibility(View.VISIBLE);
						view.setText("No data found.");
						lv.setVisibility(View.GONE);
					}

					PayHistAdapter payHistAdapter = new PayHistAdapter(
							getActivity(), Data.earnHist);
					lv.setAdapter(payHistAdapter);
					Button btOK = (Button) dialog.findViewById(R.id.okButton);
					btOK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
					dialog.show();

				}
			}
			// Runs on both the failure and the success path, after any dialog has been shown.
			hideLoader();
			MainFragmentActivity.requestsInFlight--;

		}

	}

	/**
	 * Posts the user id and tokens to the fixed referralDetails.json path under the base URL, then
	 * opens the share dialog or handles session expiry.
	 */
	class ReferralsStatus extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {

				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

				param.add(new BasicNameValuePair("userId", dataStore
						.getUserId()));
				param.add(new BasicNameValuePair("token", dataStore
						.getAccessToken()));
				param.add(new BasicNameValuePair("auth_token", dataStore
						.getAuthToken()));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(dataStore.getBASE_URL()
						+ "mojo/referralDetails.json");
				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyJsonParser jp = new MyJsonParser();
			if (result != null) {
				if (getActivity() != null) {
					jp.parseReferrals(result, getActivity());
					hideLoader();
					// Status 2 ends the session; status 1 opens the share dialog; any other status
					// opens it too and also toasts the message held in the store.
					if (jp.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else if (jp.status.equals("1")) {
						MojoDialogs.createShareDialog(getActivity());
					} else {
						MojoDialogs.createShareDialog(getActivity());
						Toast.makeText(getActivity(), dataStore.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				try {
					hideLoader();
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	/**
	 * Reloads the profile picture on every resume: hides the activity title, initialises the image
	 * loader with a default configuration and loads the stored image URL into ivProfile. An empty
	 * URL or a failed load shows the bundled profile_pic, while a null URL leaves the view
	 * untouched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideTitle();

		if (ivProfile != null && dataStore.getProfileImage() != null) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getActivity()));
			if (!dataStore.getProfileImage().equals("")) {
				imageLoader.displayImage(dataStore.getProfileImage(), ivProfile,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								ivProfile.setAdjustViewBounds(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								ivProfile.setImageResource(R.drawable.profile_pic);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
							}
						});
			} else
				ivProfile.setImageResource(R.drawable.profile_pic);
		}
	}

	@Override
	public void hideLoaderOnBack() {
		try {
			hideLoader();
		} catch (Exception e) {

		}
	}
}
