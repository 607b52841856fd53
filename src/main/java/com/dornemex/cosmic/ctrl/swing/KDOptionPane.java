/*
 * JOptionPane subclass that adds no behaviour; its static dialogs work unchanged.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JOptionPane;

/**
 * 提示框。
 */
public class KDOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;
}
