/*
 * Supplies the preferred combo box size as a new 170 by 21 Dimension on each call, so a caller may
 * change it freely.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Dimension;

/**
 * Default sizes of the controls.
 */
public class DefaultCtrlComponentSize {

	public static Dimension getComboBoxDefaultPreSize() {
		return new Dimension(170, 21);
	}
}
