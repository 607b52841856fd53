/*
 * Plain JLabel subclass that adds only the no-text and text constructors.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JLabel;

/**
 * 标签。
 */
public class KDLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public KDLabel() {
		super();
	}

	public KDLabel(String text) {
		super(text);
	}
}
