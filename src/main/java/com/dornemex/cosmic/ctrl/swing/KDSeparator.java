/*
 * JSeparator subclass whose no-argument constructor gives a horizontal line.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JSeparator;

/**
 * 分隔线（水平）。
 */
public class KDSeparator extends JSeparator {

	private static final long serialVersionUID = 1L;

	public KDSeparator() {
		super();
	}
}
