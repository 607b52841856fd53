/*
 * Combo box item that pairs a value with its display text.
 */
package com.dornemex.cosmic.ctrl.swing;

/**
 * A combo box item: a value shown under its own text.
 */
public class KDComboBoxItem {

	private Object value;

	private String text;

	public KDComboBoxItem(Object value, String text) {
		this.value = value;
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Renderers show this text; equals is not overridden, so items compare by identity.
	 */
	public String toString() {
		return text;
	}
}
