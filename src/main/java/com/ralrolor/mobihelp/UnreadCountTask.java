/*
 * Wraps a single MobihelpService.getUnreadCount() call as a Runnable, giving it a fresh AppConfig
 * and the caller's callback.
 */
package com.ralrolor.mobihelp;

import android.content.Context;

import com.ralrolor.mobihelp.service.MobihelpService;
import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Looks up the unread count on the thread that runs it, see {@link Mobihelp#getUnreadCountAsync}.
 */
class UnreadCountTask implements Runnable {

	private final Context context;
	private final UnreadUpdatesCallback callback;

	UnreadCountTask(Context context, UnreadUpdatesCallback callback) {
		// Keeps only the application context, so a task still waiting to run holds no reference to
		// the caller's context.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	public void run() {
		MobihelpService.getUnreadCount(context, new AppConfig(context), callback);
	}
}
