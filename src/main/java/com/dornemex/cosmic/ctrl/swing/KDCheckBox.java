/*
 * Plain JCheckBox subclass that adds only the no-text and text constructors.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JCheckBox;

/**
 * 复选框。
 */
public class KDCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public KDCheckBox() {
		super();
	}

	public KDCheckBox(String text) {
		super(text);
	}
}
