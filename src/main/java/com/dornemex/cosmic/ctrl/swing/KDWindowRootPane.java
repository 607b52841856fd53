/*
 * Lays out a window so that stacked toolbars take the top of the content area, an optional status
 * bar takes the bottom, and the content pane fills what is left between them. The toolbars go into
 * one null-layout panel, and the status bar goes straight into the layered pane; both sit on the
 * frame content layer. BarLayout first lets JRootPane's RootLayout place the content pane, then
 * cuts the toolbar strip and the status bar out of those bounds. The strip's height is recomputed
 * from each bar's items at the current width, so a bar whose items wrap makes the strip taller.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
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

	/**
	 * Created by the first addToolBar and null until then; BarLayout places its bars one under
	 * another in the order they were added.
	 */
	private JPanel toolBars;

	private JComponent statusBar;

	public void addToolBar(KDToolBar toolBar) {
		if (toolBars == null) {
			// With a null layout, BarLayout sets each bar's bounds itself.
			toolBars = new JPanel(null);
			getLayeredPane().add(toolBars, JLayeredPane.FRAME_CONTENT_LAYER);
		}
		// the bar's items wrap onto further rows where the window is narrower than the bar
		toolBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
		toolBars.add(toolBar);
		// revalidate reruns BarLayout, so the content pane shrinks by the new bar's height.
		revalidate();
	}

	public void setStatusBar(JComponent bar) {
		if (statusBar != null) {
			// The old bar is taken out of the layered pane before the field changes, so a replaced
			// bar does not stay there; passing null only removes the old bar.
			getLayeredPane().remove(statusBar);
		}
		statusBar = bar;
		if (bar != null) {
			getLayeredPane().add(bar, JLayeredPane.FRAME_CONTENT_LAYER);
		}
		revalidate();
	}

	/**
	 * JRootPane calls this from its own constructor to get its layout, so every instance is laid
	 * out by BarLayout instead of RootLayout.
	 */
	protected LayoutManager createRootLayout() {
		return new BarLayout();
	}

	/**
	 * The sum of all bars' heights at the given width; it is 0 when no toolbar has been added.
	 */
	private int top(int width) {
		int top = 0;
		for (int i = 0; toolBars != null && i < toolBars.getComponentCount(); i++) {
			top += barHeight((Container) toolBars.getComponent(i), width);
		}
		return top;
	}

	/**
	 * The height of a bar as wide as the width, its items in rows as its FlowLayout puts them.
	 */
	private static int barHeight(Container bar, int width) {
		// The insets count once. Items are laid left to right, and a new row starts when the next
		// visible item would pass the inner width. Example: width 100, no insets, items 60x20,
		// 50x24 and 30x18. The first item, 60, fits. Then 60+50 is more than 100, so the row wraps
		// with height 20. Then 50+30 is 80 and fits, giving a second row of height 24. The total
		// is 44.
		Insets in = bar.getInsets();
		int x = 0, row = 0, height = in.top + in.bottom;
		for (Component c : bar.getComponents()) {
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				// The x > 0 test puts an item wider than the bar alone on its row instead of
				// starting an empty row before it.
				if (x > 0 && x + d.width > width - in.left - in.right) {
					height += row;
					x = 0;
					row = 0;
				}
				x += d.width;
				row = Math.max(row, d.height);
			}
		}
		// The last row is added here, because the loop only adds the rows it wraps away from; with
		// no visible items only the insets count.
		return height + row;
	}

	private int bottom() {
		// The status bar always gets its preferred height, whatever the size of the window.
		return statusBar == null ? 0 : statusBar.getPreferredSize().height;
	}

	/**
	 * Extends JRootPane's RootLayout, so the menu bar, the glass pane and the layered pane are
	 * still placed by it.
	 */
	private class BarLayout extends RootLayout {

		private static final long serialVersionUID = 1L;

		public Dimension preferredLayoutSize(Container parent) {
			Dimension d = super.preferredLayoutSize(parent);
			// The toolbars are measured at the preferred width, so wrapping is judged for the size
			// being asked for.
			d.height += top(d.width) + bottom();
			return d;
		}

		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);
			// RootLayout has just given the content pane the whole area below the menu bar; the
			// toolbars and the status bar are cut from that rectangle.
			Rectangle r = getContentPane().getBounds();
			int top = top(r.width);
			int bottom = bottom();
			if (toolBars != null) {
				toolBars.setBounds(r.x, r.y, r.width, top);
				// Bars are placed at x 0 inside the toolBars panel, each at its own wrapped height
				// and in the order they were added.
				for (int i = 0, y = 0; i < toolBars.getComponentCount(); i++) {
					Container bar = (Container) toolBars.getComponent(i);
					int h = barHeight(bar, r.width);
					bar.setBounds(0, y, r.width, h);
					y += h;
				}
			}
			if (statusBar != null) {
				statusBar.setBounds(r.x, r.y + r.height - bottom, r.width, bottom);
			}
			// Math.max keeps the content height at 0 or more when the toolbars and the status bar
			// together take more than the area.
			getContentPane().setBounds(r.x, r.y + top, r.width, Math.max(0, r.height - top - bottom));
		}
	}
}
