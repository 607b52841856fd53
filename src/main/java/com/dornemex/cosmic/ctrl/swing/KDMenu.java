/*
 * Plain JMenu subclass that adds only the no-text and text constructors.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JMenu;

/**
 * 菜单。
 */
public class KDMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public KDMenu() {
		super();
	}

	public KDMenu(String text) {
		super(text);
	}
}
