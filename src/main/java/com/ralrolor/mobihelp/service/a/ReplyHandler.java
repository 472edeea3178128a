package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.net.Uri;

import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.service.model.ReplyRequest;

import org.json.JSONObject;

/**
 * Adds the user's reply to the ticket and stores it; without a connection it is queued.
 */
class ReplyHandler extends a {

	private final ReplyRequest request;

	ReplyHandler(Context context, m config, ReplyRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void a() throws b_2 {
		String ticketId = request.getTicketId();
		if (ticketId != null) {
			JSONObject note = (JSONObject) call("POST", "/mobihelp/tickets/" + Uri.encode(ticketId) + "/notes",
					"body", request.getBody());
			store.addNote(ticketId, note);
		}
	}
}
