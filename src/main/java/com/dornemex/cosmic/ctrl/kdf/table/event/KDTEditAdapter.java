/*
 * Gives edit listeners a base class with empty handlers, so a subclass overrides only the edit
 * events it reacts to.
 */
package com.dornemex.cosmic.ctrl.kdf.table.event;

/**
 * A {@link KDTEditListener} that ignores every event; override the ones needed.
 */
public class KDTEditAdapter implements KDTEditListener {

	public void editStarting(KDTEditEvent e) {
	}

	public void editStopping(KDTEditEvent e) {
	}

	public void editCanceled(KDTEditEvent e) {
	}
}
