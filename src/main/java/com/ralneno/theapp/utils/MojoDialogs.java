/*
 * Dialog helpers. Two of them forward to DialogUtils, createDialog returns the dialog from
 * DialogUtils.showMessage, and handleButtonDialog builds a CustomDialog with a message and two
 * buttons and returns them as a list. createShareDialog uses that list to show the referral
 * summary from Data.referralStatus and, on Share, sends the share text through a system chooser.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneno.theapp.R;
import com.ralneno.theapp.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Dialogs of the older screens. The message dialogs are the ones DialogUtils shows.
 */
public class MojoDialogs {

	public static void handleNoInternetConn(Context context) {
		DialogUtils.showNoInternet(context);
	}

	public static void handleExpiredSession(Context context) {
		DialogUtils.showSessionExpired(context);
	}

	/**
	 * Shows msg and returns the dialog (its message is the TextView tvoldpass), or null when
	 * context is null or finishing.
	 */
	public static Dialog createDialog(Context context, String msg, boolean info) {
		return DialogUtils.showMessage(context, msg, info);
	}

	/**
	 * Lists the referrals that referralDetails.json returned (Data.referralStatus) and offers to
	 * share the invitation text, with the user's referral code in place of "<ReferralCode>".
	 */
	public static void createShareDialog(final Context context) {
		final Data data = new Data(context);
		// The count comes from the static list as it is at the time of the call; an empty list
		// shows "Your referrals: 0" with no rows.
		StringBuilder msg = new StringBuilder("Your referrals: " + Data.referralStatus.size());
		// Each row is appended as HTML after a <br>; a missing key prints "null".
		for (LinkedHashMap<String, String> referral : Data.referralStatus)
			msg.append("<br>").append(referral.get("userName")).append(" (active: ")
					.append(referral.get("active")).append(")");
		ArrayList<Object> controls = handleButtonDialog(context, msg.toString());
		// A null list means the context is null or the activity is finishing, so nothing more is
		// done.
		if (controls == null)
			return;
		final Dialog dialog = (Dialog) controls.get(0);
		Button share = (Button) controls.get(1);
		Button cancel = (Button) controls.get(2);
		// The OK button serves as Share, and the hidden cancel button is shown.
		share.setText("Share");
		cancel.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,
						data.getShareUrl().replace("<ReferralCode>", data.getReferral()));
				context.startActivity(Intent.createChooser(intent, "Share"));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows msg with an OK button and a hidden cancel button, and returns [dialog, OK Button,
	 * cancel Button], or null when context is null or finishing. The caller wires both buttons.
	 */
	public static ArrayList<Object> handleButtonDialog(Context context, String msg) {
		// The cast assumes an Activity; any other non-null context throws ClassCastException.
		if (context == null || ((Activity) context).isFinishing())
			return null;
		CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
		// Not cancelable, so Back and touches outside do nothing; only the buttons, which the
		// caller wires, can close it.
		dialog.setCancelable(false);
		dialog.init();
		// 16 dp converted to pixels; for example, 32 px at a display density of 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(padding, padding, padding, padding);
		TextView message = new TextView(context);
		// The message is parsed as HTML, so callers use <br> for line breaks.
		message.setText(Html.fromHtml(msg));
		message.setTextColor(Color.BLACK);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		container.addView(message);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		Button cancel = new Button(context);
		cancel.setText(context.getString(R.string.cancel));
		// GONE takes no space, so OK sits alone at the right until a caller shows cancel.
		cancel.setVisibility(View.GONE);
		Button ok = new Button(context);
		ok.setText(context.getString(R.string.ok));
		// Cancel is added first, so once shown it sits to the left of OK.
		buttons.addView(cancel);
		buttons.addView(ok);
		container.addView(buttons);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(container);
		dialog.show();

		// The order matters: callers read index 0 as the dialog, 1 as OK and 2 as cancel.
		ArrayList<Object> controls = new ArrayList<Object>();
		controls.add(dialog);
		controls.add(ok);
		controls.add(cancel);
		return controls;
	}
}
