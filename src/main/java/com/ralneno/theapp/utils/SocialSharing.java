/*
 * Shares a message on a social provider through SocialAuthAdapter. shareContent records the
 * message, image URL and calling fragment, setting one fragment field and clearing the other, then
 * starts authorization. ResponseListener.onComplete either launches a Google+ share intent or
 * downloads the image on a background thread. The download then hands over to UploadHandler, which
 * posts text or image. The result listeners show a toast, ask the fragment to record a successful
 * share through SocialTextShared, and hide its loader. The first time a provider becomes active,
 * as recorded in Data, the profile and contact list are fetched concurrently. Two flags let
 * whichever reply arrives second send the combined data to SocialUserData.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.ralneno.theapp.HomeFragment;
import com.ralneno.theapp.SocialTaskList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.brickred.socialauth.Contact;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * 
 * Initialise Social Share
 * 
 * Authorizes the user for the required provider and shares the message (with
 * the image, if it can be loaded). The first time a provider is used, the
 * Contacts list and profile details are fetched as well.
 * 
 */
public class SocialSharing {

	/**
	 * Built with a ResponseListener that receives every authorization outcome;
	 * authenticateProvider recreates it only if it is null.
	 */
	private SocialAuthAdapter adapter;

	private SocialTaskList mFrag;
	private HomeFragment mHomeFrag;
	private String mMessage;
	private Context mContext;
	private Bitmap uploadImg;
	private String mImgUrl;
	/**
	 * Created with the default Handler constructor, so it binds to the Looper of the thread that
	 * constructs SocialSharing, and handleMessage runs there.
	 */
	UploadHandler handler = new UploadHandler();
	private String dob;
	private String email;
	private String gender;
	private String location;
	private String fullName;
	/**
	 * Contact count as text, set by ContactDataListener and sent as the fourth SocialUserData
	 * argument.
	 */
	private String count;
	/**
	 * Only the HomeFragment overload sets it; it is passed with "twitter" to SocialTextShared
	 * after a successful post.
	 */
	private String id;
	Data dataStore;

	/**
	 * Each data listener sets its own flag and checks the other's; both are reset before the
	 * combined data is sent, so a later pair triggers another send.
	 */
	private boolean isUserDataRecieved;
	private boolean isFrndListRecieved;

	public SocialSharing() {
		adapter = new SocialAuthAdapter(new ResponseListener());
	}

	public void shareContent(Context context, String msg, String imgUrl, SocialTypes type, SocialTaskList frag) {
		mContext = context;
		mFrag = frag;
		mMessage = msg;
		mImgUrl = imgUrl;
		mHomeFrag = null;
		uploadImg = null;
		// A fresh Data per share; onComplete reads and sets its per-provider active flags.
		dataStore = new Data(context);
		authenticateProvider(type.getSocialType());
		// Each ResponseListener failure, cancel or back callback hides this loader again.
		mFrag.showLoader(false);

	}

	public void shareContent(Context context, String msg, String imgUrl, SocialTypes type, HomeFragment frag, String id) {

		mContext = context;
		mHomeFrag = frag;
		mFrag = null;
		mMessage = msg;
		this.id = id;
		mImgUrl = imgUrl;
		uploadImg = null;
		dataStore = new Data(context);
		authenticateProvider(type.getSocialType());
		mHomeFrag.showLoader();

	}

	/**
	 * @param providerType
	 *            : specifies provider for which authentication is required
	 */
	private void authenticateProvider(Provider providerType) {

		if (adapter == null) {
			adapter = new SocialAuthAdapter(new ResponseListener());
		}
		/*
		 * <code>Provider.GOOGLE</code> needs a callback url.
		 */
		if (providerType.equals(Provider.GOOGLE)) {
			adapter.addCallBack(Provider.GOOGLE, "http://socialauth.in/socialauthdemo");
		}

		adapter.authorize(mContext, providerType);
	}

