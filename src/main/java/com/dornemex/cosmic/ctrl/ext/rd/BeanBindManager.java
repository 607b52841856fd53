/*
 * Keeps the list of a perspective's property panels so that one call can flush all their pending
 * edits into the objects they edit. Panels add themselves when they join a perspective and remove
 * themselves when they leave it.
 */
package com.dornemex.cosmic.ctrl.ext.rd;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the property sheet panels of a report perspective to the objects they edit; a commit
 * writes every panel's pending edit into its object.
 */
public class BeanBindManager {

	/**
	 * A panel that edits properties of an object of the report.
	 */
	public static interface IPropertySheetPanel {

		/**
		 * Writes the pending edit into the edited object.
		 */
		void commit();
	}

	private final List<IPropertySheetPanel> panels = new ArrayList<IPropertySheetPanel>();

	public void addPropertySheetPanel(IPropertySheetPanel panel) {
		// A panel added twice is kept once, so it commits once.
		if (!panels.contains(panel)) {
			panels.add(panel);
		}
	}

	public void removePropertySheetPanel(IPropertySheetPanel panel) {
		panels.remove(panel);
	}

	public void commitPropertySheetPanels() {
		// A copy is iterated so that a panel's commit may add or remove panels without breaking
		// the loop.
		for (IPropertySheetPanel panel : new ArrayList<IPropertySheetPanel>(panels)) {
			panel.commit();
		}
	}
}
