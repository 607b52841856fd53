/*
 * Dialog whose root pane is a KDWindowRootPane, made by createRootPane while the JDialog
 * constructors build the window. addToolBar and setStatusBar pass their component straight to that
 * root pane, and the constructors only mirror JDialog's.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;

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

	public KDDialog() {
		super();
	}

	public KDDialog(Frame owner) {
		super(owner);
	}

	public KDDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public KDDialog(Frame owner, String title) {
		super(owner, title);
	}

	public KDDialog(Dialog owner) {
		super(owner);
	}

	public KDDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public KDDialog(Dialog owner, String title) {
		super(owner, title);
	}

	/**
	 * A root pane with slots for toolbars and a status bar around the content pane.
	 */
	protected JRootPane createRootPane() {
		return new KDWindowRootPane();
	}

	/**
	 * The cast holds while the root pane is the one createRootPane made; if setRootPane installs a
	 * pane of another class, it throws ClassCastException.
	 */
	public void addToolBar(KDToolBar toolBar) {
		((KDWindowRootPane) getRootPane()).addToolBar(toolBar);
	}

	public void setStatusBar(JComponent statusBar) {
		((KDWindowRootPane) getRootPane()).setStatusBar(statusBar);
	}
}