	/*
	 * Inner class to handle response for Contacts.
	 */
	private final class ContactDataListener implements SocialAuthListener<List<Contact>> {
		@Override
		public void onExecute(String provider, List<org.brickred.socialauth.Contact> contactsList) {

			// Set first, so that the reset below, when the profile is already in, clears it.
			isFrndListRecieved = true;
			if (contactsList != null) {
				// The count is stored even when the profile has not arrived yet, so
				// UserDataListener can send it later.
				count = "" + contactsList.size();
				if (isUserDataRecieved) {
					isUserDataRecieved = false;
					isFrndListRecieved = false;
					// Arguments are name, dob, email, count, gender and location; the home
					// fragment also receives "twitter" as a seventh.
					if (mFrag != null)
						mFrag.new SocialUserData().execute(new String[] { fullName, dob, email, count, gender, location });
					else
						mHomeFrag.new SocialUserData().execute(new String[] { fullName, dob, email, count, gender, location, "twitter" });
				}

			}

		}

		@Override
		public void onError(SocialAuthError e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Inner class to handle response for User Profile.
	 */
	private final class UserDataListener implements SocialAuthListener<Profile> {

		@Override
		public void onExecute(String provider, Profile profileMap) {
			// Set first, so that the reset below, when the contacts are already in, clears it.
			isUserDataRecieved = true;
			if (profileMap != null) {
				fullName = profileMap.getFullName();
				// String concatenation turns a null date of birth into the text "null".
				dob = "" + profileMap.getDob();
				email = profileMap.getEmail();
				gender = profileMap.getGender();
				location = profileMap.getLocation();
				if (isFrndListRecieved) {
					isUserDataRecieved = false;
					isFrndListRecieved = false;
					if (mFrag != null)
						mFrag.new SocialUserData().execute(new String[] { fullName, dob, email, count, gender, location });
					else
						mHomeFrag.new SocialUserData().execute(new String[] { fullName, dob, email, count, gender, location, "twitter" });
				}
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer status) {

			// OK, CREATED and NO_CONTENT count as success. FORBIDDEN is reported as a duplicate post.
			if (status.intValue() == HttpURLConnection.HTTP_OK || status.intValue() == HttpURLConnection.HTTP_CREATED
					|| status.intValue() == HttpURLConnection.HTTP_NO_CONTENT) {
				// On success the task list runs SocialTextShared with no arguments, while the home
				// fragment gets the task id and "twitter".
				if (mFrag != null)
					mFrag.new SocialTextShared().execute();
				else
					mHomeFrag.new SocialTextShared().execute(new String[] { id, "twitter" });

				Toast.makeText(mContext, "Message posted on " + provider, Toast.LENGTH_LONG).show();
			} else if (status.intValue() == HttpURLConnection.HTTP_FORBIDDEN) {
				Toast.makeText(mContext, "Can't post the same message.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Message not posted on " + provider, Toast.LENGTH_LONG).show();
			}
			// As after an image upload, the loader is hidden whatever the status was.
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

		@Override
		public void onError(SocialAuthError e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

	}

	private final class UploadImageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer status) {
			Log.d("Custom-UI", String.valueOf(status));
			// Uses the same status classes as MessageListener: 200, 201 and 204 mean success, and
			// 403 means a repeated post.
			if (status.intValue() == HttpURLConnection.HTTP_OK || status.intValue() == HttpURLConnection.HTTP_CREATED
					|| status.intValue() == HttpURLConnection.HTTP_NO_CONTENT) {
				if (mFrag != null)
					mFrag.new SocialTextShared().execute();
				else
					mHomeFrag.new SocialTextShared().execute(new String[] { id, "twitter" });
				Toast.makeText(mContext, "Posted successfully on " + provider, Toast.LENGTH_SHORT).show();
			} else if (status.intValue() == HttpURLConnection.HTTP_FORBIDDEN) {
				Toast.makeText(mContext, "Can't post the same message on " + provider, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Post failed on " + provider, Toast.LENGTH_SHORT).show();
			}
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

		@Override
		public void onError(SocialAuthError e) {
			// Unlike the other listeners, no toast is shown here; the loader is simply hidden.
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

	}

	/*
	 * Inner class to handle response for different operations
	 */
	private class ResponseListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {

			// The provider name from the bundle is upper-cased to match a Provider constant; an
			// unknown name makes valueOf throw IllegalArgumentException.
			String pro = values.getString("provider");
			Provider provider = Provider.valueOf(pro.toUpperCase(Locale.getDefault()));
			boolean isNotFirstTime = false;
			// With no message nothing is posted, and only the first-time data fetch and the active
			// flag follow.
			if (mMessage != null) {
				if (provider == Provider.GOOGLEPLUS) {
					// Google+ goes through a PlusShare intent instead of the adapter; mContext
					// must be an Activity for the cast below to succeed.
					Intent shareIntent = new PlusShare.Builder(mContext).setType("text/plain").setText(mMessage)
							.setContentUrl(Uri.parse("https://developers.google.com/+/")).getIntent();
					System.out.println("Activity start on share button click");
					((Activity) mContext).startActivityForResult(shareIntent, 0);
				} else {
					if (mFrag != null)
						mFrag.showLoader(false);
					else
						mHomeFrag.showLoader();

					// Message 0 is sent whether or not the download worked; a failed or
					// undecodable download leaves uploadImg null, so only text is posted.
					new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								uploadImg = BitmapFactory.decodeStream(new URL(mImgUrl).openConnection().getInputStream());
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Message.obtain(handler, 0).sendToTarget();
						}
					}).start();

				}

			}

			// Providers other than these three leave isNotFirstTime false, so their data is
			// fetched on every completion.
			switch (provider) {
			case FACEBOOK:
				isNotFirstTime = dataStore.isFaceBookActive();
				break;

			case TWITTER:
				isNotFirstTime = dataStore.isTwitterActive();
				break;

			case GOOGLEPLUS:
				isNotFirstTime = dataStore.isGooglePlusActive();
				break;
			default:
				break;
			}

			/**
			 * Contacts and Profile are fetched by two concurrent calls; the
			 * listeners report the data once both have arrived.
			 * 
			 */
			if (!isNotFirstTime) {
				adapter.getContactListAsync(new ContactDataListener());
				adapter.getUserProfileAsync(new UserDataListener());
			}

			// The active flag is set after the fetch starts, so a provider's data is fetched once
			// until Data's flag is cleared.
			switch (provider) {
			case FACEBOOK:
				dataStore.setFaceBookActive(true);
				break;

			case TWITTER:
				dataStore.setTwitterActive(true);
				break;

			case GOOGLEPLUS:
				dataStore.setGooglePlusActive(true);
				break;

			default:
				break;
			}

		}

		@Override
		public void onError(SocialAuthError error) {
			System.out.println("Found Error: " + error.getMessage());
			error.printStackTrace();
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

		@Override
		public void onCancel() {
			System.out.println("Cancelled");
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

		@Override
		public void onBack() {
			System.out.println("Dialog Closed by pressing Back Key!!!");
			if (mFrag != null)
				mFrag.hideLoader();
			else
				mHomeFrag.hideLoader();
		}

	}

	/**
	 * Maps the app's three share choices to SocialAuth providers; GPLUS is handled by the intent
	 * branch in onComplete.
	 */
	public enum SocialTypes {
		TWITTER(Provider.TWITTER), GPLUS(Provider.GOOGLEPLUS), EMAIL(Provider.EMAIL);

		private Provider socialType;

		private SocialTypes(Provider provider) {
			socialType = provider;
		}

		public Provider getSocialType() {
			return socialType;
		}

	}

	class UploadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {

				// uploadImg is null when the download failed or when shareContent reset it with no
				// image loaded, and then only the status text is posted.
				if (uploadImg == null) {
					System.out.println("Jordan socialsharing text part=====");
					adapter.updateStatus(mMessage, new MessageListener(), false);
				} else {
					System.out.println("Jordan socialsharing image part=====");
					adapter.uploadImageAsync(mMessage, "MojoTheApp.JPEG", uploadImg, 100, new UploadImageListener());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the adapter calls hides the loader, so the fragment is not
				// left waiting for a listener that will never run.
				if (mFrag != null)
					mFrag.hideLoader();
				else
					mHomeFrag.hideLoader();
			}
		}
	}
}
