/*
 * Checked exception that carries only a message, so callers of the setup check must catch it or
 * declare it.
 */
package com.ralrolor.mobihelp.exception;

/**
 * Thrown by the setup check of Mobihelp.init() when the app is not set up for Mobihelp.
 */
public class MobihelpInitException extends Exception {

	public MobihelpInitException(String message) {
		super(message);
	}
}
