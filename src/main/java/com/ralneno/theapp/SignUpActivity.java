/*
 * Registers a new account. onCreate fills a spinner with the device's Google account names and
 * wires the sign-up button. The button's handler validates the chosen e-mail and password, then
 * collects them into the shared params list together with device, location and push-installation
 * details. The Register task fetches an access token, appends it to params, posts the form to the
 * sign-up endpoint and keeps the raw reply in auth. Back on the UI thread the reply is parsed, and
 * the server's required version decides whether the user goes to MainFragmentActivity or sees an
 * update prompt.
 */
package com.ralneno.theapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoLocation;
import com.ralneno.theapp.utils.MyJsonParser;
import com.parse.ParseInstallation;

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

public class SignUpActivity extends Activity {
	Button btSignUp;

	EditText etPw;
	Spinner spEmail;
	String emailId;
	/**
	 * Holds the raw sign-up reply; it starts empty, and onPostExecute treats an empty value as no
	 * reply from the server.
	 */
	String auth = new String();
	/**
	 * Built fresh on each valid click before Register runs; the task then appends the token entry
	 * to this same list on its background thread.
	 */
	List<NameValuePair> params;
	private MojoLocation address;
	/**
	 * Supplies the endpoint URLs and stores the access token; onPostExecute also reads the server
	 * message, the required version and the force flag from it.
	 */
	Data appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appData = new Data(this);
		
