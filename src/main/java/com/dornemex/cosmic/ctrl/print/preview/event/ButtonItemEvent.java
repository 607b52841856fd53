/*
 * Carries the toolbar entry that was used as the event source, plus the entry's state as a
 * separate value.
 */
package com.dornemex.cosmic.ctrl.print.preview.event;

import com.dornemex.cosmic.ctrl.print.preview.ButtonItem;

import java.util.EventObject;

/**
 * A preview toolbar entry was used; the value is the entry's state (a toggle's Boolean, the zoom's
 * Double scale) or null.
 */
public class ButtonItemEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object value;

	public ButtonItemEvent(ButtonItem item, Object value) {
		super(item);
		this.value = value;
	}

	public ButtonItem getButtonItem() {
		// The source is always the item given to the constructor; EventObject rejects a null
		// source.
		return (ButtonItem) getSource();
	}

	public Object getButtonItemValue() {
		return value;
	}
}
