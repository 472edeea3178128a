/*
 * Shows the signed-in user's profile screen (name, level, referral count, earnings, payouts and
 * picture) and lets the user change account details, secure payouts, register payout details,
 * upload a picture and open task or payment history. Taps open dialogs; a confirmed dialog fills
 * the shared params list and starts an AsyncTask whose doInBackground posts a form to
 * data.getBASE_URL() plus an endpoint, and whose onPostExecute parses the reply, usually into the
 * Data object, then shows its message. Most tasks treat status "2" as an expired session and a
 * null reply as no connection, and pair a MainFragmentActivity.requestsInFlight increment in
 * onPreExecute with a decrement in onPostExecute. The root view stays hidden until the first
 * setData call, normally made when GetUserData, started from onCreateView, returns.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the profile's own buttons, so onClick below tells them apart by
 * comparing the tapped view with the stored fields; the info labels use separate anonymous
 * listeners instead.
 */
public class ProfileFragment extends MojoFragment implements OnClickListener {

	/**
	 * Static, so one reference is shared by every instance; it is only assigned and used in the
	 * logout handler, which opens the "Login" preferences and clears the stored email.
	 */
	private static SharedPreferences mAppPreferences;
	private static SharedPreferences.Editor mEditor;
	/**
	 * Filesystem path of the image to upload; onActivityResult sets it before starting
	 * UpdatePicture, whose background thread reads it in getBitmap and, when no scaled copy is
	 * produced, as the file to attach.
	 */
	String picPath = new String();
	/**
	 * Raw reply text of the last picture upload; doInBackground returns it as the task result.
	 */
	String pictureReply = new String();
	/**
	 * The loader overlay currently attached to the activity by showLoader; hideLoader hides it,
	 * and the next showLoader hides it again before building a new one.
	 */
	LinearLayout ll;
	/**
	 * Form fields for the next request, shared by most tasks: UI code or GetUserData.onPreExecute
	 * fills a fresh list right before execute, and doInBackground reads it on the worker thread.
	 * It must not be replaced by another request until that read has happened, or the earlier task
	 * posts the later fields.
	 */
	List<NameValuePair> params;
	/**
	 * Raw reply text written by UpdateAge, UpdateName, UpdatePassword, SecurePassword and
	 * DownloadHistory; UpdatePassword and DownloadHistory parse this field rather than their
	 * result argument, so it must still hold their own reply when onPostExecute runs.
	 */
	String reply = new String();
	/**
	 * Raw reply text shared by ForgotPW and GetUserData; both onPostExecute methods parse this
	 * field, not the result argument.
	 */
	String forgotReply = new String();
	/**
	 * Raw payout-history reply; DownloadPayoutHistory parses this field after checking that its
	 * result is non-null.
	 */
	String payoutHistory = new String();

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private View view;
	private ImageView ivProfile;
	/**
	 * New name typed in changeName, held until UpdateName receives status "1" and stores it in
	 * Data.
	 */
	private String userName;
	/**
	 * Age typed in changeAge, held until UpdateAge receives status "1" and stores it in Data.
	 */
	private String age;
	private TextView tvName;
	private TextView tvReg;
	private TextView tvRef1;
	private TextView tvLevel;
	private ImageView tvLogout;
	private ImageView tvSettings;
	private ImageView shareIV;
	private TextView tvRegl;
	private TextView tvRefl1;
	private TextView tvEarnLabel;
	private TextView tvtotalEarn;
	private TextView tvcurrentEarn;
	private TextView tvPendingEarn;
	private TextView tvtotalEarnL;
	private TextView tvcurrentEarnL;
	private TextView tvReferral;
	private TextView tvtotalPay;
	private TextView tvnumPay;
	private TextView tvtotalPayL;
	private TextView tvnumPayL;
	private TextView tvEarnHist;
	private TextView tvPayHist;
	/**
	 * Spinner over the profile picture; the picture upload and the image loader callbacks toggle
	 * it instead of the full-screen loader.
	 */
	private ProgressBar pBar;
	private TextView tvPayoutLabel;
	private TextView tvPayoutSetting;

	/**
	 * Set when a camera or gallery result starts an upload; the next onResume skips its profile
	 * image reload once and clears it, so the stored image is not redrawn over the upload that
	 * just began.
	 */
	private boolean isCameraResult;

	ImageView img;
	/**
	 * Frame animation of the current loader overlay; hideLoader stops it, so showLoader must have
	 * set it first.
	 */
	public AnimationsContainer.FramesSequenceAnimation anim;
	/**
	 * Holds the user's stored values and endpoint URLs; parsers write replies into it and setData
	 * reads from it. UpdateReferer replaces it with a new instance.
	 */
	private Data data;
	// paypal
	private String paypalEmailId;

	// mRupee
	private TableRow mRupeeTR;
	/**
	 * Views of the payout-mobile panel, bound once in mRupeeDialogView from profile_layout and
	 * reused each time that panel is opened.
	 */
	private TextView mobileTV;
	private TextView mobileNumTV;
	private EditText mobileNumET;
	private TextView otpTV;
	private EditText otp;
	private Button btOk;
	private Button btCancel;
	/**
	 * Two-step state of the payout-mobile panel: false asks for the mobile number and password,
	 * true asks for the OTP. A status "1" reply from PayOutmRupee sets it and only a successful
	 * OTP step clears it, so cancelling keeps the panel in its current step.
	 */
	private boolean isOtpSend;
	/**
	 * Mobile number captured at the first step; the OTP step posts this value, not the then hidden
	 * text field, and stores it in Data on success.
	 */
	private String mobileNum;

