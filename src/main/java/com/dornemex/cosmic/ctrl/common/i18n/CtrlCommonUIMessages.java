/*
 * Looks up the key in the bundle whose base name is this class's fully qualified name, and returns
 * defaultText when the bundle or the key is missing.
 */
package com.dornemex.cosmic.ctrl.common.i18n;

/**
 * Messages of the common UI designers: a thin front for
 * {@link CtrlCommonMessages#getMLS(String, String, String)}.
 */
public class CtrlCommonUIMessages {

	public static String getMLS(String key, String defaultText) {
		return CtrlCommonMessages.getMLS(CtrlCommonUIMessages.class.getName(), key, defaultText);
	}
}
