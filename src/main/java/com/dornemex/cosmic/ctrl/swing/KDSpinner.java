/*
 * A JSpinner subclass whose two constructors pass straight to JSpinner's, with its default model
 * or with a given one.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * 微调框。
 */
public class KDSpinner extends JSpinner {

	private static final long serialVersionUID = 1L;

	public KDSpinner() {
		super();
	}

	public KDSpinner(SpinnerModel model) {
		super(model);
	}
}
