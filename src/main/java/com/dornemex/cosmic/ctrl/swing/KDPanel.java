/*
 * Panel that installs the library's UI defaults when the class is first used.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import com.dornemex.cosmic.ctrl.swing.plaf.KingdeeUIDefaults;

/**
 * 面板。
 */
public class KDPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	static {
		// Runs once, before any instance's updateUI, so the defaults are in place for the first
		// panel.
		KingdeeUIDefaults.install();
	}

	public KDPanel() {
		super();
	}

	public KDPanel(LayoutManager layout) {
		super(layout);
	}
}
