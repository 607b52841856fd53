/*
 * Reports a PageFormat's four margins, converted from points to millimetres and multiplied by
 * scale / 1000. The right and bottom margins are what remains of the width or height after the
 * imageable offset and size.
 */
package com.dornemex.cosmic.ctrl.print.ui.component;

import java.awt.print.PageFormat;

/**
 * The margins of a page format in millimetres, times scale / 1000 (1000 gives plain mm).
 */
public class AttributeManager {

	private final PageFormat pf;

	public AttributeManager(PageFormat pf) {
		this.pf = pf;
	}

	private static double mm(double pt, int scale) {
		// Points become millimetres by 25.4 / 72; for example, 72 pt gives 25.4 with scale 1000
		// and 2.54 with scale 100.
		return pt * 25.4 / 72 * scale / 1000;
	}

	public double getLeftMargin(int scale) {
		return mm(pf.getImageableX(), scale);
	}

	public double getRightMargin(int scale) {
		return mm(pf.getWidth() - pf.getImageableX() - pf.getImageableWidth(), scale);
	}

	public double getBodyTopMargin(int scale) {
		return mm(pf.getImageableY(), scale);
	}

	public double getBodyBottomMargin(int scale) {
		return mm(pf.getHeight() - pf.getImageableY() - pf.getImageableHeight(), scale);
	}
}
