package com.ralrolor.mobihelp.service;

import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.UnreadUpdatesCallback;

/**
 * Hands an unread count to its callback.
 */
public class a_2 implements Runnable {

	private final UnreadUpdatesCallback callback;
	private final MobihelpCallbackStatus status;
	private final int count;

	public a_2(UnreadUpdatesCallback callback, MobihelpCallbackStatus status, int count) {
		this.callback = callback;
		this.status = status;
		this.count = count;
	}

	@Override
	public void run() {
		callback.onResult(status, count);
	}
}
