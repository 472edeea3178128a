/*
 * Handles a ReplyRequest: it posts the body as a note on the ticket, then stores the note that
 * comes back. HelpDeskException propagates to the caller. A request without a ticket id does
 * nothing.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.net.Uri;

import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.model.ReplyRequest;
import com.ralrolor.mobihelp.util.AppConfig;

import org.json.JSONObject;

/**
 * Adds the user's reply to the ticket and stores it; without a connection it is queued.
 */
class ReplyHandler extends RequestHandler {

	private final ReplyRequest request;

	ReplyHandler(Context context, AppConfig config, ReplyRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() throws HelpDeskException {
		String ticketId = request.getTicketId();
		if (ticketId != null) {
			JSONObject note = (JSONObject) call("POST", "/mobihelp/tickets/" + Uri.encode(ticketId) + "/notes",
					"body", request.getBody());
			// This is reached only when the call succeeds, so a reply that failed is never stored
			// locally.
			store.addNote(ticketId, note);
		}
	}
}
