/*
 * Menu item that can run an action without taking the action's text, icon or enabled state.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * 菜单项。
 */
public class KDMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public KDMenuItem() {
		super();
	}

	public KDMenuItem(String text) {
		super(text);
	}

	public KDMenuItem(Action action) {
		super(action);
	}

	/**
	 * Runs the action when the item is chosen, keeping the item's own text and icon (unlike
	 * setAction, which takes them from the action).
	 */
	public void setCustomAction(Action action) {
		// The action is only a listener here: enabling or disabling it does not change the item,
		// and adding it twice runs it twice.
		addActionListener(action);
	}
}
