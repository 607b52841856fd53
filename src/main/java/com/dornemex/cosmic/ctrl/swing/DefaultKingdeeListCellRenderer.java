/*
 * Renders list rows with the standard renderer and then replaces the text with the result of an
 * overridable hook, so a subclass changes only getDrawingText.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer whose row text comes from {@link #getDrawingText(Object)}.
 */
public class DefaultKingdeeListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The super call has already set colours, font and border for selection and focus; a null
		// row shows empty text, so getDrawingText is never given null.
		setText(value == null ? "" : getDrawingText(value));
		return this;
	}

	/**
	 * @return the text drawn for a non-null item; its toString by default
	 */
	protected String getDrawingText(Object item) {
		return item.toString();
	}
}
