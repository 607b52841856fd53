/*
 * JPopupMenu subclass that adds no behaviour.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JPopupMenu;

/**
 * 弹出菜单。
 */
public class KDPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
}
