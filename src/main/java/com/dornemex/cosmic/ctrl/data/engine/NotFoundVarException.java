/*
 * Checked exception for a missing variable whose flag picks the wording: name "x" with param true
 * reads "Parameter not found: x".
 */
package com.dornemex.cosmic.ctrl.data.engine;

/**
 * A variable of an expression has no value.
 */
public class NotFoundVarException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundVarException(String name, boolean param) {
		super((param ? "Parameter" : "Environment variable") + " not found: " + name);
	}
}
