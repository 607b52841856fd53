/*
 * Wraps a JSplitPane in a panel and keeps the divider position as a proportion instead of pixels.
 * The proportion is turned into pixels on the first layout with a positive length, and again
 * whenever the split's length changes. Before each such placing, a divider location that differs
 * from the last placed one is read back as the user's new proportion, so drags survive resizes.
 * setDividerLocation only stores its value until the first layout has placed the divider.
 */
package com.dornemex.cosmic.ctrl.workbench.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A split node of a perspective's layout: two trims or placeholders side by side
 * ({@link #VERTICAL_SPLIT}, a vertical divider) or one above the other ({@link #HORIZONTAL_SPLIT}).
 * The divider location is a proportion of the width or height.
 */
public class TrimWidgetPlaceholder extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * VERTICAL_SPLIT maps to JSplitPane.HORIZONTAL_SPLIT: the divider line is vertical, and the
	 * children sit left and right.
	 */
	public static final int VERTICAL_SPLIT = 0;

	public static final int HORIZONTAL_SPLIT = 1;

	private final JSplitPane split;

	private final int orientation;

	private double proportion;

	/**
	 * False until the first layout with a positive length; until then the proportion is not
	 * applied.
	 */
	private boolean placed;

	/** The pixel location and length the proportion was last put at; a moved divider changes it. */
	private int placedAt = -1;

	/**
	 * The length, split size minus divider size, at the last placing; readProportion divides by it
	 * to read back a moved divider.
	 */
	private int placedLength = -1;

	public TrimWidgetPlaceholder(int orientation, Component left, Component right, double proportion) {
		super(new BorderLayout());
		this.orientation = orientation;
		this.proportion = proportion;
		split = new JSplitPane(orientation == VERTICAL_SPLIT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
				left, right);
		// Fixed at the starting proportion; it decides how JSplitPane shares a change of size
		// until doLayout places the divider again.
		split.setResizeWeight(proportion);
		split.setBorder(null);
		add(split, BorderLayout.CENTER);
	}

	@Override
	public void doLayout() {
		// Runs first, so the split has its new size before length() reads it.
		super.doLayout();
		// the proportion is put in pixels once the split has its size, and again whenever the size
		// changes, so the divider keeps its proportion
		int length = length();
		// Example: width 405 and divider 5 give length 400, and proportion 0.3 puts the divider at
		// 120. If the user then drags it to 200 and the width becomes 605, readProportion sets 200
		// / 400 = 0.5, and the divider is placed at 300.
		if (length > 0 && (!placed || length != placedLength)) {
			readProportion();
			placed = true;
			place();
		}
	}

	private int length() {
		int size = orientation == VERTICAL_SPLIT ? split.getWidth() : split.getHeight();
		// Zero or negative before the split has a size, which doLayout treats as not ready.
		return size - split.getDividerSize();
	}

	public Component getLeftComponent() {
		return split.getLeftComponent();
	}

	public Component getRightComponent() {
		return split.getRightComponent();
	}

	public void setLeftComponent(Component c) {
		// The pixel location is saved and restored around the swap, so the new child takes the old
		// child's space.
		int location = split.getDividerLocation();
		split.setLeftComponent(c);
		split.setDividerLocation(location);
	}

	public void setRightComponent(Component c) {
		int location = split.getDividerLocation();
		split.setRightComponent(c);
		split.setDividerLocation(location);
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * The divider location as a proportion (0 to 1) of the width or height.
	 */
	public double getDividerLocation() {
		// Reads back first, so a divider the user has moved since the last placing is reported;
		// before the first placing, the stored proportion is returned.
		readProportion();
		return proportion;
	}

	/**
	 * Takes the proportion from a divider the user has moved.
	 */
	private void readProportion() {
		// Only after a placing, when placedAt and placedLength are set. The result is clamped to
		// 0..1, and placedAt follows it, so the same drag is not read twice.
		if (placed && placedLength > 0 && split.getDividerLocation() != placedAt) {
			proportion = Math.min(1.0, Math.max(0.0, (double) split.getDividerLocation() / placedLength));
			placedAt = split.getDividerLocation();
		}
	}

	public void setDividerLocation(double proportion) {
		this.proportion = proportion;
		// Before the first layout the value is only stored, and doLayout applies it once the split
		// has a size.
		if (placed && length() > 0) {
			place();
		}
	}

	private void place() {
		// JSplitPane turns the proportion into pixels from its current size and divider width, and
		// rejects a value outside 0 to 1 with IllegalArgumentException. The resulting pixels and
		// length become the baseline for readProportion.
		split.setDividerLocation(proportion);
		placedAt = split.getDividerLocation();
		placedLength = length();
	}
}
