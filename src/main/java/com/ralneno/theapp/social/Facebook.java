/*
 * Wraps the Facebook SDK for HomeFragment's share flow. The host must call onCreate before
 * anything uses uiHelper, because onCreate builds the UiLifecycleHelper bound to the session
 * callback. facebookText, facebookImg and id are public fields the caller sets before sharing. The
 * native dialog callback and publishFeedDialog both report a finished post by starting
 * HomeFragment.SocialTextShared with that id and "facebook".
 */
package com.ralneno.theapp.social;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ralneno.theapp.HomeFragment;

/**
 * HomeFragment's Facebook share: the session helper, the native share dialog's callback and the
 * web feed dialog. A finished post is reported through HomeFragment.SocialTextShared with the
 * shared task's id.
 */
public class Facebook {

	/**
	 * Null until onCreate runs.
	 */
	public UiLifecycleHelper uiHelper;
	public String facebookText, facebookImg, id;
	private final Activity activity;
	private final HomeFragment home;

	public FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			// A share counts only when the native dialog completed and its gesture was "post"; a
			// completed dialog with any other gesture shows the cancel toast.
			if (FacebookDialog.getNativeDialogDidComplete(data)
					&& "post".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
				home.new SocialTextShared().execute(id, "facebook");
			} else {
				Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** A session change redraws the social pages, so they swap the login button for Share. */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The adapter may not exist yet when the session changes, hence the null check.
			if (home.socialAdapter != null)
				home.socialAdapter.notifyDataSetChanged();
		}
	};

	public Facebook(Activity activity, HomeFragment home) {
		this.activity = activity;
		this.home = home;
	}

	public void onCreate(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(activity, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	/** The web feed dialog, used when the native share dialog cannot be built. */
	public void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("caption", facebookText);
		params.putString("link", "http://socialtasks.example/");
		params.putString("picture", facebookImg);
		// Uses whichever session is currently active, the same one whose changes reach the status
		// callback above.
		new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The loader is hidden first, whatever the outcome.
						home.hideLoader();
						// A post counts only with no error and a post_id in the result. No error
						// and no post_id is treated as the user closing the dialog, the same as a
						// cancel exception.
						if (error == null && values.getString("post_id") != null) {
							Toast.makeText(activity, "Message posted successfully", Toast.LENGTH_SHORT).show();
							home.new SocialTextShared().execute(id, "facebook");
						} else if (error == null || error instanceof FacebookOperationCanceledException) {
							Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "Error posting Message", Toast.LENGTH_SHORT).show();
						}
					}
				}).build().show();
	}
}
