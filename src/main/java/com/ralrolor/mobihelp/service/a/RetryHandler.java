/*
 * Takes every request from RetryQueue and gives each to RetryScheduler.enqueue. That starts
 * MobihelpService with the request again, which handles it like a new one. handle never throws.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;

import com.ralrolor.mobihelp.c.RetryQueue;
import com.ralrolor.mobihelp.service.c.ServiceRequest;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Sends the queued requests again; those that fail again are queued again.
 */
class RetryHandler extends RequestHandler {

	RetryHandler(Context context, AppConfig config) {
		super(context, config);
	}

	@Override
	public void handle() {
		for (ServiceRequest request : new RetryQueue(context).takeAll()) {
			RetryScheduler.enqueue(context, request);
		}
	}
}
