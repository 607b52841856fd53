/*
 * Shows information dialogs through JOptionPane. A null parent makes the dialog use a default
 * frame, and on a headless JVM the call throws HeadlessException.
 */
package com.dornemex.cosmic.ctrl.common.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Window helpers shared by the controls.
 */
public class WindowUtil {

	/**
	 * Shows a modal information box over the parent and waits until it is closed.
	 */
	public static void msgboxInfo(String message, String title, Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
