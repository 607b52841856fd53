/*
 * Implemented by KDTable's rows. A row creates each cell the first time it is asked for and finds
 * its index by searching its own list.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

/**
 * A body or head row of a {@link KDTable}; it carries a user object beside its cells.
 */
public interface IRow {

	/**
	 * The cell of the given model column.
	 */
	ICell getCell(int col);

	Object getUserObject();

	void setUserObject(Object userObject);

	/**
	 * The row's index among the body rows (or the head rows for a head row); -1 once removed.
	 */
	int getRowIndex();
}
