/*
 * Binds ticket_short_desc and updated_at into a built-in two-line list item, then makes the first
 * line bold when the row's _id is in the unread set.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;

/**
 * Rows of tickets: subject and last update; tickets with unread updates in bold.
 */
public class TicketAdapter extends SimpleCursorAdapter {

	private Set<Long> unreadTickets;

	public TicketAdapter(Context context, Cursor cursor, int flags, Set<Long> unreadTickets) {
		super(context, android.R.layout.simple_list_item_2, cursor, new String[] { "ticket_short_desc", "updated_at" },
				new int[] { android.R.id.text1, android.R.id.text2 }, flags);
		setTicketData(unreadTickets);
	}

	/**
	 * A null set becomes an empty one so that bindView() needs no null check; the list is not
	 * notified here.
	 */
	public void setTicketData(Set<Long> unreadTickets) {
		this.unreadTickets = unreadTickets != null ? unreadTickets : Collections.<Long>emptySet();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Every bind sets the typeface either way, because a recycled row may still be bold from
		// another ticket.
		boolean unread = unreadTickets.contains(cursor.getLong(cursor.getColumnIndex("_id")));
		((TextView) view.findViewById(android.R.id.text1)).setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
	}
}
