/*
 * Combo box item that holds several column strings and shows them on one line.
 */
package com.dornemex.cosmic.ctrl.swing;

/**
 * A combo box item of several columns, shown joined by two spaces.
 */
public class KDComboBoxMultiColumnItem {

	private String[] values;

	public KDComboBoxMultiColumnItem(String[] values) {
		this.values = values;
	}

	public String[] getVlaues() {
		return values;
	}

	public String toString() {
		// Example: {"01", "Cash"} gives "01  Cash"; a null element shows as "null", and a null
		// array throws.
		return String.join("  ", values);
	}
}
