package com.ralneno.theapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralneno.theapp.LoginActivity;

import java.util.ArrayList;

/**
 * Sends the user to the sign-in screen for actions that need a signed-in account.
 */
public class LoginHelper {

	private final Context context;

	public LoginHelper(Context context) {
		this.context = context;
	}

	/**
	 * With showMessage the user is told first and the sign-in screen opens on OK; otherwise it
	 * opens at once.
	 */
	public void requireLogin(boolean showMessage) {
		if (!showMessage) {
			openLogin();
			return;
		}
		ArrayList<Object> controls = DialogUtils.showHtmlMessage(context, "Please sign in to continue.");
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
	}

	private void openLogin() {
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
