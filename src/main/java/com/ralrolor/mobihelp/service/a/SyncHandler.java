/*
 * Handles a SyncRequest. Solutions are fetched only when the request is forced or the store has no
 * folders. Tickets are refreshed when AppConfig says the user has conversations. Failures are
 * logged and swallowed, and report always sends SolutionsUpdatedAction; TicketListUpdatedAction is
 * sent only when tickets were refreshed.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.request.SyncRequest;
import com.ralrolor.mobihelp.util.AppConfig;

import org.json.JSONArray;

/**
 * Fetches the solutions, and the tickets when the user has any. Reports the end of the sync
 * whether or not it worked: the solutions screen waits for it.
 */
class SyncHandler extends RequestHandler {

	private final SyncRequest request;
	/**
	 * This becomes true only after refreshTickets returns.
	 */
	private boolean ticketsRefreshed;

	SyncHandler(Context context, AppConfig config, SyncRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() {
		try {
			if (request.isForced() || !store.hasFolders()) {
				store.saveSolutions((JSONArray) call("GET", "/mobihelp/solutions"));
			}
			// If the solutions call throws, this step is skipped, because the try ends at the
			// first exception.
			if (config.hasConversations()) {
				refreshTickets();
				ticketsRefreshed = true;
			}
		} catch (HelpDeskException e) {
			Log.d("MOBIHELP", "Sync failed: " + e.getMessage());
		}
	}

	@Override
	public void report(Intent intent) {
		broadcast(intent, SOLUTIONS_UPDATED);
		if (ticketsRefreshed) {
			broadcast(intent, TICKET_LIST_UPDATED);
		}
	}
}
