package com.dornemex.cosmic.ctrl.swing.event;

import java.util.EventListener;

/**
 * A single-method listener that is called with a SelectorEvent before a prompt box shows its
 * selector.
 */
public interface SelectorListener extends EventListener {

	/** Told before the selector shows, so it can be prepared. */
	void willShow(SelectorEvent e);
}
