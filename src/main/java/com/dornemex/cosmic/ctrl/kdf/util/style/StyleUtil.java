/*
 * Converts lengths to points: 96 pixels at 96 DPI give 72 pt, and 254 tenths of a millimetre,
 * which is one inch, give 72 pt.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

import com.dornemex.cosmic.ctrl.common.KDToolkit;

/**
 * Unit conversions of the style code: screen pixels, points (1/72 inch) and LOMETRIC units
 * (0.1 mm).
 */
public class StyleUtil {

	/** Screen pixels at the current DPI to points. */
	public static double pixelToPt(long pixel) {
		return pixel * 72.0 / KDToolkit.getCurrentDpi();
	}

	/** 0.1 mm units to points. */
	public static double lomToPt(double lom) {
		return lom * 72.0 / 254.0;
	}
}
