package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JToolBar;

/**
 * 工具栏。
 */
public class KDToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	/**
	 * How toolbar buttons show text and icon when their toolbar leaves it to its parent (2, 1, 3;
	 * -1 when not set).
	 */
	private static short textIconDisStyleByParent = -1;

	public static void setTextIconDisStyleByParent(short style) {
		textIconDisStyleByParent = style;
	}

	public static short getTextIconDisStyleByParent() {
		return textIconDisStyleByParent;
	}
}
