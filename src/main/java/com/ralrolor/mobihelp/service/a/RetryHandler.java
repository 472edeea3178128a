package com.ralrolor.mobihelp.service.a;

import android.content.Context;

import com.ralrolor.mobihelp.c.c;
import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.c.h;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;

/**
 * Sends the queued requests again; those that fail again are queued again.
 */
class RetryHandler extends a {

	RetryHandler(Context context, m config) {
		super(context, config);
	}

	@Override
	public void a() {
		for (h request : new c(context).takeAll()) {
			RetryScheduler.enqueue(context, request);
		}
	}
}
