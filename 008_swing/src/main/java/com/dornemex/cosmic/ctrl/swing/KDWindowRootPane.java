package com.dornemex.cosmic.ctrl.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * A root pane with toolbars above the content pane and a status bar below it, so that replacing
 * the content pane keeps them. Used by KDFrame and KDDialog.
 */
public class KDWindowRootPane extends JRootPane {

	private static final long serialVersionUID = 1L;

	private JPanel toolBars;

	private JComponent statusBar;

	public void addToolBar(KDToolBar toolBar) {
		if (toolBars == null) {
			toolBars = new JPanel(new GridLayout(0, 1));
			getLayeredPane().add(toolBars, JLayeredPane.FRAME_CONTENT_LAYER);
		}
		toolBars.add(toolBar);
		revalidate();
	}

	public void setStatusBar(JComponent bar) {
		if (statusBar != null) {
			getLayeredPane().remove(statusBar);
		}
		statusBar = bar;
		if (bar != null) {
			getLayeredPane().add(bar, JLayeredPane.FRAME_CONTENT_LAYER);
		}
		revalidate();
	}

	protected LayoutManager createRootLayout() {
		return new BarLayout();
	}

	private int top() {
		return toolBars == null ? 0 : toolBars.getPreferredSize().height;
	}

	private int bottom() {
		return statusBar == null ? 0 : statusBar.getPreferredSize().height;
	}

	private class BarLayout extends RootLayout {

		private static final long serialVersionUID = 1L;

		public Dimension preferredLayoutSize(Container parent) {
			Dimension d = super.preferredLayoutSize(parent);
			d.height += top() + bottom();
			return d;
		}

		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);
			Rectangle r = getContentPane().getBounds();
			int top = top();
			int bottom = bottom();
			if (toolBars != null) {
				toolBars.setBounds(r.x, r.y, r.width, top);
			}
			if (statusBar != null) {
				statusBar.setBounds(r.x, r.y + r.height - bottom, r.width, bottom);
			}
			getContentPane().setBounds(r.x, r.y + top, r.width, Math.max(0, r.height - top - bottom));
		}
	}
}
