/*
 * A checked exception that carries only its message, so callers must catch or declare it.
 */
package com.dornemex.cosmic.ctrl.kds.io.kds;

/**
 * A report file's coupon is not valid.
 */
public class InvalidCouponException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidCouponException(String message) {
		super(message);
	}
}
