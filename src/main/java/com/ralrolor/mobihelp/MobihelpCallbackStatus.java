package com.ralrolor.mobihelp;

/**
 * Indicates the status of a service call. Such as uploading a feedback, getting
 * conversation updates etc.
 */
public enum MobihelpCallbackStatus {
	/**
	 * Indicates successful end of a service call
	 */
	STATUS_SUCCESS,
	/**
	 * Indicates failure of service call due to poor network connectivity
	 */
	STATUS_NO_NETWORK_CONNECTION,
	/**
	 * Indicates failure of mobihelp service call due to some unhandled problem
	 */
	STATUS_UNKNOWN,
	/**
	 * Indicates no tickets are present in your ralrolor account for a given user
	 */
	STATUS_NO_TICKETS_CREATED
}
