/*
 * Same lookup with this class's fully qualified name as the bundle base name; defaultText covers a
 * missing bundle or key.
 */
package com.dornemex.cosmic.ctrl.common.i18n;

/**
 * Messages of the report designer: a thin front for {@link CtrlCommonMessages#getMLS(String, String, String)}.
 */
public class CtrlEXTMessages {

	public static String getMLS(String key, String defaultText) {
		return CtrlCommonMessages.getMLS(CtrlEXTMessages.class.getName(), key, defaultText);
	}
}
