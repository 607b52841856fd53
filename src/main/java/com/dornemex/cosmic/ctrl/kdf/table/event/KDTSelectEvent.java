/*
 * Carries only its source, so a listener must ask the table itself for the new selection.
 */
package com.dornemex.cosmic.ctrl.kdf.table.event;

import java.util.EventObject;

/**
 * The selection of a table changed; the source is the table.
 */
public class KDTSelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public KDTSelectEvent(Object source) {
		super(source);
	}
}
