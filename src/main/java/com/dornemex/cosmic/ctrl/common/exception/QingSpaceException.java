/*
 * Checked exception for storage space failures, with a message and an optional cause; unlike
 * AppFrameworkException, callers must catch or declare it.
 */
package com.dornemex.cosmic.ctrl.common.exception;

/**
 * A failure of the report storage space; wrapped in an {@link AppFrameworkException} it passes
 * through the designer's close.
 */
public class QingSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public QingSpaceException(String message) {
		super(message);
	}

	public QingSpaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
