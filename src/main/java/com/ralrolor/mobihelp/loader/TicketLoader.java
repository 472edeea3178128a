/*
 * Queries the stored tickets and walks the cursor once to collect the ids whose unread column is
 * above zero. It then rewinds the cursor and delivers it. getTicketData exposes the collected ids.
 */
package com.ralrolor.mobihelp.loader;

import android.content.Context;
import android.database.Cursor;

import com.ralrolor.mobihelp.c.LocalStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the stored tickets (_id, ticket_short_desc, updated_at, unread), newest first.
 */
public class TicketLoader extends StoreLoader {

	/**
	 * A load replaces this set instead of clearing it, so a set handed out earlier still holds the
	 * ids from the load before.
	 */
	private Set<Long> ticketData = new HashSet<Long>();

	public TicketLoader(Context context) {
		super(context);
	}

	/** The ids of the tickets with unread updates, as of the last load */
	public Set<Long> getTicketData() {
		return ticketData;
	}

	@Override
	protected void onForceLoad() {
		Cursor cursor = new LocalStore(getContext()).tickets();
		Set<Long> unread = new HashSet<Long>();
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("unread")) > 0) {
				unread.add(cursor.getLong(cursor.getColumnIndex("_id")));
			}
		}
		// Rewinds to before the first row, so whoever receives the cursor reads it from the start.
		cursor.moveToPosition(-1);
		ticketData = unread;
		deliverResult(cursor);
	}
}
