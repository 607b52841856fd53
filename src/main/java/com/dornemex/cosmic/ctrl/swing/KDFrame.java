/*
 * Frame whose root pane takes toolbars and a status bar as KDDialog's does; when the toolkit
 * cannot maximize, it sizes itself to the usable screen area instead.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * 窗体：可加工具条和状态栏。
 */
public class KDFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public KDFrame() {
		super();
	}

	public KDFrame(String title) {
		super(title);
	}

	protected JRootPane createRootPane() {
		return new KDWindowRootPane();
	}

	/**
	 * Where the toolkit cannot maximize a frame (an X display without a window manager), a
	 * maximized frame gets the screen's usable area.
	 */
	public void setExtendedState(int state) {
		super.setExtendedState(state);
		// Both bits of MAXIMIZED_BOTH must be set: MAXIMIZED_HORIZ alone gives 2 & 6 = 2 and is
		// left to the toolkit. The super call has already recorded the state.
		if ((state & MAXIMIZED_BOTH) == MAXIMIZED_BOTH && !getToolkit().isFrameStateSupported(MAXIMIZED_BOTH)) {
			setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		}
	}

	public void addToolBar(KDToolBar toolBar) {
		((KDWindowRootPane) getRootPane()).addToolBar(toolBar);
	}

	public void setStatusBar(JComponent statusBar) {
		((KDWindowRootPane) getRootPane()).setStatusBar(statusBar);
	}
}
