/*
 * Handles a ConversationRequest: it fetches the ticket's notes, stores them, marks the ticket read
 * and recounts the unread updates. handle catches HelpDeskException itself and never throws it.
 * There is no report, so no screen is told the outcome.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralrolor.mobihelp.e.ServiceUtils;
import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.model.ConversationRequest;
import com.ralrolor.mobihelp.util.AppConfig;

import org.json.JSONArray;

/**
 * Fetches a ticket's notes, which marks them read. A failure is not queued: the conversation
 * screen asks again on its next refresh.
 */
class ConversationHandler extends RequestHandler {

	private final ConversationRequest request;

	ConversationHandler(Context context, AppConfig config, ConversationRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() {
		String ticketId = request.getTicketId();
		// A request without a ticket id does nothing.
		if (ticketId == null) {
			return;
		}
		try {
			// Uri.encode escapes the id, so characters such as '/' or spaces cannot change the
			// path.
			store.saveNotes(ticketId, (JSONArray) call("GET", "/mobihelp/tickets/" + Uri.encode(ticketId) + "/notes"));
			// This runs only after the notes are saved. If the call fails, the ticket stays unread
			// and the unread count is unchanged.
			store.markRead(ticketId);
			ServiceUtils.updateUnreadCount(store, config);
		} catch (HelpDeskException e) {
			Log.d("MOBIHELP", "Conversation not refreshed: " + e.getMessage());
		}
	}
}
