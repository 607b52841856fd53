/*
 * Declares the three callbacks of a cell edit: before the editor opens, before its value is
 * stored, and after it is abandoned; the first two may cancel through the event.
 */
package com.dornemex.cosmic.ctrl.kdf.table.event;

import java.util.EventListener;

public interface KDTEditListener extends EventListener {

	/** Before the editor opens; cancelling keeps the cell closed. */
	void editStarting(KDTEditEvent e);

	/** Before the edited value goes into the cell; cancelling keeps the old value. */
	void editStopping(KDTEditEvent e);

	/** After the editor closed without taking its value. */
	void editCanceled(KDTEditEvent e);
}
