/*
 * Carries one cell edit to its listeners: the row, the column and both values are fixed when the
 * event is built, and the cancel flag is its only mutable state.
 */
package com.dornemex.cosmic.ctrl.kdf.table.event;

import java.util.EventObject;

/**
 * An edit of a table cell: its row and model column, the edited and the old value. A listener of
 * editStarting or editStopping may cancel the edit.
 */
public class KDTEditEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int rowIndex, colIndex;

	private final Object value, oldValue;

	/**
	 * Starts false, and setCancel is its only writer.
	 */
	private boolean cancel;

	public KDTEditEvent(Object source, int rowIndex, int colIndex, Object value, Object oldValue) {
		super(source);
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		this.value = value;
		this.oldValue = oldValue;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public Object getValue() {
		return value;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
