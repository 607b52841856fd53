/*
 * On each layoutContainer call, positions computes row and column boundaries from the container's
 * size. Each constrained component then gets bounds from the boundaries of its first and last row
 * and column. Sizes, kinds and spacings live in parallel arrays indexed by row or column, and
 * constraints maps each component to its int[] of row, col, row2, col2. Preferred and minimum
 * sizes count fixed sizes and spacings, with 100 or 0 pixels for each ratable row or column.
 */
package com.dornemex.cosmic.ctrl.common.layout.table2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * A grid layout of rows and columns. A row or column is either fixed (a size in pixels) or ratable
 * (a weight: the space left after the fixed ones and the spacings is shared by the weights). The
 * spacing after row or column i is set with {@link #setRowSpacing(int, int)} and
 * {@link #setColSpacing(int, int)}. A component covers the cells of its {@link #param} constraint.
 */
public class TableLayout2 implements LayoutManager2 {

	/**
	 * rowSize and colSize hold pixels for fixed entries and weights for ratable ones, as the
	 * matching ratable flag tells; the last entry of each spacing array is never read.
	 */
	private final int[] rowSize, colSize, rowSpacing, colSpacing;

	private final boolean[] rowRatable, colRatable;

	/**
	 * Keeps each component's constraint until removeLayoutComponent; components absent from the
	 * map are not moved.
	 */
	private final Map<Component, int[]> constraints = new HashMap<Component, int[]>();

	public TableLayout2(int rows, int cols) {
		rowSize = new int[rows];
		colSize = new int[cols];
		rowSpacing = new int[rows];
		colSpacing = new int[cols];
		rowRatable = new boolean[rows];
		colRatable = new boolean[cols];
		// Every row and column starts ratable with weight 1, so an unconfigured layout shares the
		// space evenly.
		for (int i = 0; i < rows; i++) {
			setRatableHeight(i, 1);
		}
		for (int i = 0; i < cols; i++) {
			setRatableWidth(i, 1);
		}
	}

	public static Object param(int row, int col) {
		return param(row, col, row, col);
	}

	/**
	 * The constraint of a component covering rows row..row2 and columns col..col2.
	 */
	public static Object param(int row, int col, int row2, int col2) {
		// layoutContainer indexes the position arrays with these values. They must therefore lie
		// within the constructor's rows and columns, with row <= row2 and col <= col2; otherwise
		// an index is out of range or a size is negative.
		return new int[] { row, col, row2, col2 };
	}

	public void setFixedWidth(int col, int width) {
		colSize[col] = width;
		colRatable[col] = false;
	}

	public void setRatableWidth(int col, int weight) {
		colSize[col] = weight;
		colRatable[col] = true;
	}

	public void setFixedHeight(int row, int height) {
		rowSize[row] = height;
		rowRatable[row] = false;
	}

	public void setRatableHeight(int row, int weight) {
		rowSize[row] = weight;
		rowRatable[row] = true;
	}

	public void setRowSpacing(int row, int spacing) {
		rowSpacing[row] = spacing;
	}

	public void setColSpacing(int col, int spacing) {
		colSpacing[col] = spacing;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		// The cast throws ClassCastException for any constraint other than an int[] such as param
		// returns.
		constraints.put(comp, (int[]) constraint);
	}

	/**
	 * The name-only form records nothing, so such a component keeps whatever bounds it has.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/**
	 * The start of each row or column and, as the last entry, the end of the last one.
	 */
	private static int[] positions(int start, int length, int[] size, boolean[] ratable, int[] spacing) {
		int fixed = 0, weights = 0;
		for (int i = 0; i < size.length; i++) {
			// fixed collects the fixed sizes and every spacing except the last entry's; weights
			// sums the ratable weights.
			fixed += (ratable[i] ? 0 : size[i]) + (i < size.length - 1 ? spacing[i] : 0);
			weights += ratable[i] ? size[i] : 0;
		}
		// free is what the fixed parts leave, or 0 when they already exceed the length; in that
		// case the fixed parts still keep their sizes and run past the end.
		int free = Math.max(0, length - fixed), given = 0, seen = 0;
		int[] pos = new int[size.length + 1];
		pos[0] = start;
		for (int i = 0; i < size.length; i++) {
			int s = size[i];
			if (ratable[i]) {
				seen += size[i];
				// Cumulative rounding: each ratable entry gets its running share of free minus
				// what earlier entries got, so the shares add up exactly to free. Example: width
				// 400, a fixed 100 then weights 1 and 2, spacings 5: fixed 110, free 290, sizes 96
				// and 194, boundaries 0, 105, 206, 400. If every weight is 0, every ratable entry
				// gets 0.
				s = weights == 0 ? 0 : free * seen / weights - given;
				given += s;
			}
			pos[i + 1] = pos[i] + s + (i < size.length - 1 ? spacing[i] : 0);
		}
		return pos;
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int[] x = positions(in.left, parent.getWidth() - in.left - in.right, colSize, colRatable, colSpacing);
		int[] y = positions(in.top, parent.getHeight() - in.top - in.bottom, rowSize, rowRatable, rowSpacing);
		for (Component c : parent.getComponents()) {
			int[] p = constraints.get(c);
			if (p == null) {
				continue;
			}
			// The end of the last spanned column without the spacing after it; spacings between
			// spanned columns stay inside the component. With the boundaries above, a component
			// over columns 0..1 spans from 0 to 206 - 5 = 201.
			int x2 = x[p[3] + 1] - (p[3] < colSize.length - 1 ? colSpacing[p[3]] : 0);
			int y2 = y[p[2] + 1] - (p[2] < rowSize.length - 1 ? rowSpacing[p[2]] : 0);
			c.setBounds(x[p[1]], y[p[0]], x2 - x[p[1]], y2 - y[p[0]]);
		}
	}

	private static int total(int[] size, boolean[] ratable, int[] spacing, int ratableSize) {
		int sum = 0;
		for (int i = 0; i < size.length; i++) {
			// Each ratable entry counts ratableSize, whatever its weight.
			sum += (ratable[i] ? ratableSize : size[i]) + (i < size.length - 1 ? spacing[i] : 0);
		}
		return sum;
	}

	/**
	 * Fixed sizes and spacings, with 100 pixels for each ratable row or column.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(total(colSize, colRatable, colSpacing, 100) + in.left + in.right,
				total(rowSize, rowRatable, rowSpacing, 100) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(total(colSize, colRatable, colSpacing, 0) + in.left + in.right,
				total(rowSize, rowRatable, rowSpacing, 0) + in.top + in.bottom);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
