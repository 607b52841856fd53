/*
 * Pairs a page format with an AttributeManager built over that same format, so margins read
 * through it always agree with the format Paper paints with.
 */
package com.dornemex.cosmic.ctrl.print.ui.component;

import java.awt.print.PageFormat;

/**
 * What a paper is painted on: its page format and margins.
 */
public class PainterInfo {

	private final PageFormat pageFormat;

	private final AttributeManager attributeManager;

	public PainterInfo(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		this.attributeManager = new AttributeManager(pageFormat);
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public AttributeManager getAttributeManager() {
		return attributeManager;
	}
}
