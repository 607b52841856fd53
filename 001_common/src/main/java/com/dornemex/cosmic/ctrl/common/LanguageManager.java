package com.dornemex.cosmic.ctrl.common;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

/**
 * Localized messages by key: a thin front for {@link CtrlCommonMessages#getMLS(String, String, String)}.
 */
public class LanguageManager {

	public static String getLangMessage(String key, String bundleName, String defaultText) {
		return CtrlCommonMessages.getMLS(bundleName, key, defaultText);
	}
}
