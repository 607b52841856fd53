/*
 * JScrollPane subclass with only the constructor that takes the view to scroll.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * 滚动面板。
 */
public class KDScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public KDScrollPane(Component view) {
		super(view);
	}
}
