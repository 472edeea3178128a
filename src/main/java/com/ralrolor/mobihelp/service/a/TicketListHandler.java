package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.service.c.c;

/**
 * Refreshes the tickets and their unread counts.
 */
class TicketListHandler extends a {

	private final c request;

	TicketListHandler(Context context, m config, c request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void a() throws b_2 {
		if (request.isForced() || !store.hasTickets()) {
			refreshTickets();
		}
	}

	@Override
	public void a(Intent intent) {
		broadcast(intent, TICKET_LIST_UPDATED);
	}
}
