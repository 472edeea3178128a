/*
 * A checked exception. RequestHandler.call throws it when there is no connection.
 */
package com.ralrolor.mobihelp.service;

/**
 * A call to the help desk failed (no connection, refused, or an error reply).
 */
public class HelpDeskException extends Exception {

	public HelpDeskException(String message) {
		super(message);
	}
}
