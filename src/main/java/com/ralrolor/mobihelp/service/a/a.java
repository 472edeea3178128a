package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrolor.mobihelp.e.h;
import com.ralrolor.mobihelp.e.i;
import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;

import org.json.JSONArray;

/**
 * Runs one request: a() does its work, a(Intent) reports the outcome to the screens through the
 * local broadcast manager.
 */
public abstract class a {

	static final String TICKET_RESPONSE = "com.ralrolor.mobihelp.actions.TicketResponseAction";
	static final String TICKET_LIST_UPDATED = "com.ralrolor.mobihelp.actions.TicketListUpdatedAction";
	static final String SOLUTIONS_UPDATED = "com.ralrolor.mobihelp.actions.SolutionsUpdatedAction";

	protected final Context context;
	protected final m config;
	protected final com.ralrolor.mobihelp.c.e store;

	protected a(Context context, m config) {
		this.context = context;
		this.config = config;
		this.store = new com.ralrolor.mobihelp.c.e(context);
	}

	/** Does the work; b_2 means the help desk was not reached and the request may be retried. */
	public abstract void a() throws b_2;

	/** Reports the outcome; intent is the one that carried the request. */
	public void a(Intent intent) {
	}

	/** Calls the help desk, failing at once when there is no connection. */
	protected Object call(String method, String path, String... fields) throws b_2 {
		if (!i.a(context, false)) {
			throw new b_2("No network connection");
		}
		return h.INSTANCE.call(method, path, fields);
	}

	/** Replaces the stored tickets with the help desk's and recounts the unread updates. */
	protected void refreshTickets() throws b_2 {
		JSONArray tickets = (JSONArray) call("GET", "/mobihelp/tickets");
		store.saveTickets(tickets);
		config.setHasConversations(tickets.length() > 0);
		i.a(store, config);
	}

	protected void broadcast(Intent intent, String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setAction(action));
	}
}
