/*
 * enqueue puts the request into the extra "MobihelpServiceRequest" and starts MobihelpService with
 * it, so the request must rebuild correctly through its CREATOR. RetryHandler calls enqueue for
 * each queued request.
 */
package com.ralrolor.mobihelp.service.scheduler;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.MobihelpService;
import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Hands requests to MobihelpService, which runs them one at a time and queues those that fail for
 * want of a connection until the network is back.
 */
public class RetryScheduler {

	public static void enqueue(Context context, ServiceRequest request) {
		Intent intent = new Intent(context, MobihelpService.class);
		intent.putExtra("MobihelpServiceRequest", request);
		context.startService(intent);
	}

	/**
	 * schedule does exactly what enqueue does.
	 */
	public static void schedule(Context context, ServiceRequest request) {
		enqueue(context, request);
	}
}
