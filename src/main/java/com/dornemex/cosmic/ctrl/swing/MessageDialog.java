/*
 * A static front that shows a modal JOptionPane message dialog and returns once the user has
 * closed it.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * 消息框。
 */
public class MessageDialog {

	/**
	 * Shows a message with a title; type is a JOptionPane message type (-1 plain).
	 */
	public static void show(Component parent, String message, String title, int type) {
		JOptionPane.showMessageDialog(parent, message, title, type);
	}
}
