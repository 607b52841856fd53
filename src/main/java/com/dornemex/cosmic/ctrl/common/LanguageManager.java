/*
 * Resolves localized text through CtrlCommonMessages. The bundle is given either as a base name or
 * as a class whose fully qualified name serves as the base name, and a missing bundle or key
 * yields the caller's default text.
 */
package com.dornemex.cosmic.ctrl.common;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

import java.util.Locale;

/**
 * Localized messages by key: a thin front for {@link CtrlCommonMessages#getMLS(String, String, String)}.
 */
public class LanguageManager {

	public static String getLangMessage(String key, String bundleName, String defaultText) {
		// The argument order differs: this method takes the key first, while getMLS takes the
		// bundle name first.
		return CtrlCommonMessages.getMLS(bundleName, key, defaultText);
	}

	/**
	 * The message of the bundle named after the class.
	 */
	public static String getLangMessage(String key, Class cls, String defaultText) {
		return CtrlCommonMessages.getMLS(cls.getName(), key, defaultText);
	}

	/**
	 * The message of the bundle named after the class, in the given locale.
	 */
	public static String getLangMessage(String key, Class cls, Locale locale, String defaultText) {
		return CtrlCommonMessages.getMLS(cls.getName(), locale, key, defaultText);
	}
}
