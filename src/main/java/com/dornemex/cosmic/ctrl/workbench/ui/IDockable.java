package com.dornemex.cosmic.ctrl.workbench.ui;

/**
 * A place trims can be docked to.
 */
public interface IDockable {

	/**
	 * Marks the area a trim would dock to: 1 top, 2 bottom, 3 left, 4 right; any other value clears
	 * the mark.
	 */
	void dockingTo(int areaId);
}
