/*
 * Picks a Google account for RechargeController's payout steps. verifyAccount either reuses the
 * account already chosen or opens the system chooser. Once a name is known, from handleResult or
 * from a caller that sets selectedAccount and calls onAccountPicked, onAccountPicked saves it on
 * the main thread and resume calls the controller method that matches pendingAction. handleResult
 * uses the context kept by the last verifyAccount, so it does nothing until verifyAccount has run.
 */
package com.ralneno.theapp.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralneno.theapp.MainFragmentActivity;
import com.ralneno.theapp.RechargeController;

/**
 * Verifies a payout by the user's Google account. The chooser answers the host activity with
 * request code 1000, which RechargeController hands back to onAccountPicked. The picked account
 * is stored as the payout e-mail, then the payout step that was waiting resumes.
 */
public class AccountPicker {

	public static final int REQUEST_PICK_ACCOUNT = 1000;

	public String selectedAccount;
	private final RechargeController controller;
	private Context context;

	private AccountPicker(RechargeController controller) {
		this.controller = controller;
	}

	public static AccountPicker create(RechargeController controller) {
		return new AccountPicker(controller);
	}

	/**
	 * Resumes at once when an account was already picked, else opens the account chooser.
	 */
	public void verifyAccount(Context context) {
		this.context = context;
		// A later verification through the same picker skips the chooser and reuses the stored
		// name.
		if (selectedAccount != null) {
			onAccountPicked(context);
			return;
		}
		// Only accounts of type com.google are offered. With false, the chooser is shown only when
		// more than one such account exists. context must be an Activity, or the cast below
		// throws.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
				false, null, null, null, null);
		((Activity) context).startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
	}

	/**
	 * Stores the account and resumes the payout. It runs after the caller has shown its progress
	 * dialog, which it hides.
	 */
	public void onAccountPicked(final Context context) {
		// Posted to the main looper, so the dialog hide and the controller calls run on the UI
		// thread whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppPrefs prefs = new AppPrefs(context);
				// The same name is stored both as the payout e-mail and as the payout e-mail user
				// id.
				prefs.setPayoutEmailId(selectedAccount);
				prefs.setPayoutEmailUserId(selectedAccount);
				if (context instanceof MainFragmentActivity) {
					((MainFragmentActivity) context).hideProgressDialog();
				}
				resume();
			}
		});
	}

	/**
	 * A follow-up result (request codes 1001 and 1002) that names an account.
	 */
	public void handleResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && context != null
				&& data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
			selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			onAccountPicked(context);
		}
	}

	private void resume() {
		// pendingAction 1 submits the recharge, 2 requests the payout and 3 shows the gift-card
		// payout. Steps 2 and 3 also need a selected item, and any other value stops here.
		if (controller.pendingAction == 1) {
			controller.submitRecharge();
		} else if (controller.pendingAction == 2 && controller.selectedItem != null) {
			controller.requestPayout(controller.selectedItem);
		} else if (controller.pendingAction == 3 && controller.selectedItem != null) {
			controller.showGiftcardPayout(controller.selectedItem);
		}
	}
}
