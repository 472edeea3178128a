/*
 * Settings screen that loads the user's profile from the server into a form, lets the user edit
 * the name, birth date and four spinner choices, and posts them back. It also offers dialogs for
 * the profile picture, password change and reset, referral code, payout email and secure mode,
 * plus an optional Facebook login that pre-fills the form. Every server call goes through
 * ApiClient with a ResponseCallback. Most handlers treat status "2" as an expired session;
 * otherwise they show the server message, often redrawing the form from AppPrefs through
 * populateFields. Request parameters travel in the shared params field, which each dialog rebuilds
 * just before calling the matching request method, so that field must be filled first. The
 * header's edit icon tag tracks view mode ("1") versus edit mode ("0").
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.utils.ResponseParser;
import com.ralneno.theapp.utils.TextUtils2;
import com.ralneno.theapp.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick dispatches taps from the form rows, the
 * profile image and the two date views.
 */
public class SettingsFragment2 extends BaseFragment implements OnClickListener {
	private ImageView userImage, editIcon;
	private EditText nameEdit;
	private TextView nameView, emailView, phoneView, dataUsageView, ageView,
			countryView;
	private AppCompatSpinner genderSpinner, occupationSpinner, incomeSpinner,
			maritalSpinner;
	/**
	 * Preferences wrapper holding the cached profile, tokens, URLs and the last server message.
	 * The response handlers read and write it, and updateReferral replaces it with a fresh
	 * instance.
	 */
	private AppPrefs session;
	/**
	 * Image URL sent as the "image" field in submitProfile. onViewCreated sets it to empty, and
	 * only the Facebook graph callback fills it, with an empty string when the response has no
	 * picture data.
	 */
	private String pictureUrl;
	private LoginButton facebookButton;
	/**
	 * Created only in initFacebookLogin, so it stays null when the login button is hidden;
	 * onActivityResult checks for that before forwarding results.
	 */
	private CallbackManager callbackManager;
	/**
	 * Receives the Facebook login outcome. Success triggers a graph request that fills the form,
	 * while error and cancel only show a toast.
	 */
	private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			handleLoginResult(loginResult);
		}

		@Override
		public void onError(FacebookException error) {
			Toast.makeText(getActivity(), "Facebook login failed. Try Again",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "Facebook login cancelled",
					Toast.LENGTH_SHORT).show();
		}

		// Asks the Graph API for the signed-in user's profile asynchronously and copies the name,
		// gender and picture into the form. Nothing is saved until the user submits the profile.
		private void handleLoginResult(LoginResult loginResult) {
			activity.showProgress();
			GraphRequest request = GraphRequest.newMeRequest(
					loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {

						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							// A failed request (no network, a refused permission) gives no object;
							// the form is then left as it was.
							if (object == null) {
								activity.hideProgress();
								return;
							}
							String name = object.optString("name");
							String email = object.optString("email");
							String gender = object.optString("gender");
							String age = object.optString("birthday");
							nameView.setText(name);
							nameEdit.setText(name);
							// Anything other than "male", including an empty gender, picks
							// position 1, because position 0 is the placeholder entry.
							genderSpinner.setSelection(gender.equals("male") ? 2
									: 1);
							activity.hideProgress();
							if (object.optJSONObject("picture") != null
									&& object.optJSONObject("picture")
											.optJSONObject("data") != null) {
								// The picture object nests its URL under data, so both levels are
								// checked before the URL is read.
								pictureUrl = object.optJSONObject("picture")
										.optJSONObject("data")
										.optString("url");
								Glide.with(SettingsFragment2.this)
										.load(pictureUrl).placeholder(R.drawable.profile)
										.into(userImage);
							} else
								pictureUrl = "";
							// After a successful fetch the login button is hidden, so it is not
							// offered again on this screen.
							facebookButton.setVisibility(View.GONE);
							activity.hideProgress();
						}
					});
			// The fields parameter lists what the graph request returns. The callback reads name,
			// email, gender, birthday and picture, but only the name, gender and picture reach the
			// form.
			Bundle parameters = new Bundle();
			parameters
					.putString(
							"fields",
							"id,name,email,gender,birthday,picture,age_range,bio,devices,verified");
			request.setParameters(parameters);
			request.executeAsync();
		}
	};
	/**
	 * Host activity, set in onCreateView. It provides the progress indicator and the shared
	 * header.
	 */
	private MainFragmentActivity activity;
	/**
	 * Request body shared between the dialogs and the request methods. Each caller builds a new
	 * ordered map, and the request method posts whatever the field holds when it runs.
	 */
	private Map<String, String> params;

	/**
	 * Returns the first position whose item text equals the value, ignoring case, or 0 (the
	 * placeholder) when nothing matches. A null value also yields 0, because
	 * equalsIgnoreCase(null) is false. For items [Select, Male, Female] and "female", the result
	 * is 2.
	 */
	private int findSpinnerPosition(Spinner sp, String myString) {
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).toString()
					.equalsIgnoreCase(myString)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Uploads the chosen bitmap with progress shown. For any status other than "2" or "0",
	 * populateFields redraws the form from AppPrefs.
	 */
	private void uploadPhoto(Bitmap bitmap) {
		activity.showProgress();
		ApiClient.getInstance(getActivity()).uploadImage(bitmap,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							ResponseParser parser = new ResponseParser();
							// The parser needs a context, so a response that arrives after the
							// fragment has detached is dropped without touching the UI.
							if (getActivity() != null) {
								parser.parseResponse(response, getActivity());
								// Status "2" means an expired session, and "0" shows the stored
								// message without refreshing the form.
								if (parser.status.equals("2"))
									DialogUtils.showSessionExpired(getActivity());
								else if (parser.status.equals("0"))
									DialogUtils.showMessage(getActivity(), session.getMessage(),
											false);
								else
									populateFields();
							}
						} else
							try {
								DialogUtils
										.showMessage(getActivity(),
												"Upload was unsuccessful. Please try again.",
												true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						// The progress indicator is hidden on every path, including failure and a
						// detached fragment.
						activity.hideProgress();
					}
				});
	}

	/**
	 * Posts the payout email change using the params field built by showPaypalDialog. The email
	 * argument is used only to update AppPrefs when the server reports success.
	 */
	private void updatePaypalAccount(final String email) {
		activity.showProgress();
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateEmailUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response == null)
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							ResponseParser parser = new ResponseParser();
							parser.parsePaypal(response, getActivity());
							// Every status except "2" shows the server message in a dialog,
							// whether or not the change took effect.
							if (parser.status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());
							else {
								// showHtmlMessage returns the dialog at index 0 and its OK view at index
								// 1.
								final ArrayList<Object> list = DialogUtils
										.showHtmlMessage(getActivity(), session.getMessage());
								final Dialog dialog = (Dialog) list.get(0);
								((TextView) list.get(1))
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								// Only status "1" stores the new email locally, so a rejected
								// change leaves the old value for the next time the dialog opens.
								if (parser.status.equals("1"))
									session.setPaypalEmail(email);
							}
						}
						activity.hideProgress();
					}
				});
	}

	/**
	 * Saves without closing the activity, unlike a call to submitProfile(true).
	 */
	private void saveProfile() {
		submitProfile(false);
	}

	/**
	 * Builds a dialog showing the user's own referral code with a share icon, and a button for
	 * entering someone else's code. The rows are created in code and added to the emptied dialogs
	 * container.
	 */
	private void showReferralDialog() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.referral_details));
		LinearLayout list = (LinearLayout) dialog.findViewById(R.id.dialogs);
		list.removeAllViews();
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		cancel.setText("   " + getString(R.string.close) + "   ");
		cancel.setEms(5);
		dialog.findViewById(R.id.btChange).setVisibility(View.GONE);
		LinearLayout parent = new LinearLayout(getActivity());
		parent.setGravity(Gravity.CENTER);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		TextView heading = new TextView(getActivity());
		heading.setText(getString(R.string.referral_code));
		heading.setTextColor(Color.BLACK);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getDimension(R.dimen.moj_action_bar_default_padding_material));
		// Two dimension resources are reused as spacing: padding for the inner gaps, and padding1
		// for the sides of the code box and the top margin of the referrer button.
		final int padding = (int) getResources()
				.getDimension(
						R.dimen.moj_action_bar_subtitle_bottom_margin_material);
		final int padding1 = (int) getResources()
				.getDimension(R.dimen.moj_action_bar_default_padding_material);
		TextView value = new TextView(getActivity());
		value.setText(session.getReferralCode());
		value.setPadding(padding1, padding, padding1, padding);
		value.setTextColor(Color.BLACK);
		value.setBackgroundResource(android.R.drawable.editbox_background_normal);
		value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getDimension(R.dimen.moj_action_bar_default_padding_material));
		ImageView share = new ImageView(getActivity());
		share.setImageResource(R.drawable.share);
		share.setAdjustViewBounds(true);
		share.setPadding(padding, padding, padding, padding);
		share.setBackgroundResource(R.drawable.selector_transparent_grey);
		share.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(padding, 0, 0, 0);
		parent.addView(heading, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		parent.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		parent.addView(share, lp);

		final TextView referByCode = new TextView(getActivity());
		// The id is set so that the shared listener below can tell this view from the close
		// button.
		referByCode.setId(R.id.referrerTV);
		referByCode.setText(R.string.add_referer);
		referByCode.setTextColor(Color.WHITE);
		referByCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getDimension(R.dimen.moj_action_bar_default_padding_material));
		referByCode.setBackgroundResource(R.drawable.setting_bg);
		referByCode.setEms(7);
		referByCode.setGravity(Gravity.CENTER);
		referByCode.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.setMargins(0, padding1, 0, 0);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;

		// The code row and the referrer button are stacked in the dialogs container, and lp1's
		// gravity centres the button horizontally.
		list.addView(parent, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		list.addView(referByCode, lp1);

		dialog.show();

		// One listener serves both buttons. Choosing to add a referrer opens the entry dialog and
		// closes this one.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.referrerTV:
					showAddReferralDialog();
					dialog.dismiss();
					break;
				case R.id.btCancel:
					dialog.dismiss();
					break;
				}
			}
		};
		cancel.setOnClickListener(listener);
		// A referrer can only be added once
		if (session.isReferer()) {
			// Once a referrer is added, the button is greyed, relabelled and given no listener, so
			// tapping it does nothing.
			referByCode.setText(getString(R.string.referer_added));
			referByCode.setBackgroundColor(Color.DKGRAY);
		} else
			referByCode.setOnClickListener(listener);
	}

	/**
	 * Reuses the custom_alert layout with only the first input row visible, relabelled to ask for
	 * the referrer code, and sends the code through updateReferral.
	 */
	private void showAddReferralDialog() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setTitle(getString(R.string.add_referer));
		dialog.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.etnewPass).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvoldpass))
				.setText(getString(R.string.enter_referer_code));
		final EditText oldPass = (EditText) dialog.findViewById(R.id.etoldPass);
		// The phone input type keeps the on-screen keyboard numeric for the code.
		oldPass.setInputType(InputType.TYPE_CLASS_PHONE);
		oldPass.setText("");
		final Button okButton = (Button) dialog.findViewById(R.id.btChange);
		okButton.setText(getString(R.string.add));
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				okButton.setEnabled(false);
				// An empty code only shows a toast. The request is sent and the dialog closed only
				// when some text was entered.
				if (oldPass.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
				} else {
					// params is rebuilt here because updateReferral reads the field, not an
					// argument.
					params = new LinkedHashMap<String, String>();
					params.put("userId", session.getUserId());
					params.put("referral", oldPass.getText().toString());
					params.put("token", session.getAccessToken());
					params.put("auth_token", session.getAuthToken());
					updateReferral();
					dialog.dismiss();
				}
			}

		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Collects the payout email, prefilled from AppPrefs, and, in secure mode, the account
	 * password, then sends both through updatePaypalAccount.
	 */
	private void showPaypalDialog() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.password_change, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setTitle(getString(R.string.paypal_details));
		final EditText oldPass = (EditText) dialog.findViewById(R.id.etoldPass);
		final EditText newPass = (EditText) dialog.findViewById(R.id.etnewPass);
		final TextView label = (TextView) dialog.findViewById(R.id.tvnewpass);
		((TextView) dialog.findViewById(R.id.tvoldpass))
				.setText(getString(R.string.paypal_email));
		oldPass.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		newPass.setText("");
		oldPass.setText(session.getPaypalEmail());
		label.setText(getString(R.string.mojo_password));
		final Button okButton = (Button) dialog.findViewById(R.id.btChange);
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		okButton.setText(getString(R.string.submit));
		// The password is only asked for while secure mode is on
		if (!session.isPayoutSecured()) {
			label.setVisibility(View.GONE);
			newPass.setVisibility(View.GONE);
		}
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The password is always sent; when its row is hidden, it carries the empty text
				// set above.
				params = new LinkedHashMap<String, String>();
				params.put("user_id", session.getUserId());
				params.put("paypalEmail", oldPass.getText().toString());
				params.put("password", newPass.getText().toString());
				params.put("token", session.getAccessToken());
				params.put("auth_token", session.getAuthToken());
				final String email = oldPass.getText().toString();
				updatePaypalAccount(email);
				dialog.dismiss();
			}

		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asks for the old and new password, or only the new one when no password is set yet, and
	 * offers a reset link next to the old-password field.
	 */
	private void showChangePasswordDialog() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setTitle(getString(R.string.change_password));
		final EditText oldPass = (EditText) dialog.findViewById(R.id.etoldPass);
		final EditText newPass = (EditText) dialog.findViewById(R.id.etnewPass);
		final Button okButton = (Button) dialog.findViewById(R.id.btChange);
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		final TextView forgotPassword = (TextView) dialog
				.findViewById(R.id.tvForgotPwd);
		if (session.isPasswordSet()) {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.VISIBLE);
			oldPass.setVisibility(View.VISIBLE);
			forgotPassword.setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
			oldPass.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.GONE);
		}

		// The reset link swaps this dialog for a confirmation. Confirming sends the email stored
		// under the "Login" preferences to resetPassword, or an empty string when none is stored.
		forgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final ArrayList<Object> list = DialogUtils
						.showHtmlMessage(getActivity(),
								getString(R.string.reset_password));
				// The cancel view comes back at index 2 and has to be made visible and labelled
				// here.
				final TextView okButton = (TextView) list.get(1);
				final TextView cancel = (TextView) list.get(2);
				final Dialog dialog = (Dialog) list.get(0);
				cancel.setVisibility(View.VISIBLE);
				cancel.setText(getString(R.string.cancel));
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String email = getActivity().getSharedPreferences(
								"Login", Context.MODE_PRIVATE).getString("email", "");
						params = new LinkedHashMap<String, String>();
						params.put("email", email);
						params.put("token", session.getAccessToken());
						params.put("auth_token", session.getAuthToken());
						resetPassword();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (oldPass.getText().toString().equals("")
						&& newPass.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
				} else {
					// params is rebuilt for changePassword, which posts the field as it stands.
					// oPass is empty when the old-password row is hidden.
					params = new LinkedHashMap<String, String>();
					params.put("userId", session.getUserId());
					params.put("oPass", oldPass.getText().toString());
					params.put("newPass", newPass.getText().toString());
					params.put("token", session.getAccessToken());
					params.put("auth_token", session.getAuthToken());
					changePassword();

					dialog.dismiss();
				}
			}

		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the stored profile image in a dialog whose change button leads to the choice of
	 * picture source.
	 */
	private void showProfilePicture() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.display_image));
		LinearLayout list = (LinearLayout) dialog.findViewById(R.id.dialogs);
		// Hiding the dialogs container leaves only the image and the two buttons.
		list.setVisibility(View.GONE);
		ImageView iv = (ImageView) dialog.findViewById(R.id.userDPIV);
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		cancel.setText("   " + getString(R.string.cancel) + "   ");
		cancel.setEms(5);
		final Button ok = (Button) dialog.findViewById(R.id.btChange);
		ok.setText("   " + getString(R.string.change) + "   ");
		ok.setEms(5);
		iv.setVisibility(View.VISIBLE);
		Glide.with(this).load(session.getProfileImage())
				.placeholder(R.drawable.profile).into(iv);

		dialog.show();
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btCancel:
					dialog.dismiss();
					break;
				case R.id.btChange:
					dialog.dismiss();
					showPictureSourceDialog();
					break;
				}
			}
		};
		cancel.setOnClickListener(listener);
		ok.setOnClickListener(listener);
	}

	/**
	 * Lets the user pick camera or gallery. Both start activities for a result that
	 * onActivityResult matches by request code: 10 for the camera and 11 for the gallery.
	 */
	private void showPictureSourceDialog() {
		final CustomDialog alert = new CustomDialog(
				getActivity(), LayoutParams.WRAP_CONTENT,
				R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) alert.findViewById(R.id.content_frame)).addView(v);
		alert.setTitle(getString(R.string.update_picture));
		alert.findViewById(R.id.etoldPass).setVisibility(View.GONE);
		alert.findViewById(R.id.etnewPass).setVisibility(View.GONE);
		alert.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
		alert.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		alert.findViewById(R.id.btChange).setVisibility(View.GONE);
		alert.findViewById(R.id.btCancel).setVisibility(View.GONE);
		alert.show();
		final Button cam = (Button) alert.findViewById(R.id.btCam);
		final Button gal = (Button) alert.findViewById(R.id.btGal);
		cam.setVisibility(View.VISIBLE);
		gal.setVisibility(View.VISIBLE);
		cam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes the full image to this AppPrefs path, and onActivityResult
				// reads the same path back, so both must use the same value.
				String path = session.getPictureFilePath();
				File file = new File(path);
				Uri outputFileUri = Uri.fromFile(file);

				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				// Specify the path of output file
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(cameraIntent, 10);
				alert.dismiss();
			}
		});
		gal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 11);
				alert.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Confirms turning secure mode on or off, with the message chosen by the current state, and
	 * moves on to the password step on OK.
	 */
	private void showSecureModeDialog() {
		String message = session.isPayoutSecured() ? getString(
				R.string.stop_secure_mode) : getString(R.string.start_secure_mode);
		final ArrayList<Object> list = DialogUtils.showHtmlMessage(getActivity(), message);
		final Dialog dialog = (Dialog) list.get(0);
		TextView ok = (TextView) list.get(1);
		TextView cancel = (TextView) list.get(2);
		ok.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText(getString(R.string.secure_mode));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSecurePasswordDialog();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Prepares a password dialog without showing it, then first shows an explanation. OK on the
	 * explanation either sends the request at once or opens the password dialog.
	 */
	private void showSecurePasswordDialog() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(v);
		dialog.setTitle(getString(R.string.secure_application));
		dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
		final EditText newPass = (EditText) dialog.findViewById(R.id.etnewPass);
		((TextView) dialog.findViewById(R.id.tvnewpass))
				.setText(getString(R.string.enter_password));
		final Button okButton = (Button) dialog.findViewById(R.id.btChange);
		final Button cancel = (Button) dialog.findViewById(R.id.btCancel);
		okButton.setText(getString(R.string.set));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (newPass.getText().toString().equals("")) {
					if (getActivity() != null)
						Toast.makeText(getActivity(),
								getString(R.string.fields_compulsary_msg),
								Toast.LENGTH_LONG).show();
				} else {
					// secureApp posts this params map; an empty password is refused by the check
					// above.
					params = new LinkedHashMap<String, String>();
					params.put("userId", session.getUserId());
					params.put("password", newPass.getText().toString());
					params.put("token", session.getAccessToken());
					params.put("auth_token", session.getAuthToken());
					secureApp();
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		String message = session.isPayoutSecured() ? getString(
				R.string.remove_password_msg) : getString(R.string.secure_password_msg);
		final ArrayList<Object> list = DialogUtils.showHtmlMessage(getActivity(), message);
		final Dialog passdDialog = (Dialog) list.get(0);
		TextView ok = (TextView) list.get(1);
		TextView cancelDialogBox = (TextView) list.get(2);
		cancelDialogBox.setVisibility(View.VISIBLE);
		cancelDialogBox.setText(getString(R.string.cancel));
		ok.setText(getString(R.string.ok));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other state, such as secure mode already on or no password set yet, falls to
				// the else branch and opens the prepared password dialog.
				passdDialog.dismiss();
				// With a password already set but secure mode off, send an empty password
				if (session.isPasswordSet() && !session.isPayoutSecured()) {
					params = new LinkedHashMap<String, String>();
					params.put("userId", session.getUserId());
					params.put("password", "");
					params.put("token", session.getAccessToken());
					params.put("auth_token", session.getAuthToken());
					secureApp();
				} else
					dialog.show();
			}
		});
		cancelDialogBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passdDialog.dismiss();
			}
		});
	}

	/**
	 * Fetches the profile, parses it with parseProfile and then redraws the form from AppPrefs. It
	 * is called from onViewCreated and again after each secureApp reply whose status is not "2".
	 */
	private void fetchProfile() {
		params = new LinkedHashMap<String, String>();
		params.put("userId", session.getUserId());
		params.put("token", session.getAccessToken());
		params.put("auth_token", session.getAuthToken());
		activity.showProgress();
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUserGoalDataUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							ResponseParser parser = new ResponseParser();
							if (getActivity() != null) {
								parser.parseProfile(response, getActivity());
								if (parser.status.equals("2"))
									DialogUtils.showSessionExpired(getActivity());
								else
									populateFields();
							}
						} else
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						activity.hideProgress();
					}
				});
	}

	/**
	 * Posts the referral code without showing progress, and reads the JSON reply directly rather
	 * than through ResponseParser.
	 */
	private void updateReferral() {
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateUserDetailsUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// A fresh AppPrefs instance replaces the field before the message and
							// the referrer flag are written.
							session = new AppPrefs(getActivity());
							String status = "";
							// getString throws when a key is missing. The empty catch then leaves
							// status as "", so a malformed reply still reaches the toast branch.
							// The referrer flag becomes true only when referal_updated is exactly
							// "1".
							try {
								JSONObject jObj = new JSONObject(response);
								session.setMessage(jObj.getString("message"));
								session.setReferer(jObj.optString("referal_updated")
										.equals("1") ? true : false);
								status = jObj.getString("status");
							} catch (Exception e) {
							}
							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());
							else {
								if (getActivity() != null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
							}
						} else
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
	}

	/**
	 * Posts the password change from params and toasts the server message; like updateReferral, it
	 * shows no progress indicator.
	 */
	private void changePassword() {
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getPasswordUpdateUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response == null)
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							ResponseParser parser = new ResponseParser();
							if (getActivity() != null) {
								parser.parseResponse(response, getActivity());
								if (parser.status.equals("2"))
									DialogUtils.showSessionExpired(getActivity());
								else {
									if (getActivity() != null)
										Toast.makeText(getActivity(),
												session.getMessage(),
												Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
	}

	/**
	 * Posts the reset request from params. The parser runs before the toast, so the toast shows
	 * the message read from AppPrefs afterwards.
	 */
	private void resetPassword() {
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getForgotPwUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						ResponseParser parser = new ResponseParser();
						if (response == null)
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							parser.parseResetPassword(response, getActivity());
							if (getActivity() != null)
								Toast.makeText(getActivity(), session.getMessage(),
										Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Posts the secure-mode request with progress shown. For any status except "2", it toasts the
	 * message and then refreshes the profile through fetchProfile.
	 */
	private void secureApp() {
		activity.showProgress();
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getSecurePwdUrl(), params,
				new ResponseCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Starting from an empty object means unparseable text yields an empty
							// status and message instead of an exception, and is then handled like
							// a reply that is not expired.
							JSONObject jObj = new JSONObject();
							try {
								jObj = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jObj.optString("status");
							session.setMessage(jObj.optString("message"));
							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());
							else {
								if (getActivity() != null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
								fetchProfile();
							}
						} else
							try {
								DialogUtils.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						activity.hideProgress();
					}
				});
	}

	/**
	 * Copies every displayed profile value from AppPrefs into the views. Spinners are matched by
	 * text through findSpinnerPosition, so a stored value missing from a spinner's list puts it on
	 * the placeholder.
	 */
	private void populateFields() {
		nameView.setText(session.getUserName());
		nameEdit.setText(session.getUserName());
		dataUsageView.setText(session.getDataUsage());
		emailView.setText(session.getEmail());
		phoneView.setText(session.getUserMobileNum());
		genderSpinner.setSelection(findSpinnerPosition(genderSpinner,
				session.getGender()));
		occupationSpinner.setSelection(findSpinnerPosition(occupationSpinner,
				session.getOccupation()));
		incomeSpinner.setSelection(findSpinnerPosition(incomeSpinner,
				session.getIncome()));
		maritalSpinner.setSelection(findSpinnerPosition(maritalSpinner,
				session.getMaritalStatus()));
		ageView.setText(session.getAge());
		Glide.with(this).load(session.getProfileImage())
				.placeholder(R.drawable.profile)
				.into(userImage);
		// Show the country's display name, or the raw code if it has none
		Locale loc = new Locale("", session.getLocalCountry());
		// For example, code "US" gives "United States" in an English locale. An empty code gives
		// an empty name, so the code itself, also empty, is shown.
		String temp = loc.getDisplayCountry().trim();
		temp = temp.equals("") ? session.getLocalCountry() : temp;
		countryView.setText(temp);
	}

	/**
	 * Initializes the Facebook SDK and ties the login button to loginCallback. onActivityResult
	 * forwards results to callbackManager so that the callback fires.
	 */
	private void initFacebookLogin() {
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		facebookButton.registerCallback(callbackManager, loginCallback);
	}

	@Override
	public void cleanup() {
		if (getActivity() != null)
			((MainFragmentActivity) getActivity()).hideProgress();
	}

	/**
	 * Validates the name and posts the edited profile. On status "1" it copies the same values
	 * into AppPrefs, returns to view mode and, if asked, finishes the activity. Any status except
	 * "2" then toasts the server message.
	 */
	protected void submitProfile(final boolean finishOnSuccess) {
		// Only the name is required, and whitespace alone counts as empty.
		if (nameEdit.getText().toString().trim().length() == 0)
			Toast.makeText(getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();
		else {
			activity.showProgress();
			params = new LinkedHashMap<String, String>();
			params.put("userId", session.getUserId());
			params.put("token", session.getAccessToken());
			params.put("auth_token", session.getAuthToken());
			params.put("userName", nameEdit.getText().toString());
			params.put("age", ageView.getText().toString());
			// The first spinner entry is a placeholder, so positions are shifted by one
			params.put(
					"gender",
					genderSpinner.getSelectedItemPosition() == 0 ? ""
							: genderSpinner.getSelectedItemPosition() - 1 + "");
			// Unlike gender, which is sent as a shifted index (position 2 becomes "1"), these
			// spinners send the selected item's text, or an empty string for the placeholder.
			params.put("occupation",
					occupationSpinner.getSelectedItemPosition() == 0 ? ""
							: occupationSpinner.getSelectedItem().toString());
			params.put("yearly_income",
					incomeSpinner.getSelectedItemPosition() == 0 ? ""
							: incomeSpinner.getSelectedItem().toString());
			params.put("marital_status",
					maritalSpinner.getSelectedItemPosition() == 0 ? ""
							: maritalSpinner.getSelectedItem().toString());
			params.put("image", pictureUrl);
			ApiClient.getInstance(getActivity()).post(
					session.getBaseUrl() + session.getUpdateUserDetailsUrl(),
					params, new ResponseCallback() {

						@Override
						public void onResponse(String response) {
							if (response != null) {
								// Same empty-object fallback as in secureApp: bad JSON gives an
								// empty status, so nothing is stored locally.
								JSONObject jObj = new JSONObject();
								try {
									jObj = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String status = jObj.optString("status");
								session.setMessage(jObj
										.optString("message"));
								if (status.equals("2"))
									DialogUtils.showSessionExpired(getActivity());
								else {
									if (status.equals("1")) {
										session.setUserName(nameEdit
												.getText().toString());
										session.setAge(ageView.getText()
												.toString());
										// AppPrefs keeps the gender as item text even though the
										// request sent the shifted index, and findSpinnerPosition
										// later matches this text.
										session.setGender(genderSpinner
												.getSelectedItem().toString());
										session.setOccupation(occupationSpinner
												.getSelectedItem().toString());
										session.setIncome(incomeSpinner
												.getSelectedItem().toString());
										session.setMaritalStatus(maritalSpinner
												.getSelectedItem().toString());
										populateFields();
										// Tag "1" puts the icon back in view mode, and the
										// cross-fade swaps the edit box for the name text.
										editIcon.setTag("1");
										editIcon.setImageResource(R.drawable.edit);
										TextUtils2.crossFade(nameEdit,
												nameView);
										NetworkUtils
												.hideKeyboard(getActivity());
										if (finishOnSuccess)
											getActivity().finish();
									}
									if (getActivity() != null)
										Toast.makeText(getActivity(),
												session.getMessage(),
												Toast.LENGTH_LONG).show();
								}
							} else
								try {
									DialogUtils.showNoInternet(getActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
							activity.hideProgress();
						}
					});
		}
	}

	/**
	 * Switches to edit mode: the icon shows save, tag "0" makes the next editIV tap in onClick
	 * call saveProfile, and the name text cross-fades to the edit box.
	 */
	public void enableEditing() {
		editIcon.setTag("0");
		editIcon.setImageResource(R.drawable.save);
		TextUtils2.crossFade(nameView, nameEdit);
		NetworkUtils.hideKeyboard(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the camera capture started in showPictureSourceDialog, and the image
		// is read back from the file path the camera was told to write.
		if (requestCode == 10) {
			// A cancelled capture shows the error message. Other result codes are ignored.
			if (resultCode == Activity.RESULT_OK) {
				String path = session.getPictureFilePath();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(),
							Uri.fromFile(new File(path)));
					uploadPhoto(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED)
				Toast.makeText(getActivity(),
						getString(R.string.something_wrong_msg),
						Toast.LENGTH_LONG).show();
		} else if (requestCode == 11) {
			// A gallery pick returns a content URI. Its DATA column gives the file path, which is
			// then decoded and uploaded the same way as the camera file.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = getActivity().getContentResolver().query(
						selectedImage, filePath, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(),
							Uri.fromFile(new File(picturePath)));
					uploadPhoto(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every result, whatever its request code, is also forwarded to the Facebook callback
		// manager when login was set up.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editIV:
			// Tag "0" means the form is being edited, so the icon saves it
			if (v.getTag() == "0")
				saveProfile();
			else
				enableEditing();
			break;
		case R.id.userIV:
			showProfilePicture();
			break;
		case R.id.passwordTR:
			showChangePasswordDialog();
			break;
		// Both the calendar icon and the age text open the date picker. It is preset from the
		// shown date when that splits into three parts, so "05/03/1990" sets day 5, month index 2
		// and year 1990; otherwise today is used.
		case R.id.calendarIV:
		case R.id.ageTV:
			Calendar c = Calendar.getInstance();
			String[] data = ageView.getText().toString().split("/");
			if (data.length == 3) {
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[0]));
				c.set(Calendar.MONTH, Integer.parseInt(data[1]) - 1);
				c.set(Calendar.YEAR, Integer.parseInt(data[2]));
			}
			DialogUtils.showDatePicker(getActivity(), ageView, this,
					c);
			break;
		case R.id.referrerTV:
			showReferralDialog();
			break;
		case R.id.secureModeTR:
			showSecureModeDialog();
			break;
		case R.id.paypalSettingTR:
			showPaypalDialog();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The bottom padding equals the host's bottom bar height, so the last rows can scroll
		// clear of the bar.
		View view = inflater.inflate(R.layout.setting_fragment, null);
		// session and activity are set here, before onViewCreated and onResume use them.
		session = new AppPrefs(getActivity());
		activity = (MainFragmentActivity) getActivity();
		view.findViewById(R.id.parentLL).setPadding(0, 0, 0,
				((MainFragmentActivity) getActivity()).getBottomBarHeight());
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every return to the screen: it marks settings as open on the activity and resets
		// the shared header with this fragment and its edit icon.
		super.onResume();
		activity.settingsOpen = true;
		activity.setupHeader();
		activity.header.setFragment(this);
		activity.header.reset();
		activity.header.showEditIcon();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared each time the view is created, so a picture from an earlier Facebook login is
		// not sent with the next save.
		pictureUrl = "";
		// The edit icon belongs to the activity header rather than this layout, and its tag starts
		// at "1", view mode.
		editIcon = activity.header.getEditIcon();
		editIcon.setTag("1");
		editIcon.setImageResource(R.drawable.edit);
		nameEdit = (EditText) view.findViewById(R.id.nameET);
		userImage = (ImageView) view.findViewById(R.id.userIV);
		nameView = (TextView) view.findViewById(R.id.nameTV);
		ageView = (TextView) view.findViewById(R.id.ageTV);
		emailView = (TextView) view.findViewById(R.id.emailTV);
		phoneView = (TextView) view.findViewById(R.id.phoneNumTV);
		dataUsageView = (TextView) view.findViewById(R.id.dataUsageTV);
		countryView = (TextView) view.findViewById(R.id.countryTV);
		genderSpinner = (AppCompatSpinner) view
				.findViewById(R.id.genderSpinner);

		occupationSpinner = (AppCompatSpinner) view
				.findViewById(R.id.occupationSpinner);
		incomeSpinner = (AppCompatSpinner) view
				.findViewById(R.id.incomeSpinner);
		maritalSpinner = (AppCompatSpinner) view
				.findViewById(R.id.maritalStatusSpinner);

		userImage.setOnClickListener(this);
		view.findViewById(R.id.passwordTR).setOnClickListener(this);
		view.findViewById(R.id.referrerTV).setOnClickListener(this);
		view.findViewById(R.id.secureModeTR).setOnClickListener(this);
		view.findViewById(R.id.paypalSettingTR).setOnClickListener(this);

		ageView.setOnClickListener(this);
		view.findViewById(R.id.calendarIV).setOnClickListener(this);

		// Changing a spinner away from the stored value switches to edit mode
		OnItemSelectedListener listener = new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts only in view mode, since once editing, further spinner changes need no
				// switch. The placeholder position, or a value equal to the stored one as set by
				// populateFields, leaves the mode unchanged.
				if (editIcon.getTag() == "1")
					switch (parent.getId()) {
					case R.id.genderSpinner:
						if (genderSpinner.getSelectedItemPosition() != 0
								&& !genderSpinner.getSelectedItem().toString()
										.equals(session.getGender()))
							enableEditing();
						break;
					case R.id.occupationSpinner:
						if (occupationSpinner.getSelectedItemPosition() != 0
								&& !occupationSpinner.getSelectedItem()
										.toString()
										.equals(session.getOccupation()))
							enableEditing();
						break;
					case R.id.incomeSpinner:
						if (incomeSpinner.getSelectedItemPosition() != 0
								&& !incomeSpinner.getSelectedItem().toString()
										.equals(session.getIncome()))
							enableEditing();
						break;
					case R.id.maritalStatusSpinner:
						if (maritalSpinner.getSelectedItemPosition() != 0
								&& !maritalSpinner.getSelectedItem().toString()
										.equals(session.getMaritalStatus()))
							enableEditing();
						break;
					}
			}
		};
		genderSpinner.setOnItemSelectedListener(listener);
		occupationSpinner.setOnItemSelectedListener(listener);
		incomeSpinner.setOnItemSelectedListener(listener);
		maritalSpinner.setOnItemSelectedListener(listener);

		facebookButton = (LoginButton) view.findViewById(R.id.facebookBtn);
		// The login button is offered when no Facebook session exists or when the stored name
		// equals the literal compared here. Otherwise it is hidden, and the SDK is not
		// initialized.
		if (AccessToken.getCurrentAccessToken() == null
				|| session.getUserName().equalsIgnoreCase("Mojo Man"))
			initFacebookLogin();
		else
			facebookButton.setVisibility(View.GONE);
		// Runs last, after every view is bound, because its callback calls populateFields, which
		// writes to those views.
		fetchProfile();
	}
}
