/*
 * Holds either a component or a nested Table. Sizing and layout go to the nested table when there
 * is one, else to the component, so a split cell ignores any component also attached to it.
 */
package com.dornemex.cosmic.ctrl.common.layout.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * One cell of a {@link Table}: the constraint under which a component is added to a container laid
 * out by {@link TableLayout}, or the place of a nested table made by {@link #split(int, int)}.
 */
public class Cell {
	/**
	 * Set by TableLayout.addLayoutComponent and cleared by its removal; Table reaches it only
	 * through preferredSize and layout.
	 */
	Component component;
	Table table;

	/**
	 * Splits the cell into a nested table of the given rows and columns.
	 */
	public Table split(int rows, int cols) {
		// A second split replaces the earlier nested table together with everything that was added
		// to it.
		table = new Table(rows, cols);
		return table;
	}

	Dimension preferredSize() {
		if (table != null) {
			return table.preferredSize();
		}
		if (component != null) {
			return component.getPreferredSize();
		}
		// An empty cell prefers 0 by 0, so it adds only margins to its row and column.
		return new Dimension();
	}

	void layout(Rectangle r) {
		if (table != null) {
			table.layout(r);
		} else if (component != null) {
			component.setBounds(r);
		}
	}
}