	/**
	 * Inflates the profile, binds and styles its views, and starts GetUserData; the root stays
	 * GONE until setData makes it visible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created first because the referral text, the listeners and GetUserData all read from it.
		data = new Data(getActivity());
		view = inflater.inflate(R.layout.profile_layout, null);
		view.setVisibility(View.GONE);

		tvName = (TextView) view.findViewById(R.id.tvName);
		tvReferral = (TextView) view.findViewById(R.id.tvReferral);
		tvReg = (TextView) view.findViewById(R.id.tvRegDate);
		tvRef1 = (TextView) view.findViewById(R.id.tvRef1);
		tvRegl = (TextView) view.findViewById(R.id.tvRegDatel);
		tvRefl1 = (TextView) view.findViewById(R.id.tvRefl1);
		tvPayoutSetting = (TextView) view.findViewById(R.id.tvPayoutSetting);
		tvEarnLabel = (TextView) view.findViewById(R.id.tvEarnLabel);
		tvtotalEarn = (TextView) view.findViewById(R.id.tvtotalEarn);
		tvcurrentEarn = (TextView) view.findViewById(R.id.tvcurrentEarn);
		tvPendingEarn = (TextView) view.findViewById(R.id.tvPendingEarn);
		tvtotalEarnL = (TextView) view.findViewById(R.id.tvtotalEarnL);
		tvcurrentEarnL = (TextView) view.findViewById(R.id.tvcurrentEarnL);
		tvtotalPay = (TextView) view.findViewById(R.id.tvTotalPayout);
		tvnumPay = (TextView) view.findViewById(R.id.tvNumPayout);
		tvtotalPayL = (TextView) view.findViewById(R.id.tvTotalPayoutL);
		tvnumPayL = (TextView) view.findViewById(R.id.tvNumPayoutL);
		tvPayoutLabel = (TextView) view.findViewById(R.id.tvPayoutLabel);
		tvLogout = (ImageView) view.findViewById(R.id.tvLogout);
		tvSettings = (ImageView) view.findViewById(R.id.tvSetting);
		shareIV = (ImageView) view.findViewById(R.id.tvShare);
		tvEarnHist = (TextView) view.findViewById(R.id.tvEarnHist);
		tvPayHist = (TextView) view.findViewById(R.id.tvPayHist);
		ivProfile = (ImageView) view.findViewById(R.id.ivProfile1);
		tvLevel = (TextView) view.findViewById(R.id.tvLevel);
		pBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// The spinner starts hidden and is raised above its siblings so the picture cannot cover
		// it once an image load shows it.
		pBar.setVisibility(View.INVISIBLE);
		pBar.bringToFront();

		// Binds the inline payout-mobile panel inside this layout; it has to run after inflation
		// and before any tap can open that panel.
		mRupeeDialogView(view);

		TextFont.nameBoldFont(tvName, getActivity());

		TextFont.ChangeLowerTextFont(tvReg, getActivity());
		TextFont.ChangeLowerTextFont(tvRef1, getActivity());
		TextFont.ChangeLowerTextFont(tvReferral, getActivity());

		TextFont.ChangeLabelTextFont(tvRegl, getActivity());
		TextFont.ChangeLabelTextFont(tvRefl1, getActivity());
		TextFont.ChangeLabelTextFont((TextView) view
				.findViewById(R.id.referralL), getActivity());

		TextFont.ChangeLabelTextFont2(tvEarnHist, getActivity());
		TextFont.ChangeLabelTextFont2(tvPayHist, getActivity());

		TextFont.ChangeEarningFont(tvtotalEarn, getActivity());
		TextFont.ChangeEarningFont(tvcurrentEarn, getActivity());
		TextFont.ChangeEarningFont(tvPendingEarn, getActivity());

		TextFont.ChangeLevelFont(tvLevel, getActivity());
		TextFont.ChangeLevelFont(tvPayoutSetting, getActivity());

		TextFont.ChangeEarningFont(tvtotalPay, getActivity());
		TextFont.ChangeEarningFont(tvnumPay, getActivity());
		TextFont.ChangeLowerLabelTextFont(tvtotalEarnL, getActivity());
		TextFont.ChangeLowerLabelTextFont(tvcurrentEarnL, getActivity());

		TextFont.ChangeLowerLabelTextFont(
				(TextView) view.findViewById(R.id.tvPendingEarnL),
				getActivity());

		TextFont.ChangeLowerLabelTextFont(tvnumPayL, getActivity());
		TextFont.ChangeLowerLabelTextFont(tvtotalPayL, getActivity());

		TextFont.ChangeHeadingFont(tvEarnLabel, getActivity());
		TextFont.ChangeHeadingFont(tvPayoutLabel, getActivity());

		// Built once and shared by the picture loads in setData and onResume; RGB_565 uses two
		// bytes per pixel instead of ARGB_8888's four, and the fade lasts 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		imageLoader = ImageLoader.getInstance();
		// Only the referral code is drawn now from stored data; every other field waits for
		// setData.
		tvReferral.setText(data.getReferral());

		ivProfile.setImageResource(R.drawable.profile_pic);

		tvEarnHist.setOnClickListener(this);
		tvPayHist.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		shareIV.setOnClickListener(this);
		tvSettings.setOnClickListener(this);
		ivProfile.setOnClickListener(this);
		tvPayoutSetting.setOnClickListener(this);

		setonClickListenerToTitle();
		// Fetches the server's copy of the user data; its onPreExecute builds params and shows the
		// loader.
		new GetUserData().execute();

		return view;

	}

	/**
	 * Attaches explanatory dialogs to the labels of the data-usage, referral count, referral code
	 * and level fields.
	 */
	private void setonClickListenerToTitle() {
		tvRegl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MojoDialogs
						.createDialog(
								getActivity(),
								"Whatever your mobile operator took for the download we will load it back. Cash reimbursement at month end for data usage for downloads. Smile now.",
								true);

			}
		});
		
		tvRefl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MojoDialogs
						.createDialog(
								getActivity(),
								"No. of people who joined with your referred code.", true);

			}
		});
		view.findViewById(R.id.referralL).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MojoDialogs
				.createDialog(
						getActivity(),
						"People who add your referral code, become your Referral. (Ask them to add code in settings page)", true);
				
			}
		});
		
		view.findViewById(R.id.tvLevel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog's tvoldpass view holds the message; left gravity keeps the multi-line
				// level list aligned.
				TextView tv = (TextView) MojoDialogs.createDialog(getActivity(), "User Level\n\nBronze :  basic\nSilver: at least 20 active referrals :  get 5 extra mojo at every task\nGold: at least 30 active referrals :  get 10 extra mojo at every task(Active is active for last 7 days. He sleeps, you earn less mojo)", true).findViewById(R.id.tvoldpass);
				tv.setGravity(Gravity.LEFT);
				
			}
		});
	}

	/**
	 * Dispatches by identity on the tapped view; each branch opens a dialog, starts a download or
	 * leaves the screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == ivProfile) {

			// Reuses the custom_alert layout, hides its password fields and action buttons, and
			// shows only the camera and gallery buttons.
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.custom_alert);

			((TextView) dialog.findViewById(R.id.dialogTitle))
					.setText("Update Picture");

			dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
			dialog.findViewById(R.id.etnewPass).setVisibility(View.GONE);

			dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
			dialog.findViewById(R.id.tvnewpass).setVisibility(View.GONE);

			dialog.findViewById(R.id.btChange).setVisibility(View.GONE);
			dialog.findViewById(R.id.btCancel).setVisibility(View.GONE);

			dialog.show();

			Button btCam = (Button) dialog.findViewById(R.id.btCam);
			Button btGal = (Button) dialog.findViewById(R.id.btGal);

			btCam.setVisibility(View.VISIBLE);
			btGal.setVisibility(View.VISIBLE);

			btCam.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera writes straight to the path from data.getPICTURE_FILE_PATH(),
					// which onActivityResult reads back for request code 10.
					String _path = data.getPICTURE_FILE_PATH();
					File file = new File(_path);
					Uri outputFileUri = Uri.fromFile(file);
					Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							outputFileUri);
					startActivityForResult(takePictureIntent, 10);

					dialog.dismiss();
				}
			});

			btGal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 11 marks a gallery pick; onActivityResult resolves the returned
					// content URI to a file path.
					startActivityForResult(i, 11);

					dialog.dismiss();
				}
			});

			dialog.show();

		} else if (v == tvSettings) {

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.settings_dialog);

			TextView btName = (TextView) dialog
					.findViewById(R.id.tvChangeName);
			TextView btPassword = (TextView) dialog
					.findViewById(R.id.tvChangePassword);
			TextView btAge = (TextView) dialog.findViewById(R.id.tvUpdateAge);
			TextView btReferer = (TextView) dialog
					.findViewById(R.id.tvUpdateReferer);
			TextView btSecure = (TextView) dialog
					.findViewById(R.id.tvSecurePayout);

			// The label reflects the current flag; securePayout chooses its own prompt from the
			// same flag.
			if (data.isPayoutSecured()) {
				btSecure.setText("Stop secure mode");
			} else {
				btSecure.setText("Start secure mode");
			}

			// Once a referer is added the row is greyed and gets no listener, so it cannot be
			// submitted again from here.
			if (data.isRefererAdded()) {
				btReferer.setText("Referer Added");
				btReferer.setBackgroundColor(Color.DKGRAY);
			} else {
				btReferer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateReferer(dialog);
					}
				});
			}

			btName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeName(dialog);
				}
			});

			btPassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changePassword(dialog);
				}
			});

			btAge.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeAge(dialog);
				}
			});

			btSecure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					securePayout(dialog);
				}
			});

			dialog.show();

		} else if (v == shareIV) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The share text is the configured template with each "<ReferralCode>" replaced by the
			// user's code; a template "Join with <ReferralCode>" and code "AB12" becomes "Join
			// with AB12".
			String str = data.getShareUrl().replace("<ReferralCode>",
					data.getReferral());
			intent.putExtra(Intent.EXTRA_TEXT, str);
			startActivity(Intent.createChooser(intent, "Share"));

		} else if (v == tvLogout) {

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.custom_alert);

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			((TextView) dialog.findViewById(R.id.dialogTitle))
					.setText("Warning");

			TextView tvName = (TextView) dialog.findViewById(R.id.tvoldpass);
			dialog.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
			tvName.setText("Do you want to logout?");

			dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
			dialog.findViewById(R.id.etnewPass).setVisibility(View.GONE);

			Button btChange = (Button) dialog.findViewById(R.id.btChange);
			final Button btCancel = (Button) dialog.findViewById(R.id.btCancel);

			btCancel.setText("Cancel");
			btChange.setText("  Ok  ");

			btChange.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logging out clears the stored email, opens LoginActivity and finishes the
					// host activity; the forgot-password flow reads the same "email" key.
					mAppPreferences = getActivity().getSharedPreferences(
							"Login", Context.MODE_PRIVATE);
					mEditor = mAppPreferences.edit();
					mEditor.putString("email", "");
					mEditor.commit();

					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivity(i);
					getActivity().finish();
					dialog.dismiss();
				}
			});

			btCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} else if (v == tvPayHist) {
			// The label stays disabled for 3000 ms, so taps in that window cannot start a second
			// payout-history download; the task-history branch below uses the same guard.
			tvPayHist.setEnabled(false);
			tvPayHist.postDelayed(new Runnable() {

				@Override
				public void run() {
					tvPayHist.setEnabled(true);

				}
			}, 3000);
			new DownloadPayoutHistory().execute();

		} else if (v == tvEarnHist) {
			tvEarnHist.setEnabled(false);
			tvEarnHist.postDelayed(new Runnable() {

				@Override
				public void run() {
					tvEarnHist.setEnabled(true);

				}
			}, 3000);
			new DownloadHistory().execute();

		} else if (v == tvPayoutSetting) {
			// Reuses settings_dialog with only its first row: the second row and the secure-payout
			// option are hidden, and the first two buttons are relabelled as the two payout
			// methods.
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.settings_dialog);

			((TextView) dialog.findViewById(R.id.dialogTitle))
					.setText("Payout Settings");

			dialog.findViewById(R.id.row2).setVisibility(View.GONE);
			dialog.findViewById(R.id.tvSecurePayout).setVisibility(View.GONE);
			dialog.findViewById(R.id.row1).setPadding(
							0,
							(int) getResources()
									.getDimension(
											R.dimen.abc_action_bar_subtitle_bottom_margin),
							0,
							(int) getResources()
									.getDimension(
											R.dimen.abc_action_bar_subtitle_bottom_margin));

			TextView btPaypal = (TextView) dialog
					.findViewById(R.id.tvChangeName);
			TextView btMRupee = (TextView) dialog
					.findViewById(R.id.tvChangePassword);

			btPaypal.setText("Paypal");
			btMRupee.setText("mRupee");

			btPaypal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each choice opens its own form and closes this menu; mRupeeDialog shows the
					// inline panel rather than a new dialog.
					paypalDialog();
					dialog.dismiss();
				}
			});

			btMRupee.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRupeeDialog();
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	/**
	 * Shows a password form whose old-password field and reset link appear only when
	 * data.isPasswordSet() is true; submit posts through UpdatePassword. The settings dialog is
	 * dismissed once this one is shown.
	 */
	private void changePassword(final Dialog parentDialog) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setContentView(R.layout.custom_alert);

		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText("Change Password");

		final EditText etOld = (EditText) dialog.findViewById(R.id.etoldPass);
		final EditText etNew = (EditText) dialog.findViewById(R.id.etnewPass);
		Button btChange = (Button) dialog.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		TextView forgotPwd = (TextView) dialog.findViewById(R.id.tvForgotPwd);

		if (data.isPasswordSet()) {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.VISIBLE);
			etOld.setVisibility(View.VISIBLE);
			forgotPwd.setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
			etOld.setVisibility(View.GONE);
			forgotPwd.setVisibility(View.GONE);
		}

		forgotPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reset link closes this form and asks for confirmation; confirming posts the
				// stored login email with both tokens through ForgotPW.
				dialog.dismiss();

				ArrayList<Object> dialogArr = MojoDialogs
						.handleButtonDialog(getActivity(),
								"Reset your password?");
				final Button okBtn = (Button) dialogArr.get(1);
				final Button cancelBtn = (Button) dialogArr.get(2);
				final Dialog alertD = (Dialog) dialogArr.get(0);
				cancelBtn.setVisibility(View.VISIBLE);
				cancelBtn.setText("Cancel");

				okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertD.dismiss();
						String email = getActivity()
								.getSharedPreferences("Login",
										Context.MODE_PRIVATE)
								.getString("email", "");
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("email", email));
						params.add(new BasicNameValuePair("token", data
								.getAccessToken()));
						params.add(new BasicNameValuePair("auth_token", data
								.getAuthToken()));
						new ForgotPW().execute();
					}
				});

				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertD.dismiss();
					}
				});
			}
		});

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is rejected only when both fields are empty: old "" with new "abc" is
				// accepted, which also covers users with no password set, whose old field is
				// hidden and stays empty.
				if ((etOld.getText().toString().equals("") && etNew.getText()
						.toString().equals(""))) {
					Toast.makeText(getActivity(), "Fields are mandatory.",
							Toast.LENGTH_LONG).show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("oPass", etOld.getText()
							.toString()));
					params.add(new BasicNameValuePair("newPass", etNew.getText()
							.toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));

					new UpdatePassword().execute();
					dialog.dismiss();

				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		parentDialog.dismiss();
	}

	/**
	 * Builds a password form, not yet shown, and a confirmation whose text depends on
	 * isPayoutSecured(); the confirmation's OK either posts SecurePassword directly or reveals the
	 * form, and the settings dialog closes straight away.
	 */
	private void securePayout(Dialog parentDialog) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_alert);

		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText("Secure Application");

		dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);

		dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
		final EditText etNew = (EditText) dialog.findViewById(R.id.etnewPass);
		((TextView) dialog.findViewById(R.id.tvnewpass))
				.setText("Enter password");

		Button btSet = (Button) dialog.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);

		btSet.setText("Set");

		btSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting the form needs a non-empty password, which is posted with userId and
				// both tokens to the secure-password URL.
				if (etNew.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Fields are mandatory.",
							Toast.LENGTH_LONG).show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("password", etNew
							.getText().toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));
					new SecurePassword().execute();
					dialog.dismiss();

				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		String msg;
		if (data.isPayoutSecured())
			msg = "This will remove password request during payout.";
		else
			msg = "This will secure your payout with password.";
		ArrayList<Object> dialogList = MojoDialogs.handleButtonDialog(
				getActivity(), msg);

		final Dialog dialog2 = (Dialog) dialogList.get(0);
		Button button1 = (Button) dialogList.get(1);
		Button button2 = (Button) dialogList.get(2);
		button2.setVisibility(View.VISIBLE);
		button2.setText("Cancel");
		button1.setText("Ok");

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				// When a password is set and payout is not secured, the request goes at once with
				// an empty password; in every other case, including payout already secured or no
				// password set, the password form is shown instead.
				if (data.isPasswordSet() && !data.isPayoutSecured()) {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("password", ""));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));

					new SecurePassword().execute();
				} else
					dialog.show();
			}
		});

		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();

			}
		});

		parentDialog.dismiss();

	}

	/**
	 * Form prefilled with the current name; a non-empty entry is posted through UpdateName and
	 * kept in userName until the reply arrives.
	 */
	private void changeName(Dialog dialog) {
		final Dialog dialog2 = new Dialog(getActivity());
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog2.setContentView(R.layout.custom_alert);

		((TextView) dialog2.findViewById(R.id.dialogTitle))
				.setText("Change Name");

		dialog2.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		dialog2.findViewById(R.id.etnewPass).setVisibility(View.GONE);

		((TextView) dialog2.findViewById(R.id.tvoldpass))
				.setText("Enter New Name");

		final EditText etOld = (EditText) dialog2.findViewById(R.id.etoldPass);
		// Plain text input with the current name preloaded, so submitting unchanged posts the same
		// name again.
		etOld.setInputType(InputType.TYPE_CLASS_TEXT);
		etOld.setText(data.getUserName());

		Button btChange = (Button) dialog2.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog2.findViewById(R.id.btCancel);

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etOld.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Fields are mandatory.",
							Toast.LENGTH_LONG).show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("userName", etOld
							.getText().toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));

					userName = etOld.getText().toString();
					new UpdateName().execute();
					dialog2.dismiss();

				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
		dialog.dismiss();
	}

	/**
	 * Form prefilled with the stored age; a non-empty entry is posted through UpdateAge and kept
	 * in age until the reply arrives.
	 */
	private void changeAge(Dialog dialog) {
		final Dialog dialog2 = new Dialog(getActivity());
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog2.setContentView(R.layout.custom_alert);

		((TextView) dialog2.findViewById(R.id.dialogTitle)).setText("Update Age");

		TextView tvName = (TextView) dialog2.findViewById(R.id.tvoldpass);
		TextView tvnewpass = ((TextView) dialog2.findViewById(R.id.tvnewpass));
		tvnewpass.setVisibility(View.GONE);
		tvName.setText("Enter your age");
		final EditText etOld = (EditText) dialog2.findViewById(R.id.etoldPass);
		etOld.setInputType(InputType.TYPE_CLASS_PHONE);
		// Phone-class keyboard and a two-character limit: "27" fits, and a third character is
		// refused by the filter.
		etOld.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		etOld.setText(data.getAge());
		EditText etNew = ((EditText) dialog2.findViewById(R.id.etnewPass));
		etNew.setVisibility(View.GONE);

		Button btChange = (Button) dialog2.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog2.findViewById(R.id.btCancel);

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etOld.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Fields are mandatory.",
							Toast.LENGTH_LONG).show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("age", etOld.getText()
							.toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));

					age = etOld.getText().toString();
					new UpdateAge().execute();
					dialog2.dismiss();

				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
		dialog.dismiss();
	}

	/**
	 * Form for a referer code; a non-empty code is posted through UpdateReferer, whose reply
	 * decides whether Data marks the referer as added.
	 */
	private void updateReferer(Dialog dialog) {

		final Dialog dialog2 = new Dialog(getActivity());
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog2.setContentView(R.layout.custom_alert);

		((TextView) dialog2.findViewById(R.id.dialogTitle)).setText("Add Referer");

		dialog2.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		dialog2.findViewById(R.id.etnewPass).setVisibility(View.GONE);

		((TextView) dialog2.findViewById(R.id.tvoldpass))
				.setText("Enter Referer Code");

		final EditText etOld = (EditText) dialog2.findViewById(R.id.etoldPass);
		etOld.setInputType(InputType.TYPE_CLASS_PHONE);
		etOld.setText("");

		final Button btChange = (Button) dialog2.findViewById(R.id.btChange);
		btChange.setText("Add");
		Button btCancel = (Button) dialog2.findViewById(R.id.btCancel);

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btChange.setEnabled(false);
				if (etOld.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Fields are mandatory.",
							Toast.LENGTH_LONG).show();
				} else {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", data.getUserId()));
					params.add(new BasicNameValuePair("referral", etOld.getText()
							.toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));

					new UpdateReferer().execute();
					dialog2.dismiss();
				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
		dialog.dismiss();
	}

	/**
	 * Handles the picture sources started from the profile-picture dialog: 10 is the camera, 11
	 * the gallery. Both successful paths set picPath and isCameraResult before starting
	 * UpdatePicture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				isCameraResult = true;
				picPath = data.getPICTURE_FILE_PATH();
				new UpdatePicture().execute();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Only the camera path reports cancellation; a cancelled gallery pick or one with
				// no result intent is ignored.
				Toast.makeText(getActivity(),
						"Something went wrong. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				if (resultData != null) {
					isCameraResult = true;
					Uri selectedImage = resultData.getData();
					// The content URI is resolved to a filesystem path through the media store's
					// DATA column, because the upload reads the image by path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					picPath = picturePath;
					new UpdatePicture().execute();
				}
			}
		}
	}

	/**
	 * Uploads the chosen picture as a multipart form with userId and both tokens, showing the
	 * picture spinner instead of the full-screen loader, then redraws the profile on success.
	 */
	private class UpdatePicture extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Counts the upload in MainFragmentActivity.requestsInFlight; the decrement at the end
			// of onPostExecute runs on every path.
			MainFragmentActivity.requestsInFlight++;

			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getCHANGE_PIC_URL());

				byte[] map = null;
				// getBitmap returns JPEG bytes of a downscaled copy, or null; null means the
				// original file is attached unchanged.
				map = getBitmap(picPath);

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				if (map == null) {
					reqEntity
							.addPart("uploadedfile", new FileBody(new File(
									picPath)));
				} else {
					reqEntity.addPart("uploadedfile", new ByteArrayBody(map,
							"image"));
				}

				reqEntity.addPart("userId", new StringBody(data.getUserId()));
				reqEntity.addPart("token",
						new StringBody(data.getAccessToken()));
				reqEntity.addPart("auth_token",
						new StringBody(data.getAuthToken()));
				httppost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				pictureReply = EntityUtils.toString(resEntity);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing file yields a local reply with status "0" and a message, which
				// onPostExecute parses like a server reply rather than reporting a lost
				// connection.
				return "{\"status\":\"0\",\"message\":\"Please select a valid image.\"}";
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure returns null, which onPostExecute reports as no connection.
				return null;
			}
			return pictureReply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Status "2" ends the session, "0" shows Data's message in a dialog, and anything else
			// calls setData, which redraws the profile including the picture. Parsing is skipped
			// when the fragment is detached, but the request counter is still decremented.
			if (result != null) {
				MyJsonParser jp = new MyJsonParser();
				if (getActivity() != null) {
					jp.parsePicChange(result, getActivity());
					if (jp.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						if (jp.status.equals("0")) {
							MojoDialogs.createDialog(getActivity(), data.getMessage(),
									false);
						} else
							setData();
					}
				}
			} else {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	// Scales the image so its shorter side is 300px and returns it as JPEG
	// bytes; returns null when the image is small enough or cannot be read.
	private byte[] getBitmap(String picPath) {
		try {
			Bitmap finalBitmap;
			byte[] byteArray = null;
			// A camera photo is decoded at a fraction of its size (a power of two) that keeps its
			// shorter side at 300px or more, so the full-size image never has to fit in memory.
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, decodeOptions);
			// For a 4000x3000 photo the short side is 3000, 3000 / 300 = 10, which the decoder
			// rounds down to 8, giving 500x375; an image under 600 px on its short side gets 1 and
			// decodes at full size.
			decodeOptions.inSampleSize = Math.max(1, Math.min(decodeOptions.outWidth, decodeOptions.outHeight) / 300);
			decodeOptions.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(picPath, decodeOptions);

			// The 500x375 decode is landscape, so aspect 500/375 = 1.33 and it becomes 400x300; a
			// 375x500 portrait becomes 300x400. A 250x200 decode fits within 300x300 and leaves
			// byteArray null.
			if (b.getHeight() > 300 || b.getWidth() > 300) {

				if (b.getHeight() < b.getWidth()) {
					float aspectRatio = b.getWidth() / (float) b.getHeight();
					finalBitmap = Bitmap.createScaledBitmap(b,
							(int) (300 * aspectRatio), 300, true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byteArray = baos.toByteArray();
				} else {
					float aspectRatio = b.getHeight() / (float) b.getWidth();
					finalBitmap = Bitmap.createScaledBitmap(b, 300,
							(int) (300 * aspectRatio), true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byteArray = baos.toByteArray();
				}

			}
			// Frees the decoded bitmap on both paths; the scaled copy is already encoded into
			// byteArray by this point.
			b.recycle();

			return byteArray;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return null;

	}

	/**
	 * Requests a password reset for the stored login email. It neither shows the loader nor
	 * changes MainFragmentActivity.requestsInFlight.
	 */
	private class ForgotPW extends AsyncTask<Void, Void, String> {

		/**
		 * Posts params, which the confirmation handler filled with the login email and both
		 * tokens, to the forgot-password URL; any exception yields null.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getFORGOT_PW_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				forgotReply = EntityUtils.toString(entity);
			} catch (Exception e) {
				return null;
			}
			return forgotReply;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyJsonParser jp = new MyJsonParser();
			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				// A non-null result is parsed with parseForgotResponse and data.getMessage() is
				// toasted; this task has no expired-session branch.
				if (forgotReply != null) {
					jp.parseForgotResponse(forgotReply, getActivity());
					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						MojoDialogs.handleNoInternetConn(getActivity());
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Posts the referer code to the URL built from getUPDATE_NAME_URL(); the reply updates Data's
	 * message and its referer-added flag.
	 */
	private class UpdateReferer extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String reply;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getUPDATE_NAME_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				reply = EntityUtils.toString(response.getEntity());
				System.out.println("UpdateReferer=====>" + reply);
			} catch (Exception e) {
				reply = null;
			}
			return reply;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject obj = new JSONObject();
				// Replaces the fragment's Data with a new instance before writing the reply's
				// values into it.
				data = new Data(getActivity());
				String status = "";
				try {

					// getString throws when "message" or "status" is missing; the empty catch then
					// leaves status as "", so the current message is toasted, and a missing
					// message also skips the flag. The flag is true only when "referal_updated" is
					// exactly "1"; an absent key gives "" and counts as false.
					obj = new JSONObject(result);
					JSONObject jobj = new JSONObject(result);
					data.setMessage(jobj.getString("message"));
					data.setRefererAdded(jobj.optString("referal_updated")
							.equals("1"));
					status = obj.getString("status");
				}

				catch (Exception e) {
				}

				if (status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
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
	 * Posts the new age with userId and both tokens to the getUPDATE_NAME_URL() endpoint; only
	 * status "1" commits the pending age to Data.
	 */
	private class UpdateAge extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getUPDATE_NAME_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				reply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				return null;
			}
			return reply;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject obj = new JSONObject();
				try {
					// Unparsable JSON leaves obj empty, so optString gives "" for both status and
					// message: no session handling, no age change, and a toast of the stored
					// message.
					obj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String status = obj.optString("status");
				data.setMessage(obj.optString("message"));
				if (status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					if (status.equals("1")) {
						data.setAge(age);
					}

					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_LONG).show();

				}
			} else {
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
	 * Same request and reply handling as UpdateAge, but on status "1" it commits userName to Data
	 * and redraws the name label.
	 */
	private class UpdateName extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getUPDATE_NAME_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				reply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				return null;
			}
			return reply;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject obj = new JSONObject();
				try {
					obj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String status = obj.optString("status");
				data.setMessage(obj.optString("message"));
				if (status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					if (status.equals("1")) {
						data.setUserName(userName);
						tvName.setText(data.getUserName());
					}

					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_LONG).show();

				}
			} else {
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
	 * Posts old and new password to the password update URL; the reply is read by parsePicChange,
	 * whose status "2" ends the session, and any other status toasts Data's message.
	 */
	private class UpdatePassword extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getPASSWORD_UPDATE_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				reply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				return null;
			}
			return reply;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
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
				MyJsonParser jp = new MyJsonParser();
				if (getActivity() != null) {
					jp.parsePicChange(reply, getActivity());
					if (jp.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						Toast.makeText(getActivity(), data.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			MainFragmentActivity.requestsInFlight--;
		}
	}

	/**
	 * Sets or clears payout password protection; on any reply other than status "2" it toasts the
	 * message and starts GetUserData so the user data is fetched again.
	 */
	private class SecurePassword extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient1 = new DefaultHttpClient();
				HttpPost httppost1 = new HttpPost(data.getBASE_URL()
						+ data.getSecurePwdUrl());
				httppost1.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response1 = httpclient1.execute(httppost1);
				reply = EntityUtils.toString(response1.getEntity());
			} catch (Exception e) {
				return null;
			}
			System.out.println("Jordan====securePwdResponse=====>" + reply);
			return reply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject obj = new JSONObject();
				try {
					obj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String status = obj.optString("status");
				data.setMessage(obj.optString("message"));

				if (status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_LONG).show();
					// GetUserData rebuilds params in its own onPreExecute, so it does not reuse
					// this task's fields.
					new GetUserData().execute();
				}
			} else {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainFragmentActivity.requestsInFlight--;
			hideLoader();
		}
	}

	/**
	 * Fetches the user's profile and earnings from the goal-data URL; a reply other than status
	 * "2" is parsed into Data and drawn by setData.
	 */
	private class GetUserData extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Params are built on the UI thread just before the request, from the Data values
			// current at that moment.
			params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("userId", data.getUserId()));
			params.add(new BasicNameValuePair("token", data.getAccessToken()));
			params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));

			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(data.getBASE_URL()
						+ data.getUSER_GOAL_DATA_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				forgotReply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				return null;
			}
			return forgotReply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				MyJsonParser jp = new MyJsonParser();
				if (getActivity() != null) {
					jp.parseUserData(forgotReply, getActivity());
					// The loader is hidden before branching, so it goes away on both the
					// expired-session and the success path.
					hideLoader();
					if (jp.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						setData();
					}
				}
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

	/**
	 * Copies Data into the visible fields, picks the level badge and loads the profile picture; it
	 * first makes the root visible, which onCreateView left GONE.
	 */
	private void setData() {
		view.setVisibility(View.VISIBLE);
		tvName.setText(data.getUserName());
		tvReg.setText(data.getDataUsage());
		// Concatenating with "" turns each value into text, so numeric getters reach
		// setText(CharSequence) instead of setText(int), which would look the number up as a
		// resource id.
		tvRef1.setText("" + data.getTotal_referrals());
		tvtotalEarn.setText("" + data.getTotalBalance());
		tvcurrentEarn.setText("" + data.getRewards());
		tvPendingEarn.setText("" + data.getPendingBalance());
		tvtotalPay.setText("" + data.getTotalPayout());
		tvnumPay.setText("" + data.getNoOfPayouts());

		// Level ids 1 to 3 pick the bronze, silver and gold badge; any other id leaves the label
		// as it was.
		switch (data.getLevel_id()) {
		case 1:
			tvLevel.setText("Bronze  Member");
			tvLevel.setBackgroundResource(R.drawable.level_bronze);
			break;
		case 2:
			tvLevel.setText("Silver  Member");
			tvLevel.setBackgroundResource(R.drawable.level_silver);
			break;
		case 3:
			tvLevel.setText("Gold  Member");
			tvLevel.setBackgroundResource(R.drawable.level_gold);
			break;
		}

		if (ivProfile != null) {
			// A null or blank URL shows the bundled default picture; otherwise the image loader
			// fetches it and its callbacks drive the picture spinner.
			if (data.getProfileImage() != null
					&& data.getProfileImage().trim().length() > 0
					&& !data.getProfileImage().equals("")) {
				// The loader is given a default configuration before display, since displayImage
				// needs a configured ImageLoader.
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(getActivity()));
				imageLoader.displayImage(data.getProfileImage(), ivProfile,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								pBar.setVisibility(View.INVISIBLE);
								ivProfile.setAdjustViewBounds(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								pBar.setVisibility(View.INVISIBLE);
								// On failure the default picture is shown in place of the view
								// cleared by resetViewBeforeLoading.
								ivProfile.setImageResource(R.drawable.profile_pic);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
								pBar.setVisibility(View.VISIBLE);
							}
						});
			} else {
				pBar.setVisibility(View.INVISIBLE);
				ivProfile.setImageResource(R.drawable.profile_pic);
			}
		}
	}

	/**
	 * Downloads completed tasks and lists them in a dialog through PayHistAdapter, reading the
	 * entries that parseHistoryDetails leaves in the static Data.earnHist.
	 */
	private class DownloadHistory extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient1 = new DefaultHttpClient();
				HttpPost httppost1 = new HttpPost(data.getBASE_URL()
						+ data.getCAMP_HIST_URL());
				// Builds its own local field list rather than using the shared params, so another
				// form filled meanwhile cannot change what this request sends.
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("userId", data.getUserId()));
				params2.add(new BasicNameValuePair("token", data
						.getAccessToken()));
				params2.add(new BasicNameValuePair("auth_token", data
						.getAuthToken()));
				httppost1.setEntity(new UrlEncodedFormEntity(params2));
				HttpResponse response1 = httpclient1.execute(httppost1);
				HttpEntity entity1 = response1.getEntity();
				reply = EntityUtils.toString(entity1);
			} catch (Exception e) {
				return null;
			}
			return reply;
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
					jsonparse.parseHistoryDetails(reply, getActivity());

					if (jsonparse.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_list);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
						((TextView) dialog.findViewById(R.id.dialogTitle))
								.setText("Completed Tasks");

						ListView lv = (ListView) dialog.findViewById(R.id.lv);
						// The list is 60% of the screen height, for example 1152 px on a 1920 px
						// display.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(int) (getActivity().getResources()
										.getDisplayMetrics().heightPixels * .6));
						lv.setLayoutParams(params);
						// Reverses the static list in place, and the adapter is given that same
						// list, so rows appear in reversed parse order.
						Collections.reverse(Data.earnHist);

						TextView view = (TextView) dialog
								.findViewById(R.id.tvError);
						// An empty list shows "No data found." and hides the ListView.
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

						Button btOK = (Button) dialog
								.findViewById(R.id.okButton);

						btOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}
			}
			MainFragmentActivity.requestsInFlight--;
			hideLoader();
		}
	}

	/**
	 * Same flow as DownloadHistory for Data.payHist, but it sends the user id under the "user_id"
	 * key, keeps its reply in payoutHistory and does not reverse the list.
	 */
	private class DownloadPayoutHistory extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpClient httpclient1 = new DefaultHttpClient();
				HttpPost httppost1 = new HttpPost(data.getBASE_URL()
						+ data.getPAYOUT_HISTORY_URL());
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("user_id", data.getUserId()));
				params2.add(new BasicNameValuePair("token", data
						.getAccessToken()));
				params2.add(new BasicNameValuePair("auth_token", data
						.getAuthToken()));

				httppost1.setEntity(new UrlEncodedFormEntity(params2));
				HttpResponse response1 = httpclient1.execute(httppost1);
				HttpEntity entity1 = response1.getEntity();
				payoutHistory = EntityUtils.toString(entity1);
			} catch (Exception e) {
				return null;
			}

			return payoutHistory;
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
			MyJsonParser jsonparse = new MyJsonParser();
			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				if (getActivity() != null) {
					jsonparse.parsePayoutHistory(payoutHistory, getActivity());

					if (jsonparse.status.equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_list);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
						((TextView) dialog.findViewById(R.id.dialogTitle))
								.setText("Payment History");

						ListView lv = (ListView) dialog.findViewById(R.id.lv);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(int) (getActivity().getResources()
										.getDisplayMetrics().heightPixels * .6));
						lv.setLayoutParams(params);

						PayHistAdapter payHistAdapter = new PayHistAdapter(
								getActivity(), Data.payHist);
						lv.setAdapter(payHistAdapter);

						TextView view = (TextView) dialog
								.findViewById(R.id.tvError);
						if (Data.payHist.size() > 0) {
							view.setVisibility(View.GONE);
						} else {
							System.out.println("Visible got it.");
							view.setVisibility(View.VISIBLE);
							view.setText("No data found.");
							lv.setVisibility(View.GONE);
						}

						Button btOK = (Button) dialog
								.findViewById(R.id.okButton);
						btOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}
			}
			MainFragmentActivity.requestsInFlight--;
			hideLoader();
		}
	}

	/**
	 * Shared by both history dialogs: each row shows an entry's pay point, pay mode and pay date.
	 */
	public class PayHistAdapter extends ArrayAdapter<PaymentHistory> {

		ArrayList<PaymentHistory> ph;

		/**
		 * Keeps its own reference to the list it was given, so getView reads the same list the
		 * ArrayAdapter holds.
		 */
		public PayHistAdapter(Context context, ArrayList<PaymentHistory> ph) {
			super(context, R.layout.pay_hist_row, ph);
			this.ph = ph;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new pay_hist_row for each position and fills its three labels from the
			// entry at that position.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.pay_hist_row, null);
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
	 * Adds a full-size overlay with a centred ImageView to the activity's content and starts a
	 * splash frame animation in it; every call hides the previous overlay and creates a new one.
	 */
	void showLoader() {
		if (ll != null) {
			ll.setVisibility(View.GONE);
		}
		ll = new LinearLayout(getActivity());
		TableLayout.LayoutParams imgLayll = new TableLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		img = new ImageView(getActivity());
		TableLayout.LayoutParams imgLay = new TableLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		ll.addView(img, imgLay);
		// Attaching to the activity content puts the overlay above the whole screen, not only this
		// fragment's view.
		getActivity().addContentView(ll, imgLayll);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	/**
	 * Stops the animation and hides the overlay; it throws a NullPointerException if showLoader
	 * has never run, which hideLoaderOnBack absorbs.
	 */
	void hideLoader() {
		anim.stop();
		ll.setVisibility(View.GONE);
	}

	/**
	 * Binds the payout-mobile panel that profile_layout embeds, which uses the same ids as the
	 * shared dialog layout, and sets its fixed texts; the panel row starts hidden.
	 */
	private void mRupeeDialogView(View view) {
		((TextView) view.findViewById(R.id.dialogTitle))
				.setText("mRupee Details");
		mRupeeTR = (TableRow) view.findViewById(R.id.mRupeeTR);

		mRupeeTR.setVisibility(View.GONE);

		mobileTV = (TextView) view.findViewById(R.id.mobileTV);

		mobileNumTV = (TextView) view.findViewById(R.id.tvoldpass);
		mobileNumTV
				.setText("Please enter your mobile number to \nrecieve a 6 digit OTP.");
		mobileNumTV.setGravity(Gravity.CENTER);
		// Centres the prompt's parent too; the cast requires that parent to be a LinearLayout.
		LinearLayout ll = (LinearLayout) mobileNumTV.getParent();
		ll.setGravity(Gravity.CENTER);

		mobileNumET = (EditText) view.findViewById(R.id.etoldPass);
		mobileNumET.setInputType(InputType.TYPE_CLASS_PHONE);
		// Phone keypad with a ten-character limit, matching the "10 digit" hint set when the panel
		// opens.
		mobileNumET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		otpTV = (TextView) view.findViewById(R.id.tvnewpass);
		otpTV.setVisibility(View.GONE);

		otp = (EditText) view.findViewById(R.id.etnewPass);
		otp.setVisibility(View.GONE);

		btCancel = (Button) view.findViewById(R.id.btCancel);
		btOk = (Button) view.findViewById(R.id.btChange);
		btOk.setText("Submit");
		btCancel.setText("Cancel");

	}

	/**
	 * Shows the inline panel in one of two steps chosen by isOtpSend and binds Submit to the
	 * matching request: PayOutmRupee for the number step, PayoutOtp for the code step.
	 */
	private void mRupeeDialog() {
		mRupeeTR.setVisibility(View.VISIBLE);
		mobileTV.setVisibility(View.GONE);

		// Both fields are cleared first; the number step then refills the number from Data, and
		// the OTP step leaves the code empty.
		otp.setText("");

		mobileNumET.setText("");

		if (!isOtpSend) {
			otpTV.setText("Mojo Password");
			mobileNumET.setHint("10 digit Mobile#");
			otp.setHint("Mojo Password");
			mobileNumET.setText(data.getMRupeeMobNum());

			mobileNumET.setVisibility(View.VISIBLE);
			mobileNumTV.setVisibility(View.VISIBLE);

			otp.setVisibility(View.VISIBLE);
			otpTV.setVisibility(View.VISIBLE);

			// Without secured payouts the password row is hidden and "1" is put in the field, so
			// that value is posted as the password.
			if (!data.isPayoutSecured()) {
				otp.setVisibility(View.GONE);
				otp.setText("1");
				otpTV.setVisibility(View.GONE);
			}

		} else {
			// OTP step: shows the number captured at the first step as text and hides the editable
			// number and its prompt.
			otpTV.setText("Enter recieved OTP");
			mobileTV.setText("Mobile #" + mobileNum);
			otp.setHint("6 digit OTP");
			otp.setVisibility(View.VISIBLE);
			otpTV.setVisibility(View.VISIBLE);

			mobileTV.setVisibility(View.VISIBLE);
			mobileNumET.setVisibility(View.GONE);
			mobileNumTV.setVisibility(View.GONE);

		}
		btOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOtpSend) {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_id", data
							.getUserId()));
					params.add(new BasicNameValuePair("mobile", mobileNum));
					params.add(new BasicNameValuePair("otp", otp.getText()
							.toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));
					new PayoutOtp().execute();
				} else {

					// The typed number is kept in mobileNum before sending, because the OTP step
					// posts it again and stores it on success.
					mobileNum = mobileNumET.getText().toString();
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_id", data
							.getUserId()));
					params.add(new BasicNameValuePair("mobile", mobileNumET
							.getText().toString()));
					params.add(new BasicNameValuePair("password", otp.getText()
							.toString()));
					params.add(new BasicNameValuePair("token", data
							.getAccessToken()));
					params.add(new BasicNameValuePair("auth_token", data
							.getAuthToken()));
					new PayOutmRupee().execute();
				}
			}
		});

		// Cancel only hides the row; isOtpSend is left as it is.
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRupeeTR.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * Separate dialog for the payout email, prefilled with the stored email, with the password row
	 * shown only for secured payouts.
	 */
	private void paypalDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.password_change);

		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText("Paypal Details");

		final EditText etOld = (EditText) dialog.findViewById(R.id.etoldPass);
		final EditText etNew = (EditText) dialog.findViewById(R.id.etnewPass);
		final TextView tvnew = ((TextView) dialog.findViewById(R.id.tvnewpass));
		((TextView) dialog.findViewById(R.id.tvoldpass))
				.setText("Enter PayPal Email Id");
		etOld.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		etNew.setText("");
		etOld.setText(data.getPaypalEmail());
		tvnew.setText("Mojo Password");
		Button btChange = (Button) dialog.findViewById(R.id.btChange);
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btChange.setText("Submit");

		// When payout is not secured the password field is hidden but keeps the "" set above, so
		// an empty password is posted.
		if (!data.isPayoutSecured()) {
			tvnew.setVisibility(View.GONE);
			etNew.setVisibility(View.GONE);

		}

		btChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No empty check here: the email is posted as typed, and paypalEmailId keeps it
				// until PayOut gets status "1".
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", data.getUserId()));
				params.add(new BasicNameValuePair("paypalEmail", etOld.getText()
						.toString()));
				params.add(new BasicNameValuePair("password", etNew.getText()
						.toString()));
				params.add(new BasicNameValuePair("token", data
						.getAccessToken()));
				params.add(new BasicNameValuePair("auth_token", data
						.getAuthToken()));

				paypalEmailId = etOld.getText().toString();
				new PayOut().execute();
				dialog.dismiss();
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * First payout-mobile step: posts user_id, mobile and password to the update-mobile URL.
	 * Status "1" switches the panel to the OTP step, and OK on the result dialog reopens it.
	 */
	private class PayOutmRupee extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		/**
		 * The parameter named params hides the field, hence ProfileFragment.this.params below;
		 * failures are only printed and leave payReply null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String payReply = null;
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(data.getBASE_URL()
						+ data.getUpdateMobileUrl());

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						ProfileFragment.this.params);
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				HttpEntity e = response.getEntity();
				payReply = EntityUtils.toString(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return payReply;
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
				MyJsonParser mj = new MyJsonParser();
				mj.parsePayout(result, getActivity());
				// The panel is hidden on every parsed reply; it comes back only through the result
				// dialog's OK while isOtpSend is true.
				mRupeeTR.setVisibility(View.GONE);
				if (mj.status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					if (mj.status.equals("1")) {
						isOtpSend = true;
					}

					ArrayList<Object> array = MojoDialogs.handleButtonDialog(
							getActivity(), data.getMessage());
					final Dialog dialog = (Dialog) array.get(0);
					Button btOk = (Button) array.get(1);
					btOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isOtpSend) {
								mRupeeDialog();
							}
							dialog.dismiss();

						}
					});

				}
			}
			hideLoader();
			MainFragmentActivity.requestsInFlight--;

		}
	}

	/**
	 * Second step: posts user_id, the saved mobile number and the OTP to the OTP URL, and hides
	 * the loader on each branch before showing any dialog.
	 */
	private class PayoutOtp extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(data.getBASE_URL()
						+ data.getUpdateMobileOtpUrl());

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						ProfileFragment.this.params);
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				HttpEntity e = response.getEntity();
				result = EntityUtils.toString(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				hideLoader();
				try {
					MojoDialogs.handleNoInternetConn(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Final because the OK listener reads its status later: only status "1" resets
				// isOtpSend and stores mobileNum in Data, and only once OK is tapped.
				final MyJsonParser mj = new MyJsonParser();
				mj.parsePayout(result, getActivity());
				mRupeeTR.setVisibility(View.GONE);
				if (mj.status.equals("2")) {
					hideLoader();
					MojoDialogs.handleExpiredSession(getActivity());
				} else {
					hideLoader();

					ArrayList<Object> array = MojoDialogs.handleButtonDialog(
							getActivity(), data.getMessage());
					final Dialog dialog = (Dialog) array.get(0);
					Button btOk = (Button) array.get(1);
					btOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mj.status.equals("1")) {
								isOtpSend = false;
								data.setMRupeeMobNum(mobileNum);
							}
							dialog.dismiss();
						}
					});

				}

			}
			MainFragmentActivity.requestsInFlight--;

		}

	}

	/**
	 * Posts the payout email form to the update-email URL; on status "1" Data keeps the submitted
	 * email, independent of when the dialog's OK is tapped.
	 */
	private class PayOut extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}

		@Override
		protected String doInBackground(Void... params) {
			String payReply = null;
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(data.getBASE_URL()
						+ data.getUpdateEmailURL());

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						ProfileFragment.this.params);
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				HttpEntity e = response.getEntity();
				payReply = EntityUtils.toString(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return payReply;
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
				MyJsonParser mj = new MyJsonParser();
				mj.parsePayout(result, getActivity());
				mRupeeTR.setVisibility(View.GONE);
				if (mj.status.equals("2")) {
					MojoDialogs.handleExpiredSession(getActivity());
				} else {

					ArrayList<Object> array = MojoDialogs.handleButtonDialog(
							getActivity(), data.getMessage());
					final Dialog dialog = (Dialog) array.get(0);
					Button btOk = (Button) array.get(1);
					btOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});

					if (mj.status.equals("1")) {
						data.setPaypalEmail(paypalEmailId);
					}

				}
			}
			hideLoader();
			MainFragmentActivity.requestsInFlight--;

		}

	}

	/**
	 * Sets the host title, which requires the host to be MainFragmentActivity, then reloads the
	 * stored profile picture unless an upload just started.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).showTitle();
		((MainFragmentActivity) getActivity()).setTitle("Settings");
		// A set isCameraResult skips the reload this time and is cleared in the else branch, so
		// the following resume reloads as usual.
		if (ivProfile != null && !isCameraResult) {
			if (data.getProfileImage() != null) {
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(getActivity()));
				// An empty URL shows the default picture; a null one only hides the spinner.
				if (!data.getProfileImage().equals("")) {
					imageLoader.displayImage(data.getProfileImage(), ivProfile,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									pBar.setVisibility(View.INVISIBLE);
									ivProfile.setAdjustViewBounds(true);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									pBar.setVisibility(View.INVISIBLE);
									ivProfile
											.setImageResource(R.drawable.profile_pic);
								}

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									super.onLoadingStarted(imageUri, view);
									pBar.setVisibility(View.VISIBLE);
								}
							});
				} else {
					pBar.setVisibility(View.INVISIBLE);
					ivProfile.setImageResource(R.drawable.profile_pic);
				}
			} else
				pBar.setVisibility(View.INVISIBLE);

		} else
			isCameraResult = false;
	}

	/**
	 * Lets the host hide this fragment's loader on back; exceptions, such as the one from
	 * hideLoader before any showLoader, are ignored.
	 */
	@Override
	public void hideLoaderOnBack() {
		try {
			hideLoader();
		} catch (Exception e) {

		}

	}

}
