package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.c.c;
import com.ralrolor.mobihelp.service.c.h;
import com.ralrolor.mobihelp.service.c.p;
import com.ralrolor.mobihelp.service.model.ConversationRequest;
import com.ralrolor.mobihelp.service.model.FeedbackRequest;
import com.ralrolor.mobihelp.service.model.ReplyRequest;
import com.ralrolor.mobihelp.service.model.ServiceConfig;
import com.ralrolor.mobihelp.service.request.SyncRequest;

/**
 * Picks the handler of a request.
 */
public class e {

	/** The handler of request, or null for an unknown kind. */
	public static a a(Context context, Intent intent, h request, m config) {
		if (request instanceof ServiceConfig) {
			return new ConfigHandler(context, config, (ServiceConfig) request);
		} else if (request instanceof FeedbackRequest) {
			return new FeedbackHandler(context, config, (FeedbackRequest) request);
		} else if (request instanceof c) {
			return new TicketListHandler(context, config, (c) request);
		} else if (request instanceof ConversationRequest) {
			return new ConversationHandler(context, config, (ConversationRequest) request);
		} else if (request instanceof ReplyRequest) {
			return new ReplyHandler(context, config, (ReplyRequest) request);
		} else if (request instanceof SyncRequest) {
			return new SyncHandler(context, config, (SyncRequest) request);
		} else if (request instanceof p) {
			return new RetryHandler(context, config);
		}
		return null;
	}
}
