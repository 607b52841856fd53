/*
 * Null-tolerant string checks: emptiness after trimming, and equality in which null equals only
 * null.
 */
package com.dornemex.cosmic.ctrl.common.util;

/**
 * String helpers shared by the controls.
 */
public class StringUtil {

	/**
	 * True for null and for text that is empty once trimmed.
	 */
	public static boolean isEmptyString(String s) {
		// trim drops leading and trailing characters up to the space character, so text of only
		// tabs and newlines counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
