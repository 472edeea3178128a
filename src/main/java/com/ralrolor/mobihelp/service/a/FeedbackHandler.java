/*
 * Handles a FeedbackRequest. It posts the ticket with the request's fields, the tracker's custom
 * data and bread crumbs, and the OS and device model. On success it stores the ticket, records
 * that the user has conversations, recounts unread updates, and builds a success result from the
 * reply's id, subject and creation time. A HelpDeskException or JSONException becomes a failure
 * result instead, so handle never throws. report then broadcasts the result under
 * TicketResponseAction on a copy of the intent that carried the request.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.e.ServiceUtils;
import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.model.FeedbackRequest;
import com.ralrolor.mobihelp.service.model.ServiceResult;
import com.ralrolor.mobihelp.util.MobihelpEventTracker;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the ticket with the custom data and bread crumbs, and reports the result to the
 * feedback screen. A failure is reported, not queued: the screen lets the user send again.
 */
class FeedbackHandler extends RequestHandler {

	private final FeedbackRequest request;
	/**
	 * handle sets this and report reads it, so handle must run before report, or the broadcast
	 * carries null.
	 */
	private ServiceResult result;

	FeedbackHandler(Context context, AppConfig config, FeedbackRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() {
		MobihelpEventTracker tracker = MobihelpEventTracker.getInstance(context);
		try {
			JSONObject ticket = (JSONObject) call("POST", "/mobihelp/tickets", "name", request.getName(), "email",
					request.getEmail(), "subject", request.getSubject(), "description", request.getDescription(),
					"custom_data", tracker.getCustomData(), "breadcrumbs", tracker.getBreadCrumbs(),
					"os", "Android " + Build.VERSION.RELEASE, "device", Build.MODEL);
			// The ticket is stored before the reply's fields are read. If the reply lacks id,
			// subject or created_at, getString throws JSONException after the ticket is already
			// stored, and the result reports a failure.
			store.saveTicket(ticket);
			config.setHasConversations(true);
			ServiceUtils.updateUnreadCount(store, config);
			JSONObject data = new JSONObject().put("ticket_id", ticket.getString("id"))
					.put("ticket_desc", ticket.getString("subject")).put("tickt_time", ticket.getString("created_at"));
			// The status is sent as the enum's ordinal, so the reader maps it back by position in
			// MobihelpCallbackStatus.values().
			result = new ServiceResult(MobihelpCallbackStatus.STATUS_SUCCESS.ordinal(), data, null);
		} catch (HelpDeskException e) {
			result = failure(e.getMessage());
		} catch (JSONException e) {
			result = failure(e.getMessage());
		}
	}

	private ServiceResult failure(String message) {
		// A connection is checked again to pick the status. Connected gives STATUS_UNKNOWN, so the
		// failure came from the help desk or its reply. Offline gives
		// STATUS_NO_NETWORK_CONNECTION.
		MobihelpCallbackStatus status = AppUtils.checkNetworkConnection(context, false) ? MobihelpCallbackStatus.STATUS_UNKNOWN
				: MobihelpCallbackStatus.STATUS_NO_NETWORK_CONNECTION;
		return new ServiceResult(status.ordinal(), null, message);
	}

	@Override
	public void report(Intent intent) {
		// The result travels under the extra "MobihelpServiceResult".
		broadcast(intent.putExtra("MobihelpServiceResult", result), TICKET_RESPONSE);
	}
}
