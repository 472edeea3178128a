/*
 * Sends the user to LoginActivity, either at once or after a confirm dialog built by
 * DialogUtils.showHtmlMessage. That dialog's controls come back as a list, with the dialog first
 * and two TextViews after it, and this class wires their clicks.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralneno.theapp.LoginActivity;
import com.ralneno.theapp.R;

import java.util.ArrayList;

/**
 * Sends the user to the sign-in screen for actions that need a signed-in account. The sign-in
 * screen takes the place of the current one: a sign-in there opens the main screen afresh.
 */
public class LoginHelper {

	private final Context context;

	public LoginHelper(Context context) {
		this.context = context;
	}

	/**
	 * With showMessage the user is asked first: OK opens the sign-in screen, Cancel stays here.
	 * Otherwise it opens at once.
	 */
	public void requireLogin(boolean showMessage) {
		if (!showMessage) {
			openLogin();
			return;
		}
		ArrayList<Object> controls = DialogUtils.showHtmlMessage(context, "Please sign in to continue.");
		// A null list means no dialog was shown, so nothing happens and the user stays on the
		// current screen.
		if (controls == null) {
			return;
		}
		final Dialog dialog = (Dialog) controls.get(0);
		((TextView) controls.get(1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openLogin();
			}
		});
		TextView cancel = (TextView) controls.get(2);
		// The cancel control gets its text and is made visible here; it only dismisses the dialog.
		cancel.setText(context.getString(R.string.cancel));
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void openLogin() {
		context.startActivity(new Intent(context, LoginActivity.class));
		// Only an Activity context is finished; any other context leaves its screen as it is.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
