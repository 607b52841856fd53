/*
 * A JToggleButton subclass that can be switched into a toolbar mode, which makes it unfocusable
 * and paints rollover, and back again.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JToggleButton;

/**
 * 开关按钮。
 */
public class KDToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	public KDToggleButton() {
		super();
	}

	/**
	 * A toolbar button takes no focus, so the focus stays where the user works.
	 */
	public void setForToolbar(boolean forToolbar) {
		// Passing false makes the button focusable again and turns rollover off, so the call can
		// be undone.
		setFocusable(!forToolbar);
		setRolloverEnabled(forToolbar);
	}
}
