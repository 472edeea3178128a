/*
 * Drives the conversation screen's periodic reload. Each tick restarts loader 1 with the ticket
 * id, and when the countdown ends it calls ConversationActivity.startRefreshTimer() with
 * refreshDuration.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

/**
 * Reloads the conversation on every tick; when it runs out, the activity starts a new one.
 */
class RefreshCountDownTimer extends CountDownTimer {

	private final ConversationActivity activity;
	private final long refreshDuration;

	RefreshCountDownTimer(ConversationActivity activity, long millisInFuture, long countDownInterval, long refreshDuration) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.refreshDuration = refreshDuration;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Bundle args = new Bundle();
		args.putString("ticket_id", activity.ticketId);
		// restartLoader() discards the previous loader so the notes are read again; it uses the
		// same id and ticket_id key as SendClickListener.
		activity.getSupportLoaderManager().restartLoader(1, args, activity);
	}

	@Override
	public void onFinish() {
		activity.startRefreshTimer(refreshDuration);
	}
}
