package com.ralrolor.mobihelp;

/**
 * Receives the result of {@link Mobihelp#getUnreadCountAsync}. Called on the main thread.
 */
public interface UnreadUpdatesCallback {

	/**
	 * @param status
	 *            outcome of the lookup
	 * @param count
	 *            number of unread conversation updates
	 */
	void onResult(MobihelpCallbackStatus status, int count);
}