		// When no Wi-Fi or mobile link is up, the no-internet handler runs, but the screen is
		// still built below; any exception from the handler is only logged.
		if(!haveNetworkConnection())
		{
			try {
				MojoDialogs.handleNoInternetConn(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		setContentView(R.layout.signup_layout);
		address = new MojoLocation(SignUpActivity.this,true);
		spEmail = (Spinner) findViewById(R.id.SpEmail);
		btSignUp = (Button) findViewById(R.id.SignUp);

		etPw = (EditText) findViewById(R.id.etPW);
		
		Account[] gmail_accounts;
		try {
			gmail_accounts = AccountManager.get(this).getAccountsByType("com.google");
	        // The first loop only counts accounts to size the array; the second copies each
	        // account name in the same order, so spinner index j maps to account j.
	        int count=0;
			for (Account ac : gmail_accounts) {
	        	count++;
	        }
			String stringarray[]=new String[count];
			count=0;
			for (Account ac : gmail_accounts) {
				String email = ac.name;
	        	
		        stringarray[count] = email;
		        
				count++;
			}
			// Populate the spinner with the Google account e-mails
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.custom_spinner, stringarray);
			adapter.setDropDownViewResource(R.layout.custom_spinner_drop);
			spEmail.setAdapter(adapter);
			for(int j=0;j<stringarray.length;j++)
	        {
	        	TextView test = (TextView)adapter.getView(j, null, null);
	        	test.setTextColor(Color.WHITE);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btSignUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				emailId = new String();
				Object selectedEmail = spEmail.getSelectedItem();
				// A null selection, such as from an empty spinner, becomes the empty string, so
				// the pattern check rejects it instead of throwing.
				emailId = selectedEmail == null ? "" : selectedEmail.toString();
				// To check for valid Email Id of the user
				boolean validEmail = emailId
						.matches("[_A-Za-z0-9]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})");

				// The pattern needs a local part of letters, digits and underscores with optional
				// dot segments, then an @ and a domain, then a final dot segment of at least two
				// letters; a domain ending in a one-letter suffix fails.
				if (validEmail) {
					// If the user has entered his EmailId in valid format
					// Now the check for the password length of at least 6 characters
					if ((etPw.getText().length()) >= 6) {
						if (!etPw.getText().toString().equals("")) {
							// If the user has entered the details

							// Get the manufacturer and the model of the device
							String manufacturer = Build.MANUFACTURER;
							String model = Build.MODEL;

							// To send the data to register in the webservice

							params = new ArrayList<NameValuePair>();
							// These names are the form keys the sign-up endpoint receives;
							// Register adds the token entry later.
							params.add(new BasicNameValuePair("email",
									emailId));
							params.add(new BasicNameValuePair("password", etPw
									.getText().toString()));
							
							// Device identifier and address fields come from the MojoLocation
							// created in onCreate and are sent exactly as it returns them.
							params.add(new BasicNameValuePair("imei",address.getImei()));
							params.add(new BasicNameValuePair("address",address.getAddressLine()));
							params.add(new BasicNameValuePair("country",address.getCountryCode()));
							params.add(new BasicNameValuePair("city",address.getCity()));
							params.add(new BasicNameValuePair("state",address.getState()));
	
							params.add(new BasicNameValuePair("deviceName",
									manufacturer));
							params.add(new BasicNameValuePair("deviceModel",
									model));
							// Concatenation with an empty string turns the installation id into
							// text, so a null id would go out as the text null.
							params.add(new BasicNameValuePair("parseid", ""
									+ ParseInstallation
											.getCurrentInstallation()
											.getInstallationId()));

							// Each valid tap starts a new task, which reads params and writes
							// auth; both are fields of this activity.
							Register reg = new Register();
							// The Register Async Task to execute register the
							// above given details to the database
							reg.execute();

						} else {
							Toast.makeText(getApplicationContext(),
									"Please enter all the Details",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Please enter a 6 digit password.",
								Toast.LENGTH_LONG).show();

					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter a valid username", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}
	/**
	 * Scans every network the ConnectivityManager reports and returns true if any Wi-Fi or mobile
	 * one is connected. Type names are compared without case, and other network types never count.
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
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Points appData at this activity again on each resume.
		appData.setContext(this);
	}

	// The Register Class For the Registration
	private class Register extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute; the background
		 * step never touches it.
		 */
		ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... args) {

			try {
				// One client serves both requests: first an empty POST to the token URL, then the
				// form POST to the sign-up URL.
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpPost http = new HttpPost(appData.getBASE_URL()+appData.getBaseTokenUrl());

				HttpResponse resp = httpclient.execute(http);
				String tokenReply = EntityUtils.toString(resp.getEntity());
				// Parse the response for the Authorization Token
				String accessToken = new JSONObject(tokenReply).getString("access_token");
				
				// The token has to be stored and added to params before the form entity is built
				// below; otherwise the sign-up request would go out without it.
				appData.setAccessToken(accessToken);
				
				params.add(new BasicNameValuePair("token", appData.getAccessToken()));
				// Post the Given Data to the Given URL
				HttpPost httppost = new HttpPost(appData.getBASE_URL()+appData.getSIGN_UP_URL());
				// The Request Entity Which will contain the parameters
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params);
				httppost.setEntity(ent);

				// The Response which we will get
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				// An exception in either request or in reading access_token skips this assignment
				// and is swallowed, so auth keeps its earlier value; on a first attempt that value
				// is empty, and onPostExecute takes the no-reply branch.
				auth = EntityUtils.toString(entity);
			} catch (Exception exp) {

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate progress dialog, dismissed in every branch that has a reply, before any
			// update prompt.
			dialog = ProgressDialog.show(SignUpActivity.this, "Logging In",
					"Registering you. Please Wait...", true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any exception in this method, including from the package lookup or the parser, is
			// silently ignored.
			try {

				
				// The installed versionCode is compared below with the version Data reports. For
				// example, installed 12 against required 14 takes the update branch, while 14 or
				// higher goes straight on.
				int curVersion = getApplicationContext().getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionCode;
				MyJsonParser jsonparse = new MyJsonParser();
				// The branches run in this order: empty reply, failed parse, version check, and
				// finally the force flag choosing between the optional and the mandatory update
				// prompt.
				if (!auth.equals("")) {

					if (jsonparse.parseSignIn(auth, SignUpActivity.this)) {

						if (curVersion >= appData.getVersion()) {

							Toast.makeText(getApplicationContext(),
									appData.getMessage(),
									Toast.LENGTH_LONG).show();

							Intent i = new Intent(SignUpActivity.this,
									MainFragmentActivity.class);
							// To show whether the activity was invoked when
							// first time or not
							i.putExtra("isFirstTime", true);
							// Start the main activity
							startActivity(i);
							// Finish the Signup Activity
							finish();
							// Dismiss this dialog box
							dialog.dismiss();
						} else {

							// A force value of 0 offers the update with a Continue button that
							// proceeds like the up-to-date case. Any other value shows only Ok on
							// a dialog that can't be cancelled, so the main screen can't be
							// reached from here.
							if (appData.getForce() == 0) {
								dialog.dismiss();
								// handleButtonDialog returns the dialog and then its ok and cancel
								// buttons, at list positions 0, 1 and 2.
								ArrayList<Object> data = MojoDialogs.handleButtonDialog(SignUpActivity.this, "There is a new version available. Do you wish to update?");
								final Dialog updateDialog = (Dialog) data.get(0);
								Button okButton = (Button) data.get(1);
								Button cancelButton = (Button) data.get(2);
								cancelButton.setText("Continue");
								okButton.setText("Ok");
								cancelButton.setVisibility(View.VISIBLE);
								

								okButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Uri marketUri = Uri
												.parse("https://socialtasks.example/");
										// The store link depends on the manufacturer: one vendor's
										// devices get that vendor's store page, and all others get
										// a market URI built from this package name.
										if (Build.MANUFACTURER
												.equalsIgnoreCase("amazon"))
											marketUri = Uri
													.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
										else
											marketUri = Uri
													.parse("market://details?id="
															+ getPackageName());

										Intent marketIntent = new Intent(
												Intent.ACTION_VIEW, marketUri);

										startActivity(marketIntent);

										// The activity is not finished here, so returning from the
										// store leaves the sign-up screen in place.
										updateDialog.dismiss();

									}
								});
								cancelButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										updateDialog.dismiss();
										Toast.makeText(getApplicationContext(),
												appData.getMessage(),
												Toast.LENGTH_LONG).show();

										Intent i = new Intent(
												SignUpActivity.this,
												MainFragmentActivity.class);
										// To show whether the activity was
										// invoked when first time or not
										i.putExtra("isFirstTime", true);
										// Start the main activity
										startActivity(i);
										// Finish the Signup in Activity
										finish();

									}
								});
							} else {
								dialog.dismiss();
								ArrayList<Object> data = MojoDialogs.handleButtonDialog(SignUpActivity.this, "There is a new version available. Please update to continue.");
								final Dialog updateDialog = (Dialog) data.get(0);
								Button okButton = (Button) data.get(1);
								okButton.setText("Ok");
								// With setCancelable(false), back presses don't close the prompt;
								// Ok is the only button wired to dismiss it.
								updateDialog.setCancelable(false);

								okButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Uri marketUri = Uri
												.parse("https://socialtasks.example/");
										if (Build.MANUFACTURER
												.equalsIgnoreCase("amazon"))
											marketUri = Uri
													.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
										else
											marketUri = Uri
													.parse("market://details?id="
															+ getPackageName());

										Intent marketIntent = new Intent(
												Intent.ACTION_VIEW, marketUri);

										startActivity(marketIntent);

										updateDialog.dismiss();

									}
								});

							}
						}
					} else {
						// If the user details cant be authenticated
						dialog.dismiss();
						// The message shown is whatever Data holds after parseSignIn returned
						// false.
						Toast.makeText(getApplicationContext(),
								appData.getMessage(), Toast.LENGTH_LONG)
								.show();

					}
				} else {
					// No response from the server
					dialog.dismiss();
				}
			} catch (Exception e) {
			}

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MojoLocation created in onCreate.
		address.destroy();
	}
}
