package com.dornemex.cosmic.ctrl.swing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * 对话框。
 */
public class KDDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public KDDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public KDDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
