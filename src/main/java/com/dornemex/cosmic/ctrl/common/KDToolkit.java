/*
 * Two static helpers: arraycopy passes straight to System.arraycopy with the same checks and
 * exceptions, and getCurrentDpi asks the AWT toolkit for the screen resolution.
 */
package com.dornemex.cosmic.ctrl.common;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Small toolkit helpers shared by the controls.
 */
public class KDToolkit {

	public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	/**
	 * Pixels per inch of the screen; 96 where there is no screen.
	 */
	public static int getCurrentDpi() {
		// Toolkit.getScreenResolution throws HeadlessException without a display, so this check
		// has to come first.
		if (GraphicsEnvironment.isHeadless()) {
			return 96;
		}
		return Toolkit.getDefaultToolkit().getScreenResolution();
	}
}
