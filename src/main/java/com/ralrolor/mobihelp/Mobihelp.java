package com.ralrolor.mobihelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;
import com.ralrolor.mobihelp.util.MobihelpEventTracker;
import com.ralrolor.mobihelp.exception.MobihelpInitException;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.service.model.ServiceConfig;

/**
 * Entry class to work with mobihelp service. Use the methods in this class to
 * use mobihelp in your application
 */
public class Mobihelp {

	/**
	 * Set only by init(). addCustomData() and leaveBreadCrumb() treat null as "init() not called
	 * yet" and only log.
	 */
	private static MobihelpEventTracker eventTracker;

	/**
	 * Created lazily by whichever public method first runs with a non-null context. init() always
	 * replaces it with a fresh instance.
	 */
	static AppConfig prefs = null;

	/**
	 * Counts this launch, then prompts for a rating on every Nth launch, where N is the stored
	 * prompt interval. For example, an interval of 5 prompts on launches 5, 10, 15 and so on.
	 */
	private static void recordLaunchAndPrompt(Context context) {

		if (prefs == null) {
			prefs = new AppConfig(context);
		}

		// Incremented before reading, so the count includes the current launch. With an interval
		// of 1, every launch prompts.
		prefs.incrementLaunchCount();

		int launchCount = prefs.getLaunchCount();
		// An interval of zero or below disables the prompt. The > 0 test also keeps the modulo
		// from dividing by zero.
		int launchIntervalToPrompt = prefs.getLaunchIntervalToPrompt();

		// Check if we need to show the dialog
		if (launchIntervalToPrompt > 0 && (launchCount % launchIntervalToPrompt == 0) && !prefs.isAppRatePromptDisabled()) {

			showAppRateDialog(context);
		}

	}

