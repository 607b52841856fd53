/*
 * The contract for one layout panel. TrimWidgetManager casts each implementation to Component and
 * calls setPerspective when it places it, so an implementation that is not a Component fails
 * there.
 */
package com.dornemex.cosmic.ctrl.workbench.ui;

/**
 * A trim: one panel of a perspective's layout. Implementations are Components.
 */
public interface ITrimWidget {

	String getId();

	Perspective getPerspective();

	void setPerspective(Perspective perspective);

	/**
	 * Told when the trim starts (true) or stops (false) being shown alone.
	 */
	void exclusiveNotify(boolean exclusive);
}
