/*
 * Fixes AbstractObjectArray's element type to Object; the second constructor passes an initial
 * capacity through.
 */
package com.dornemex.cosmic.ctrl.excel.model.util;

import com.dornemex.cosmic.ctrl.extcommon.util.AbstractObjectArray;

/**
 * The block array of plain objects used by the spreadsheet model.
 */
public class ObjectArray extends AbstractObjectArray<Object> {

	private static final long serialVersionUID = 1L;

	public ObjectArray() {
		super(Object.class);
	}

	public ObjectArray(int initCap) {
		super(initCap, Object.class);
	}
}
