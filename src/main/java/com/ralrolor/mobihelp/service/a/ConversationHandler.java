package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralrolor.mobihelp.e.i;
import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.service.model.ConversationRequest;

import org.json.JSONArray;

/**
 * Fetches a ticket's notes, which marks them read. A failure is not queued: the conversation
 * screen asks again on its next refresh.
 */
class ConversationHandler extends a {

	private final ConversationRequest request;

	ConversationHandler(Context context, m config, ConversationRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void a() {
		String ticketId = request.getTicketId();
		if (ticketId == null) {
			return;
		}
		try {
			store.saveNotes(ticketId, (JSONArray) call("GET", "/mobihelp/tickets/" + Uri.encode(ticketId) + "/notes"));
			store.markRead(ticketId);
			i.a(store, config);
		} catch (b_2 e) {
			Log.d("MOBIHELP", "Conversation not refreshed: " + e.getMessage());
		}
	}
}
