/*
 * An event whose source is the newly active perspective and which also carries the perspective it
 * replaced, so a listener can deal with both the old one and the new one.
 */
package com.dornemex.cosmic.ctrl.workbench.logic;

import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.util.EventObject;

/**
 * A perspective became the active one; the source is the new perspective.
 */
public class PerspectiveChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Perspective deactivated;

	public PerspectiveChangeEvent(Perspective activated, Perspective deactivated) {
		super(activated);
		this.deactivated = deactivated;
	}

	public Perspective getActivatedPerspective() {
		// The cast always holds, because the constructor takes only a Perspective as source;
		// EventObject rejects a null source, so this never returns null.
		return (Perspective) getSource();
	}

	/**
	 * The perspective active before, or null.
	 */
	public Perspective getDeactivatedPerspective() {
		return deactivated;
	}
}
