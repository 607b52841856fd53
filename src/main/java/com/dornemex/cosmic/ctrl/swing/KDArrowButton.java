/*
 * Arrow button that adds only a constructor passing the direction, such as SwingConstants.SOUTH,
 * on to BasicArrowButton.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * 箭头按钮：a button painting an arrow toward one of the SwingConstants directions.
 */
public class KDArrowButton extends BasicArrowButton {

	private static final long serialVersionUID = 1L;

	public KDArrowButton(int direction) {
		super(direction);
	}
}
