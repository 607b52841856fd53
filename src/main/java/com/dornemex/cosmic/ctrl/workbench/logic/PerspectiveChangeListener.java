package com.dornemex.cosmic.ctrl.workbench.logic;

import java.util.EventListener;

/**
 * A single-method callback that is told of each switch of the active perspective.
 */
public interface PerspectiveChangeListener extends EventListener {

	void perspectiveChanged(PerspectiveChangeEvent e);
}
