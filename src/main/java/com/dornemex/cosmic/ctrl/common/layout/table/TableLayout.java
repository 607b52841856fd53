/*
 * Joins a Table to AWT: components attach to the Cell passed as constraint. Preferred and minimum
 * sizes are the table's preferred size plus the container's insets, and layoutContainer lays the
 * table out in the area inside the insets. Removal searches the table and all nested tables.
 * Nothing is cached, so invalidateLayout has nothing to drop.
 */
package com.dornemex.cosmic.ctrl.common.layout.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * A layout manager over a {@link Table}: components are added with a {@link Cell} of the table (or
 * of a table nested in one of its cells) as constraint and fill that cell.
 * <pre>
 * TableLayout tl = TableLayout.split(1, 2);
 * panel.setLayout(tl);
 * Table right = tl.cell(1).split(2, 1);
 * right.rowStyle(0).setHeight(20);
 * panel.add(list, tl.cell(0));
 * panel.add(button, right.cell(0));
 * </pre>
 */
public class TableLayout extends Table implements LayoutManager2 {

	public TableLayout(int rows, int cols) {
		super(rows, cols);
	}

	/**
	 * A layout of the given rows and columns.
	 */
	public static TableLayout split(int rows, int cols) {
		return new TableLayout(rows, cols);
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// A null or String constraint lands here too and is refused.
		if (!(constraints instanceof Cell)) {
			throw new IllegalArgumentException("TableLayout needs a Cell as constraint: " + constraints);
		}
		// Clears the component from any cell that already holds it, so a component sits in one
		// cell at a time. A different component already in the target cell is replaced and no
		// longer laid out.
		removeLayoutComponent(comp);
		((Cell) constraints).component = comp;
	}

	public void addLayoutComponent(String name, Component comp) {
		// The name-only form used by Container.add(String, Component) is refused because it
		// carries no Cell.
		throw new IllegalArgumentException("TableLayout needs a Cell as constraint");
	}

	public void removeLayoutComponent(Component comp) {
		removeFrom(this, comp);
	}

	/**
	 * Compares by identity and recurses into nested tables, so a component is found at any depth.
	 */
	private static void removeFrom(Table table, Component comp) {
		for (Cell cell : table.cells()) {
			if (cell.component == comp) {
				cell.component = null;
			}
			if (cell.table != null) {
				removeFrom(cell.table, comp);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension d = preferredSize();
		Insets in = parent.getInsets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The minimum equals the preferred size, so containers that respect minimums never shrink
		// this layout below it.
		return preferredLayoutSize(parent);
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

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		// When the parent is smaller than its insets, the width or height goes negative; the cells
		// then get size 0.
		layout(new Rectangle(in.left, in.top, parent.getWidth() - in.left - in.right,
				parent.getHeight() - in.top - in.bottom));
	}
}