	private static void validateConfig(Context context, MobihelpConfig config) {

		if (config == null) {
			throw new IllegalArgumentException("Mobihelp.init() requires a valid MobihelpConfig instance");
		} else if (config.getDomain() == null || config.getDomain().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (Domain information is missing !)");
		} else if (config.getAppId() == null || config.getAppId().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (AppId is missing !)");
		} else if (config.getAppSecret() == null || config.getAppSecret().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (AppSecret is missing !)");
		} else if ((!config.getDomain().startsWith("http://")) && (!config.getDomain().startsWith("https://"))) {
			Toast.makeText(context, "Warning ! Domain name in the Mobihelp config is missing protocol information",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Adds a key-value pair as custom data.
	 * 
	 * @param key
	 *            Name or label for the custom data
	 * 
	 * @param value
	 *            Value of the custom data
	 */
	public static final void addCustomData(String key, String value) {

		// Nothing is recorded before init(). Null or empty keys and values are rejected rather
		// than stored.
		if (eventTracker != null) {
			if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
				eventTracker.addCustomData(key, value);
			} else {
				Log.e("MOBIHELP_WARNING", "addCustomData() requires valid key-value pair");
			}
		} else {
			Log.e("MOBIHELP_WARNING", "addCustomData() possibly invoked before Mobihelp.init() was invoked");
		}

	}

	/**
	 * Returns the number of unread conversation updates from ralrolor service
	 * 
	 * @return Number of unread conversation updates
	 */
	public static final int getUnreadCount(Context context) {

		// Works before init() as long as a context is given. Without one, 0 is returned instead of
		// throwing.
		if (prefs == null) {
			if (context == null) {
				Log.e("MOBIHELP_WARNING", "getUnreadCount() requires a valid context");
				return 0;
			} else {
				prefs = new AppConfig(context);
			}
		}

		return ((prefs != null) ? prefs.getUnreadCount() : 0);
	}

	/**
	 * Returns the number of unread conversation updates from ralrolor service
	 * in a asynchronous way using a callback
	 * 
	 * @param callback
	 *            {@link UnreadUpdatesCallback} is invoked once the unread
	 *            updates count is available
	 */
	public static final void getUnreadCountAsync(Context context, UnreadUpdatesCallback callback) {

		// Uses the same lazy setup as getUnreadCount(). A null context or callback only logs, and
		// the callback is never invoked.
		if (prefs == null) {
			if (context == null) {
				Log.e("MOBIHELP_WARNING", "getUnreadCountAsync() requires a valid context");
				return;
			} else {
				prefs = new AppConfig(context);
			}
		}

		if (callback == null) {
			Log.e("MOBIHELP_WARNING", "getUnreadCountAsync() received a invalid UnreadUpdatesCallback instance");
			return;
		}

		if (prefs != null) {

			// The lookup runs on a new thread, not on the caller's.
			Thread t = new Thread(new UnreadCountTask(context, callback));
			t.start();
		}
	}

	/**
	 * Configure Mobihelp within your application.<br/>
	 * Validates the configuration, records the app launch and sets up the
	 * Mobihelp service. <br/>
	 * <br/>
	 * <b>Initialization Code Example </b><br/>
	 * <code>
	 * MobihelpConfig config = new MobihelpConfig("YOUR RALROLOR DOMAIN","MOBIHELP APP ID","MOBIHELP APP SECRET");<br/>
	 * Mobihelp.init(this, config);<br/>
	 * </code>
	 * 
	 * @param context
	 *            Context to initialize Mobihelp
	 * @param config
	 *            A Mobihelp configuration instance with all the configurations
	 *            set correctly
	 */
	public static final void init(Context context, MobihelpConfig config) {

		if (context == null) {
			throw new IllegalArgumentException("Mobihelp.init() requires a valid context");
		}
		// Validation runs before any state is assigned, so a rejected config leaves prefs and the
		// tracker unchanged.
		validateConfig(context, config);
		// Replaces any instance created lazily by the setters before the launch is counted.
		prefs = new AppConfig(context);
		recordLaunchAndPrompt(context);
		AppUtils.initialize(context);
		try {
			// A setup problem is shown as a toast instead of being thrown, so the service config
			// is still queued and the tracker is still created.
			AppUtils.checkSetup(context);
		} catch (MobihelpInitException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		RetryScheduler.enqueue(context, new ServiceConfig(config));
		// Assigned last, so addCustomData() and leaveBreadCrumb() stay no-ops until the earlier
		// steps have run.
		eventTracker = MobihelpEventTracker.getInstance(context);
	}

	/**
	 * Adds event details to the bread crumbs of your application.
	 * 
	 * @param crumbText
	 *            text that describes the user's action
	 * */
	public static final void leaveBreadCrumb(String crumbText) {

		if (eventTracker != null) {
			if (crumbText != null && !crumbText.isEmpty()) {
				eventTracker.addBreadCrumb(crumbText);
			} else {
				Log.e("MOBIHELP_WARNING", "leaveBreadCrumb() requires valid crumbText to add to breadcrumbs");
			}
		} else {
			Log.e("MOBIHELP_WARNING", "leaveBreadCrumb() possibly invoked before Mobihelp.init() was invoked");
		}
	}

	/**
	 * Stores the email of the user.
	 * 
	 * @param email
	 *            valid and non null email id of user
	 */
	public static final void setUserEmail(Context context, String email) {

		// Allowed before init() when a context is given; a null context only logs.
		if (prefs == null) {
			if (context == null) {
				Log.e("MOBIHELP_WARNING", "Mobihelp.setUserEmail() requires a valid context to store the user email.");
				return;
			} else {
				prefs = new AppConfig(context);
			}
		}

		if (prefs != null) {
			if (email != null && !email.isEmpty()) {
				prefs.setUserEmail(email);
			} else {
				Log.e("MOBIHELP_WARNING", "Mobihelp.setUserEmail() requires a valid email");
			}
		}

	}

	/**
	 * Stores the user's full name.
	 * 
	 * @param name
	 *            valid and non null name of user
	 */
	public static final void setUserFullName(Context context, String name) {

		if (prefs == null) {
			if (context == null) {
				Log.e("MOBIHELP_WARNING", "Mobihelp.setUserFullName() requires a valid context to store the name.");
				return;
			} else {
				prefs = new AppConfig(context);
			}
		}

		if (prefs != null) {
			if (name != null && !name.isEmpty()) {
				prefs.setUserName(name);
			} else {
				Log.e("MOBIHELP_WARNING", "Mobihelp.setUserFullName() requires a valid name");
			}
		}
	}

	/**
	 * Shows the rate dialog. The dialog is only shown for an Activity context;
	 * for any other context a warning is logged.
	 * 
	 * @param context
	 *            current context
	 */
	public static void showAppRateDialog(Context context) {

		// AlertDialog needs an Activity window, so any other context only logs a warning and no
		// dialog is shown.
		if (context == null) {
			throw new IllegalArgumentException("showAppRater() requires a valid context");
		} else if (!(context instanceof Activity)) {
			Log.w("MOBIHELP_WARNING", "Mobihelp.init() was invoked with a non Activity Context");
		} else {

			AppRateClickListener rateListener = new AppRateClickListener(context);

			// The rate and feedback buttons share one listener. "Not now" has none and just
			// dismisses the dialog.
			new AlertDialog.Builder(context).setTitle(R.string.mobihelp_rating_dialog_title)
					.setMessage(R.string.mobihelp_rating_dialog_text)
					.setPositiveButton(R.string.mobihelp_rating_dialog_rate_button, rateListener)
					.setNeutralButton(R.string.mobihelp_rating_dialog_feedback_button, rateListener)
					.setNegativeButton(R.string.mobihelp_rating_dialog_not_now_button, null).create().show();
		}
	}

	/**
	 * Shows the screen for writing new feedbacks / problem description.
	 * 
	 * @param context
	 *            valid context. Preferably you can pass a reference to the
	 *            Activity that wants to show the feedback screen
	 */
	public static final void showFeedback(Context context) {

		if (context == null) {
			throw new IllegalArgumentException("showFeedback() requires a valid context");
		} else {
			Intent i = new Intent(context, FeedbackActivity.class);
			// Only the presence of this extra matters. It makes FeedbackActivity finish after a
			// successful send instead of opening the conversation.
			i.putExtra("DIRECT_FEEDBACK_ONLY", true);
			if (!(context instanceof Activity)) {
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags set earlier.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);
		}

	}

	/**
	 * Shows the support screen with the solution articles.
	 * 
	 * @param context
	 *            valid context. Preferably you can pass a reference to the
	 *            Activity that wants to show the support screen
	 */
	public static final void showSupport(Context context) {

		if (context == null) {
			throw new IllegalArgumentException("showSupport() requires a valid context");
		} else {
			Intent i = new Intent(context, SolutionArticleListActivity.class);
			if (!(context instanceof Activity)) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);
		}

	}
}
