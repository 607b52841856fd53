/*
 * List subclass that adds getElementCount, the number of items in its model.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JList;

/**
 * 列表。
 */
public class KDList extends JList {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the number of items in the list's model
	 */
	public int getElementCount() {
		// Counts every item in the model, not only visible or selected rows.
		return getModel().getSize();
	}
}
