/*
 * JMenuBar subclass that adds no behaviour.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JMenuBar;

/**
 * 菜单条。
 */
public class KDMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;
}
