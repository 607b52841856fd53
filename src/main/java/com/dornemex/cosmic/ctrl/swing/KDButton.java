/*
 * Plain JButton subclass that adds only the no-text and text constructors.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JButton;

/**
 * 按钮。
 */
public class KDButton extends JButton {

	private static final long serialVersionUID = 1L;

	public KDButton() {
		super();
	}

	public KDButton(String text) {
		super(text);
	}
}
