/*
 * Carries nothing beyond its source, so listeners get the prompt box through getSource().
 */
package com.dornemex.cosmic.ctrl.swing.event;

import java.util.EventObject;

/**
 * A prompt box is about to show its selector; the source is the box.
 */
public class SelectorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SelectorEvent(Object source) {
		super(source);
	}
}
