/*
 * Holds shared control icons as constants; each one is its own transparent 16 x 16 image, and the
 * private constructor keeps the class from being instantiated.
 */
package com.dornemex.cosmic.ctrl.res;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shared icons of the controls; each is a blank 16 x 16 placeholder image.
 */
public final class Resource {

	public static final Icon ICON_MOVE_LEFT = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	public static final Icon ICON_MOVE_DOWN = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	private Resource() {
	}
}
