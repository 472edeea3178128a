/*
 * The base of every handler. Each one gets a context, the AppConfig and its own LocalStore. call()
 * checks for a connection before calling HelpDeskClient.INSTANCE and returns its parsed reply,
 * which subclasses cast to JSONObject or JSONArray for each path. refreshTickets is shared by the
 * ticket list and sync handlers. broadcast sends a copy of the request's intent with a new action.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrolor.mobihelp.c.LocalStore;
import com.ralrolor.mobihelp.e.HelpDeskClient;
import com.ralrolor.mobihelp.e.ServiceUtils;
import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;

import org.json.JSONArray;

/**
 * Runs one request: handle() does its work, report(Intent) reports the outcome to the screens
 * through the local broadcast manager.
 */
public abstract class RequestHandler {

	static final String TICKET_RESPONSE = "com.ralrolor.mobihelp.actions.TicketResponseAction";
	static final String TICKET_LIST_UPDATED = "com.ralrolor.mobihelp.actions.TicketListUpdatedAction";
	/**
	 * This matches the filter in SolutionLoader, so the end of a sync reloads watching solution
	 * loaders.
	 */
	static final String SOLUTIONS_UPDATED = "com.ralrolor.mobihelp.actions.SolutionsUpdatedAction";

	protected final Context context;
	protected final AppConfig config;
	/**
	 * A new LocalStore for each handler instance.
	 */
	protected final LocalStore store;

	protected RequestHandler(Context context, AppConfig config) {
		this.context = context;
		this.config = config;
		this.store = new LocalStore(context);
	}

	/**
	 * Does the work; HelpDeskException means the help desk was not reached and the request may be
	 * retried.
	 */
	public abstract void handle() throws HelpDeskException;

	/** Reports the outcome; intent is the one that carried the request. */
	public void report(Intent intent) {
	}

	/** Calls the help desk, failing at once when there is no connection. */
	protected Object call(String method, String path, String... fields) throws HelpDeskException {
		// The connection is checked first, so no request is tried while offline. The message "No
		// network connection" becomes the error message of FeedbackHandler's failure result.
		if (!AppUtils.checkNetworkConnection(context, false)) {
			throw new HelpDeskException("No network connection");
		}
		return HelpDeskClient.INSTANCE.call(method, path, fields);
	}

	/** Replaces the stored tickets with the help desk's and recounts the unread updates. */
	protected void refreshTickets() throws HelpDeskException {
		// The cast assumes this path replies with a JSON array.
		JSONArray tickets = (JSONArray) call("GET", "/mobihelp/tickets");
		store.saveTickets(tickets);
		// The flag follows the help desk's list. An empty list clears it, and then SyncHandler
		// stops fetching tickets.
		config.setHasConversations(tickets.length() > 0);
		ServiceUtils.updateUnreadCount(store, config);
	}

	protected void broadcast(Intent intent, String action) {
		// The copy keeps the original intent's extras while leaving its action unchanged.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setAction(action));
	}
}
