/*
 * Wraps JOptionPane so that every box shows the designer title returned by KDExt.getLocalText. The
 * confirm helpers return JOptionPane's own result constants unchanged.
 */
package com.dornemex.cosmic.ctrl.ext.util;

import com.dornemex.cosmic.ctrl.ext.KDExt;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The designer's message boxes.
 */
public class MessageUtil {

	private static String title() {
		return KDExt.getLocalText(KDExt.KEY_KD_EXT_DESIGNER, "轻报表报表设计器");
	}

	/**
	 * Yes/No/Cancel: 0 yes, 1 no, 2 cancel, -1 closed.
	 */
	public static int msgboxYesNoCancel(Component parent, String message) {
		return JOptionPane.showConfirmDialog(parent, message, title(), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * OK/Cancel: 0 OK, 2 cancel, -1 closed.
	 */
	public static int msgboxOkCancel(Component parent, String message) {
		return JOptionPane.showConfirmDialog(parent, message, title(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void msgbox(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, title(), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Behaves exactly like msgbox: the same information icon and the same title.
	 */
	public static void msgboxInfo(Component parent, String message) {
		msgbox(parent, message);
	}
}
