/*
 * Moves a table's selection to another row through its select manager, keeping the current column.
 */
package com.dornemex.cosmic.ctrl.kdf.table.util;

import com.dornemex.cosmic.ctrl.kdf.table.KDTable;

public class KDTableUtil {

	/**
	 * Selects the given row, keeping the selected column (the first one when none is).
	 */
	public static void setSelectedRow(KDTable table, int row) {
		// Math.max turns a negative active column, the case of no selection, into column 0.
		table.getSelectManager().select(row, Math.max(table.getSelectManager().getActiveColumnIndex(), 0));
	}
}
