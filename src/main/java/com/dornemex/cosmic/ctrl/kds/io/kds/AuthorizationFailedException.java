/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.dornemex.cosmic.ctrl.kds.io.kds;

/**
 * The user is not authorised to open a report file.
 */
public class AuthorizationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthorizationFailedException(String message) {
		super(message);
	}
}
