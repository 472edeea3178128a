/*
 * Runs the sign-in screen. It lists the Google accounts on the device in a spinner, asks the
 * server which of them already have an account, and shows Sign In or Sign Up to match the selected
 * one. Each server call is an AsyncTask that first POSTs for an access token, then POSTs the
 * shared params list plus that token; the click handler builds that list just before calling
 * execute. A successful reply is parsed into Data and then checked against the installed
 * versionCode to open MainFragmentActivity, offer an update or require one. onResume creates the
 * location object that the click handlers read, and it also sends any pending sign-out.
 */
package com.ralneno.theapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.Constants;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoConfig;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoLocation;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PackageInfo;
import com.ralneno.theapp.utils.TextFont;
import com.parse.ParseInstallation;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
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

public class LoginActivity extends ActionBarActivity {

	private Spinner spEmail;
	private SharedPreferences mAppPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Form fields for the next request. Each click handler replaces it with a new list, and the
	 * task it starts appends the token before posting, so it must be filled before execute is
	 * called.
	 */
	private List<NameValuePair> params;
	private Data d;
	/**
	 * Reply body written by both ForgotPW and SignOut. It starts as an empty string, not null.
	 */
	String forgotReply = new String();
	private Tracker mGaTracker;
	ImageView img;
	LinearLayout ll;

	public AnimationsContainer.FramesSequenceAnimation anim;
	/**
	 * Campaign id taken from the launching intent's campId extra. It is static, so it outlives
	 * this activity instance.
	 */
	public static String campaignId;
	private ActionProcessButton btSignin,btSignup;
	private PageIndicator mIndicator;
	public ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private LinearLayout optionLL;
	private TextView tvForgot;
	boolean isCampIntent;

	public MobileAppTracker mobileAppTracker = null;
	/**
	 * Created in onResume and released in onDestroy. The sign-in and sign-up handlers read the
	 * IMEI, address, country, city and state from it.
	 */
	private MojoLocation address;

	/**
	 * Server flags, one per spinner entry and in the same order; true means the e-mail already has
	 * an account. The list is created only when at least one account exists, and EmailServerStatus
	 * fills it.
	 */
	private ArrayList<Boolean> emailStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// no account is signed in here: the next one starts without the previous one's offer groups and History
		AppPrefs.partnerList.clear();
		PackageInfo.campaignHistory.clear();

