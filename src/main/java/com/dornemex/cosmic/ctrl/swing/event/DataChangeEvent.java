/*
 * An immutable event that holds the values from before and after a change. Both are plain Objects,
 * so either may be null, and listeners must cast them to the control's value type.
 */
package com.dornemex.cosmic.ctrl.swing.event;

import java.util.EventObject;

/**
 * A control's value changed from the old value to the new one.
 */
public class DataChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object oldValue;
	private final Object newValue;

	public DataChangeEvent(Object source, Object oldValue, Object newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
