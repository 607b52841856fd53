/*
 * Looks up a localized text by passing this class's fully qualified name as the first argument of
 * CtrlCommonMessages.getMLS, together with the key and the default text.
 */
package com.dornemex.cosmic.ctrl.swing.common.i18n;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

/**
 * Messages of the Swing controls: a thin front for {@link CtrlCommonMessages#getMLS(String, String, String)}.
 */
public class CtrlSwingMessages {

	public static String getMLS(String key, String defaultText) {
		return CtrlCommonMessages.getMLS(CtrlSwingMessages.class.getName(), key, defaultText);
	}
}
