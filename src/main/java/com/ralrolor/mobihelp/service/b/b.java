package com.ralrolor.mobihelp.service.b;

import android.content.Context;

import com.ralrolor.mobihelp.service.c.h;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;

/**
 * {@link RetryScheduler} under the name the receiver uses.
 */
public class b {

	/** {@link RetryScheduler#enqueue} */
	public static void a(Context context, h request) {
		RetryScheduler.enqueue(context, request);
	}
}
