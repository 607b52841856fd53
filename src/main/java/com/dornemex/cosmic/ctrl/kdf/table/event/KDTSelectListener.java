/*
 * Receives a call each time a table's selection changes.
 */
package com.dornemex.cosmic.ctrl.kdf.table.event;

import java.util.EventListener;

public interface KDTSelectListener extends EventListener {

	void tableSelectChanged(KDTSelectEvent e);
}
