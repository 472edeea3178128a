/*
 * Loads a ticket's notes from LocalStore each time the loader starts or is forced, and delivers
 * the list straight away.
 */
package com.ralrolor.mobihelp.loader;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.Loader;

import com.ralrolor.mobihelp.c.LocalStore;

import java.util.List;

/**
 * Loads the stored notes of a ticket (body, from_agent, created_at), oldest first. It does not
 * watch the store: the conversation screen reloads it on its own timer.
 */
public class ConversationLoader extends Loader<List<ContentValues>> {

	private final String ticketId;

	public ConversationLoader(Context context, String ticketId) {
		super(context);
		this.ticketId = ticketId;
	}

	@Override
	protected void onStartLoading() {
		// Every start reloads, because no earlier result is kept to deliver again.
		forceLoad();
	}

	@Override
	protected void onForceLoad() {
		// Reads the database synchronously on the calling thread and delivers the result
		// immediately.
		deliverResult(new LocalStore(getContext()).notes(ticketId));
	}
}
