/*
 * Sorts blocks with CellBlock's own compareTo and adds a typed getter and a copy method.
 */
package com.dornemex.cosmic.ctrl.excel.model.util;

import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;

/**
 * Cell blocks ordered by top row, then left column, then bottom row and right column.
 */
public class SortedCellBlockArray extends SortedObjectArray<CellBlock> {

	private static final long serialVersionUID = 1L;

	public SortedCellBlockArray() {
		super(CellBlock.class);
	}

	protected int compare(CellBlock o1, CellBlock o2) {
		return o1.compareTo(o2);
	}

	public CellBlock getBlock(int index) {
		return get(index);
	}

	public SortedCellBlockArray getCopy() {
		// A separate array filled from this one through appendAll, so later inserts into one do
		// not reach the other.
		SortedCellBlockArray copy = new SortedCellBlockArray();
		copy.appendAll(this);
		return copy;
	}
}
