/*
 * Replaces the frame's toolbars each time the perspective changes. The bars it added last are
 * pulled from whatever container holds them. The new perspective's bars are then added and
 * remembered for the next switch, and the frame is laid out again even when none are shown.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.swing.KDToolBar;
import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeEvent;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the active perspective's toolbars above the designer's content, in place of the last
 * perspective's.
 */
public class ExtToolbarManager implements IExtToolbarManager {

	private final KDExt ext;

	private final List<KDToolBar> shown = new ArrayList<KDToolBar>();

	public ExtToolbarManager(KDExt ext) {
		this.ext = ext;
	}

	public void perspectiveChanged(PerspectiveChangeEvent e) {
		for (KDToolBar bar : shown) {
			Container parent = bar.getParent();
			if (parent != null) {
				parent.remove(bar);
			}
		}
		shown.clear();
		List bars = e.getActivatedPerspective() == null ? null : e.getActivatedPerspective().getToolBars();
		if (bars != null) {
			// The perspective hands over a raw list, and each element is cast to KDToolBar, so any
			// other element type throws here.
			for (Object bar : bars) {
				ext.addToolBar((KDToolBar) bar);
				shown.add((KDToolBar) bar);
			}
		}
		ext.getRootPane().revalidate();
		ext.repaint();
	}
}
