/*
 * Handles the rate dialog's buttons by the which code that the dialog passes: positive opens the
 * store page through an ACTION_VIEW intent, neutral calls Mobihelp.showFeedback(), and any other
 * button does nothing.
 */
package com.ralrolor.mobihelp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Buttons of the rate dialog: Rate opens the app's store page and stops further prompts, Feedback
 * opens the feedback screen.
 */
class AppRateClickListener implements DialogInterface.OnClickListener {

	private final Context context;

	AppRateClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
			} catch (ActivityNotFoundException e) {
				Log.w("MOBIHELP_WARNING", "No store app to rate the app with");
			}
			// Runs after the try, so the prompt is disabled whether or not a store app opened.
			new AppConfig(context).setAppRatePromptDisabled(true);
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			Mobihelp.showFeedback(context);
		}
	}
}
