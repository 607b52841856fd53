/*
 * Stores the row's raw text whole; nothing in this class splits it into columns.
 */
package com.dornemex.cosmic.ctrl.kdf.headfootdesigner;

/**
 * One row of a header or footer. Its columns are joined by "&|": the first column is drawn at the
 * left, the last at the right and those between spread over the middle.
 */
public class HeadFootRow {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
