package com.ralrolor.mobihelp.service;

/**
 * A call to the help desk failed (no connection, refused, or an error reply).
 */
public class b_2 extends Exception {

	public b_2(String message) {
		super(message);
	}
}
