/*
 * An immutable event that carries, besides its source, the colour that was shown when the click
 * happened; the constructor does not check that colour, so it may be null.
 */
package com.dornemex.cosmic.ctrl.swing.event;

import java.awt.Color;
import java.util.EventObject;

/**
 * The picture button of a KDComboColor was clicked while it showed the current colour.
 */
public class ComboColorViewPicClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Color currentColor;

	public ComboColorViewPicClickEvent(Object source, Color currentColor) {
		super(source);
		this.currentColor = currentColor;
	}

	public Color getCurrentColor() {
		return currentColor;
	}
}
