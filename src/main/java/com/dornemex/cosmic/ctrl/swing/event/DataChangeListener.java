/*
 * A single-method callback that receives the old value and the new value in a DataChangeEvent.
 */
package com.dornemex.cosmic.ctrl.swing.event;

import java.util.EventListener;

/**
 * Told when a control's value is changed by the user.
 */
public interface DataChangeListener extends EventListener {

	void dataChanged(DataChangeEvent eventObj);
}
