/*
 * Handles a TicketListRequest: it fetches tickets only when the request is forced or the store has
 * none. HelpDeskException propagates to the caller. report broadcasts TicketListUpdatedAction even
 * when nothing was fetched, so listeners query the store again.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.c.TicketListRequest;
import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Refreshes the tickets and their unread counts.
 */
class TicketListHandler extends RequestHandler {

	private final TicketListRequest request;

	TicketListHandler(Context context, AppConfig config, TicketListRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() throws HelpDeskException {
		if (request.isForced() || !store.hasTickets()) {
			refreshTickets();
		}
	}

	@Override
	public void report(Intent intent) {
		broadcast(intent, TICKET_LIST_UPDATED);
	}
}
