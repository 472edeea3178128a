/*
 * A Runnable that carries a status and a count to an UnreadUpdatesCallback. The callback runs only
 * when run() is called, on whatever thread calls it.
 */
package com.ralrolor.mobihelp.service;

import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.UnreadUpdatesCallback;

/**
 * Hands an unread count to its callback.
 */
public class UnreadCountResult implements Runnable {

	private final UnreadUpdatesCallback callback;
	private final MobihelpCallbackStatus status;
	private final int count;

	public UnreadCountResult(UnreadUpdatesCallback callback, MobihelpCallbackStatus status, int count) {
		this.callback = callback;
		this.status = status;
		this.count = count;
	}

	@Override
	public void run() {
		// callback must not be null, because it is called here without a check.
		callback.onResult(status, count);
	}
}
