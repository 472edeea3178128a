/*
 * Handles ConversationActivity's send button: when hasReplyText() allows it, it queues a
 * ReplyRequest through RetryScheduler, empties the reply box and restarts loader 1 so the
 * conversation is read again from the store.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.view.View;

import com.ralrolor.mobihelp.service.model.ReplyRequest;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;

/**
 * Sends the typed reply to the ticket, clears the box and reloads the conversation.
 */
class SendClickListener implements View.OnClickListener {

	private final ConversationActivity activity;

	SendClickListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.hasReplyText()) {
			// The text is trimmed before it is queued, so leading and trailing spaces and blank
			// lines are not sent.
			RetryScheduler.enqueue(activity, new ReplyRequest(activity.ticketId, activity.replyText.getText().toString().trim()));
			activity.replyText.setText("");
			Bundle args = new Bundle();
			args.putString("ticket_id", activity.ticketId);
			// Reloads at once, without waiting for the queued request to finish.
			activity.getSupportLoaderManager().restartLoader(1, args, activity);
		}
	}
}
