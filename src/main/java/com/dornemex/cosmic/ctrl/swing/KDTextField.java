/*
 * A JTextField subclass whose only constructor passes straight to JTextField's.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JTextField;

/**
 * 文本框。
 */
public class KDTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public KDTextField() {
		super();
	}
}
