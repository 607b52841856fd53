/*
 * Logs the message at info level through the logger that LogUtil.getPackageLogger returns for this
 * class, fetched again on every call.
 */
package com.dornemex.cosmic.ctrl.swing.util;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;

/**
 * Debug output of the Swing controls, written to the package logger.
 */
public class SwingLogUtil {

	public static void info(String message) {
		LogUtil.getPackageLogger(SwingLogUtil.class).info(message);
	}
}
