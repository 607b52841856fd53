/*
 * Orders sheets by getSheetIndex through Integer.compare. Two sheets with the same index count as
 * equal, so insert replaces one with the other.
 */
package com.dornemex.cosmic.ctrl.excel.model.util;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

/**
 * Sheets ordered by their place in the book.
 */
public class SortedSheetArray extends SortedObjectArray<Sheet> {

	private static final long serialVersionUID = 1L;

	public SortedSheetArray() {
		super(Sheet.class);
	}

	protected int compare(Sheet o1, Sheet o2) {
		return Integer.compare(o1.getSheetIndex(), o2.getSheetIndex());
	}

	public Sheet getSheet(int index) {
		return get(index);
	}

	public SortedSheetArray getCopy() {
		SortedSheetArray copy = new SortedSheetArray();
		copy.appendAll(this);
		return copy;
	}
}
