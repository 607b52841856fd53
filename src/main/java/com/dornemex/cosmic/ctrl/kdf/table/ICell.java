/*
 * Implemented by KDTable's cells. Setting a value repaints the header when the cell is in a head
 * row, or updates the grid when it is in a body row.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;

/**
 * A cell of a {@link KDTable} row: its value and its own style (locked, background, hidden).
 */
public interface ICell {

	Object getValue();

	void setValue(Object value);

	StyleAttributes getStyleAttributes();
}
