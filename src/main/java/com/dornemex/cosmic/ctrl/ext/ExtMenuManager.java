/*
 * Swaps the frame's menu bar for the newly activated perspective's, or removes it when no
 * perspective is active; the root pane is then laid out again for the changed bar.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeEvent;

/**
 * Shows the active perspective's menu bar on the designer's frame.
 */
public class ExtMenuManager implements IExtMenuManager {

	private final KDExt ext;

	public ExtMenuManager(KDExt ext) {
		this.ext = ext;
	}

	public void perspectiveChanged(PerspectiveChangeEvent e) {
		ext.setJMenuBar(e.getActivatedPerspective() == null ? null : e.getActivatedPerspective().getMenuBar());
		ext.getRootPane().revalidate();
		ext.repaint();
	}
}
