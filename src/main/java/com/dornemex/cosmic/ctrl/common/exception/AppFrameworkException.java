/*
 * Unchecked exception of the framework, carrying a message, a cause or both; since callers need
 * not declare it, it can carry checked failures such as QingSpaceException through methods that
 * declare none.
 */
package com.dornemex.cosmic.ctrl.common.exception;

/**
 * An application framework failure, unchecked; the cause tells what went wrong underneath.
 */
public class AppFrameworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppFrameworkException(String message) {
		super(message);
	}

	public AppFrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppFrameworkException(Throwable cause) {
		super(cause);
	}
}
