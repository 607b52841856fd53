/*
 * Parses a JVM system property as an int, falling back to the default when it is unset or
 * unparsable.
 */
package com.dornemex.cosmic.ctrl.common.util;

/**
 * Reads tuning values from the JVM system properties.
 */
public class SystemPropertyUtil {

	/**
	 * The property as an int, or the default when it is unset or not a number.
	 */
	public static int getInt(String key, int defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are allowed, so " 42 " gives 42; "4x", or a value beyond the int
			// range, throws and yields the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