		// A campId extra marks a campaign launch: the flag is set on MainFragmentActivity and the
		// id is kept in campaignId.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("campId")) {
				MainFragmentActivity.isCampInt = true;
				campaignId = bundle.getString("campId");
			}

		}

		ActionBar ab = getSupportActionBar();
		ab.hide();

		// Supplies the keys used to start the AppsFlyer and MobileAppTracker reporting below.
		final Constants c = new Constants(this);

		AppsFlyerLib.setAppsFlyerKey(c.getAPP_FLYER_KEY());
		AppsFlyerLib.sendTracking(this);

		MobileAppTracker.init(getApplicationContext(), c.getMAT_ADVERTISER_KEY(), c.getMAT_CONVERSION_KEY());
		mobileAppTracker = MobileAppTracker.getInstance();
		mobileAppTracker.setReferralSources(this);

		d = new Data(this);
		mAppPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
		spEmail = (Spinner) findViewById(R.id.SpEmail);
		btSignin = (ActionProcessButton) findViewById(R.id.btSignin);
		btSignup = (ActionProcessButton) findViewById(R.id.btSingup);

		TextFont.ChangeLowerFont2(btSignin, LoginActivity.this);
		TextFont.ChangeLowerFont2(btSignup, LoginActivity.this);

		optionLL = (LinearLayout) findViewById(R.id.optionLL);
		tvForgot = (TextView) findViewById(R.id.tvforgot);

		try {
			// Counts the Google accounts to size the array, then copies their names in the same
			// order, so emails[i] matches spinner position i and emailStatus index i.
			Account[] gmail_accounts = AccountManager.get(this).getAccountsByType("com.google");
			int i = 0;
			for (Account account : gmail_accounts) {
				i++;
				Log.e("LOGGER", " EMAIL " + account.name);
			}

			String[] emails = new String[i];

			i = 0;
			for (Account account : gmail_accounts) {
				emails[i++] = account.name;

			}
			// With at least one account the server is asked which ones already exist. With none,
			// the spinner gets an empty adapter and a toast asks the user to add an account.
			if (emails.length > 0) {
				emailStatus = new ArrayList<Boolean>();
				new EmailServerStatus().execute(emails);
			} else
				Toast.makeText(LoginActivity.this, "Please signin to your google account from settings.", Toast.LENGTH_LONG).show();

			EmailAdapter emailAdapter = new EmailAdapter(this, emails);
			spEmail.setAdapter(emailAdapter);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Being offline at start only calls MojoDialogs.handleNoInternetConn. Setup continues, and
		// each request handles its own failure.
		if (!haveNetworkConnection()) {
			try {
				MojoDialogs.handleNoInternetConn(this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The dimension is in pixels and the dot radius is two thirds of it, so a 6 px dimension
		// gives a 4 px radius.
		final float density = getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin);
		((CirclePageIndicator) mIndicator).setRadius((float) (density / 1.5));
		((CirclePageIndicator) mIndicator).setPageColor(getResources().getColor(R.color.circle_grey));
		((CirclePageIndicator) mIndicator).setSnap(true);

		tvForgot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the OK handler builds params with only the e-mail
				// and starts ForgotPW. The list from handleButtonDialog is read by index as
				// dialog, OK button, cancel button.
				if (!spEmail.getSelectedItem().toString().equals("")) {
					ArrayList<Object> dialogArr = MojoDialogs.handleButtonDialog(LoginActivity.this, "Reset your password?");
					Button okBtn = (Button) dialogArr.get(1);
					Button cancelBtn = (Button) dialogArr.get(2);
					final Dialog dialog = (Dialog) dialogArr.get(0);
					cancelBtn.setVisibility(View.VISIBLE);
					cancelBtn.setText("Cancel");
						okBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("email", spEmail.getSelectedItem().toString()));
								new ForgotPW().execute();
							}
						});
						
						cancelBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				} else
					Toast.makeText(getApplicationContext(), "Please enter Email", Toast.LENGTH_LONG).show();
			}
		});

		btSignin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null selection means the spinner has no accounts at all.
				if (spEmail.getSelectedItem() != null) {
					if (!spEmail.getSelectedItem().toString().equals("")) {

						String manufacturer = Build.MANUFACTURER;
						String model = Build.MODEL;

						// Builds the sign-in form from the e-mail, the location fields from
						// address, the device name and model, the two flags below and the Parse
						// installation id. SignIn adds the token later.
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("email", spEmail.getSelectedItem().toString()));
						params.add(new BasicNameValuePair("imei", address.getImei()));
						params.add(new BasicNameValuePair("address", address.getAddressLine()));
						params.add(new BasicNameValuePair("country", address.getCountryCode()));
						params.add(new BasicNameValuePair("city", address.getCity()));
						params.add(new BasicNameValuePair("state", address.getState()));
						params.add(new BasicNameValuePair("deviceName", manufacturer));
						params.add(new BasicNameValuePair("deviceModel", model));
						// emulator and root flags are sent in the "age" and "gender" fields
						params.add(new BasicNameValuePair("age", (MojoConfig.isRunningOnEmulator()) ? "1" : "0"));
						params.add(new BasicNameValuePair("gender", (MojoConfig.isRooted()) ? "1" : "0"));
						params.add(new BasicNameValuePair("parseid",ParseInstallation.getCurrentInstallation().getInstallationId() + ""));

						// Saves the chosen e-mail in the Login preferences with commit, so it is
						// written before the request starts.
						mAppPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
						mEditor = mAppPreferences.edit();
						mEditor.putString("email", spEmail.getSelectedItem().toString());
						mEditor.commit();

						new SignIn().execute();
					} else
						Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "Please register a google account on your phone.", Toast.LENGTH_LONG).show();
				}
			}
		});

		btSignup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = new String();
				if (spEmail.getSelectedItem() != null) {
					username = spEmail.getSelectedItem().toString();
					String regex = "[_A-Za-z0-9]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})";
					if (username.matches(regex)) {

						String manufacturer = Build.MANUFACTURER;
						String model = Build.MODEL;
						// The same fields as sign-in, without the emulator and root flags.
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("email", username));
						params.add(new BasicNameValuePair("imei", address.getImei()));
						params.add(new BasicNameValuePair("address", address.getAddressLine()));
						params.add(new BasicNameValuePair("country", address.getCountryCode()));
						params.add(new BasicNameValuePair("city", address.getCity()));
						params.add(new BasicNameValuePair("state", address.getState()));
						params.add(new BasicNameValuePair("deviceName", manufacturer));
						params.add(new BasicNameValuePair("deviceModel", model));
						params.add(new BasicNameValuePair("parseid",ParseInstallation.getCurrentInstallation().getInstallationId() + ""));

						new Register().execute();
					} else
						Toast.makeText(getApplicationContext(), "Please enter a valid username", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "Please register a google account on your phone.", Toast.LENGTH_LONG).show();
				}

			}
		});

		spEmail.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// A selection made before the status reply arrives, while the list is still
				// shorter than position, leaves the buttons unchanged; EmailServerStatus sets the
				// view when it finishes.
				if (emailStatus.size() > position) {
					if (emailStatus.get(position))
						signInView();
					else
						signOutView();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Starts in the sign-up state until the server status marks the selected e-mail as known.
		signOutView();
	}

	/**
	 * For a known e-mail: shows the option row and Sign In, and hides Sign Up and the message
	 * text.
	 */
	private void signInView() {
		optionLL.setVisibility(View.VISIBLE);
		btSignin.setVisibility(View.VISIBLE);
		btSignup.setVisibility(View.GONE);
		findViewById(R.id.msgTV).setVisibility(View.GONE);

	}

	/**
	 * For an unknown e-mail: the reverse of signInView.
	 */
	private void signOutView() {
		optionLL.setVisibility(View.GONE);
		btSignup.setVisibility(View.VISIBLE);
		btSignin.setVisibility(View.GONE);
		findViewById(R.id.msgTV).setVisibility(View.VISIBLE);
	}

	/**
	 * Spinner adapter over the account names. getItemId is always 0, and every getView or
	 * getDropDownView call inflates a new row with 7 px padding.
	 */
	private class EmailAdapter extends BaseAdapter {
		String[] emailArr;

		public EmailAdapter(Context applicationContext, String[] emails) {
			emailArr = emails;
		}

		@Override
		public int getCount() {
			return emailArr.length;
		}

		@Override
		public String getItem(int position) {
			return emailArr[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			final View view = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			String val = getItem(position);
			view.findViewById(android.R.id.text1).setPadding(7, 7, 7, 7);
			final TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(val);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			String val = getItem(position);
			view.findViewById(android.R.id.text1).setPadding(7, 7, 7, 7);
			final TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(val);
			return view;
		}
	}

	/**
	 * True when any network whose type name is WIFI, MOBILE or Cellular (case ignored) is
	 * connected. Other types do not count.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
			if (ni.getTypeName().equalsIgnoreCase("Cellular"))
				if (ni.isConnected())
					haveConnectedMobile = true;

		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on every resume, and onCreate never sets it, so no button can build a request
		// before the first onResume.
		address = new MojoLocation(this);
		// The flag is cleared before SignOut starts, so each flag set by MainFragmentActivity
		// sends one logout request.
		if (MainFragmentActivity.loggingOut) {
			MainFragmentActivity.loggingOut = false;
			new SignOut().execute();
		}
		mobileAppTracker.measureSession();
		d = new Data(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// Every start reports a screen view and a HOME event. onStop ends the EasyTracker session
		// started here.
		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		mGaTracker.sendView();
		mGaTracker.sendEvent("HOME", "HOME", "HOME", (long) 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// address is null if the activity is destroyed before its first resume; the catch absorbs
		// the resulting exception.
		try {
			address.destroy();
		} catch (Exception e) {
		}

	}

	/**
	 * Sign-in request: fetches a token, then posts the login form. It returns the raw login body,
	 * or null on any exception.
	 */
	private class SignIn extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params1) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost http = new HttpPost(d.getBASE_URL() + d.getBaseTokenUrl());
				HttpResponse resp = httpclient.execute(http);
				HttpEntity enty = resp.getEntity();
				String tokenReply = EntityUtils.toString(enty);
				// The token reply must be JSON with an access_token field. Otherwise the exception
				// makes this task return null, and onPostExecute calls handleNoInternetConn.
				String accessToken = new JSONObject(tokenReply).getString("access_token");
				d.setAccessToken(accessToken);
				// Appends the token to the params list built by the click handler, and that same
				// list is then form-encoded.
				params.add(new BasicNameValuePair("token", accessToken));
				HttpPost httppost = new HttpPost(d.getBASE_URL() + d.getLOGIN_URL());
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String loginResponse = EntityUtils.toString(entity);
				return loginResponse;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btSignin.setProgress(50);
			// Wipes the MojoData preferences before d is rebuilt, so nothing stored there by an
			// earlier sign-in remains when the request starts.
			getSharedPreferences("MojoData", Context.MODE_PRIVATE).edit().clear().commit();
			d = new Data(LoginActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The installed versionCode is compared with d.getVersion() after parseSignIn has
			// filled d.
			int curVersion;
			try {
				curVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

				MyJsonParser jsonparse = new MyJsonParser();
				if (result != null) {
					if (jsonparse.parseSignIn(result, LoginActivity.this)) {
						// Signed in on this run: the payouts' login gate lets this user through.
						MainFragmentActivity.rewardsEnabled = true;
						// Example: installed 12 and required 12 or less goes straight to the main
						// screen. Required 14 with getForce() 0 offers an optional update.
						// Required 14 with a non-zero force allows only the update.
						if (curVersion >= d.getVersion()) {
							Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
							startActivity(i);
							finish();
						} else if (d.getForce() == 0) {
							ArrayList<Object> data = MojoDialogs.handleButtonDialog(LoginActivity.this, "There is a new version available. Do you wish to update?");
							final Dialog dialog = (Dialog) data.get(0);
							Button okButton = (Button) data.get(1);
							Button cancelButton = (Button) data.get(2);
							cancelButton.setText("Continue");
							okButton.setText("Ok");
							cancelButton.setVisibility(View.VISIBLE);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri.parse("https://app-home.example/");
									Uri marketUri;
									if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
										marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
									} else {
										marketUri = Uri.parse("market://details?id=" + LoginActivity.this.getPackageName());
									}
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									LoginActivity.this.startActivity(marketIntent);
									dialog.dismiss();
								}
							});

							// Continue skips the update, shows d's message as a toast and opens
							// the main screen.
							cancelButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Toast.makeText(getApplicationContext(), d.getMessage(), Toast.LENGTH_LONG).show();
									Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
									startActivity(i);
									finish();
								}
							});
						} else {
							ArrayList<Object> data = MojoDialogs.handleButtonDialog(LoginActivity.this, "There is a new version available. Please update to continue.");
							final Dialog dialog = (Dialog) data.get(0);
							Button okButton = (Button) data.get(1);
							okButton.setText("Ok");
							// This dialog can't be cancelled and has no Continue, so the only way
							// forward is the store; this activity stays open.
							dialog.setCancelable(false);
							okButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Uri.parse("https://app-home.example/");
									Uri marketUri;
									if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
										marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
									} else {
										marketUri = Uri.parse("market://details?id=" + LoginActivity.this.getPackageName());
									}
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									LoginActivity.this.startActivity(marketIntent);
									dialog.dismiss();
								}
							});
						}
						btSignin.setProgress(100);
					} else {
						// parseSignIn returned false: d's message is shown and the button text is
						// reset for another try.
						MojoDialogs.createDialog(LoginActivity.this, d.getMessage(), true);
						btSignin.setProgress(100);
						btSignin.setText("Sign  In");
					}
				} else {
					// A null result means the token request or the login request threw.
					try {
						MojoDialogs.handleNoInternetConn(LoginActivity.this);
						btSignin.setProgress(100);
						btSignin.setText("Sign  In");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				btSignin.setProgress(100);
				btSignin.setText("Sign  In");
			}
		}
	}

	/**
	 * Password-reset request. params must already hold the e-mail set by the confirmation handler.
	 */
	private class ForgotPW extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String reply = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost http = new HttpPost(d.getBASE_URL() + d.getBaseTokenUrl());
				HttpResponse resp = httpclient.execute(http);
				HttpEntity enty = resp.getEntity();
				String tokenReply = EntityUtils.toString(enty);
				String accessToken = new JSONObject(tokenReply).getString("access_token");
				d.setAccessToken(accessToken);
				LoginActivity.this.params.add(new BasicNameValuePair("token", d.getAccessToken()));
				HttpPost httppost = new HttpPost(d.getBASE_URL() + d.getFORGOT_PW_URL());
				httppost.setEntity(new UrlEncodedFormEntity(LoginActivity.this.params));
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				forgotReply = EntityUtils.toString(entity);

			} catch (Exception e) {
				// Any failure returns null, which onPostExecute passes to handleNoInternetConn.
				return reply;
			}
			reply = forgotReply;
			return reply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyJsonParser jp = new MyJsonParser();

			// A non-null result is the reset reply. parseForgotResponse sets d's message, which is
			// then shown as a toast.
			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (forgotReply != null) {
				jp.parseForgotResponse(forgotReply, LoginActivity.this);
				Toast.makeText(getApplicationContext(), d.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				try {
					MojoDialogs.handleNoInternetConn(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Registration request with the same token-then-POST steps as SignIn but to the sign-up URL.
	 * Exceptions are swallowed, so any failure returns null.
	 */
	private class Register extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected String doInBackground(Void... params) {
			String auth = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost http = new HttpPost(d.getBASE_URL() + d.getBaseTokenUrl());
				HttpResponse resp = httpclient.execute(http);
				HttpEntity enty = resp.getEntity();
				String tokenReply = EntityUtils.toString(enty);
				String accessToken = new JSONObject(tokenReply).getString("access_token");
				d.setAccessToken(accessToken);
				LoginActivity.this.params.add(new BasicNameValuePair("token", d.getAccessToken()));
				HttpPost httppost = new HttpPost(d.getBASE_URL() + d.getSIGN_UP_URL());
				httppost.setEntity(new UrlEncodedFormEntity(LoginActivity.this.params));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				auth = EntityUtils.toString(entity);

			} catch (Exception e) {

			}
			return auth;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate progress dialog. The success and failure branches of onPostExecute
			// dismiss it before moving on or opening another dialog.
			dialog = ProgressDialog.show(LoginActivity.this, "Logging In", "Registering you. Please Wait...", true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int curVersion;
			try {
				curVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

				MyJsonParser jsonparse = new MyJsonParser();
				if (result != null) {
					if (jsonparse.parseSignIn(result, LoginActivity.this)) {
						// Signed in on this run: the payouts' login gate lets this user through.
						MainFragmentActivity.rewardsEnabled = true;
						if (curVersion >= d.getVersion()) {
							Toast.makeText(getApplicationContext(), d.getMessage(), Toast.LENGTH_LONG).show();
							Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
							// isFirstTime marks a new account for MainFragmentActivity, both on
							// the direct path and after Continue.
							i.putExtra("isFirstTime", true);
							startActivity(i);
							finish();
							dialog.dismiss();
						} else if (d.getForce() == 0) {
							dialog.dismiss();
							ArrayList<Object> data = MojoDialogs.handleButtonDialog(LoginActivity.this, "There is a new version available. Do you wish to update?");
							final Dialog updateDialog = (Dialog) data.get(0);
							Button okButton = (Button) data.get(1);
							Button cancelButton = (Button) data.get(2);
							cancelButton.setText("Continue");
							okButton.setText("Ok");
							cancelButton.setVisibility(View.VISIBLE);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri.parse("https://app-home.example/");
									Uri marketUri;
									if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
										marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
									} else {
										marketUri = Uri.parse("market://details?id=" + LoginActivity.this.getPackageName());
									}
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									LoginActivity.this.startActivity(marketIntent);
									updateDialog.dismiss();
								}
							});

							cancelButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									updateDialog.dismiss();
									Toast.makeText(getApplicationContext(), d.getMessage(), Toast.LENGTH_LONG).show();
									Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
									i.putExtra("isFirstTime", true);
									startActivity(i);
									finish();
								}
							});
						} else {
							dialog.dismiss();
							ArrayList<Object> data = MojoDialogs.handleButtonDialog(LoginActivity.this, "There is a new version available. Please update to continue.");
							final Dialog updateDialog = (Dialog) data.get(0);
							Button okButton = (Button) data.get(1);
							okButton.setText("Ok");
							updateDialog.setCancelable(false);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri.parse("https://app-home.example/");
									Uri marketUri;
									if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
										marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
									} else {
										marketUri = Uri.parse("market://details?id=" + LoginActivity.this.getPackageName());
									}
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									LoginActivity.this.startActivity(marketIntent);
									updateDialog.dismiss();
								}
							});
						}
						btSignup.setProgress(100);
					} else {
						btSignup.setProgress(100);
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), d.getMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
					btSignup.setProgress(100);
					dialog.dismiss();
					MojoDialogs.handleNoInternetConn(LoginActivity.this);
				}
			} catch (Exception e) {
				btSignup.setProgress(100);

			}
		}
	}

	/**
	 * Logout request built from d's stored loginKey, access token and auth token; no new token is
	 * fetched. Only a null result is acted on, through handleNoInternetConn.
	 */
	private class SignOut extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params1) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("loginKey", d.getloginKey()));
				params.add(new BasicNameValuePair("token", d.getAccessToken()));
				params.add(new BasicNameValuePair("auth_token", d.getAuthToken()));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(d.getBASE_URL() + d.getSignoutURL());
				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				// Also writes the shared forgotReply field.
				forgotReply = EntityUtils.toString(entity);
				return forgotReply;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				try {
					MojoDialogs.handleNoInternetConn(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Six intro pages, each an ImageFragment built from its position 0 to 5. The state adapter
	 * lets pages that are off screen be released.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragment.create(position);
		}

		@Override
		public int getCount() {
			return 6;
		}
	}

	/**
	 * Lays a full-screen frame animation over the layout through addContentView. Any earlier
	 * overlay is only hidden, not removed, before the new one is added.
	 */
	private void showLoader() {
		if (ll != null)
			ll.setVisibility(View.GONE);
		ll =  new LinearLayout(this);
		LinearLayout.LayoutParams imgLayll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		img = new ImageView(this);
		LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		ll.addView(img, imgLay);
		addContentView(ll, imgLayll);
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}
	/**
	 * Must follow showLoader, which sets anim and ll.
	 */
	private void hideLoader() {
		anim.stop();
		ll.setVisibility(View.GONE);
	}
	

	/**
	 * Runs once from onCreate with all account names. It shows the loader, fills emailStatus, and
	 * then sets the buttons for the current selection.
	 */
	class EmailServerStatus extends AsyncTask<String, Void, Void> {
		String status, message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected Void doInBackground(String... emails) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost http = new HttpPost(d.getBASE_URL() + d.getBaseTokenUrl());
				HttpResponse resp = httpclient.execute(http);
				HttpEntity enty = resp.getEntity();
				String tokenReply = EntityUtils.toString(enty);
				String accessToken = new JSONObject(tokenReply).getString("access_token");
				d.setAccessToken(accessToken);

				String emailStr = "";

				for (String email : emails) {
					emailStr += (!emailStr.equals("") ? "," : "") + email;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", accessToken));
				params.add(new BasicNameValuePair("email", emailStr));

				HttpPost httppost = new HttpPost(d.getBASE_URL() + d.getEmailStatusUrl());
				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String responseStr = EntityUtils.toString(entity);

				// one "1"/"0" flag per e-mail, in the order they were sent
				String[] val = responseStr.replace("\"", "").split(",");
				// A reply of "1","0" becomes [true, false]. On any exception nothing is added, the
				// list stays empty and the screen stays in the sign-up state.
				for (String string : val) {
					emailStatus.add(string.trim().equals("1"));
				}
				return null;

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the list is filled, so the flag at the selected position
			// picks the view. The loader is hidden in every case.
			if (emailStatus.size() > 0) {
				if (emailStatus.get(spEmail.getSelectedItemPosition())) {
					signInView();
				} else
					signOutView();
			}
			
			hideLoader();

		}
	}
}
