/*
 * Edits one perspective's component tree, which is either a single trim or a tree of split
 * placeholders in the perspective's BorderLayout centre. The one-argument addTrim clears the
 * perspective and installs a root trim. The four-argument addTrim wraps an already placed target
 * and the new source in a new placeholder, which takes the target's old place. Both methods give
 * the perspective to the trim they add and then revalidate; trims must be Components, or the casts
 * fail.
 */
package com.dornemex.cosmic.ctrl.workbench.logic;

import com.dornemex.cosmic.ctrl.workbench.ui.ITrimWidget;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;
import com.dornemex.cosmic.ctrl.workbench.ui.TrimWidgetPlaceholder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * Builds a perspective's layout: a root trim, and trims docked beside trims already placed.
 */
public class TrimWidgetManager {

	/**
	 * Side codes for the four-argument addTrim.
	 */
	public static final int DOCK_TOP = 1;

	public static final int DOCK_BOTTOM = 2;

	public static final int DOCK_LEFT = 3;

	public static final int DOCK_RIGHT = 4;

	private final Perspective perspective;

	public TrimWidgetManager(Perspective perspective) {
		this.perspective = perspective;
	}

	/**
	 * Makes the trim the whole layout.
	 */
	public void addTrim(ITrimWidget trim) {
		// Everything already in the perspective is dropped, so this starts a new layout.
		perspective.removeAll();
		trim.setPerspective(perspective);
		perspective.add((Component) trim, BorderLayout.CENTER);
		perspective.revalidate();
	}

	/**
	 * Docks source beside target on the given side (1 top, 2 bottom, 3 left, 4 right); ratio is the
	 * share of the width or height source gets.
	 */
	public void addTrim(int side, ITrimWidget source, ITrimWidget target, double ratio) {
		// The source gets the share ratio whichever side it docks on. Top and left put it first
		// with ratio; bottom and right put it second and give the target 1 - ratio. For example,
		// ratio 0.3 docked right gives the target 0.7 on the left.
		Component tgt = (Component) target;
		Component src = (Component) source;
		// Left and right put the two trims side by side with a vertical divider; top and bottom
		// stack them.
		int orientation = (side == DOCK_LEFT || side == DOCK_RIGHT) ? TrimWidgetPlaceholder.VERTICAL_SPLIT
				: TrimWidgetPlaceholder.HORIZONTAL_SPLIT;
		// the target sits in a split pane of a placeholder, or straight in the perspective
		Container node = tgt.getParent();
		// Walks up from the target, whose direct parent is the split pane inside a placeholder, to
		// the nearest placeholder, stopping at the perspective.
		while (node != null && !(node instanceof TrimWidgetPlaceholder) && node != perspective) {
			node = node.getParent();
		}
		TrimWidgetPlaceholder holder = node instanceof TrimWidgetPlaceholder ? (TrimWidgetPlaceholder) node : null;
		// This is read before the new placeholder is built, because building it moves the target
		// out of the old split pane, which then no longer reports the target as its left side.
		boolean wasLeft = holder != null && holder.getLeftComponent() == tgt;
		// the new split takes the target out of its old place
		TrimWidgetPlaceholder placeholder = (side == DOCK_TOP || side == DOCK_LEFT)
				? new TrimWidgetPlaceholder(orientation, src, tgt, ratio)
				: new TrimWidgetPlaceholder(orientation, tgt, src, 1.0 - ratio);
		// No placeholder above the target means it hung straight in the perspective, so the new
		// placeholder becomes the root.
		if (holder == null) {
			perspective.removeAll();
			perspective.add(placeholder, BorderLayout.CENTER);
		} else if (wasLeft) {
			holder.setLeftComponent(placeholder);
		} else {
			holder.setRightComponent(placeholder);
		}
		// Only the source is given the perspective; the target keeps the one it already had.
		source.setPerspective(perspective);
		perspective.revalidate();
	}
}
