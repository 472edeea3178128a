/*
 * Shows a home screen with two horizontal pagers of tasks, a rewarding one and a social one, and
 * runs the network calls and dialogs around them. onCreate builds the Data, Facebook, GooglePlus
 * and SocialSharing helpers. onCreateView binds the views and puts up the loader overlay, and
 * onViewCreated builds new static lists with their adapters. onResume reacts to the selected
 * task's stored status and, once the host activity reports tasks ready, reloads the pages through
 * ServerCall. Every AsyncTask here posts a form-encoded request carrying userId, token and
 * auth_token, then updates the UI on the main thread. The loader is shared state: showLoader
 * replaces ll and anim, and hideLoader stops and hides only the latest overlay.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.social.Facebook;
import com.ralneno.theapp.social.GooglePlus;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PackageDetails;
import com.ralneno.theapp.utils.SocialAppData;
import com.ralneno.theapp.utils.SocialSharing;
import com.ralneno.theapp.utils.TextFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

public class HomeFragment extends MojoFragment implements OnClickListener {

	/**
	 * Adapter for the rewarding pager, built in onViewCreated around the current rewardingDataList
	 * instance; ServerCall and TaskCompleted reattach it to force the pages to be rebuilt.
	 */
	private RewardingPagerAdapter rewardingAdapter;
	private TextView rewardingTV, socialTV;
	public SocialPagerAdapter socialAdapter;
	private ViewPager rewardingPager, socialPager;
	/**
	 * Static, so code that reaches these lists through the class sees the same instances the
	 * adapters read. They are recreated in onViewCreated and emptied in onStop.
	 */
	public static ArrayList<PackageDetails> rewardingDataList;
	public static ArrayList<SocialAppData> socialDataList;
	private ImageView rewardingIV, socialIV;
	private Data appData;
	public Facebook facebook;
	public GooglePlus googlePlus;
	public SocialSharing sharing;
	/**
	 * Checked before MyService.intent whenever the tracking service is stopped; null means the
	 * MyService copy is used instead.
	 */
	public static Intent serviceIntent = null;
	public boolean isSendFbData;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	/**
	 * Animation shown on the loader image. showLoader starts it and hideLoader stops it.
	 */
	public AnimationsContainer.FramesSequenceAnimation anim;
	/**
	 * Loader overlay that is added on top of the activity's content. It stays null until the first
	 * showLoader call, which is why callers check it before calling hideLoader.
	 */
	LinearLayout ll;
	ImageView img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, null);
		((MainFragmentActivity) getActivity()).hideTitle();

		rewardingTV = (TextView) view.findViewById(R.id.rewardingTV);
		socialTV = (TextView) view.findViewById(R.id.socialTV);
		TextFont.ChangeLowerFont3(rewardingTV, getActivity());
		TextFont.ChangeLowerFont3(socialTV, getActivity());

		view.findViewById(R.id.rewardingTask).setOnClickListener(this);
		view.findViewById(R.id.socialTask).setOnClickListener(this);
		view.findViewById(R.id.menuIV).setOnClickListener(this);

		rewardingPager = (ViewPager) view.findViewById(R.id.featuredPager);
		socialPager = (ViewPager) view.findViewById(R.id.socialPager);
		// Both pagers use the same page gap, taken from an action-bar dimension and truncated to
		// whole pixels.
		rewardingPager.setPageMargin((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding));
		socialPager.setPageMargin((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding));

		rewardingIV = (ImageView) view.findViewById(R.id.rewardingIV);
		socialIV = (ImageView) view.findViewById(R.id.socialIV);
		rewardingIV.setOnClickListener(this);
		socialIV.setOnClickListener(this);
		isSendFbData = true;

		// Options for images shown through imageLoader. RGB_565 takes 2 bytes per pixel instead of
		// 4 for ARGB_8888, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton. In Universal Image Loader, a second init on an
		// already initialized instance is ignored rather than replacing the first configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// The overlay stays up until ServerCall finishes, or until onResume hides it when tasks
		// are ready.
		showLoader();
		
		System.out.println("Morgan=====OnCreateView");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		System.out.println("Morgan=====OnViewCreated");
		// New list instances are handed straight to new adapters, so each adapter and its static
		// list always refer to the same objects after the view is recreated.
		socialDataList = new ArrayList<SocialAppData>();

		rewardingDataList = new ArrayList<PackageDetails>();
		rewardingAdapter = new RewardingPagerAdapter(getActivity(), HomeFragment.this, rewardingDataList);
		rewardingPager.setAdapter(rewardingAdapter);

		socialAdapter = new SocialPagerAdapter(getActivity(), HomeFragment.this, HomeFragment.socialDataList);
		socialPager.setAdapter(socialAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("Morgan=====OnCreate");

		// getActivity is non-null during onCreate, and every helper built here depends on it.
		appData = new Data(getActivity());
		googlePlus = new GooglePlus(getActivity());
		facebook = new Facebook(getActivity(), this);
		sharing = new SocialSharing();
		// Saved state goes to the Facebook helper before its uiHelper is used in onResume or
		// onSaveInstanceState.
		facebook.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the Facebook helper keep its own state across recreation of the fragment.
		facebook.uiHelper.onSaveInstanceState(outState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Morgan=====OnResume");
		facebook.uiHelper.onResume();

		System.out.println("Tasks====>" + appData.getSel_status() + "=====" + appData.getSel_campId());
		// The constant is on the left of equals, so a null status falls through to the final else
		// branch instead of throwing.
		if ("start".equals(appData.getSel_status())) {
			ArrayList<Object> data = MojoDialogs.handleButtonDialog(getActivity(), "Please complete the current task.");
			final Dialog dialog = (Dialog) data.get(0);
			Button okButton = (Button) data.get(1);
			Button cancelButton = (Button) data.get(2);
			cancelButton.setText("Cancel Task");
			okButton.setText("OK");
			cancelButton.setVisibility(View.VISIBLE);
			// OK stops the tracking service but leaves the status as "start", so this same dialog
			// appears again on the next resume.
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceIntent != null) {
						getActivity().stopService(serviceIntent);
					} else if (MyService.intent != null) {
						getActivity().stopService(MyService.intent);
					}
					dialog.dismiss();
				}
			});

			// Trace: with status "start", tapping Cancel Task stops the service and sets "fail"
			// before TaskCompleted runs. Its doInBackground therefore sends status=fail, and a
			// successful reply clears the status to "".
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if (serviceIntent != null) {
						getActivity().stopService(serviceIntent);
					} else if (MyService.intent != null) {
						getActivity().stopService(MyService.intent);
					}
					appData.setSel_status("fail");
					new TaskCompleted().execute();
				}
			});
		} else if ("fail".equals(appData.getSel_status())) {
			ArrayList<Object> data = MojoDialogs.handleButtonDialog(getActivity(), "Sorry your task has failed.");
			final Dialog dialog = (Dialog) data.get(0);
			Button okButton = (Button) data.get(1);
			okButton.setText("Ok");
			// The dialog cannot be dismissed with back, so only OK clears the status; otherwise
			// the failure dialog would show again on every resume.
			dialog.setCancelable(false);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.setSel_status("");
					dialog.dismiss();
				}
			});
		} else if ("complete".equals(appData.getSel_status())) {
			ArrayList<Object> data = MojoDialogs
					.handleButtonDialog(getActivity(), "Task completed and is in review.");
			final Dialog dialog = (Dialog) data.get(0);
			Button okButton = (Button) data.get(1);
			okButton.setText("Ok");
			// Same pattern as the failure dialog: the status is cleared only when OK is tapped.
			dialog.setCancelable(false);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.setSel_status("");
					dialog.dismiss();
				}
			});
		} else {
			// No task is active, so any tracking service still running is stopped. serviceIntent
			// is tried first and MyService.intent second.
			if (serviceIntent != null) {
				getActivity().stopService(serviceIntent);
			} else if (MyService.intent != null) {
				getActivity().stopService(MyService.intent);
			}
		}

		// Pages load only once the host activity reports tasks ready.
		if (((MainFragmentActivity) getActivity()).isTaskReady) {
			System.out.println("Morgan=====OnResume");
			if (ll != null) {
				// Stops the old animation first; showLoader, which ServerCall runs next, only
				// hides the previous overlay and does not stop it.
				hideLoader();
			}
			// Setting the adapter to null and then back makes the pager drop its current pages and
			// rebuild them from the adapter.
			socialPager.setAdapter(null);
			socialPager.setAdapter(socialAdapter);

			rewardingPager.setAdapter(null);
			rewardingPager.setAdapter(rewardingAdapter);

			new ServerCall().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("Morgan=====OnPause");
		// Null-checked here, unlike in onResume.
		if (facebook.uiHelper != null) {
			facebook.uiHelper.onPause();
		}
	}

	public void onStart() {
		super.onStart();
		System.out.println("Morgan=====OnStart");
		googlePlus.onStart();
	}

	public void onStop() {
		super.onStop();
		System.out.println("Morgan=====OnStop");
		googlePlus.onStop();
		try {
			// removeAll called with the list itself empties it in place, so the adapters still
			// hold the same, now empty, instances.
			socialDataList.removeAll(socialDataList);
			rewardingDataList.removeAll(rewardingDataList);

			socialAdapter.notifyDataSetChanged();
			rewardingAdapter.notifyDataSetChanged();

			// Detaching both adapters leaves the pagers empty until onResume or TaskCompleted
			// attaches them again.
			socialPager.setAdapter(null);
			rewardingPager.setAdapter(null);
		} catch (Exception e) {
		}
	}

	// Loads the featured tasks from the server
	class ServerCall extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
			System.out.println("Morgan=====OnPreExecute");
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;

			try {
				System.out.println("Morgan doInBackground");
				// A fresh Data is built from the activity on the worker thread to read the stored
				// credentials and URLs.
				Data appData = new Data(getActivity());
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userId", appData.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("token", appData.getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("auth_token", appData.getAuthToken()));

				// Endpoint URL is the base URL followed by the featured-task path.
				HttpPost httppost = new HttpPost(appData.getBASE_URL() + appData.getFeatureTask());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);
				System.out.println("Morgan doInBackground");
			} catch (Exception e) {
				// On any failure the response stays null, and onPostExecute treats null as having
				// no connection.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("Morgan onPostExecute=====>" + getActivity());
			// getActivity returns null once the fragment is detached; then the UI is left alone,
			// but the loader is still hidden below.
			if (getActivity() != null) {
				if (result == null) {
					MojoDialogs.handleNoInternetConn(getActivity());
				} else {
					System.out.println("Morgan Response=====>" + result);
					MyJsonParser parser = new MyJsonParser();
					// After parsing, both adapters are notified so the pagers read the shared
					// static lists again.
					parser.parseFeatureTask(getActivity(), result);
					rewardingAdapter.notifyDataSetChanged();
					socialAdapter.notifyDataSetChanged();
				}
			}
			// ll is non-null here because onPreExecute ran showLoader.
			hideLoader();
		}
	}

	@Override
	public void onClick(View v) {
		// Until the activity reports tasks ready, every click only shows a toast.
		if (((MainFragmentActivity) getActivity()).isTaskReady) {
			if (v.getId() == R.id.rewardingTask) {
				((MainFragmentActivity) getActivity()).showFragment(new TaskFragment(), true);
			} else if (v.getId() == R.id.socialTask) {
				((MainFragmentActivity) getActivity()).showFragment(new SocialTaskFragment(), true);
			} else if (v.getId() == R.id.menuIV) {
				((BaseActivity) getActivity()).toggle();
			} else if (v == rewardingIV) {
				// Arrow buttons move to the next page. ViewPager clamps an index past the end, so
				// with 3 pages and current item 2, setCurrentItem(3) stays on page 2.
				int currentItem = rewardingPager.getCurrentItem();
				int totalSize = rewardingAdapter.getCount();
				if (currentItem < totalSize) {
					rewardingPager.setCurrentItem(currentItem + 1);
				}
			} else if (v == socialIV) {
				int currentItem = socialPager.getCurrentItem();
				int totalSize = socialAdapter.getCount();
				if (currentItem < totalSize) {
					socialPager.setCurrentItem(currentItem + 1);
				}
			}
		} else {
			Toast.makeText(getActivity(), "Loading Tasks. Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Morgan===="+requestCode);
		switch (requestCode) {
		// On a successful sign-in, a share that was waiting for it (isSignInClicked) runs on a new
		// thread, and the flag is cleared so it runs once.
		case SocialTaskList.PLUS_SIGN_IN: // Result is of Sign In
			if (resultCode == Activity.RESULT_OK) {
				googlePlus.mSignInProgress = 1;
				if (GooglePlus.isSignInClicked) {
					GooglePlus.isSignInClicked = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							googlePlus.shareImageTextGPLUS();
						}
					}).start();
				}
			} else {
				googlePlus.mSignInProgress = 0;
			}

			// When the client is not already connecting, the flag is set and a connection is
			// started.
			if (!googlePlus.mGoogleApiClient.isConnecting()) {
				GooglePlus.isSignInClicked = true;
				googlePlus.mGoogleApiClient.connect();
			}
			// Refreshes the social pages so they reflect the new sign-in state.
			socialAdapter.notifyDataSetChanged();
			socialPager.refreshDrawableState();
			break;
		case SocialTaskList.PLUS_SHARING:
			if (resultCode == Activity.RESULT_OK) {
				// Arguments follow SocialTextShared's order: params[0] is the post id and
				// params[1] is the social type.
				new SocialTextShared().execute(googlePlus.id, googlePlus.socialType);
			} else {
				Toast.makeText(getActivity(), "Your message has not been posted.", Toast.LENGTH_LONG).show();
			}
			break;
		}

		// Every result, whatever its request code, is also passed to the Facebook helper.
		facebook.uiHelper.onActivityResult(requestCode, resultCode, data, facebook.dialogCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (facebook.uiHelper != null) {
			facebook.uiHelper.onDestroy();
		}
	}

	@Override
	public void hideLoaderOnBack() {
		// hideLoader dereferences ll and anim without checks, so it runs only after a loader has
		// been shown.
		if (ll != null) {
			hideLoader();
		}
	}

	/**
	 * Sends social profile details. It expects seven string arguments in this order: fullName,
	 * dob, email, friendsCount, gender, location, socialType. With fewer, the index error is
	 * caught and the result is null.
	 */
	public class SocialUserData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String sResponse = null;
			try {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				nameValuePair.add(new BasicNameValuePair("userId", appData.getUserId()));
				nameValuePair.add(new BasicNameValuePair("socialType", params[6]));
				nameValuePair.add(new BasicNameValuePair("fullName", params[0]));
				nameValuePair.add(new BasicNameValuePair("email", params[2]));
				nameValuePair.add(new BasicNameValuePair("friendsCount", params[3]));
				nameValuePair.add(new BasicNameValuePair("gender", params[4]));
				nameValuePair.add(new BasicNameValuePair("location", params[5]));
				nameValuePair.add(new BasicNameValuePair("dob", params[1]));
				nameValuePair.add(new BasicNameValuePair("token", appData.getAccessToken()));
				nameValuePair.add(new BasicNameValuePair("auth_token", appData.getAuthToken()));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(appData.getBASE_URL() + appData.getSocialUserUrl());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				sResponse = EntityUtils.toString(httpEntity);
				// The response is only returned; this task has no onPostExecute.
				System.out.println("Morgan User data update=====" + sResponse);
			} catch (Exception e) {
			}
			return sResponse;
		}
	}

	public class SocialTextShared extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared in-flight counter goes up here and comes down at the end of
			// onPostExecute, so it brackets the whole request.
			MainFragmentActivity.requestsInFlight++;
			showLoader();
		}
		@Override
		protected String doInBackground(String... params) {
			String sResponse = null;
			try {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				nameValuePair.add(new BasicNameValuePair("userId", appData.getUserId()));
				nameValuePair.add(new BasicNameValuePair("socialType", params[1]));
				nameValuePair.add(new BasicNameValuePair("id", params[0]));
				nameValuePair.add(new BasicNameValuePair("token", appData.getAccessToken()));
				nameValuePair.add(new BasicNameValuePair("auth_token", appData.getAuthToken()));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(appData.getBASE_URL() + appData.getSocialShareUrl());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				sResponse = EntityUtils.toString(httpEntity);
				System.out.println("Morgan User text updated=====" + sResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Status "2" means an expired session and "0" means an error message; any
					// other status counts as success. getString throws on a missing key, which the
					// catch below absorbs.
					if (jsonObj.getString("status").equals("2")) {
						MojoDialogs.handleExpiredSession(getActivity());
					} else {
						String message = jsonObj.getString("message");
						if (jsonObj.getString("status").equals("0")) {
							// An empty message is replaced by a fixed app title before the dialog
							// is shown.
							if (message.equals("")) {
								message = "MojoTheApp";
							}
							MojoDialogs.createDialog(getActivity(), message, true);
						} else {
							// optString returns "" when "link" is missing, so such replies fall
							// through to the plain message dialog.
							if (!jsonObj.optString("link").equals("")) {
								final String url = jsonObj.getString("link");
								// Trace: with text "T" and link "L", the shared text is "T\nL"; an
								// empty message becomes the fixed prefix plus "L".
								final String shareText = jsonObj.getString("text") + "\n" + url;
								if (message.equals("")) {
									message = "MojoTheApp share: " + url;
								}
								ArrayList<Object> list = MojoDialogs.handleButtonDialog(getActivity(), message + "\n" + url);
								final Dialog dialog = (Dialog) list.get(0);
								Button shareBt = (Button) list.get(1);
								Button cancelBt = (Button) list.get(2);
								shareBt.setVisibility(View.VISIBLE);
								shareBt.setText("Share");
								cancelBt.setVisibility(View.VISIBLE);
								cancelBt.setText("Cancel");
								shareBt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// A plain-text ACTION_SEND lets the user pick any app that
										// accepts shared text.
										Intent sendIntent = new Intent(Intent.ACTION_SEND);
										sendIntent.setType("text/plain");
										sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
										sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
										startActivity(sendIntent);
										dialog.dismiss();
									}
								});
								cancelBt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
							} else {
								MojoDialogs.createDialog(getActivity(), message, true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				MojoDialogs.handleNoInternetConn(getActivity());
			}
			// Runs whether or not parsing succeeded, since the JSON errors are caught above.
			hideLoader();
			MainFragmentActivity.requestsInFlight--;
		}

	}

	private class TaskCompleted extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
			// Tracking is switched off before the report is sent.
			appData.setTracking(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("userId", appData.getUserId()));
			nameValuePair.add(new BasicNameValuePair("campId", appData.getSel_campId()));
			// The status is read when the task runs, so it carries the "fail" that Cancel Task set
			// just before execute.
			nameValuePair.add(new BasicNameValuePair("status", appData.getSel_status()));
			// Appending "" turns the reward into its string form.
			nameValuePair.add(new BasicNameValuePair("reward", appData.getSel_campReward() + ""));
			nameValuePair.add(new BasicNameValuePair("token", appData.getAccessToken()));
			nameValuePair.add(new BasicNameValuePair("auth_token", appData.getAuthToken()));
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(appData.getBASE_URL() + appData.getCOMPLETED_TASK_URL());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				return EntityUtils.toString(httpEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The stored status is cleared only when the server replied. After a failed request it
			// remains "fail", so the next onResume shows the failure dialog.
			if (result != null) {
				appData.setSel_status("");
				appData.setTracking(false);
			}

			// getActivity() is null once the fragment is detached; the lists are then not reloaded.
			if (getActivity() != null && ((MainFragmentActivity) getActivity()).isTaskReady) {
				if (ll != null) {
					hideLoader();
				}
				socialPager.setAdapter(null);
				socialPager.setAdapter(socialAdapter);

				rewardingPager.setAdapter(null);
				rewardingPager.setAdapter(rewardingAdapter);

				// Reloads the pages in the same way onResume does once tasks are ready.
				new ServerCall().execute();
			}
			// ll is non-null here because onPreExecute ran showLoader.
			hideLoader();
		}
	}

	public void showLoader() {
		// Each call builds a new overlay; the previous one is only set to GONE, and its view stays
		// in the content hierarchy.
		if (ll != null) {
			ll.setVisibility(View.GONE);
		}
		ll = new LinearLayout(getActivity());
		LinearLayout.LayoutParams imgLayll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imgLayll.gravity = Gravity.CENTER;
		
		img = new ImageView(getActivity());
		LinearLayout.LayoutParams imgLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imgLay.gravity = Gravity.CENTER;
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		ll.addView(img, imgLay);
		// addContentView places the overlay above the activity's existing layout and fills it.
		getActivity().addContentView(ll, imgLayll);
		// The frame animation plays on the overlay's image until hideLoader stops it.
		anim = AnimationsContainer.getInstance().createSplashAnim(img);
		anim.start();
	}

	public void hideLoader() {
		// Requires a prior showLoader, because anim and ll are used without null checks; callers
		// outside ServerCall and TaskCompleted check ll first.
		anim.stop();
		ll.setVisibility(View.GONE);
	}

}
