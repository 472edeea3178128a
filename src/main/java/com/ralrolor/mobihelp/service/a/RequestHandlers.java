/*
 * Picks the handler for a request by its runtime class and passes each handler the request cast to
 * that class. RetryHandler takes no request because RetryRequest holds no data. An unknown kind,
 * or a null request, yields null, so callers must check the result before using it.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.c.RetryRequest;
import com.ralrolor.mobihelp.service.c.ServiceRequest;
import com.ralrolor.mobihelp.service.c.TicketListRequest;
import com.ralrolor.mobihelp.service.model.ConversationRequest;
import com.ralrolor.mobihelp.service.model.FeedbackRequest;
import com.ralrolor.mobihelp.service.model.ReplyRequest;
import com.ralrolor.mobihelp.service.model.ServiceConfig;
import com.ralrolor.mobihelp.service.request.SyncRequest;
import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Picks the handler of a request.
 */
public class RequestHandlers {

	/** The handler of request, or null for an unknown kind. */
	public static RequestHandler forRequest(Context context, Intent intent, ServiceRequest request, AppConfig config) {
		// Every kind shown extends ServiceRequest directly, so the order of these instanceof
		// checks does not change which branch matches.
		if (request instanceof ServiceConfig) {
			return new ConfigHandler(context, config, (ServiceConfig) request);
		} else if (request instanceof FeedbackRequest) {
			return new FeedbackHandler(context, config, (FeedbackRequest) request);
		} else if (request instanceof TicketListRequest) {
			return new TicketListHandler(context, config, (TicketListRequest) request);
		} else if (request instanceof ConversationRequest) {
			return new ConversationHandler(context, config, (ConversationRequest) request);
		} else if (request instanceof ReplyRequest) {
			return new ReplyHandler(context, config, (ReplyRequest) request);
		} else if (request instanceof SyncRequest) {
			return new SyncHandler(context, config, (SyncRequest) request);
		} else if (request instanceof RetryRequest) {
			return new RetryHandler(context, config);
		}
		// instanceof is false for null, so a null request also ends here.
		return null;
	}
}
