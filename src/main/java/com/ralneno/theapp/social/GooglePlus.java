/*
 * Manages a Play services client for HomeFragment, with the Plus API and the login scope; onStart
 * and onStop connect and disconnect it. A failed connection stores its resolution intent. While
 * mSignInProgress is 1, that intent is launched at once through the fragment, which sets the state
 * to 2 until a connection succeeds and resets it to 0. onButtonClick must run before
 * shareImageTextGPLUS or resolveSignInError, because both use the fragment it stores.
 */
package com.ralneno.theapp.social;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.ralneno.theapp.HomeFragment;
import com.ralneno.theapp.SocialTaskList;

/**
 * HomeFragment's Google+ sign-in and share. Sign-in (request PLUS_SIGN_IN) and share (request
 * PLUS_SHARING) are started through the fragment, so HomeFragment.onActivityResult gets both
 * results.
 */
public class GooglePlus implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/** Set when the user asked to sign in: the next connection sends the user's profile. */
	public static boolean isSignInClicked;
	public GoogleApiClient mGoogleApiClient;
	/** 0 idle, 1 signing in (keep resolving errors), 2 a resolution is on screen. */
	public int mSignInProgress;
	public String googlePlusText, googlePlusImg, id, socialType;
	private HomeFragment home;
	/**
	 * The resolution from the latest failure seen while no resolution was on screen; null when
	 * that failure offered none.
	 */
	private PendingIntent mSignInIntent;

	public GooglePlus(Activity activity) {
		mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	public void onStart() {
		mGoogleApiClient.connect();
	}

	public void onStop() {
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	/** Keeps what the tapped page shares; the share itself is shareImageTextGPLUS. */
	public void onButtonClick(HomeFragment home, String img, String text, String socialType) {
		this.home = home;
		googlePlusImg = img;
		googlePlusText = text;
		this.socialType = socialType;
	}

	/** Opens the Google+ share box with the text and the image's link (callers run it on a worker thread). */
	public void shareImageTextGPLUS() {
		PlusShare.Builder share = new PlusShare.Builder(home.getActivity()).setType("text/plain")
				.setText(googlePlusText == null ? "Mojo : TheApp" : googlePlusText);
		// A blank or whitespace-only image link is left out; otherwise its trimmed form becomes
		// the content URL.
		if (googlePlusImg != null && googlePlusImg.trim().length() > 0)
			share.setContentUrl(Uri.parse(googlePlusImg.trim()));
		home.startActivityForResult(share.getIntent(), SocialTaskList.PLUS_SHARING);
	}

	/** Starts the resolution Play services offered for the last failed connection, else connects again. */
	public void resolveSignInError() {
		if (mSignInIntent != null) {
			try {
				// Set before launching, so a failure reported while the resolution is on screen
				// neither replaces this intent nor launches another.
				mSignInProgress = 2;
				home.startIntentSenderForResult(mSignInIntent.getIntentSender(), SocialTaskList.PLUS_SIGN_IN, null, 0, 0, 0, null);
			} catch (IntentSender.SendIntentException e) {
				// The launch failed: back to state 1 and connect again, so the next failure is
				// resolved again.
				mSignInProgress = 1;
				mGoogleApiClient.connect();
			}
		} else {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInProgress = 0;
		// isSignInClicked is cleared before the profile is read, so a later reconnect does not
		// send the profile a second time.
		if (isSignInClicked && home != null) {
			isSignInClicked = false;
			Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			// Sends the display name as the first argument and the circle count as the fourth;
			// with no profile the name is empty and the count "0".
			home.new SocialUserData().execute(person == null ? "" : person.getDisplayName(), "", "",
					person == null ? "0" : person.getCircledByCount() + "", "", "", "gplus");
		}
		if (home != null && home.socialAdapter != null)
			home.socialAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after any suspension, whatever the cause.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution is on screen (state 2), further failures are ignored.
		if (mSignInProgress != 2) {
			mSignInIntent = result.getResolution();
			if (mSignInProgress == 1)
				resolveSignInError();
		}
	}
}
