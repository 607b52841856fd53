/*
 * Keeps whichever row list it is given, by reference. The list is null until setRowList is called.
 */
package com.dornemex.cosmic.ctrl.kdf.headfootdesigner;

import java.util.List;

/**
 * The rows of a header or footer, top to bottom.
 */
public class HeadFootModel {

	private List<HeadFootRow> rowList;

	public List<HeadFootRow> getRowList() {
		return rowList;
	}

	public void setRowList(List<HeadFootRow> rowList) {
		this.rowList = rowList;
	}
}
