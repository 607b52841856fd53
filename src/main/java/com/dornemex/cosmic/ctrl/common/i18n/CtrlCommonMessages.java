/*
 * Looks up text in a ResourceBundle by base name and key, in the JVM default locale or in a given
 * one, and falls back to the caller's default text. The two-argument overload uses this class's
 * own fully qualified name as the base name.
 */
package com.dornemex.cosmic.ctrl.common.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message lookup of the controls: a key is looked up in the resource bundle named after the
 * messages class, and the caller's default text is used where no bundle or key has it. The other
 * messages classes are thin fronts for {@link #getMLS(String, String, String)}.
 */
public class CtrlCommonMessages {

	public static String getMLS(String key, String defaultText) {
		return getMLS(CtrlCommonMessages.class.getName(), key, defaultText);
	}

	public static String getMLS(String bundleName, String key, String defaultText) {
		// ResourceBundle.getBundle throws MissingResourceException when no bundle of that base
		// name exists, and getString throws it when the key is absent. Both land in the catch, so
		// the caller sees only the default text.
		try {
			return ResourceBundle.getBundle(bundleName).getString(key);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}

	public static String getMLS(String bundleName, Locale locale, String key, String defaultText) {
		try {
			return ResourceBundle.getBundle(bundleName, locale).getString(key);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}
}
