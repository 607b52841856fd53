/*
 * Lays out a label and one editor with its own LayoutManager, which reads boundLabelLength and
 * boundEditor directly rather than a component list. The label is boundLabelLength wide, cut to
 * the space available, and the editor takes the rest; both get the full inner height. The label
 * draws its own underline on every paint, so turning the underline on or off needs only a repaint.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 标签容器：a label of a set width on the left, the bound control filling the rest. The label can
 * be underlined (a line under the whole label width).
 */
public class KDLabelContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	private JComponent boundEditor;

	private int boundLabelLength = 100;

	private boolean boundLabelUnderline = false;

	private JLabel boundLabel = new JLabel() {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (boundLabelUnderline) {
				g.setColor(getForeground());
				// The line runs along the bottom row from x 0 to the width less 4.
				g.drawLine(0, getHeight() - 1, getWidth() - 4, getHeight() - 1);
			}
		}
	};

	public KDLabelContainer(JComponent editor) {
		// The layout is an inner class that needs this panel, so it cannot be created in the super
		// call.
		super(null);
		setLayout(new ContainerLayout());
		boundEditor = editor;
		add(boundLabel);
		add(editor);
	}

	public JLabel getBoundLabel() {
		return boundLabel;
	}

	public JComponent getBoundEditor() {
		return boundEditor;
	}

	public void setBoundLabelText(String text) {
		boundLabel.setText(text);
	}

	public void setBoundLabelLength(int length) {
		boundLabelLength = length;
		revalidate();
	}

	public void setBoundLabelUnderline(boolean underline) {
		boundLabelUnderline = underline;
		repaint();
	}

	private class ContainerLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			Dimension ed = boundEditor.getPreferredSize();
			Insets in = parent.getInsets();
			int h = Math.max(ed.height, boundLabel.getPreferredSize().height);
			// Example: a length of 100, an editor of 170 by 21, a label 15 high and no insets give
			// 270 by 21.
			return new Dimension(in.left + boundLabelLength + ed.width + in.right, in.top + h + in.bottom);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int h = parent.getHeight() - in.top - in.bottom;
			// Example: an inner width of 300 gives a label 100 wide and an editor 200 wide; a
			// width of 80 gives a label 80 wide and an editor 0 wide.
			int lw = Math.min(boundLabelLength, w);
			boundLabel.setBounds(in.left, in.top, lw, h);
			boundEditor.setBounds(in.left + lw, in.top, w - lw, h);
		}
	}
}
